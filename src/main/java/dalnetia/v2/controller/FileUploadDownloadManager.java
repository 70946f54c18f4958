/*
 * Runs three separate background queues (downloads, uploads and camera uploads), each on its own
 * worker thread, and reports every item's start, progress, success or failure through one
 * listener. A start method either appends to a running queue or replaces an idle one and starts a
 * new thread. That thread pulls items through a synchronized next-item method until the queue
 * empties or the thread is no longer the stored worker, then reports completion and stops itself.
 * Downloads POST through Apache HttpPost and write into a local folder that mirrors the server
 * path. Uploads get or reuse a file key, then stream bytes over HttpURLConnection. The cancel and
 * stop methods clear per-item flags and abort the request or connection kept in shared fields, all
 * under this object's lock.
 */
package dalnetia.v2.controller;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import dalnetia.v2.CloudiskApp;
import dalnetia.v2.client.FileInforRequest;
import dalnetia.v2.client.VolleySingleton;
import dalnetia.v2.http.HTTPController;
import dalnetia.v2.http.MyHttpClient;
import dalnetia.v2.http.RequestBuilder;
import dalnetia.v2.log.Log;
import dalnetia.v2.model.BaseItem;
import dalnetia.v2.model.FileItemModel;
import dalnetia.v2.model.ListFileFolderResponse;
import dalnetia.v2.pref.Prefs;
import dalnetia.v2.util.HTTPUtils;
import dalnetia.v2.xmlparser.XMLCameraParser;
import dalnetia.v2.xmlparser.XMLCreateFileKeyParser;
import dalnetia.v2.xmlparser.XMLFileInfoParser;
import dalnetia.v2.xmlparser.XMLParserFactory;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

import webdisk.globalgroupware.com.vn.hp.R;

/**
 * One process-wide instance is handed out by getInstances, and its fields are shared between the
 * caller's thread, three worker threads and the Volley callbacks. The queue, worker and cancel
 * operations are synchronized methods, so they serialize on this object.
 */
public class FileUploadDownloadManager {
    /**
     * Tag attached to the Volley file-info request issued after an upload, so requests in the
     * queue can be told apart or cancelled by tag.
     */
    private static final String REQUEST_TAG = "FileUploadDownloadManager";
    private Context context;
    /**
     * Pending download items. When no download is running, startDownloadThread replaces this
     * object with the caller's list; while one runs, new items are appended. nextDownloadItem
     * consumes from index 0.
     */
    private ListFileFolderResponse currentListDownload;
    /**
     * Pending upload items, handled like the download queue but fed by startUploadThread and
     * drained by nextUploadItem.
     */
    private ListFileFolderResponse currentListUpload;
    /**
     * Pending camera uploads, fed by startCameraUploadThread and drained by nextCameraUploadItem.
     */
    private ListFileFolderResponse currentCameraListUpload;
    /**
     * Passed as the first argument of every listener callback so one listener can tell upload
     * events from download events; camera uploads report with this value too.
     */
    public static final int UPLOAD_TYPE = 1;
    public static final int DOWNLOAD_TYPE = 2;
    /**
     * True whenever no download worker should run. The constructor sets it true, so the first
     * startDownloadThread call takes the branch that starts a thread.
     */
    private boolean isAbortedDownload;
    private boolean isAbortedUpload;
    private boolean isAbortedUploadCamera;
    /**
     * Current download worker. A worker keeps pulling items only while it is still the thread
     * stored here, so setting this to null or to a new thread makes an old worker drain out.
     */
    private Thread workerDownload;
    private Thread workerUpload;
    private Thread camearUpload;
    /**
     * Created lazily by getInstances, with no lock around the null check.
     */
    private static FileUploadDownloadManager instance;

    /**
     * The connection most recently opened by either regular upload path. removeUploadItem,
     * removeUploadItemWithExistFileKey and stopUpload disconnect it to break an in-flight write.
     */
    private HttpURLConnection conn;
    /**
     * Connection of the running camera upload. It is stored under the lock so stopCameraUpload can
     * disconnect it from another thread.
     */
    private HttpURLConnection cameraConn;

    private Application app;

    /**
     * Must be called before any item that needs the current language is processed, because getApp
     * only casts this field. A null value fails that item through its catch block.
     */
    public void setApp(Application app) {
        this.app = app;
    }

    private CloudiskApp getApp() {
        return (CloudiskApp) app;
    }

    /**
     * Set only by the constructor, so the listener passed to the first getInstances call receives
     * all events.
     */
    OnFileUploadDownloadListener listener;

    /**
     * Refreshes the request token from the stored session preference on every call, then builds
     * the instance only on the first call. The context and listener given in later calls are
     * ignored.
     */
    public static FileUploadDownloadManager getInstances(Context context, OnFileUploadDownloadListener listener) {
        RequestBuilder.setToken(Prefs.getPreferren(context, "cloudisk_session"));
        if (instance == null) {
            instance = new FileUploadDownloadManager(context, listener);
        }
        return instance;
    }

    /**
     * Starts all three queues empty and marked aborted, so each start method's first call launches
     * a thread instead of appending.
     */
    public FileUploadDownloadManager(Context context, OnFileUploadDownloadListener listener) {
        this.listener = listener;
        this.context = context;
        isAbortedDownload = true;
        isAbortedUpload = true;
        isAbortedUploadCamera = true;
        currentListDownload = new ListFileFolderResponse();
        currentListUpload = new ListFileFolderResponse();
        currentCameraListUpload = new ListFileFolderResponse();
    }

    /**
     * Body of the download worker. download returns once the queue is empty or this thread has
     * been replaced. stopDownloadIfCurrent then tears down state only if this thread is still the
     * worker, so a newer worker started in the meantime is not stopped. Exceptions that escape the
     * per-item handlers become onInterupt with the unknown code.
     */
    Runnable mRunableDownload = new Runnable() {
        @Override
        public void run() {
            try {
                download();
                listener.onCompletedAll(DOWNLOAD_TYPE);
                stopDownloadIfCurrent();
            } catch (Exception e) {
                e.printStackTrace();
                listener.onInterupt(DOWNLOAD_TYPE, HTTP_HEADER_ERROR_UNKNOW);
                stopDownloadIfCurrent();
            }
        }
    };

    /**
     * Camera worker body, following the same pattern as the download runnable, with completion and
     * interruption reported under UPLOAD_TYPE.
     */
    Runnable mRunnableCamera = new Runnable() {
        @Override
        public void run() {
            try {
                cameraUpload();
                listener.onCompletedAll(UPLOAD_TYPE);
                stopCameraUploadIfCurrent();
            } catch (Exception e) {
                e.printStackTrace();
                listener.onInterupt(UPLOAD_TYPE, HTTP_HEADER_ERROR_UNKNOW);
                stopCameraUploadIfCurrent();
            }
        }
    };
    /**
     * Upload worker body. It has the same structure and the same guard, so only the current upload
     * worker clears the upload queue.
     */
    Runnable mRunableUpload = new Runnable() {
        @Override
        public void run() {
            try {
                upload();
                listener.onCompletedAll(UPLOAD_TYPE);
                stopUploadIfCurrent();
            } catch (Exception e) {
                e.printStackTrace();
                listener.onInterupt(UPLOAD_TYPE, HTTP_HEADER_ERROR_UNKNOW);
                stopUploadIfCurrent();
            }
        }
    };

    /**
     * Codes read from the download result header or from the upload key response.
     * getMessageErrorDownload and getMessageErrorUpload turn them into text. The code also sends 0
     * for cancellations and local failures, and -4 for failures that have no specific server code.
     */
    public static final int HTTP_HEADER_SUCCESS = 0;
    public static final int HTTP_HEADER_ERROR_SESSION = 1;
    public static final int HTTP_HEADER_ERROR_NO_PERMISSION = 2;
    public static final int HTTP_HEADER_ERROR_NO_FILES = 3;
    public static final int HTTP_HEADER_NEW_ERROR = 4;
    public static final int HTTP_HEADER_ERROR_SAME_FILE_NAME = -1;
    public static final int HTTP_HEADER_NO_SPACE_DISK = -2;
    public static final int HTTP_HEADER_ERROR_NO_PERMISSION_EXT = -3;
    public static final int HTTP_HEADER_ERROR_UNKNOW = -4;

    /**
     * Most callbacks are invoked on the worker threads. The file-info result after an upload
     * arrives through Volley's listeners instead. Implementations that touch UI must switch
     * threads themselves.
     */
    public interface OnFileUploadDownloadListener {
        /**
         * status is a server code, or 0 for a plain success or a camera upload.
         */
        public void onFinishedItem(int typeDownloadUpload, BaseItem item, int status);

        /**
         * status is a server code, 0 for a cancel or an exception, or -4 for a local check
         * failure.
         */
        public void onFailItem(int typeDownloadUpload, BaseItem item, int status);

        public void onCompletedAll(int typeDownloadUpload);

        public void onProgressChanged(int typeDownloadUpload, BaseItem item, int percent);

        /**
         * Called after a name clash (-1) once the item has been renamed, just before the upload is
         * retried.
         */
        public void onReDownloadUploadItem(int typeDownloadUpload, BaseItem item);

        public void onStartDownloadUpload(int typeDownloadUpload, BaseItem item, int percent);

        /**
         * Reached only when an exception escapes a worker loop. Failures of single items use
         * onFailItem instead.
         */
        public void onInterupt(int typeDownloadUpload, int status);
    }

    /**
     * Returns null when downloads are aborted or when the caller is not the current worker, which
     * ends that caller's loop. When the queue is empty, it also marks the queue aborted and
     * forgets the worker, so the next startDownloadThread builds a fresh Thread. A finished Thread
     * cannot be started again.
     */
    private synchronized BaseItem nextDownloadItem() {
        if (isAbortedDownload || workerDownload != Thread.currentThread()) {
            return null;
        }
        if (currentListDownload.getCount() <= 0) {
            isAbortedDownload = true;
            workerDownload = null;
            return null;
        }
        return currentListDownload.remove(0);
    }

    /**
     * Items are handled one at a time on the worker thread. Setting mDownloadToSDCard before each
     * file gives removeDownloadItem a flag to clear, which stops the copy loop. Folder items go to
     * downloadOneFolder, whose body is empty, so they produce no callback.
     */
    private void download() {
        BaseItem next;
        while ((next = nextDownloadItem()) != null) {
            final BaseItem item = next;
            if (item instanceof FileItemModel) {
                item.mDownloadToSDCard = true;
                listener.onStartDownloadUpload(DOWNLOAD_TYPE, item, 0);
                downloadOneFile(item);
            } else {
                downloadOneFolder(item);
            }
        }
    }

    private void downloadOneFolder(BaseItem item) {
    }

    private void downloadOneFileV2(BaseItem item) {
    }

    /**
     * Last computed upload percent. Each of the three upload methods resets it to 0 at start and
     * updates it while streaming.
     */
    int progress = 0;

    /**
     * Builds the download URL from the item key with offset 0. If the server folder of the item is
     * not known yet, it is fetched first with a file-info request. The file is then requested, and
     * on result code 0 the body is streamed to <local folder for fullPath>/<name>. Other codes
     * become onFailItem, and any exception fails the item with status 0.
     */
    private void downloadOneFile(BaseItem item) {
        String strUri = RequestBuilder.getURL(Prefs.getPreferren(context, "cloudisk_domain")) + RequestBuilder.createPostDownload(item.mKey, 0);

        try {
            // Resolve the target folder from the server when the item does not know it yet
            if (item.fullPath == null || item.fullPath.equals("")) {
                // The info request is posted directly and the HttpPost is kept on the item.
                byte[] dataLink = RequestBuilder.createPostFileInfo(item.mKey, getApp().getCurrentLanguage()).getBytes();
                item.httpPost = new HttpPost(RequestBuilder.getURL(Prefs.getPreferren(context, "cloudisk_domain")));
                InputStream is = HTTPController.getInstance().requestDirectlyWithHttpPost(item.httpPost, dataLink);

                // A null stream is reported with status 0, which getMessageErrorDownload maps to
                // the same text as a user removal.
                if (is == null) {
                    listener.onFailItem(FileUploadDownloadManager.DOWNLOAD_TYPE, item, 0);
                    return;
                }

                String data = HTTPUtils.stringFromInputStream(is);
                Log.v(data);
                XMLFileInfoParser parser = new XMLFileInfoParser();
                XMLParserFactory factory = new XMLParserFactory();
                factory.parserXML(data, parser);
                // If the response held no file, getFile() yields nothing to read, and the
                // exception lands in the outer catch as status 0.
                item.fullPath = parser.getFile().fullPath;
                is.close();
            }

            MyHttpClient httpClient = new MyHttpClient();

            // Assigned under the lock so removeDownloadItem and stopDownload, both synchronized,
            // see the request in flight and can abort it.
            synchronized (FileUploadDownloadManager.this) {
                httPostDownload = new HttpPost(strUri);
            }

            HttpParams params = new BasicHttpParams();
            // Forces HTTP/1.0 for this request only.
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_0);
            httPostDownload.setParams(params);
            HttpResponse res = httpClient.execute(httPostDownload);

            // getFirstHeader returns null when the header is absent, and a non-numeric value makes
            // parseInt throw. Either way the outer catch fails the item with status 0.
            Header status = res.getFirstHeader("Miraria-result");
            int code = Integer.parseInt(status.getValue());
            if (code == HTTP_HEADER_SUCCESS) {
                HttpEntity ht = res.getEntity();
                InputStream is = ht.getContent();

                if (is != null) {
                    listener.onProgressChanged(DOWNLOAD_TYPE, item, 0);
                    FileOutputStream out = null;
                    // Rejects a server path with a ".." segment before it is used to choose a
                    // local folder. For example, "docs/../x" fails with -4 and the stream is
                    // closed.
                    if (hasParentSegment(item.fullPath)) {
                        is.close();
                        listener.onFailItem(DOWNLOAD_TYPE, item, HTTP_HEADER_ERROR_UNKNOW);
                        return;
                    }
                    // Points the shared FileFolderManager at the folder for this path. getPath is
                    // read back several times below and must still return that folder.
                    FileFolderManager.getInstance(context).setPath(item.fullPath);
                    Log.v(FileFolderManager.getInstance(context).getPath());
                    // Rejects names that would land outside that folder, such as "../a.txt" or
                    // "sub/a.txt".
                    if (!isInsideFolder(FileFolderManager.getInstance(context).getPath(), item.mName)) {
                        is.close();
                        listener.onFailItem(DOWNLOAD_TYPE, item, HTTP_HEADER_ERROR_UNKNOW);
                        return;
                    }
                    // getContentLength is -1 when the length is unknown, so progress is only
                    // reported for a positive total. For example, 512 bytes of 2048 gives 25.
                    long totalSize = ht.getContentLength();
                    long downloadProgress = 0;
                    String localFile = FileFolderManager.getInstance(context).getPath() + "/" + item.mName;
                    try {
                        out = new FileOutputStream(localFile);
                        int length = 0;
                        byte[] bytes = new byte[1024];

                        // The flag is tested after each read, so a cancel stops the copy within
                        // one 1024-byte buffer. The last buffer read is dropped.
                        while ((length = is.read(bytes)) != -1 && item.mDownloadToSDCard) {
                            out.write(bytes, 0, length);

                            downloadProgress += length;
                            if (totalSize > 0) {
                                listener.onProgressChanged(DOWNLOAD_TYPE, item, (int) ((downloadProgress * 100) / totalSize));
                            }
                        }
                    } finally {
                        // Both streams are closed even when a write throws. That exception still
                        // reaches the outer catch and fails the item with status 0.
                        if (out != null) {
                            out.close();
                        }
                        if (is != null) {
                            is.close();

                        }
                    }

                    // A cleared flag means the user cancelled during the copy. The partial file is
                    // deleted and the failure carries code 0, which the message methods map to the
                    // removal text.
                    if (!item.mDownloadToSDCard) {
                        // A cancel that came before the file was opened could not remove it.
                        FileFolderManager.getInstance(context).removeFile(localFile);
                        listener.onFailItem(DOWNLOAD_TYPE, item, code);
                        return;
                    }

                    File file = new File(FileFolderManager.getInstance(context).getPath() + "/" + item.mName);
                    // Runs before onFinishedItem, so a downloaded image is registered with the
                    // media store by the time the listener hears of success.
                    saveImageToDB(file);

                    listener.onFinishedItem(DOWNLOAD_TYPE, item, code);
                } else {
                    // The result code was 0 but there was no body, so code 0 is passed on.
                    listener.onFailItem(DOWNLOAD_TYPE, item, code);
                }


            } else if (code == HTTP_HEADER_ERROR_SESSION
                    || code == HTTP_HEADER_ERROR_NO_PERMISSION
                    || code == HTTP_HEADER_ERROR_NO_FILES
                    || code == HTTP_HEADER_NEW_ERROR) {
                // Known server errors are passed through unchanged, and any other code is reduced
                // to -4.
                listener.onFailItem(DOWNLOAD_TYPE, item, code);
            } else {
                listener.onFailItem(DOWNLOAD_TYPE, item, HTTP_HEADER_ERROR_UNKNOW);
            }

        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailItem(DOWNLOAD_TYPE, item, 0);
        }
    }

    /**
     * Registers the camera file with the server under "/Camera/<device model>/<name>". The reply
     * gives the file key, the parent key and the byte count the server already holds. The local
     * file at fullPath is then streamed to the upload URL. Progress is throttled to one report per
     * second, and success is reported with status 0.
     */
    private void uploadFromCamera(final BaseItem item) {
        progress = 0;
        FileInputStream fileInputStream = null;
        DataOutputStream dos = null;
        // This local variable hides the field of the same name. The connection is published
        // through cameraConn instead.
        HttpURLConnection conn = null;
        // Re-reads the session token, because this thread may start long after getInstances last
        // set it.
        RequestBuilder.setToken(Prefs.getPreferren(context, "cloudisk_session"));
        try {

            byte[] dataLink = RequestBuilder.createPostCameraUpload(android.os.Build.MODEL, item.mName,
                    item.mSize, "/Camera/" + android.os.Build.MODEL + "/" + item.mName).getBytes();

            if (context == null) {
                Log.v("context is null");

            } else {
                Log.v("Token    set");
            }


            item.httpPost = new HttpPost(RequestBuilder.getURL(Prefs.getPreferren(context, "cloudisk_domain")));
            InputStream is = HTTPController.getInstance().requestDirectlyWithHttpPost(item.httpPost, dataLink);
            if (is == null) {
                listener.onFailItem(UPLOAD_TYPE, item, 0);
                return;
            }

            String data = HTTPUtils.stringFromInputStream(is);
            Log.v(data);
            XMLCameraParser parser = new XMLCameraParser();
            XMLParserFactory factory = new XMLParserFactory();
            factory.parserXML(data, parser);
            is.close();


            // A missing or non-numeric size throws, and the item fails with status 0 in the catch
            // block.
            long sizeByServer = Long.parseLong(parser.mSize);
            item.mKey = parser.mKey;
            item.mPKey = parser.mPKey;

            // A missing local file fails with -4 before any upload connection is opened.
            try {
                fileInputStream = new FileInputStream(item.fullPath);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                listener.onFailItem(UPLOAD_TYPE, item, HTTP_HEADER_ERROR_UNKNOW);
                return;
            }
            URL url = null;
            try {
                RequestBuilder.setToken(Prefs.getPreferren(context, "cloudisk_session"));
                String strUrl = RequestBuilder.getURLHttp(Prefs.getPreferren(context, "cloudisk_domain")) + RequestBuilder.createPostUpload(item.mKey, 0);

                Log.v(strUrl);
                url = new URL(strUrl);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                closeQuietly(fileInputStream);
                listener.onFailItem(UPLOAD_TYPE, item, HTTP_HEADER_ERROR_UNKNOW);
                return;
            }

            // Publishing under the lock lets stopCameraUpload disconnect this connection from
            // another thread.
            synchronized (FileUploadDownloadManager.this) {
                conn = (HttpURLConnection) url.openConnection();
                cameraConn = conn;
            }
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/stream");
            conn.setRequestProperty("Connection", "Keep-Alive");

            // The server reports how much it already holds; only the remainder is announced
            long sizeNeedToUpload = Long.parseLong(item.mSize) - sizeByServer;

            conn.setRequestProperty("Content-Length", String.valueOf(sizeNeedToUpload));
            conn.setFixedLengthStreamingMode((int) sizeNeedToUpload);
            conn.connect();
            dos = new DataOutputStream(conn.getOutputStream());

            // The buffer is sized by min(available(), 1024). If available() is 0 at the start, the
            // buffer is empty, read returns 0 and the loop body never runs.
            int bytesAvailable = fileInputStream.available();
            int maxBufferSize = 1024;
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            final long totalSize = Long.parseLong(item.mSize);

            byte[] buffer = new byte[bufferSize];
            int len = fileInputStream.read(buffer, 0, bufferSize);

            long uploadedSize = 0;
            long lastUpgrade = 0;
            // uploadedSize counts bytes read, and the percent is computed against the full mSize.
            // For example, 3072 of 10240 gives 30. Reports are throttled to one per second, and
            // the first pass always reports because lastUpgrade starts at 0.
            while (len > 0) {
                try {
                    dos.write(buffer, 0, bufferSize);
                    dos.flush();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);

                uploadedSize += len;

                len = fileInputStream.read(buffer, 0, bufferSize);

                progress = (int) ((uploadedSize * 100) / totalSize);
                if ((System.currentTimeMillis() - lastUpgrade) >= 1000) {
                    lastUpgrade = System.currentTimeMillis();
                    listener.onProgressChanged(UPLOAD_TYPE, item, progress);
                }
            }

            // Opening the response stream waits for the server to answer the request. A failing
            // HTTP status throws here and lands in the catch block. The body itself is not read.
            conn.getInputStream().close();

            // Sends the last computed percent without the one-second throttle.
            listener.onProgressChanged(UPLOAD_TYPE, item, progress);

            dos.flush();
            dos.close();
            fileInputStream.close();
            conn.disconnect();
            conn = null;

            listener.onFinishedItem(UPLOAD_TYPE, item, 0);


        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(dos);
            closeQuietly(fileInputStream);
            if (conn != null) {
                conn.disconnect();
            }

            listener.onFailItem(UPLOAD_TYPE, item, 0);
        }
    }

    /**
     * Asks the server for a new file key using the name, size and parent key. Status 1 means the
     * bytes are then streamed to the upload URL built from that key. After a complete transfer, a
     * Volley file-info request learns the server folder, copies the source into the local mirror
     * of that folder, and only then reports success. A name clash (-1) renames the item and
     * retries, and any other status fails the item with that status.
     */
    private void uploadOneFile(final BaseItem item) {
        progress = 0;
        InputStream fileInputStream = null;
        DataOutputStream dos = null;
        HttpURLConnection uploadConn = null;

        try {
            byte[] dataLink = RequestBuilder.createPostGetFileKey(item.mName, item.mSize, item.mPKey).getBytes();

            item.httpPost = new HttpPost(RequestBuilder.getURL(Prefs.getPreferren(context, "cloudisk_domain")));
            InputStream is = HTTPController.getInstance().requestDirectlyWithHttpPost(item.httpPost, dataLink);

            if (is == null) {
                listener.onFailItem(UPLOAD_TYPE, item, 0);
                return;
            }

            String data = HTTPUtils.stringFromInputStream(is);
            Log.v(data);
            XMLCreateFileKeyParser result = new XMLCreateFileKeyParser();
            XMLParserFactory factory = new XMLParserFactory();
            factory.parserXML(data, result);

            // Status 1 means a key was granted. Other values are server error codes that go to
            // onFailItem, except -1, which triggers a rename and retry.
            int status = result.status;


            if (result.status == 1) {
                is.close();



                // Content URIs are read through the ContentResolver, and other items from
                // fullPath. An open failure reports -4 before any connection is made.
                fileInputStream = null;
                try {
                    if (item.uri != null) {
                        fileInputStream = context.getContentResolver().openInputStream(item.uri);
                    } else {
                        fileInputStream = new FileInputStream(item.fullPath);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    listener.onFailItem(UPLOAD_TYPE, item, HTTP_HEADER_ERROR_UNKNOW);
                    return;
                }

                // Replaces the key on the item with the newly granted one. The upload URL and the
                // later info request both use it.
                item.mKey = result.getFile().mKey;

                Log.v("Server return Size   " + result.getFile().mSize);


                URL url = null;
                try {
                    String strUrl = RequestBuilder.getURLHttp(Prefs.getPreferren(context, "cloudisk_domain")) + RequestBuilder.createPostUpload(item.mKey, 0);

                    Log.v(strUrl);
                    url = new URL(strUrl);
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                    closeQuietly(fileInputStream);
                    listener.onFailItem(UPLOAD_TYPE, item, HTTP_HEADER_ERROR_UNKNOW);
                    return;
                }

                // Stored in the shared field, which removeUploadItem and stopUpload disconnect
                // under the lock to cancel the transfer.
                synchronized (FileUploadDownloadManager.this) {
                    conn = (HttpURLConnection) url.openConnection();
                    uploadConn = conn;
                }
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/stream");
                conn.setRequestProperty("Connection", "Keep-Alive");

                conn.setRequestProperty("Content-Length", item.mSize);

                // On API levels above 13 the earlier Keep-Alive value is replaced by "close", so
                // no connection is reused after this upload.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                    conn.setRequestProperty("Connection", "close");
                }

                long filesizeSet = Long.parseLong(item.mSize);

                // The streaming length comes from the declared size, cast to int. Sizes above
                // Integer.MAX_VALUE do not fit.
                conn.setFixedLengthStreamingMode((int) filesizeSet);
                conn.connect();

                dos = new DataOutputStream(conn.getOutputStream());

                int maxBufferSize = 1024;
                int bufferSize = maxBufferSize;
                final long totalSize = Long.parseLong(item.mSize);

                byte[] buffer = new byte[bufferSize];
                int len = fileInputStream.read(buffer, 0, bufferSize);

                long uploadedSize = 0;
                long lastUpgrade = 0;
                // Stops early once removeUploadItem clears mUploadToSDCard. Each pass writes
                // exactly the len bytes read.
                while (len > 0 && item.mUploadToSDCard) {
                    try {
                        dos.write(buffer, 0, len);
                        dos.flush();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }

                    uploadedSize += len;

                    len = fileInputStream.read(buffer, 0, bufferSize);

                    progress = (int) ((uploadedSize * 100) / totalSize);
                    if ((System.currentTimeMillis() - lastUpgrade) >= 1000) {
                        lastUpgrade = System.currentTimeMillis();
                        listener.onProgressChanged(UPLOAD_TYPE, item, progress);
                    }
                }

                // Waits for the server to answer the upload before the streams are closed. Error
                // statuses throw into the catch block.
                conn.getInputStream().close();

                listener.onProgressChanged(UPLOAD_TYPE, item, progress);

                dos.flush();
                dos.close();
                fileInputStream.close();
                conn.disconnect();
                conn = null;


                // A cancelled transfer is reported with status 0, which getMessageErrorUpload maps
                // to the removal text. No info request is made.
                if (!item.mUploadToSDCard) {
                    listener.onFailItem(UPLOAD_TYPE, item, HTTP_HEADER_SUCCESS);
                    return;
                }
                // The bytes are all sent, so the flag is cleared before the asynchronous info
                // request runs.
                item.mUploadToSDCard = false;

                String domain = Prefs.getPreferren(context, "cloudisk_domain");
                String rqt = FileInforRequest.createPostFileInfo(Prefs.getPreferren(context, "cloudisk_session"), item.mKey, getApp().getCurrentLanguage());
                FileInforRequest clientFileInfor = new FileInforRequest(context, domain, rqt,
                        new Response.Listener<FileItemModel>() {

                            @Override
                            public void onResponse(FileItemModel res) {
                                // A null result, a non-zero status or a Volley error all fail the
                                // item with -4.
                                if (res != null) {
                                    if (res.getStatusHttp() == HTTP_HEADER_SUCCESS) {

                                            String path;
                                            // Uses the folder reported by the server, or falls
                                            // back to the folder FileFolderManager already points
                                            // at when the server path is empty.
                                            if (!TextUtils.isEmpty(res.fullPath)) {
                                                path = res.fullPath;
                                            } else {
                                                path = FileFolderManager.getInstance(context).path;
                                            }

                                            FileFolderManager.getInstance(context).setPath(path);
                                            // Copies the uploaded file into <local folder>/<name>.
                                            // After that, fullPath holds the server folder rather
                                            // than the source path.
                                            FileFolderManager.getInstance(context).copyfile(item.fullPath, FileFolderManager.getInstance(context).getPath() + "/" + item.mName);
                                            item.fullPath = path;


                                        // Forces 100 percent before success, because throttling
                                        // may have left the last report lower.
                                        listener.onProgressChanged(UPLOAD_TYPE, item, 100);
                                        listener.onFinishedItem(UPLOAD_TYPE, item, HTTP_HEADER_SUCCESS);
                                    } else {
                                        listener.onFailItem(UPLOAD_TYPE, item, HTTP_HEADER_ERROR_UNKNOW);
                                    }
                                } else {
                                    listener.onFailItem(UPLOAD_TYPE, item, HTTP_HEADER_ERROR_UNKNOW);
                                }

                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                listener.onFailItem(UPLOAD_TYPE, item, HTTP_HEADER_ERROR_UNKNOW);
                            }
                        });

                clientFileInfor.setTag(REQUEST_TAG);

                // Access the RequestQueue through your singleton class.
                VolleySingleton.getInstance(context).getRequestQueue().add(clientFileInfor);
            } else {
                // On a name clash, the item gets a new name from getNewFileName and the whole
                // method runs again on the same thread. Each retry makes another key request, and
                // the recursion continues for as long as the server answers -1.
                is.close();
                if (status == HTTP_HEADER_ERROR_SAME_FILE_NAME) {
                    item.mName = dalnetia.v2.util.TextUtils.getNewFileName(item.mName);
                    listener.onReDownloadUploadItem(UPLOAD_TYPE, item);
                    uploadOneFile(item);
                } else {
                    listener.onFailItem(UPLOAD_TYPE, item, status);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(dos);
            closeQuietly(fileInputStream);
            if (uploadConn != null) {
                uploadConn.disconnect();
            }
            listener.onFailItem(UPLOAD_TYPE, item, 0);
        }
    }

    private void uploadOneFolder(BaseItem item) {
    }


    /**
     * Used for items that already carry a key, so no key request is made. The local file is opened
     * from the folder that FileFolderManager resolves for fullPath (after setDefault) joined with
     * the name. It is streamed with a fixed length of mSize, and success is reported as 100
     * percent with status 0 once the server has answered.
     */
    private void uploadOneFileWithExistFileKey(final BaseItem item) {
        progress = 0;
        FileInputStream fileInputStream = null;
        DataOutputStream dos = null;
        HttpURLConnection uploadConn = null;
        try {
            try {
                // setDefault runs before setPath, so the folder is resolved from the manager's
                // default state and not from whatever folder an earlier item left behind.
                FileFolderManager.getInstance(context).setDefault();
                FileFolderManager.getInstance(context).setPath(item.fullPath);
                fileInputStream = new FileInputStream(FileFolderManager.getInstance(context).getPath() + "/" + item.mName);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                listener.onFailItem(UPLOAD_TYPE, item, HTTP_HEADER_ERROR_UNKNOW);
                return;
            }

            URL url = null;
            try {
                String strUrl = RequestBuilder.getURLHttp(Prefs.getPreferren(context, "cloudisk_domain")) + RequestBuilder.createPostUpload(item.mKey, 0);
                Log.v(strUrl);
                url = new URL(strUrl);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                closeQuietly(fileInputStream);
                listener.onFailItem(UPLOAD_TYPE, item, HTTP_HEADER_ERROR_UNKNOW);
                return;
            }

            synchronized (FileUploadDownloadManager.this) {
                conn = (HttpURLConnection) url.openConnection();
                uploadConn = conn;
            }
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/stream");
            conn.setRequestProperty("Connection", "Keep-Alive");

            long filesizeSet = Long.parseLong(item.mSize);
            // Fixed-length mode sets the request length from mSize, so no Content-Length header is
            // added by hand here.
            conn.setFixedLengthStreamingMode((int) filesizeSet);
            conn.connect();
            dos = new DataOutputStream(conn.getOutputStream());

            int bytesAvailable = fileInputStream.available();
            int maxBufferSize = 1024;
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            final long totalSize = Long.parseLong(item.mSize);

            byte[] buffer = new byte[bufferSize];
            int len = fileInputStream.read(buffer, 0, bufferSize);

            long uploadedSize = 0;
            long lastUpgrade = 0;
            // Cancellable through mUploadToSDCard like uploadOneFile. The buffer is resized with
            // available() before each read.
            while (len > 0 && item.mUploadToSDCard) {
                try {
                    dos.write(buffer, 0, bufferSize);
                    dos.flush();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);

                uploadedSize += len;

                len = fileInputStream.read(buffer, 0, bufferSize);

                progress = (int) ((uploadedSize * 100) / totalSize);
                if ((System.currentTimeMillis() - lastUpgrade) >= 1000) {
                    lastUpgrade = System.currentTimeMillis();
                    listener.onProgressChanged(UPLOAD_TYPE, item, progress);
                }
            }

            conn.getInputStream().close();

            listener.onProgressChanged(UPLOAD_TYPE, item, progress);

            dos.flush();
            dos.close();
            fileInputStream.close();
            conn.disconnect();
            conn = null;

            // A cancelled transfer is reported with status 0, the removal code, instead of
            // success.
            if (!item.mUploadToSDCard) {
                listener.onFailItem(UPLOAD_TYPE, item, 0);
                return;
            }

            listener.onProgressChanged(UPLOAD_TYPE, item, 100);
            listener.onFinishedItem(UPLOAD_TYPE, item, 0);

        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(dos);
            closeQuietly(fileInputStream);
            if (uploadConn != null) {
                uploadConn.disconnect();
            }
            listener.onFailItem(UPLOAD_TYPE, item, 0);
        }

    }


    /**
     * Cancels an existing-key upload without deleting any local file. It clears the item flag so
     * the streaming loop exits and drops the item from the queue. If the item was not just
     * waiting, it disconnects the shared upload connection, which ends whichever regular upload is
     * streaming at that moment.
     */
    public synchronized void removeUploadItemWithExistFileKey(BaseItem item) {
        try {
            item.mUploadToSDCard = false;
            currentListUpload.getList().remove(item);
            item.cancelDownloadUpload();
            if (!item.mWaitingUploadToSDCard) {
                if (conn != null) {
                    conn.disconnect();
                    conn = null;
                }
            }

            item.mWaitingUploadToSDCard = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upload counterpart of nextDownloadItem: it ends the caller's loop when aborted or
     * superseded, and marks the queue idle once it is empty.
     */
    private synchronized BaseItem nextUploadItem() {
        if (isAbortedUpload || workerUpload != Thread.currentThread()) {
            return null;
        }
        if (currentListUpload.getCount() <= 0) {
            isAbortedUpload = true;
            workerUpload = null;
            return null;
        }
        return currentListUpload.remove(0);
    }

    /**
     * An item that already has a non-empty key goes through the existing-key path. Otherwise a key
     * is requested first. Folder items go to uploadOneFolder, which has an empty body.
     */
    private void upload() {
        BaseItem next;
        while ((next = nextUploadItem()) != null) {
            final BaseItem item = next;
            if (item instanceof FileItemModel) {
                item.mUploadToSDCard = true;
                listener.onStartDownloadUpload(UPLOAD_TYPE, item, 0);
                if (item.mKey != null && !item.mKey.equals("")) {
                    uploadOneFileWithExistFileKey(item);
                    continue;
                }
                uploadOneFile(item);
            } else {
                uploadOneFolder(item);
            }
        }
    }

    /**
     * Camera counterpart of nextDownloadItem, guarded by the camera abort flag and worker field.
     */
    private synchronized BaseItem nextCameraUploadItem() {
        if (isAbortedUploadCamera || camearUpload != Thread.currentThread()) {
            return null;
        }
        if (currentCameraListUpload.getCount() <= 0) {
            isAbortedUploadCamera = true;
            camearUpload = null;
            return null;
        }
        return currentCameraListUpload.remove(0);
    }

    /**
     * Only FileItemModel items are uploaded. mUploadToSDCard is not set here, because
     * uploadFromCamera does not check it.
     */
    private void cameraUpload() {
        BaseItem next;
        while ((next = nextCameraUploadItem()) != null) {
            final BaseItem item = next;
            if (item instanceof FileItemModel) {
                listener.onStartDownloadUpload(UPLOAD_TYPE, item, 0);
                uploadFromCamera(item);
            }
        }
    }

    /**
     * Clears the item flag so the copy loop stops, removes the item from the queue, and deletes
     * the local file when the folder is known. If the item was already transferring and not just
     * waiting, it aborts the shared HttpPost so a blocked read returns. Errors are only logged.
     */
    public synchronized void removeDownloadItem(BaseItem item) {
        try {
            item.mDownloadToSDCard = false;
            currentListDownload.getList().remove(item);
            if (item.fullPath != null && !(item.fullPath.equals(""))) {
                FileFolderManager.getInstance(context).setPathNoCreateFolder(item.fullPath);
                FileFolderManager.getInstance(context).removeFile(FileFolderManager.getInstance(context).getPath() + "/" + item.mName);
            }
            item.cancelDownloadUpload();
            if (!item.mWaitingDownloadToSDCard) {
                if (httPostDownload != null && !httPostDownload.isAborted()) {
                    httPostDownload.abort();
                    httPostDownload = null;
                }
            }
            item.mWaitingDownloadToSDCard = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels a queued or running upload. It removes the item from the regular upload queue,
     * deletes the local file at <folder of fullPath>/<name>, and disconnects the shared upload
     * connection unless the item was only waiting. Exceptions are logged, and any step after the
     * failing one is skipped.
     */
    public synchronized void removeUploadItem(BaseItem item) {

        try {
            item.mUploadToSDCard = false;
            currentListUpload.getList().remove(item);
            if (!item.fullPath.equals("")) {
                FileFolderManager.getInstance(context).setPathNoCreateFolder(item.fullPath);
                FileFolderManager.getInstance(context).removeFile(FileFolderManager.getInstance(context).getPath() + "/" + item.mName);
            }
            item.cancelDownloadUpload();
            if (!item.mWaitingUploadToSDCard) {
                if (conn != null) {
                    conn.disconnect();
                    conn = null;
                }
            }

            item.mWaitingUploadToSDCard = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * If a download worker is running, the list is appended and the current queue keeps its owner.
     * Otherwise the given list object itself becomes the queue and a thread is started. count
     * records the queue size afterwards; for example, 3 queued plus a list of 2 gives 5.
     */
    public synchronized void startDownloadThread(ListFileFolderResponse list) {
        if (workerDownload == null) {
            workerDownload = new Thread(mRunableDownload);
        }
        if (!workerDownload.isInterrupted() && !isAbortedDownload) {
            currentListDownload.add(list);
            count = currentListDownload.getCount();
        } else {
            currentListDownload = list;
            isAbortedDownload = false;
            count = currentListDownload.getCount();
            workerDownload.start();
        }
    }

    /**
     * Same start-or-append logic for uploads. The list passed in becomes the queue object when no
     * upload is running.
     */
    public synchronized void startUploadThread(ListFileFolderResponse list) {
        if (workerUpload == null) {
            workerUpload = new Thread(mRunableUpload);
        }
        if (!workerUpload.isInterrupted() && !isAbortedUpload) {
            currentListUpload.add(list);
        } else {
            currentListUpload = list;
            isAbortedUpload = false;
            workerUpload.start();
        }
    }

    /**
     * Same start-or-append logic for camera uploads.
     */
    public synchronized void startCameraUploadThread(ListFileFolderResponse list) {
        if (camearUpload == null) {
            camearUpload = new Thread(mRunnableCamera);
        }
        if (!camearUpload.isInterrupted() && !isAbortedUploadCamera) {
            currentCameraListUpload.add(list);
        } else {
            currentCameraListUpload = list;
            isAbortedUploadCamera = false;
            camearUpload.start();
        }
    }

    /**
     * Marks downloads aborted, interrupts the worker and forgets it, so its next nextDownloadItem
     * call returns null. Each queued item is then cancelled and the request in flight is aborted.
     * The loop runs backwards because removeDownloadItem removes from this same list, which keeps
     * the remaining indexes valid. The lock is re-entrant, so the synchronized removeDownloadItem
     * call does not block.
     */
    public synchronized void stopDownload() {
        try {

            Log.v("Stop download File");
            isAbortedDownload = true;
            if (workerDownload != null && !workerDownload.isInterrupted()) {
                workerDownload.interrupt();
            }
            workerDownload = null;
            for (int i = currentListDownload.getCount() - 1; i >= 0; i--) {
                removeDownloadItem(currentListDownload.getItem(i));
            }

            currentListDownload.clear();

            if (httPostDownload != null && !httPostDownload.isAborted()) {
                httPostDownload.abort();
                httPostDownload = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * removeUploadItem removes items from the regular upload list, not this one, so the forward
     * loop visits every camera item. clear() then empties the camera list. The camera connection
     * is dropped last.
     */
    public synchronized void stopCameraUpload() {
        try {

            Log.v("Stop upload File");
            isAbortedUploadCamera = true;
            if (camearUpload != null && !camearUpload.isInterrupted()) {
                camearUpload.interrupt();
            }
            camearUpload = null;
            for (int i = 0; i < currentCameraListUpload.getCount(); i++) {
                removeUploadItem(currentCameraListUpload.getItem(i));
            }

            currentCameraListUpload.clear();


            if (cameraConn != null) {
                cameraConn.disconnect();
                cameraConn = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upload counterpart of stopDownload. It iterates backwards because removeUploadItem shrinks
     * this list, and it then disconnects the shared upload connection.
     */
    public synchronized void stopUpload() {
        try {

            Log.v("Stop upload File");
            isAbortedUpload = true;
            if (workerUpload != null && !workerUpload.isInterrupted()) {
                workerUpload.interrupt();
            }
            workerUpload = null;
            for (int i = currentListUpload.getCount() - 1; i >= 0; i--) {
                removeUploadItem(currentListUpload.getItem(i));
            }

            currentListUpload.clear();


            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Size of the download queue as of the last startDownloadThread call. It is not reduced as
     * items finish.
     */
    int count;

    public int getDownloadItemCount() {
        return count;
    }


    public static String getMessageSuccessDownload(Context context) {
        return context.getString(R.string.download_success);
    }

    public static String getMessageSuccessUpload(Context context) {
        return context.getString(R.string.upload_success);
    }

    /**
     * Code 0 reaches this method from cancels and exceptions, so it maps to the removal text.
     * Codes 3 and 4 share one message, and every other code, including -4, gets the unknown-error
     * text.
     */
    public static String getMessageErrorDownload(Context context, int code) {
        switch (code) {
            case HTTP_HEADER_SUCCESS:
                return context.getString(R.string.download_error_remove);
            case HTTP_HEADER_ERROR_SESSION:
                return context.getString(R.string.download_error_session);
            case HTTP_HEADER_ERROR_NO_PERMISSION:
                return context.getString(R.string.download_error_no_permission);
            case HTTP_HEADER_ERROR_NO_FILES:
            case HTTP_HEADER_NEW_ERROR:
                return context.getString(R.string.download_error_no_files);
            default:
                return context.getString(R.string.download_error_unknow);
        }
    }

    /**
     * Codes 2 and -3 share the permission text, and 3 and 4 share the missing-file text. -1 has no
     * case and falls to the unknown-error text.
     */
    public static String getMessageErrorUpload(Context context, int i) {
        switch (i) {
            case HTTP_HEADER_ERROR_NO_PERMISSION:
            case HTTP_HEADER_ERROR_NO_PERMISSION_EXT:
                return context.getString(R.string.upload_error_no_permission);
            case HTTP_HEADER_ERROR_NO_FILES:
            case HTTP_HEADER_NEW_ERROR:
                return context.getString(R.string.upload_error_no_files);
            case HTTP_HEADER_ERROR_SESSION:
                return context.getString(R.string.upload_error_session);
            case HTTP_HEADER_NO_SPACE_DISK:
                return context.getString(R.string.upload_error_no_space);
            case HTTP_HEADER_SUCCESS:
                return context.getString(R.string.upload_error_remove);
            default:
                return context.getString(R.string.upload_error_unknow);
        }

    }


    /**
     * Inserts only files whose name ExtMapping accepts as graphics. The bucket id is the hash of
     * the lowercased full path, the "_data" column holds the absolute path, and the taken date is
     * the moment of insertion.
     */
    private void saveImageToDB(File file) {
        // Register downloaded images with the media store
        if (ExtMapping.isGraphics(file.getName())) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, file.getName());
            values.put(MediaStore.Images.Media.DESCRIPTION, file.getName());
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.BUCKET_ID, file.toString().toLowerCase(Locale.US).hashCode());
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getName().toLowerCase(Locale.US));
            values.put("_data", file.getAbsolutePath());
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }


    /**
     * A worker that has been replaced by a newer one leaves the newer queue and thread untouched.
     */
    private synchronized void stopDownloadIfCurrent() {
        if (workerDownload == Thread.currentThread()) {
            stopDownload();
        }
    }

    private synchronized void stopUploadIfCurrent() {
        if (workerUpload == Thread.currentThread()) {
            stopUpload();
        }
    }

    private synchronized void stopCameraUploadIfCurrent() {
        if (camearUpload == Thread.currentThread()) {
            stopCameraUpload();
        }
    }

    /**
     * Closes c if it is not null, and only logs an IOException so the caller's own failure report
     * still runs.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits on both / and \ and looks for an exact ".." segment. "a\\..\\b" gives true, "a..b"
     * gives false, and null gives false.
     */
    private static boolean hasParentSegment(String path) {
        if (path == null) {
            return false;
        }
        for (String part : path.split("[/\\\\]")) {
            if (part.equals("..")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Canonical paths resolve "." and ".." segments, so the check passes only when the file's
     * parent is exactly the folder. With folder "/s/d", the name "x" passes and "../x" fails. An
     * I/O error while resolving propagates to the caller's catch.
     */
    private static boolean isInsideFolder(String folder, String name) throws IOException {
        File dir = new File(folder).getCanonicalFile();
        File parent = new File(folder + "/" + name).getCanonicalFile().getParentFile();
        return dir.equals(parent);
    }

    /**
     * Request of the download in flight. It is assigned under the lock, and removeDownloadItem and
     * stopDownload abort it and set it to null.
     */
    private HttpPost httPostDownload;
    private DownloadManager mDownloadManager;

    /**
     * Performs the same request, checks, copy and media registration as downloadOneFile, but
     * without the file-info lookup. The item's fullPath must therefore already name the server
     * folder.
     */
    private void startDownload(BaseItem item) {
        String strUri = RequestBuilder.getURL(Prefs.getPreferren(context, "cloudisk_domain")) + RequestBuilder.createPostDownload(item.mKey, 0);

        try {
            MyHttpClient httpClient = new MyHttpClient();

            synchronized (FileUploadDownloadManager.this) {
                httPostDownload = new HttpPost(strUri);
            }
            HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_0);
            httPostDownload.setParams(params);
            HttpResponse res = httpClient.execute(httPostDownload);

            Header status = res.getFirstHeader("Miraria-result");
            int code = Integer.parseInt(status.getValue());
            if (code == HTTP_HEADER_SUCCESS) {
                HttpEntity ht = res.getEntity();
                InputStream is = ht.getContent();

                if (is != null) {
                    listener.onProgressChanged(DOWNLOAD_TYPE, item, 0);
                    if (hasParentSegment(item.fullPath)) {
                        is.close();
                        listener.onFailItem(DOWNLOAD_TYPE, item, HTTP_HEADER_ERROR_UNKNOW);
                        return;
                    }
                    FileFolderManager.getInstance(context).setPath(item.fullPath);
                    Log.v(FileFolderManager.getInstance(context).getPath());
                    if (!isInsideFolder(FileFolderManager.getInstance(context).getPath(), item.mName)) {
                        is.close();
                        listener.onFailItem(DOWNLOAD_TYPE, item, HTTP_HEADER_ERROR_UNKNOW);
                        return;
                    }
                    FileOutputStream out = null;
                    long totalSize = ht.getContentLength();
                    long downloadProgress = 0;
                    String localFile = FileFolderManager.getInstance(context).getPath() + "/" + item.mName;
                    try {
                        out = new FileOutputStream(localFile);
                        int length = 0;
                        byte[] bytes = new byte[1024];

                        while ((length = is.read(bytes)) != -1 && item.mDownloadToSDCard) {
                            out.write(bytes, 0, length);

                            downloadProgress += length;
                            if (totalSize > 0) {
                                listener.onProgressChanged(DOWNLOAD_TYPE, item, (int) ((downloadProgress * 100) / totalSize));
                            }
                        }
                    } finally {
                        if (out != null) {
                            out.close();
                        }
                        if (is != null) {
                            is.close();

                        }
                    }

                    if (!item.mDownloadToSDCard) {
                        // A cancel that came before the file was opened could not remove it.
                        FileFolderManager.getInstance(context).removeFile(localFile);
                        listener.onFailItem(DOWNLOAD_TYPE, item, code);
                        return;
                    }

                    File file = new File(FileFolderManager.getInstance(context).getPath() + "/" + item.mName);
                    saveImageToDB(file);

                    listener.onFinishedItem(DOWNLOAD_TYPE, item, code);
                } else {
                    listener.onFailItem(DOWNLOAD_TYPE, item, code);
                }


            } else if (code == HTTP_HEADER_ERROR_SESSION
                    || code == HTTP_HEADER_ERROR_NO_PERMISSION
                    || code == HTTP_HEADER_ERROR_NO_FILES
                    || code == HTTP_HEADER_NEW_ERROR) {
                listener.onFailItem(DOWNLOAD_TYPE, item, code);
            } else {
                listener.onFailItem(DOWNLOAD_TYPE, item, HTTP_HEADER_ERROR_UNKNOW);
            }

        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailItem(DOWNLOAD_TYPE, item, 0);
        }
    }


}
