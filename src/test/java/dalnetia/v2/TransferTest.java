/*
 * Robolectric tests that drive the app's own screens to move files to and from the test server,
 * then check the bytes that arrived. Before each test the process is reset, a media store provider
 * is registered and the file-Uri death check is switched on. The small helpers find and tap rows
 * of the home fragment's list and write local files. They also talk to the server directly over
 * HTTP with the domain and session the app stored in Prefs, so uploads can be checked and files
 * seeded independently of the app. A login must come first in each test, because url() reads that
 * session from Prefs. Downloaded files are read back by matching FileProvider Uris against the
 * files under the external cache dir.
 */
package dalnetia.v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.PersistableBundle;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import dalnetia.v2.activity.LoginActivity;
import dalnetia.v2.activity.MainActivity;
import dalnetia.v2.adapter.FileUploadAdapter;
import dalnetia.v2.controller.CameraUploadServiceV2;
import dalnetia.v2.controller.FileFolderManager;
import dalnetia.v2.controller.FileUploadDownloadManager;
import dalnetia.v2.controller.InstanceUploadService;
import dalnetia.v2.fragment.CommonFragment;
import dalnetia.v2.model.BaseItem;
import dalnetia.v2.model.ListFileFolderResponse;
import dalnetia.v2.pref.Prefs;
import webdisk.globalgroupware.com.vn.hp.R;

/** Transfers, from the screens the code wires, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    /** The device: its media store, and the file-Uri check Android applies to apps of this target. */
    @Before
    public void freshProcess() throws Exception {
        AppRun.freshProcess();
        // Inserts made by uploadOther and the share and camera tests go to this provider, so it
        // must be registered before any of them runs.
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        // Android does this for every app that targets API 24 or later (this one targets 27)
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
    }

    @After
    public void leaveProcess() {
        // Undoes the static StrictMode setting made in freshProcess, so it does not carry into
        // code that runs after this test.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "disableDeathOnFileUriExposure");
    }

    /**
     * The fragment in framelayout_home is cast to CommonFragment, so this throws if another
     * fragment type sits there. The list model it returns may be null, which find() accepts.
     */
    static ListFileFolderResponse rows(MainActivity main) {
        return ((CommonFragment) main.getSupportFragmentManager().findFragmentById(R.id.framelayout_home)).getListFolder();
    }

    /**
     * Linear search by mName: it returns the first index on duplicate names, and -1 when the list
     * is null or holds no such row.
     */
    static int find(ListFileFolderResponse l, String name) {
        for (int i = 0; l != null && i < l.getCount(); i++) {
            if (name.equals(l.getItem(i).mName)) return i;
        }
        return -1;
    }

    /** The key of the folder the home list shows under this name. */
    static String folderKey(MainActivity main, String name) throws Exception {
        // Waits because the list may not yet hold the row when this is called. rows() is looked up
        // again below instead of being kept, so the lookup reads whatever list the fragment holds
        // now.
        AppRun.waitFor(() -> find(rows(main), name) >= 0);
        return rows(main).getItem(find(rows(main), name)).mKey;
    }

    /** Taps the row of the current home list that shows this name. */
    static void tap(MainActivity main, String name) throws Exception {
        AppRun.waitFor(() -> find(rows(main), name) >= 0);
        ListView list = main.getSupportFragmentManager().findFragmentById(R.id.framelayout_home).getView().findViewById(R.id.lv_action);
        int i = find(rows(main), name);
        // Uses child i as the clicked view, which assumes the list is not scrolled, so that row i
        // is also child i.
        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
        AppRun.idle();
    }

    /** Android reports the main screen as the front task's top activity. */
    static void inFront(Activity activity) {
        // Code that asks ActivityManager for running tasks sees a single task whose top activity
        // is this one. Some tests skip this call to act as if the app had been left.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, activity.getClass());
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    static File localFile(String name, byte[] bytes) throws Exception {
        // Files are written under the app's external files dir, not its cache dir, so provided()
        // and the cache walks never see them.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    static byte[] someBytes(int n) {
        byte[] b = new byte[n];
        // The size is the seed, so the same length always gives the same bytes. For example,
        // someBytes(1000) and someBytes(2000) hold different contents, which keeps one.txt and
        // two.txt distinguishable.
        new Random(n).nextBytes(b);
        return b;
    }

    static String url(String scheme, String query) {
        Context app = RuntimeEnvironment.getApplication();
        return scheme + "://" + Prefs.getPreferren(app, "cloudisk_domain") + "/cgi-bin/cloudXml.cgi" + query
                + Prefs.getPreferren(app, "cloudisk_session");
    }

    /**
     * The body is written but the stream is left open. The request completes when the caller reads
     * the response code or the input stream.
     */
    static HttpURLConnection post(String url, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(body);
        return c;
    }

    /** Puts a file on the server as another client would (PUT FILE, then the plain-HTTP upload); returns its key. */
    static String serverPut(String pkey, String name, byte[] bytes) throws Exception {
        // The PUT command declares the file's name, size and parent key, and it repeats the name
        // as the element text. Its reply carries the new file's key.
        String reply = new String(post(url("https", "?session="), String.format("<XML><PUT SESSION=\"%s\"><FILE NAME=\"%s\" SIZE=\"%d\" PKEY=\"%s\">%s</FILE></PUT></XML>",
                Prefs.getPreferren(RuntimeEnvironment.getApplication(), "cloudisk_session"), name, bytes.length, pkey, name).getBytes())
                .getInputStream().readAllBytes());
        // (?s) lets .* span line breaks. A reply with no KEY="..." attribute matches nothing and
        // comes back whole as the key.
        String key = reply.replaceAll("(?s).* KEY=\"([^\"]*)\".*", "$1");
        // The whole body goes in one request at offset 0, over plain http rather than https.
        assertEquals(200, post(url("http", "?do=upload&offset=0&key=" + key + "&session="), bytes).getResponseCode());
        return key;
    }

    /** What the server holds under the key (a plain ?do=download with the app's session). */
    static byte[] serverBytes(String key) throws Exception {
        HttpURLConnection c = post(url("https", "?do=download&offset=0&key=" + key + "&session="), new byte[0]);
        // The server reports success in the Miraria-result header, and "0" means the download was
        // served.
        assertEquals("0", c.getHeaderField("Miraria-result"));
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** The key of the file the server lists under this name in the folder. */
    static String serverKey(String folder, String name) throws Exception {
        // Lists at most 100 entries from offset 0, so a file past the hundredth row of the folder
        // is not found.
        String list = new String(post(url("https", "?session="), String.format("<XML><LIST SESSION=\"%s\" LANGUAGE=\"en\"><DIRKEY OFFSET=\"0\" LIMIT=\"100\">%s</DIRKEY></LIST></XML>",
                Prefs.getPreferren(RuntimeEnvironment.getApplication(), "cloudisk_session"), folder).getBytes()).getInputStream().readAllBytes());
        // NAME must come before KEY inside the same tag, since [^>]* cannot cross a '>'. The name
        // is quoted so that dots and other regex characters match literally.
        Matcher m = Pattern.compile("NAME=\"" + Pattern.quote(name) + "\"[^>]* KEY=\"([^\"]+)\"").matcher(list);
        // The listing is the failure message, so a miss shows what the server actually returned.
        assertTrue(list, m.find());
        return m.group(1);
    }

    /** The bytes of the app's file that a FileProvider Uri names. */
    static byte[] provided(Uri uri) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Rebuilds the FileProvider Uri for every file under the external cache dir and reads the
        // first one that equals the given Uri. get() throws NoSuchElementException when no file
        // matches.
        try (Stream<Path> files = Files.walk(app.getExternalCacheDir().toPath())) {
            return Files.readAllBytes(files.filter(f -> uri.equals(
                    FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", f.toFile()))).findFirst().get());
        }
    }

    static byte[] viewed(Intent view) throws Exception {
        // Fails first if the started intent is not a view, before the file is looked up.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return provided(view.getData());
    }

    /** The device's downloads documents: document "msf:N" is the file of row N of the media store. */
    public static class DownloadsDocuments extends ContentProvider {
        /**
         * Turns a document id such as "msf:12" into row 12 of the external files table, reads that
         * row's DATA path, and opens the file read-only. The result of moveToFirst is not checked,
         * so a missing row fails in getString.
         */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            Uri row = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"),
                    Long.parseLong(DocumentsContract.getDocumentId(uri).substring("msf:".length())));
            try (Cursor c = getContext().getContentResolver().query(row, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
                c.moveToFirst();
                return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }

        /**
         * The remaining members are stubs that return true, null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Upload list item 7 ("other files"), the system picker answering with the file picked from Downloads: a
     * document of the downloads provider whose id is "msf:" and the file's id in the media store.
     */
    static void uploadOther(MainActivity main, File file) throws Exception {
        // The file's path goes into the media store first, to obtain the row id that the document
        // id then carries.
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        Uri inStore = main.getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
        ProviderInfo downloads = new ProviderInfo();
        downloads.authority = "com.android.providers.downloads.documents";
        downloads.packageName = main.getPackageName();
        downloads.name = DownloadsDocuments.class.getName();
        // Registering the provider under the downloads documents authority, with the
        // documents-provider intent filter, lets the app resolve the picked Uri through
        // DownloadsDocuments.openFile.
        shadowOf(main.getPackageManager()).addOrUpdateProvider(downloads);
        shadowOf(main.getPackageManager()).addIntentFilterForProvider(new ComponentName(downloads.packageName, downloads.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        // For example, media store row 5 gives document "msf:5" under
        // com.android.providers.downloads.documents.
        Uri picked = DocumentsContract.buildDocumentUri(downloads.authority, "msf:" + inStore.getLastPathSegment());
        main.findViewById(R.id.ic_header_upload).performClick();
        ListView choices = main.findViewById(R.id.lv_upload);
        FileUploadAdapter adapter = (FileUploadAdapter) choices.getAdapter();
        // Finds the "other files" row by its adapter id rather than its position, and clicks each
        // row whose id is 7.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getId() == 7) choices.performItemClick(null, i, i);
        }
        // The app wraps its picker in a chooser. The result below answers that chooser intent with
        // the picked document Uri.
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void uploadAnotherFileSendsItsBytesToTheOpenFolder() throws Exception {
        MainActivity main = LoginTest.logInAsDemo();
        inFront(main);
        tap(main, "My Folder");
        // 70000 bytes is the size of the file being uploaded.
        byte[] bytes = someBytes(70000);
        uploadOther(main, localFile("report.bin", bytes));
        // The row is read right after the picker result, so the list must already show report.bin.
        // If it does not, find returns -1 and getItem fails.
        BaseItem row = rows(main).getItem(find(rows(main), "report.bin"));
        // The toast that ends with the file name is what this test treats as the upload having
        // finished before it asks the server.
        AppRun.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("report.bin"));
        assertArrayEquals(bytes, serverBytes(row.mKey));
    }

    @Test
    public void tappingAFileDownloadsAndOpensIt() throws Exception {
        MainActivity main = LoginTest.logInAsDemo();
        inFront(main);
        byte[] bytes = someBytes(50000);
        // The file is put on the server before My Folder is opened, so it appears in the folder's
        // list when that list is shown.
        serverPut(folderKey(main, "My Folder"), "notes.txt", bytes);
        tap(main, "My Folder");
        tap(main, "notes.txt");
        // The viewer starts only after the download completes, hence the wait for any started
        // activity.
        AppRun.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertArrayEquals(bytes, viewed(shadowOf(main).getNextStartedActivity()));
        tap(main, "notes.txt"); // the local copy opens at once, without a download
        assertArrayEquals(bytes, viewed(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void cancellingARunningDownloadStopsItAndDropsTheLocalFile() throws Exception {
        MainActivity main = LoginTest.logInAsDemo();
        inFront(main);
        // 20 << 20 is 20 MiB, large enough that the download is still running when cancel is
        // tapped.
        serverPut(folderKey(main, "My Folder"), "big.bin", someBytes(20 << 20));
        tap(main, "My Folder");
        tap(main, "big.bin");
        BaseItem item = rows(main).getItem(find(rows(main), "big.bin"));
        // mCell is the row's view. Its tv_sub_delete view is the cancel control, which is shown
        // while the download runs.
        View cancel = ((View) item.mCell).findViewById(R.id.tv_sub_delete);
        AppRun.waitFor(cancel::isShown);
        cancel.performClick();
        AppRun.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("big.bin"));
        // The toast is the file name followed by the app's download error message for code 0.
        assertEquals("big.bin" + FileUploadDownloadManager.getMessageErrorDownload(main, 0), ShadowToast.getTextOfLatestToast());
        assertFalse(cancel.isShown());
        // A cancelled download must not open a viewer.
        assertNull(shadowOf(main).getNextStartedActivity());
        // No file named big.bin may remain anywhere under the external cache dir.
        try (Stream<Path> files = Files.walk(main.getExternalCacheDir().toPath())) {
            assertFalse(files.anyMatch(f -> f.endsWith("big.bin")));
        }
    }

    @Test
    public void offlineFilesOpenWithTheLocalPassword() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // No server login happens here. Only the prefs that the offline entry reads are set:
        // domain, user id, local access and the local password.
        Prefs.setPreferren(app, "cloudisk_domain", TestServer.domain());
        Prefs.setPreferren(app, "cloudisk_id", "demo");
        Prefs.setPreferren(app, "local_access", true);
        Prefs.setLocalPass(app, "2468");
        byte[] bytes = someBytes(3000);
        // The file is placed in the folder tree that FileFolderManager keeps locally, where the
        // offline screen lists it.
        File kept = new File(FileFolderManager.getInstance(app).getPath() + "My Folder/kept.txt");
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), bytes);
        LoginActivity login = LoginTest.launch();
        login.findViewById(R.id.btlocal).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("2468");
        // Confirms the password dialog with the same "2468" that was stored by setLocalPass.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        Activity offline = AppRun.startNext();
        ListView list = offline.findViewById(R.id.listFile);
        // The offline list fills with a delay, and exactly one entry is expected: kept.txt.
        AppRun.waitFor(() -> list.getCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertArrayEquals(bytes, viewed(shadowOf(offline).getNextStartedActivity()));
    }

    @Test
    public void aDownloadedImageIsSharedFromItsNotice() throws Exception {
        MainActivity main = LoginTest.logInAsDemo();
        byte[] bytes = someBytes(4000);
        serverPut(folderKey(main, "My Folder"), "photo.png", bytes);
        tap(main, "My Folder");
        tap(main, "photo.png"); // the app is then left: the finished download shows a notice
        ShadowNotificationManager notices = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
        // Only the finished-download notice is expected to carry actions, so the first
        // notification with actions is the one checked.
        AppRun.waitFor(() -> notices.getAllNotifications().stream().anyMatch(n -> n.actions != null));
        Notification notice = notices.getAllNotifications().stream().filter(n -> n.actions != null).findFirst().get();
        assertEquals("photo.png", notice.extras.getString(Notification.EXTRA_TITLE));
        // Fires the notice's first action. The share it starts is recorded on the application, not
        // on the activity.
        notice.actions[0].actionIntent.send();
        AppRun.idle();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream must be a FileProvider Uri for the downloaded copy in the external
        // cache dir.
        assertArrayEquals(bytes, provided(share.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void aSharedImageIsUploadedToTheChosenFolder() throws Exception {
        LoginTest.logInAsDemo();
        Context app = RuntimeEnvironment.getApplication();
        byte[] bytes = someBytes(9000);
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.MediaColumns.DATA, localFile("shared.jpg", bytes).getPath());
        // Shares a media store Uri whose DATA column points at the local file, as a gallery app
        // would.
        Intent upload = shareToMyFolder(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo)));
        // The intent that was captured is run here in a service built by Robolectric, because a
        // started service is only recorded and not run.
        Robolectric.buildService(InstanceUploadService.class, upload).create().startCommand(0, 1);
        ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        String done = app.getString(R.string.cloud_disk_upload_complete);
        // Completion is the notification whose text equals the app's upload-complete string.
        AppRun.waitFor(() -> notices.getAllNotifications().stream().anyMatch(n -> done.equals(n.extras.getString(Notification.EXTRA_TEXT))));
        // The service intent's "dest" extra is the folder key that the upload goes to.
        assertArrayEquals(bytes, serverBytes(serverKey(upload.getStringExtra("dest"), "shared.jpg")));

        // a file Uri into the app's own storage gives no path to upload
        File own = new File(app.getFilesDir(), "own.txt");
        Files.write(own.toPath(), bytes);
        upload = shareToMyFolder(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(own)));
        // The "paths" list holds one null entry for the one shared Uri.
        assertEquals(Collections.singletonList(null), upload.getStringArrayListExtra("paths"));
    }

    /** Shares into the app as another app does and picks My Folder; returns the upload service start this gives. */
    private static Intent shareToMyFolder(Intent send) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The share activity is whatever the package manager resolves first for this send intent.
        ActivityInfo target = app.getPackageManager().queryIntentActivities(send, 0).get(0).activityInfo;
        FragmentActivity share = (FragmentActivity) AppRun.start(send.setClassName(target.packageName, target.name));
        AppRun.waitFor(() -> share.getSupportFragmentManager().findFragmentByTag("TAG_CHOOSE_FOLDER_DIALOG") != null);
        View dialog = share.getSupportFragmentManager().findFragmentByTag("TAG_CHOOSE_FOLDER_DIALOG").getView();
        ListView folders = dialog.findViewById(R.id.listView);
        // Waits until the folder list has more than one row and its first row is My Folder.
        // Position 0 is then clicked.
        AppRun.waitFor(() -> folders.getCount() > 1 && ((BaseItem) folders.getItemAtPosition(0)).mName.equals("My Folder"));
        folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
        dialog.findViewById(R.id.btOK).performClick();
        Intent upload;
        // Drains recorded service starts until the InstanceUploadService one. If none remains,
        // getNextStartedService returns null and this throws.
        while (!(upload = shadowOf(share).getNextStartedService()).getComponent().getClassName().equals(InstanceUploadService.class.getName())) {
        }
        return upload;
    }

    @Test
    public void aNewCameraPhotoIsUploadedByTheCameraJob() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The auto-upload pref is set before login, so that the camera job is found pending
        // afterwards.
        Prefs.setPreferren(app, "cloudisk_auto_upload", "true");
        MainActivity main = LoginTest.logInAsDemo();
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(CameraUploadServiceV2.class.getName(), job.getService().getClassName());
        byte[] bytes = someBytes(8000);
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.MediaColumns.DATA, localFile("IMG_0001.jpg", bytes).getPath());
        photo.put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_0001.jpg");
        // DATE_ADDED is stored in seconds, hence the division by 1000.
        photo.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        Uri added = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        CameraUploadServiceV2 camera = Robolectric.buildService(CameraUploadServiceV2.class).create().get();
        // The job is started directly with the added photo's Uri and the media authority as its
        // triggering content.
        camera.onStartJob(new JobParameters(null, null, job.getId(), new PersistableBundle(), new Bundle(), null, 0, false, false, false,
                new Uri[] {added}, new String[] {MediaStore.AUTHORITY}, null));
        AppRun.waitFor(() -> shadowOf(camera).getIsJobFinished());
        // The photo is expected at Cloud/Camera/<device model>/IMG_0001.jpg. The key is resolved
        // one folder level at a time.
        assertArrayEquals(bytes, serverBytes(serverKey(serverKey(serverKey(folderKey(main, "Cloud"), "Camera"), Build.MODEL), "IMG_0001.jpg")));
    }

    @Test
    public void afterABootTheCameraJobIsScheduledAgain() {
        Context app = RuntimeEnvironment.getApplication();
        Prefs.setPreferren(app, "cloudisk_auto_upload", "true");
        // Only the pref is set, with no login. The boot broadcast alone must leave the camera job
        // pending.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRun.idle();
        assertEquals(CameraUploadServiceV2.class.getName(),
                app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getService().getClassName());
    }

    @Test
    public void severalCheckedFilesAreDownloadedTogether() throws Exception {
        MainActivity main = LoginTest.logInAsDemo();
        inFront(main);
        String folder = folderKey(main, "My Folder");
        byte[] one = someBytes(1000), two = someBytes(2000);
        serverPut(folder, "one.txt", one);
        serverPut(folder, "two.txt", two);
        tap(main, "My Folder");
        AppRun.waitFor(() -> find(rows(main), "two.txt") >= 0);
        // Opens the header's quick-action popup and clicks each entry titled with the
        // popup_download string.
        main.findViewById(R.id.ic_header_menu_right).performClick();
        ViewGroup actions = main.quickActionPopup.getContentView().findViewById(R.id.tracks);
        for (int i = 0; i < actions.getChildCount(); i++) {
            TextView title = actions.getChildAt(i).findViewById(R.id.tv_title);
            if (title.getText().toString().equals(main.getString(R.string.popup_download))) actions.getChildAt(i).performClick();
        }
        AppRun.idle();
        // With that mode on, tapping a row selects it. iv_header_popup_action then downloads every
        // selected file.
        tap(main, "one.txt");
        tap(main, "two.txt");
        main.findViewById(R.id.iv_header_popup_action).performClick();
        // with several files each finished download shows its notice (the last one stays); none opens in a viewer
        AppRun.waitFor(() -> AppRun.hasNotice("two.txt", null));
        assertNull(shadowOf(main).getNextStartedActivity());
        try (Stream<Path> files = Files.walk(main.getExternalCacheDir().toPath())) {
            // Maps each file name under the cache dir to its path. On duplicate names the first
            // path is kept.
            Map<String, Path> got = files.collect(Collectors.toMap(f -> f.getFileName().toString(), f -> f, (a, b) -> a));
            assertArrayEquals(one, Files.readAllBytes(got.get("one.txt")));
            assertArrayEquals(two, Files.readAllBytes(got.get("two.txt")));
        }
    }
}
