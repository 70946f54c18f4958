/*
 * Shows a swipeable full-screen preview of the items in the list held by the application object.
 * Each page is drawn from a local copy when one exists; otherwise a bound download/upload service
 * is asked to fetch it. A Messenger pair links the two sides: the activity sends register,
 * download, upload and remove requests, and IncomingHandler receives start, progress, finish and
 * failure messages, which update item flags and page views. An edit mode locks paging, rotates the
 * current image in quarter turns, writes the rotated file back in place and sends it for upload,
 * rotating it back if the upload fails. A popup menu drives favorite, rename, delete, memo, share
 * and edit, and the result intent reports whether any server action succeeded.
 */
package dalnetia.v2.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dalnetia.v2.CloudiskApp;
import dalnetia.v2.Constant;
import dalnetia.v2.base.BaseActivity;
import dalnetia.v2.client.CommonActionRequest;
import dalnetia.v2.client.DeleteFileFolderRequest;
import dalnetia.v2.client.FavoriteFileFolderRequest;
import dalnetia.v2.client.FileFolderListRequest;
import dalnetia.v2.client.FileInforRequest;
import dalnetia.v2.client.RenameFileFolderRequest;
import dalnetia.v2.client.VolleySingleton;
import dalnetia.v2.controller.FileFolderManager;
import dalnetia.v2.controller.FileThumbManager;
import dalnetia.v2.controller.FileUploadDownloadManager;
import dalnetia.v2.controller.PreviewDownloadSyncService;
import dalnetia.v2.custom.popup.ActionItem;
import dalnetia.v2.custom.popup.QuickAction;
import dalnetia.v2.custom.zoomimageview.TouchImageView;
import dalnetia.v2.custom.zoomimageview.TouchViewPager;
import dalnetia.v2.custom.zoomimageview.ViewPagerCell;
import dalnetia.v2.dialog.CommonDialog;
import dalnetia.v2.log.Log;
import dalnetia.v2.model.BackStackList;
import dalnetia.v2.model.BaseItem;
import dalnetia.v2.model.CommonResponse;
import dalnetia.v2.model.FileItemModel;
import dalnetia.v2.model.ListFileFolderResponse;
import dalnetia.v2.pref.Prefs;
import dalnetia.v2.util.ActivityUtils;
import com.garteno.android.painting.GraphicsUtil;
import dalnetia.v2.util.Utils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garteno.font_awesome.AwesomeTextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import webdisk.globalgroupware.com.vn.hp.R;

/**
 * The activity is its own listener for page changes, clicks, pager touches, popup actions and the
 * rename dialog, so onClick handles both the bar buttons and every page's image view.
 */
public class PreviewBitmapActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        TouchViewPager.OnTouchViewPagerListener, QuickAction.OnActionItemClickListener, CommonDialog.CommonDialogListener {

    /**
     * Tag set on every Volley request made here, so all of this screen's requests share one tag in
     * the common queue.
     */
    private static final String REQUEST_TAG = "PreviewBitmapActivityRequest";

    private TouchViewPager viewPager;
    private ImageAdapter adapter;
    private TextView mTvName;
    private ImageView mIvCancel;
    private ImageView mIvConfirm;
    private ImageButton btRotateBitmap;
    private AwesomeTextView mTvBack;
    private AwesomeTextView mTvMore;
    private RelativeLayout mVgTopBar;
    private RelativeLayout reConfirm;

    /**
     * Favorite flag of the current item, compared with "Y" in initPopup to choose between the
     * favorite and un-favorite entries; refreshed on page change and after a successful favorite
     * request.
     */
    private String mKeyStart;
    /**
     * RotateBitmapAsyncTask
     */
    private final float DEFAULT_ROTATE_DEGREES = 90;
    /**
     * Rotation chosen in edit mode, in degrees; onClick keeps it in 0, 90, 180 or 270 by taking it
     * modulo 360, and RotateBitmapAsyncTask applies it to the file. A failed upload sets it to the
     * negative of lastDegrees to undo the last write.
     */
    private float currentDegrees = 0;
    /**
     * Rotation last written to disk by RotateBitmapAsyncTask. For example, two taps give
     * currentDegrees 180, which is written, so lastDegrees becomes 180; if the upload then fails,
     * currentDegrees becomes -180 and the file is rotated back to its first orientation.
     */
    private float lastDegrees = 0;

    /**
     * Load more
     */

    private int mOffset;
    /**
     * Read from the "show_load_more" extra; only while it is true can reaching the last page start
     * fetching more items.
     */
    private boolean isShowLoadMore;
    /**
     * Set by checkLoadmore when the last page is shown and the previous batch was full;
     * BitmapAsyncTask reads it after drawing a page, starts loadSubFileList and clears it.
     */
    boolean isRun;
    /**
     * Size of the last fetched batch. It starts at Constant.DIR_LIMIT so the first visit to the
     * last page may fetch more; a batch shorter than the limit means the folder has no further
     * items.
     */
    private int loadMoreCount = Constant.DIR_LIMIT;
    /**
     * Folder navigation stack from the application; supplies the folder path when an item has no
     * fullPath, and the folder key when loading more items.
     */
    private BackStackList backStack;

    /**
     * List shared through the application object. Pages index into it, loadSubFileList appends to
     * it, and its items are changed in place (download/upload flags, fullPath, mStart, mSize).
     */
    private ListFileFolderResponse mListItem;
    /**
     * Page shown first, taken from the "preview_bitmap" extra and 0 when that extra is absent.
     */
    private int selectedIndexFromMainActivity;
    /**
     * Set to true after any successful favorite, rename or delete, and returned to the caller as
     * BUNDLE_FAVORITE.
     */
    private boolean mModeChanged;

    /**
     * Service
     */
    private Messenger mService = null;
    /**
     * Passed as replyTo when registering with the service, so service replies arrive in
     * IncomingHandler. The handler is built while the activity object is constructed on the main
     * thread, so its messages are handled on the main looper.
     */
    final Messenger mRecvHandler = new Messenger(new IncomingHandler());
    Object currentRequest;

    /**
     * Page most recently loaded by setBitmapItem or setBitmapItemDontDownload. On the next page
     * change, its item's pending download is removed unless the file already exists locally.
     * Because both checks require lastPosition > 0, the item at position 0 is never removed this
     * way.
     */
    int lastPosition;

    Intent intentService;

    /**
     * Tracks the binding to PreviewDownloadSyncService. mService is non-null only between
     * onServiceConnected and onServiceDisconnected, and sendHandler drops any message sent outside
     * that window.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Wraps the binder so later requests can go through sendHandler.
            mService = new Messenger(service);
            try {
                // Registration tells the service where to reply (replyTo) and which kind of client
                // this is (arg1), and the service answers with MSG_REGISTERED_OK.
                Message msg = Message.obtain(null, PreviewDownloadSyncService.SERVICE_REGISTER_ACTIVITY);
                msg.replyTo = mRecvHandler;
                msg.arg1 = PreviewDownloadSyncService.PREVIEW_ACTIVITY;
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Logs the name of the current method and the line it was logged from, read from a
            // fresh stack trace.
            Log.v(new Exception().getStackTrace()[0].getMethodName() + " " + new Exception().getStackTrace()[0].getLineNumber());
            // Clearing mService makes every later sendHandler call a no-op until the service
            // connects again.
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_bitmap);

        // All view lookup, service binding and list setup happen in init, after the layout is set.
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("Preview Bitmap Activity Destroy");
        try {
            // Back navigation may already have unbound the connection in doBack. Unbinding twice
            // makes Android throw IllegalArgumentException, which this catch absorbs.
            doUnbindService();
        } catch (Exception e) {
            Log.v(e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the result and unbinds before super.onBackPressed finishes the activity, so the
        // caller receives BUNDLE_FAVORITE.
        doBack();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Taps on a page image toggle the top bar, but only while paging is enabled; edit mode
        // disables paging, so taps are ignored then.
        if (v instanceof TouchImageView) {
            if (viewPager.isPageEnable()) {
                if (mVgTopBar.getVisibility() == View.VISIBLE) {
                    mVgTopBar.setVisibility(View.GONE);
                } else {
                    mVgTopBar.setVisibility(View.VISIBLE);
                }
            }
        } else if (v == mTvBack) {
            doBack();
            // The header back button does the same work as system back, then finishes explicitly.
            finish();
        } else if (v == mTvMore) {
            // The popup is rebuilt on every open so its favorite entry matches the current
            // mKeyStart.
            initPopup();
            quickActionPopup.show(v);
        } else if (v == mIvConfirm) {
            // currentDegrees is one of 0, 90, 180 or 270, so any value above 0 means the user
            // rotated the image. The rotate and confirm buttons are hidden, while the confirm bar
            // stays visible until the upload reports finish or failure.
            if (currentDegrees > 0) {
                btRotateBitmap.setVisibility(View.GONE);
                mIvConfirm.setVisibility(View.GONE);

                BaseItem item = mListItem.getItem(viewPager.getCurrentItem());
                // Builds the local file path the same way setBitmapItem does: reset the manager,
                // set the item's folder path, then append the item name.
                FileFolderManager.getInstance(this).setDefault();
                FileFolderManager.getInstance(this).setPath(item.fullPath);
                String path = FileFolderManager.getInstance(this).getPath() + "/" + item.mName;
                // Rotates and rewrites the local file, then (isUpload true) queues the upload in
                // onPostExecute.
                new RotateBitmapAsyncTask(viewPager.getCurrentCell(), item, true).execute(path);

            } else {
                reConfirm.setVisibility(View.GONE);
                btRotateBitmap.setVisibility(View.GONE);
                // With no rotation there is nothing to save: the edit bar closes and the page is
                // redrawn from the existing local file, with no download request.
                setBitmapItemDontDownload(viewPager.getCurrentCell(), viewPager.getCurrentItem(), false);
                viewPager.setPageEnable(true);
            }
        } else if (v == mIvCancel) {
            // While the confirm button is still visible the rotation exists only on screen, so
            // cancelling resets both angles and redraws the page from the unchanged file.
            if (mIvConfirm.getVisibility() == View.VISIBLE) {
                reConfirm.setVisibility(View.GONE);
                btRotateBitmap.setVisibility(View.GONE);
                lastDegrees = 0;
                currentDegrees = 0;
                setBitmapItemDontDownload(viewPager.getCurrentCell(), viewPager.getCurrentItem(), false);
            } else {
                // A hidden confirm button means the rotated file has already been sent for upload,
                // so cancelling asks the service to drop that upload for this item's key.
                reConfirm.setVisibility(View.GONE);
                mIvConfirm.setVisibility(View.VISIBLE);
                btRotateBitmap.setVisibility(View.GONE);
                currentDegrees = 0;
                sendHandler(PreviewDownloadSyncService.SERVICE_REMOVE_UPLOAD_WITH_EXIST_FILEKEY,
                        mListItem.getItem(viewPager.getCurrentItem()));
            }

            // Both cancel branches leave edit mode, so paging is turned back on.
            viewPager.setPageEnable(true);
        } else if (v == btRotateBitmap) {
            // Each tap adds a quarter turn and wraps at a full turn, e.g. 270 becomes 0. Only the
            // view is rotated now; the file changes on confirm.
            currentDegrees = (currentDegrees + 90) % 360;
            viewPager.getCurrentCell().getTouchImageView().postRotateBitmap(DEFAULT_ROTATE_DEGREES);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup may not be open, or even created yet, when the configuration changes.
        if (quickActionPopup != null) {
            quickActionPopup.dismiss();
        }
    }

    @Override
    public void onCommonDialogResponse(int requestCode, String name, Object object) {
        // Only the rename dialog reports here; object is the item the dialog was opened for.
        switch (requestCode) {
        case Constant.ACTION_BAR_RENAME:
            if (object != null) {
                BaseItem item = (BaseItem) object;
                // An unchanged name sends nothing. mNewName is stored on the item so the rename
                // response handler can compare it with mName.
                if (!item.mName.equals(name)) {
                    item.mNewName = name;
                    renameFileFolderRequest(RenameFileFolderRequest.createRenamePostData(Prefs.getPreferren(this, "cloudisk_session"), item.mNewName, item.mKey));
                }
            }

            break;
        }
    }

    @Override
    public void onDismiss() {
        Utils.hideSoftKeyboard(this);
    }

    @Override
    public void onItemClick(QuickAction source, int pos, int actionId) {
        // Every popup action applies to the item of the page currently shown.
        BaseItem item = mListItem.getItem(viewPager.getCurrentItem());
        ArrayList<String> list = null;

        switch (actionId) {
        case Constant.POPUP_FAVOURITE:
            // Favorite and un-favorite differ only in the mode string, which
            // favoriteFileFolderRequest uses to set mKeyStart to "Y" or "N" on success.
            list = new ArrayList<>();
            list.add(item.mKey);
            favoriteFileFolderRequest("ADD", FavoriteFileFolderRequest.createPostFavorite(Prefs.getPreferren(this, "cloudisk_session"), list, "ADD"));
            break;
        case Constant.POPUP_UN_FAVOURITE:
            list = new ArrayList<>();
            list.add(item.mKey);
            favoriteFileFolderRequest("DEL", FavoriteFileFolderRequest.createPostFavorite(Prefs.getPreferren(this, "cloudisk_session"), list, "DEL"));
            break;
        case Constant.POPUP_DELETE_IMAGE:
            // Items the model does not allow to be deleted are ignored without feedback; the same
            // holds for rename below.
            if (BaseItem.canDelete(item)) {
                doDelete(item);
            }
            break;
        case Constant.POPUP_RENAME:
            if (BaseItem.canRename(item)) {
                CommonDialog dialog = new CommonDialog(this);
                dialog.setData(getString(R.string.dlg_rename), Constant.ACTION_BAR_RENAME, item);
                dialog.setListener(this);
                dialog.show();
            }
            break;
        case Constant.POPUP_MEMO: {
            Intent memoActivity = new Intent(this, MemoActivity.class);
            memoActivity.putExtra("memo_history", 1);
            // The memo screen receives the item through the application object, not through the
            // intent.
            getApp().setItem(item);
            startActivity(memoActivity);
            break;
        }
        case Constant.POPUP_EDIT_IMAGE:
            // Editing is refused while the item's download is in progress, because there is not
            // yet a local file to rotate.
            if (mListItem.getItem(viewPager.getCurrentItem()).mDownloadToSDCard) {
                return;
            }
            // Enters edit mode: paging is locked, zoom is reset so rotation applies to the fitted
            // image, the top bar is hidden and the confirm bar with the rotate button is shown.
            // Both angles start at 0.
            viewPager.setPageEnable(false);
            viewPager.getCurrentCell().getTouchImageView().refreshZoom();
            mVgTopBar.setVisibility(View.GONE);
            mIvConfirm.setVisibility(View.VISIBLE);
            reConfirm.setVisibility(View.VISIBLE);
            btRotateBitmap.setVisibility(View.VISIBLE);
            currentDegrees = 0;
            lastDegrees = 0;
            break;
        case Constant.POPUP_SHARE: {

            // Sharing needs a known fullPath, because the shared file is the local copy at the SD
            // card path built from it.
            if (item.fullPath != null && !item.fullPath.equals("")) {

                FileFolderManager.getInstance(this).setDefault();
                ActivityUtils.shareFile(this, new File(FileFolderManager.getInstance(this).getSDCardPath(item.fullPath)));
            }
            break;
        }
        }
    }

    private void doBindService() {
        // Binding goes through the application context with BIND_AUTO_CREATE, so the service is
        // created if needed. doUnbindService must use the same context to release the same
        // binding.
        intentService = new Intent(PreviewBitmapActivity.this, PreviewDownloadSyncService.class);
        getApplicationContext().bindService(intentService, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void doUnbindService() {
        getApplicationContext().unbindService(mConnection);
    }

    /**
     * Sends a list of items (used for download and upload requests) to the service. It does
     * nothing if the service is not connected, and a RemoteException is ignored.
     */
    public void sendHandler(int what, ListFileFolderResponse resp) {
        Message msg = Message.obtain(null, what);
        msg.obj = resp;
        try {
            if (mService != null) {
                mService.send(msg);
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * Single-item variant, used for remove requests; it shares the same silent no-op when the
     * service is not connected.
     */
    public void sendHandler(int what, BaseItem item) {
        Message msg = Message.obtain(null, what);
        msg.obj = item;
        try {
            if (mService != null) {
                mService.send(msg);
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * Always reports RESULT_FIRST_USER with mModeChanged under BUNDLE_FAVORITE. When the activity
     * is hosted in a parent, the result goes to the parent instead.
     */
    private void setResultForActivity() {
        Intent i = new Intent();
        i.putExtra("BUNDLE_FAVORITE", mModeChanged);
        if (getParent() == null) {
            setResult(RESULT_FIRST_USER, i);
        } else {
            getParent().setResult(RESULT_FIRST_USER, i);
        }
    }

    /**
     * Receives status messages from the service. Items arrive as msg.obj; the transfer type and
     * the status/progress values arrive in the data bundle under "type", "status" and "progress".
     */
    class IncomingHandler extends Handler {// Handler of messages from the service.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case PreviewDownloadSyncService.MSG_REGISTERED_OK:
                Log.v("Register OK");
                break;
            case PreviewDownloadSyncService.MSG_COMPLETED_REMOVE:
            // These acknowledgements need no UI change here.
            case PreviewDownloadSyncService.MSG_RE_DOWNLOAD_UPLOAD_ITEM:
            case PreviewDownloadSyncService.MSG_COMPLETED_REMOVE_WITH_EXIST_FILE_KEY:
                break;
            case PreviewDownloadSyncService.MSG_COMPLETED_ALL:
                Log.v("Completed all download/upload");
                break;
            case PreviewDownloadSyncService.MSG_INTERUPT:
                Log.v("Interupt download/upload");
                break;
            case PreviewDownloadSyncService.MSG_START_DOWNLOAD_UPLOAD:
                // A transfer has started: the item moves from waiting to in progress. Any type
                // other than download is treated as an upload.
                int type4 = msg.getData().getInt("type");
                BaseItem item2 = (BaseItem) msg.obj;
                if (type4 == FileUploadDownloadManager.DOWNLOAD_TYPE) {
                    item2.mDownloadToSDCard = true;
                    item2.mWaitingDownloadToSDCard = false;
                } else {
                    item2.mUploadToSDCard = true;
                    item2.mWaitingUploadToSDCard = false;
                }
                break;
            case PreviewDownloadSyncService.MSG_FINISHED_ITEM:
                final BaseItem item = (BaseItem) msg.obj;
                int type1 = msg.getData().getInt("type");
                // The page is found again by key, since positions are not carried in the message.
                final int position = mListItem.findPositionByKey(item.mKey);
                Log.v("Finished item " + item.mName);
                // After a download finishes, the page is redrawn from the new local file without
                // triggering another download.
                if (type1 == FileUploadDownloadManager.DOWNLOAD_TYPE) {
                    item.mDownloadToSDCard = false;
                    item.mWaitingDownloadToSDCard = false;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            setBitmapItemDontDownload(viewPager.getCellAtPosition(position), position, false);
                        }
                    });

                } else if (type1 == FileUploadDownloadManager.UPLOAD_TYPE) {
                    item.mUploadToSDCard = false;
                    item.mWaitingUploadToSDCard = false;

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The uploaded file content changed, so any cached thumbnail for the
                            // key is dropped.
                            FileThumbManager.getInstance(PreviewBitmapActivity.this).removeFileThumb(item.mKey);
                            ViewPagerCell doneCell = viewPager.getCellAtPosition(position);
                            // The cell can be null when the page is out of the pager's kept range;
                            // only the bar reset depends on it.
                            if (doneCell != null) {
                                doneCell.getPgHor().setProgress(0);
                                doneCell.getPgHor().setVisibility(View.GONE);
                            }
                            // Upload finished means the edit is complete: paging returns, both
                            // angles reset, the confirm bar hides, and the page is redrawn from
                            // the saved file.
                            viewPager.setPageEnable(true);
                            currentDegrees = 0;
                            lastDegrees = 0;
                            reConfirm.setVisibility(View.GONE);
                            mIvConfirm.setVisibility(View.VISIBLE);
                            btRotateBitmap.setVisibility(View.GONE);
                            setBitmapItemDontDownload(viewPager.getCellAtPosition(position), position, false);
                        }
                    });
                }
                break;
            case PreviewDownloadSyncService.MSG_FAIL_ITEM:

                final BaseItem item3 = (BaseItem) msg.obj;
                int type3 = msg.getData().getInt("type");
                int statusError = msg.getData().getInt("status");
                final int position3 = mListItem.findPositionByKey(item3.mKey);
                Log.v("Fail item " + item3.mName + ": status:" + statusError + "position:" + position3);

                if (type3 == FileUploadDownloadManager.DOWNLOAD_TYPE) {// Download
                    // The error text for the status code is appended to the item name.
                    showToast(item3.mName + FileUploadDownloadManager.getMessageErrorDownload(PreviewBitmapActivity.this, statusError));
                    item3.mDownloadToSDCard = false;
                    item3.mWaitingDownloadToSDCard = false;

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // With no live cell for the page there is nothing to reset. The flags
                            // above were already cleared, so visiting the page later retries the
                            // download.
                            if (viewPager.getCellAtPosition(position3) == null) {
                                return;
                            }
                            viewPager.getCellAtPosition(position3).getPgHor().setProgress(0);
                            viewPager.getCellAtPosition(position3).getPgHor().setVisibility(View.GONE);
                            viewPager.setPageEnable(true);
                            reConfirm.setVisibility(View.GONE);
                            mIvConfirm.setVisibility(View.VISIBLE);
                            btRotateBitmap.setVisibility(View.GONE);
                            currentDegrees = 0;
                        }
                    });
                } else if (type3 == FileUploadDownloadManager.UPLOAD_TYPE) {// Upload
                    showToast(item3.mName + FileUploadDownloadManager.getMessageErrorUpload(PreviewBitmapActivity.this, statusError));
                    item3.mUploadToSDCard = false;
                    item3.mWaitingUploadToSDCard = false;
                    // Undoes the rotation already written to disk by rotating the file by the
                    // opposite angle. For example, lastDegrees 90 gives currentDegrees -90, which
                    // restores the original orientation. The task runs with isUpload false, so the
                    // reverted file is not uploaded.
                    currentDegrees = -lastDegrees;
                    FileFolderManager.getInstance(PreviewBitmapActivity.this).setDefault();
                    FileFolderManager.getInstance(PreviewBitmapActivity.this).setPath(item3.fullPath);
                    String path = FileFolderManager.getInstance(PreviewBitmapActivity.this).getPath() + "/" + item3.mName;
                    new RotateBitmapAsyncTask(viewPager.getCellAtPosition(position3), item3, false).execute(path);

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ViewPagerCell failCell = viewPager.getCellAtPosition(position3);
                            if (failCell != null) {
                                failCell.getPgHor().setProgress(0);
                                failCell.getPgHor().setVisibility(View.GONE);
                            }
                            viewPager.setPageEnable(true);
                            reConfirm.setVisibility(View.GONE);
                            mIvConfirm.setVisibility(View.VISIBLE);
                            btRotateBitmap.setVisibility(View.GONE);
                        }
                    });
                }
                break;
            case PreviewDownloadSyncService.MSG_PROGRESS_CHANGE:

                // Progress messages only move the horizontal bar of the item's cell, and only
                // while that cell exists.
                final BaseItem item5 = (BaseItem) msg.obj;

                final int currentProgress2 = msg.getData().getInt("progress");

                final int position5 = mListItem.findPositionByKey(item5.mKey);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ViewPagerCell cell = viewPager.getCellAtPosition(position5);
                        if (cell != null) {
                            cell.getPgHor().setProgress(currentProgress2);
                        }
                    }
                });

                break;
            default:
                // Unknown message codes go to the default Handler behaviour.
                super.handleMessage(msg);
                break;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any reference to a request from the previous page is dropped when the page changes.
        currentRequest = null;
        Log.v("onPageSelected position:" + position);
        BaseItem item = mListItem.getItem(position);
        mTvName.setText(item.mName);
        mKeyStart = item.mStart;
        // isLast true makes the load first remove the previous page's pending download, unless
        // that file is already local.
        setBitmapItem(viewPager.getCurrentCell(), position, true);
    }

    @Override
    public void onSingleTapConfirm(MotionEvent event) {

    }

    /**
     * Fetches the next batch of items in the folder keyStart, starting at offset, sorted
     * ascending. It returns silently when there is no network.
     */
    public void loadSubFileList(String keyStart, int offset, int count) {
        if (!isNetworkConnectionAvailable(this)) {
            return;
        }

        startProgressDialog();

        String url = Prefs.getPreferren(PreviewBitmapActivity.this, "cloudisk_domain");
        String params = FileFolderListRequest.createPostFileList(getApp().getCurrentLanguage(),
                keyStart, offset, count, "", "ASC", "");
        FileFolderListRequest request = new FileFolderListRequest(url, params,
                new Response.Listener<ListFileFolderResponse>() {
                    @Override
                    public void onResponse(final ListFileFolderResponse response) {
                        closeProgressDialog();
                        if (response != null) {
                            if (response.getStatusHttp() != 0) {
                                showToast(R.string.error_request_file);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // New items are appended, and the offset advances by the
                                        // returned count. A count equal to Constant.DIR_LIMIT
                                        // keeps later loading possible; a smaller count stops it
                                        // through checkLoadmore.
                                        mListItem.add(response.getGraphicsListObject());
                                        loadMoreCount = response.getCount();
                                        mOffset += loadMoreCount;
                                        adapter.notifyDataSetChanged();
                                        closeProgressDialog();
                                    }
                                });
                            }
                        } else {
                            showToast(R.string.error_request_file);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleResponseError(null, error);
                    }
                });

        request.setTag(REQUEST_TAG);
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * value is the page position. isRun is raised only when load-more is enabled, the last page is
     * reached and the previous batch was full. Reaching the last page after a short batch leaves
     * isRun unchanged, and the flag is cleared only when there is no list or load-more is off.
     */
    private void checkLoadmore(int value) {
        if (mListItem != null && isShowLoadMore) {
            if (value == mListItem.getCount() - 1) {
                if (loadMoreCount == Constant.DIR_LIMIT) {
                    isRun = true;
                }

            }
        } else {
            isRun = false;
        }
    }

    /**
     * Draws the item at position into cell. If the item has no path, a file info request is sent,
     * and its response calls back here. If the path is known and the file exists locally, the file
     * is decoded. Otherwise the item is queued for download and the page is redrawn when
     * MSG_FINISHED_ITEM arrives.
     */
    private void setBitmapItem(ViewPagerCell cell, int position, boolean isLast) {

        // A null cell means the page is not currently built, so nothing is loaded.
        if (cell == null) {
            return;
        }

        if (isLast && lastPosition > 0) {
            BaseItem lastItem = mListItem.getItem(lastPosition);
            FileFolderManager.getInstance(this).setDefault();
            if (!isExistDownloaded(lastItem)) {
                Log.v("remove last download");
                sendHandler(PreviewDownloadSyncService.SERVICE_REMOVE_DOWNLOAD, lastItem);
            }
        }
        BaseItem item = mListItem.getItem(position);
        boolean isGetPathFromStack = false;
        // A missing path is taken from the back stack's folder path, and the name is appended
        // below. For example, folder "/A/B" and name "x.jpg" give "/A/B/x.jpg".
        if (item.fullPath == null || item.fullPath.equals("")) {
            if (backStack != null) {
                if (backStack.isCanGetPath()) {
                    item.fullPath = backStack.getFullPath();
                    isGetPathFromStack = true;
                }
            }
        }
        if (item.fullPath != null && !item.fullPath.equals("")) {
            if (isGetPathFromStack) {
                item.fullPath = item.fullPath + "/" + item.mName;
            }
            // The manager is reset before each existence check, since other calls leave a path set
            // on the shared instance.
            FileFolderManager.getInstance(this).setDefault();
            if (isExistDownloaded(item)) {
                cell.getLoading().setVisibility(View.VISIBLE);
                cell.getPgHor().setVisibility(View.GONE);
                FileFolderManager.getInstance(this).setPath(item.fullPath);
                // Load-more is checked only when a local file is drawn. BitmapAsyncTask then
                // starts the fetch after the image is shown.
                checkLoadmore(position);
                String path = FileFolderManager.getInstance(this).getPath() + "/"
                        + item.mName;
                new BitmapAsyncTask(cell).execute(path);
            } else {
                Log.v("Download");
                cell.getLoading().setVisibility(View.GONE);
                cell.getPgHor().setVisibility(View.VISIBLE);
                ListFileFolderResponse model = new ListFileFolderResponse();
                // fullPath is cleared before the item is handed to the service, so a later call
                // for this item must rebuild it from the back stack or from a file info request.
                item.fullPath = "";
                item.mWaitingDownloadToSDCard = true;
                model.addItem(item);
                sendHandler(PreviewDownloadSyncService.SERVICE_DOWNLOAD, model);
            }
            // Recorded only when the item had a usable path, so the next page change can remove
            // this download if it is still pending.
            lastPosition = position;
        } else {
            cell.getLoading().setVisibility(View.GONE);
            // Without any path, the server is asked for the file's path. Its response fills
            // fullPath for the then-current page and calls setBitmapItem again.
            fileInforRequest(item.mKey);
        }
    }

    /**
     * Same resolution as setBitmapItem, but a missing local file never queues a download; both
     * indicators are hidden instead, leaving the page empty. Used after transfers finish, after
     * rotation and after leaving edit mode.
     */
    private void setBitmapItemDontDownload(final ViewPagerCell cell, int position, boolean isLast) {

        if (cell == null) {
            return;
        }

        if (isLast && lastPosition > 0) {
            BaseItem lastItem = mListItem.getItem(lastPosition);
            FileFolderManager.getInstance(this).setDefault();
            if (!isExistDownloaded(lastItem)) {
                Log.v("remove last download");
                sendHandler(PreviewDownloadSyncService.SERVICE_REMOVE_DOWNLOAD, lastItem);
            }
        }
        final BaseItem item = mListItem.getItem(position);
        boolean isGetPathFromStack = false;
        if (item.fullPath == null || item.fullPath.equals("")) {
            if (backStack != null && backStack.isCanGetPath()) {
                item.fullPath = backStack.getFullPath();
                isGetPathFromStack = true;
            }
        }

        if (item.fullPath != null && !item.fullPath.equals("")) {
            if (isGetPathFromStack) {
                item.fullPath = item.fullPath + "/" + item.mName;
            }
            FileFolderManager.getInstance(this).setDefault();
            if (isExistDownloaded(item)) {
                cell.getLoading().setVisibility(View.VISIBLE);
                cell.getPgHor().setVisibility(View.GONE);
                FileFolderManager.getInstance(this).setPath(item.fullPath);
                checkLoadmore(position);
                String path = FileFolderManager.getInstance(this).getPath() + "/"
                        + item.mName;
                new BitmapAsyncTask(cell).execute(path);

            } else {
                Log.v("Cannot Download");
                cell.getLoading().setVisibility(View.GONE);
                cell.getPgHor().setVisibility(View.GONE);
            }
            lastPosition = position;
        } else {
            cell.getLoading().setVisibility(View.GONE);
            fileInforRequest(item.mKey);
        }
    }

    /**
     * Checks only whether a local file exists at the item's fullPath. Callers reset the manager
     * with setDefault just before calling it.
     */
    private boolean isExistDownloaded(BaseItem item) {
        return FileFolderManager.getInstance(this).isExist(item.fullPath);
    }

    /**
     * Decodes a local image on a worker thread, scaled to the screen size, and shows it in the
     * given cell. If memory runs out, the result is null, which clears the image view.
     */
    class BitmapAsyncTask extends AsyncTask<String, Void, Bitmap> {
        private ViewPagerCell cell;

        public BitmapAsyncTask(ViewPagerCell cell) {
            this.cell = cell;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            String path = params[0];
            try {
                bitmap = GraphicsUtil.getThumbnail(new File(path), getScreenWidth(), getScreenHeight());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            cell.getLoading().setVisibility(View.GONE);
            cell.getTouchImageView().setImageBitmap(result);
            Log.v("is run" + isRun);
            // The load-more fetch starts only after a page is drawn, using the top folder's key
            // and the current offset; clearing isRun makes it a one-shot.
            if (isRun && backStack != null) {
                loadSubFileList(backStack.topBackStack().mKey, mOffset, Constant.DIR_LIMIT);
                isRun = false;
            }
        }
    }

    /**
     * Rotates a local image file in place on a worker thread, then redraws the page from it. When
     * isUpload is true, it also queues the rewritten file for upload. The returned bitmap only
     * signals success and is compared with null; the page is redrawn from disk.
     */
    class RotateBitmapAsyncTask extends AsyncTask<String, Void, Bitmap> {
        private ViewPagerCell cell;
        private boolean isUpload;
        private BaseItem item;

        public RotateBitmapAsyncTask(ViewPagerCell cell, BaseItem item, boolean isUpload) {
            this.cell = cell;
            this.item = item;
            this.isUpload = isUpload;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            String path = params[0];
            try {

                // Full-resolution decode, since the file itself is rewritten. A missing or
                // unreadable file yields null, which onPostExecute treats as failure.
                bitmap = BitmapFactory.decodeFile(path);

                if (bitmap == null) {
                    return bitmap;
                }
                /* Rotate bitmap */
                Matrix matrix = new Matrix();
                // Rotates around the image centre, with filtering. A 90 or 270 degree turn swaps
                // width and height in the new bitmap.
                matrix.setRotate(currentDegrees, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                /* Write bitmap */
                try {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    // The rotated image is always saved as JPEG at quality 100 and written back to
                    // the same path, whatever the original format.
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    FileFolderManager.getInstance(PreviewBitmapActivity.this).storeFileWithFullPath(path, new ByteArrayInputStream(os.toByteArray()));
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                File file = new File(path);
                // The size is refreshed from the rewritten file so the uploaded item carries its
                // new length.
                item.mSize = file.length() + "";

                // Recorded only after a successful write, so a failed upload can undo exactly this
                // angle.
                lastDegrees = currentDegrees;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            int position3 = mListItem.findPositionByKey(item.mKey);
            // The page is redrawn from the file in all cases; on failure it shows whatever is on
            // disk.
            setBitmapItemDontDownload(cell, position3, false);
            // On failure, edit mode is closed and the rotation is reset without uploading.
            if (result == null) {
                reConfirm.setVisibility(View.GONE);
                mIvConfirm.setVisibility(View.VISIBLE);
                btRotateBitmap.setVisibility(View.GONE);
                viewPager.setPageEnable(true);
                currentDegrees = 0;
                return;
            }
            // A revert after a failed upload (isUpload false) stops here, so the reverted file is
            // not uploaded.
            if (!isUpload) {
                return;
            }
            cell.getLoading().setVisibility(View.GONE);
            cell.getPgHor().setVisibility(View.VISIBLE);
            ListFileFolderResponse model = new ListFileFolderResponse();
            model.addItem(item);

            // The service reports progress and the result through IncomingHandler, which leaves
            // edit mode on finish or failure.
            sendHandler(PreviewDownloadSyncService.SERVICE_UPLOAD, model);
        }
    }

    /**
     * Asks the server for the file's path by key, using the stored session and language. It shows
     * a toast when offline.
     */
    private void fileInforRequest(String key) {
        if (!isNetworkConnectionAvailable(this)) {
            showToast(R.string.popup_alert_message);
            return;
        }

        startProgressDialog();
        String url = Prefs.getPreferren(PreviewBitmapActivity.this, "cloudisk_domain");
        String params = FileInforRequest
                .createPostFileInfo(Prefs.getPreferren(this, "cloudisk_session"), key,
                        getApp().getCurrentLanguage());
        FileInforRequest request = new FileInforRequest(this, url, params, new Response.Listener<FileItemModel>() {
            @Override
            public void onResponse(final FileItemModel response) {
                closeProgressDialog();
                if (response != null) {
                    if (response.getStatusHttp() != 0) {
                        showToast(R.string.error_request_file);
                    } else {
                        // The path goes to the item of the page shown when the response arrives,
                        // which is the page to redraw.
                        final int position = viewPager.getCurrentItem();
                        mListItem.getItem(position).fullPath = response.fullPath;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setBitmapItem(viewPager.getCellAtPosition(position), position,
                                        false);
                            }
                        });
                    }
                } else {

                    showToast(R.string.error_request_file);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleResponseError(null, error);
            }
        });

        request.setTag(REQUEST_TAG);
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Adds or removes a favorite. mod must be "ADD" or "DEL"; on success, mKeyStart and the
     * current item's mStart become "Y" or "N", so the next popup offers the opposite action.
     */
    private void favoriteFileFolderRequest(final String mod, String params) {
        if (!isNetworkConnectionAvailable(this)) {
            showToast(R.string.popup_alert_message);
            return;
        }

        startProgressDialog();
        String url = Prefs.getPreferren(PreviewBitmapActivity.this, "cloudisk_domain");
        CommonActionRequest request = new CommonActionRequest(this, url, params,
                new Response.Listener<CommonResponse>() {
                    @Override
                    public void onResponse(final CommonResponse response) {
                        closeProgressDialog();
                        if (response != null) {
                            if (response.getStatusHttp() != 0) {
                                showToast(R.string.error_request_file);
                            } else {
                                // An HTTP status of 0 with getAllStatus false is a server-side
                                // refusal, whose message is shown as is.
                                if (response.getAllStatus()) {
                                    showToast(R.string.action_complete);
                                    mModeChanged = true;

                                    if (mod == "ADD") {
                                        mKeyStart = "Y";
                                    } else if (mod == "DEL") {
                                        mKeyStart = "N";
                                    }
                                    mListItem.getItem(viewPager.getCurrentItem()).mStart = mKeyStart;

                                } else {
                                    showToast(response.getMsgError());
                                }
                            }
                        } else {
                            showToast(R.string.error_request_file);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleResponseError(null, error);
                    }
                });

        request.setTag(REQUEST_TAG);
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Deletes the item on the server. On success, the local copy is removed, the result is set and
     * the preview closes, since the list is no longer shown here.
     */
    private void deleteFileFolderRequest(final BaseItem item, String params) {
        if (!isNetworkConnectionAvailable(this)) {
            showToast(R.string.popup_alert_message);
            return;
        }

        startProgressDialog();
        String url = Prefs.getPreferren(PreviewBitmapActivity.this, "cloudisk_domain");
        DeleteFileFolderRequest request = new DeleteFileFolderRequest(this, url, params,
                new Response.Listener<CommonResponse>() {
                    @Override
                    public void onResponse(final CommonResponse response) {
                        closeProgressDialog();
                        if (response != null) {
                            if (response.getStatusHttp() != 0) {
                                showToast(R.string.error_request_file);
                            } else {
                                if (response.getAllStatus()) {
                                    showToast(R.string.action_complete);
                                    mModeChanged = true;
                                    doDeleteLocal(item, PreviewBitmapActivity.this);
                                    setResultForActivity();
                                    finish();
                                } else {
                                    showToast(response.getMsgError());
                                }
                            }
                        } else {
                            showToast(R.string.error_request_file);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleResponseError(null, error);
                    }
                });

        request.setTag(REQUEST_TAG);
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Renames the current item on the server. On success, the title shows the new name and the
     * local file is renamed, when the name actually changed.
     */
    private void renameFileFolderRequest(String params) {
        if (!isNetworkConnectionAvailable(this)) {
            showToast(R.string.popup_alert_message);
            return;
        }

        startProgressDialog();
        String url = Prefs.getPreferren(PreviewBitmapActivity.this, "cloudisk_domain");
        RenameFileFolderRequest request = new RenameFileFolderRequest(this, url, params,
                new Response.Listener<CommonResponse>() {
                    @Override
                    public void onResponse(final CommonResponse response) {
                        closeProgressDialog();
                        if (response != null) {
                            if (response.getStatusHttp() != 0) {
                                showToast(R.string.error_request_file);
                            } else {
                                if (response.getAllStatus()) {
                                    showToast(R.string.action_complete);
                                    mModeChanged = true;

                                    BaseItem item = mListItem.getItem(viewPager.getCurrentItem());
                                    if (!item.mName.equals(item.mNewName)) {
                                        mTvName.setText(item.mNewName);
                                        renameFileLocal(item, PreviewBitmapActivity.this);
                                    }
                                } else {
                                    showToast(response.getMsgError());
                                }
                            }
                        } else {
                            showToast(R.string.error_request_file);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleResponseError(null, error);
                    }
                });

        request.setTag(REQUEST_TAG);
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Do delete
     *
     * @param item the item to delete
     */
    public void doDelete(BaseItem item) {
        boolean isTrash = "Y".equalsIgnoreCase(item.mInTrash);
        ArrayList<String> list = new ArrayList<>();
        list.add(item.mKey);
        String params = null;
        if (isTrash) {
            params = DeleteFileFolderRequest.createDeletePostData(
                    Prefs.getPreferren(this, "cloudisk_session"), list,
                    "Y");
        } else {
            params = DeleteFileFolderRequest.createDeletePostData(
                    Prefs.getPreferren(this, "cloudisk_session"), list,
                    "N");
        }
        deleteFileFolderRequest(item, params);
    }

    /**
     * Sets the result before unbinding; both back paths rely on this order.
     */
    private void doBack() {
        setResultForActivity();
        doUnbindService();
    }

    private void init() {
        lastPosition = 0;
        // Binding starts before the views are set up. Until it connects, download requests from
        // the first page are dropped by sendHandler.
        doBindService();
        this.reConfirm = (RelativeLayout) findViewById(R.id.vg_actionbar_confirm);
        mVgTopBar = (RelativeLayout) findViewById(R.id.vg_topbar);
        mTvBack = (AwesomeTextView) findViewById(R.id.ic_header_back);
        mTvBack.setOnClickListener(this);
        mTvMore = (AwesomeTextView) findViewById(R.id.ic_header_more);
        mTvMore.setOnClickListener(this);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mIvCancel = (ImageView) findViewById(R.id.iv_actionbar_cancel);
        mIvConfirm = (ImageView) findViewById(R.id.iv_actionbar_confirm);
        mIvCancel.setOnClickListener(this);
        mIvConfirm.setOnClickListener(this);
        btRotateBitmap = (ImageButton) findViewById(R.id.btRotateBitmap);
        btRotateBitmap.setOnClickListener(this);
        // Both bars consume every touch, so taps on them do not reach the pager or image
        // underneath.
        mVgTopBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        reConfirm.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        backStack = getApp().getCurrentBackStack();
        mListItem = (ListFileFolderResponse) getApp().getData();

        // Without a list in the application object there is nothing to preview, so the activity
        // unbinds and goes to login.
        if (mListItem == null) {
            doBack();
            doExitAndShowLogin();
            return;
        }
        viewPager = (TouchViewPager) findViewById(R.id.viewPaper);
        viewPager.setOnPageChangeListener(this);
        viewPager.setOnTouchViewPagerListener(this);
        // Keeps two pages on each side alive; cells farther away can be null when looked up by
        // position.
        viewPager.setOffscreenPageLimit(2);
        adapter = new ImageAdapter(this);
        selectedIndexFromMainActivity = 0;
        if (getIntent().getExtras() != null) {
            selectedIndexFromMainActivity = getIntent().getIntExtra(
                    "preview_bitmap", 0);
            // "position__" sets the offset for the next load-more fetch.
            mOffset = getIntent().getIntExtra("position__", 0);
            isShowLoadMore = getIntent().getBooleanExtra("show_load_more", false);
        }

        BaseItem item = mListItem.getItem(selectedIndexFromMainActivity);
        mTvName.setText(item.mName);
        viewPager.setAdapter(adapter);
        // The adapter loads only the current page when creating cells; other pages load through
        // onPageSelected.
        viewPager.setCurrentItem(selectedIndexFromMainActivity);

        if (mListItem != null) {
            mKeyStart = (mListItem.getItem(viewPager.getCurrentItem())).mStart;
        }
    }

    /**
     * Builds one ViewPagerCell per list item. Its own lastPosition is separate from the activity
     * field and tracks the primary page so zoom can be reset when that page is left.
     */
    class ImageAdapter extends PagerAdapter {
        private Context mContext;
        int lastPosition = -1;

        public ImageAdapter(Context context) {
            mContext = context;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((TouchViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            // An empty pager is shown when there is no list.
            if (mListItem == null) {
                return 0;
            }
            return mListItem.getCount();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ViewPagerCell cell = new ViewPagerCell(mContext);

            // The position string is stored as the cell tag.
            cell.setTag("" + position);
            cell.getTouchImageView().setOnClickListener(PreviewBitmapActivity.this);
            // Only the current page is drawn at creation; neighbours stay empty until selected,
            // which avoids queuing downloads for pages not yet viewed.
            if (position == viewPager.getCurrentItem()) {
                setBitmapItem(cell, position, false);
            }

            ((TouchViewPager) container).addView(cell, 0);
            return cell;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page view and its key object are the same cell.
            return view.equals(object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // When the primary page changes, the page just left is returned to its default zoom.
            if (lastPosition != position) {
                ViewPagerCell cell = viewPager.getCellAtPosition(lastPosition);
                if (cell != null) {
                    cell.getTouchImageView().refreshZoom();
                }
                lastPosition = position;
            }
        }
    }

    private void initPopup() {
        // A favorite flag of "Y" shows the un-favorite entry, and any other value shows favorite;
        // both use the same icon.
        ActionItem favoriteItem = "Y".equals(mKeyStart) ? new ActionItem(
                Constant.POPUP_UN_FAVOURITE, getString(R.string.popup_un_favorite),
                getResources().getDrawable(R.drawable.popup_favorite)) : new ActionItem(
                Constant.POPUP_FAVOURITE, getString(R.string.popup_favorite),
                getResources().getDrawable(R.drawable.popup_favorite));
        ActionItem renameItem = new ActionItem(Constant.POPUP_RENAME,
                getString(R.string.popup_rename),
                getResources().getDrawable(R.drawable.ic_popup_rename));
        ActionItem shareItem = new ActionItem(Constant.POPUP_SHARE,
                getString(R.string.popup_share),
                getResources().getDrawable(R.drawable.ic_popup_share));
        ActionItem memoItem = new ActionItem(Constant.POPUP_MEMO,
                getString(R.string.popup_memo), getResources().getDrawable(R.drawable.popup_memo));
        ActionItem editImageItem = new ActionItem(Constant.POPUP_EDIT_IMAGE,
                getString(R.string.history_type_edit),
                getResources().getDrawable(R.drawable.ic_popup_edit_image));
        ActionItem deleteItem = new ActionItem(Constant.POPUP_DELETE_IMAGE,
                getString(R.string.popup_delete),
                getResources().getDrawable(R.drawable.popup_delete));

        // The popup is recreated with all six entries in fixed order, and its clicks go to
        // onItemClick.
        quickActionPopup = new QuickAction(this, 1);
        quickActionPopup.setOnActionItemClickListener(this);

        quickActionPopup.addActionItem(favoriteItem);
        quickActionPopup.addActionItem(renameItem);
        quickActionPopup.addActionItem(shareItem);
        quickActionPopup.addActionItem(memoItem);
        quickActionPopup.addActionItem(editImageItem);
        quickActionPopup.addActionItem(deleteItem);
    }

    private CloudiskApp getCloudiskApp() {
        return (CloudiskApp) getApplicationContext();
    }
}
