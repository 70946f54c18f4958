/*
 * Hosts the signed-in file browser, with three tabs (home, favorites, search), a left drawer, an
 * upload chooser list and the header popups. Each tab keeps its own list of FileItemStackModel
 * entries; the top entry supplies the fragment tag, the breadcrumb path, the parent key and the
 * upload permission for the folder being shown. Server actions such as rename, delete, favorite,
 * copy, move, new folder, empty trash and notifications go out as Volley requests tagged
 * REQUEST_TAG, and their listeners refresh the current tab's fragment. Uploads and downloads are
 * handed to DownloadUploadService through a bound Messenger, and the service's replies drive the
 * isWaitingForDownload flag, which blocks navigation and most actions while a transfer runs. The
 * order of calls matters: init creates the stacks, binds the service and loads the home tab before
 * the posted handleIntent runs.
 */
package dalnetia.v2.activity;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dalnetia.v2.Constant;
import dalnetia.v2.adapter.FileUploadAdapter;
import dalnetia.v2.android_permission.PermissionSplashScreenActivity;
import dalnetia.v2.base.BaseActivity;
import dalnetia.v2.client.CommonActionRequest;
import dalnetia.v2.client.DeleteFileFolderRequest;
import dalnetia.v2.client.EmptyTrashRequest;
import dalnetia.v2.client.FileFolderListRequest;
import dalnetia.v2.client.FileInforRequest;
import dalnetia.v2.client.NewFolderRequest;
import dalnetia.v2.client.NotificationRequest;
import dalnetia.v2.client.RenameFileFolderRequest;
import dalnetia.v2.client.SetNotificationRequest;
import dalnetia.v2.client.VolleySingleton;
import dalnetia.v2.controller.DownloadUploadService;
import dalnetia.v2.controller.FileFolderManager;
import dalnetia.v2.controller.FileUploadDownloadManager;
import dalnetia.v2.custom.popup.QuickAction;
import dalnetia.v2.dialog.ChooseFolderDialog;
import dalnetia.v2.dialog.CommonDialog;
import dalnetia.v2.dialog.CreateNoteDialog;
import dalnetia.v2.dialog.DialogFileUploadSelector;
import dalnetia.v2.dialog.MenuMoreDialog;
import dalnetia.v2.dialog.SortDialog;
import dalnetia.v2.fragment.ActionBarFavoriteFragment;
import dalnetia.v2.fragment.ActionBarHomeFragment;
import dalnetia.v2.fragment.ActionBarSearchFragment;
import dalnetia.v2.fragment.CommonFragment;
import dalnetia.v2.http.RequestBuilder;
import dalnetia.v2.listener.ActionBarListener;
import dalnetia.v2.listener.SwipeDetector;
import dalnetia.v2.log.Log;
import dalnetia.v2.model.BaseItem;
import dalnetia.v2.model.CommonResponse;
import dalnetia.v2.model.FileItemModel;
import dalnetia.v2.model.FileItemStackModel;
import dalnetia.v2.model.FileUploadModel;
import dalnetia.v2.model.FolderItemModel;
import dalnetia.v2.model.ListFileFolderResponse;
import dalnetia.v2.model.LoadNotificationResponse;
import dalnetia.v2.model.NewFolderResponse;
import dalnetia.v2.pref.Prefs;
import dalnetia.v2.receiver.C2DMReceiver;
import dalnetia.v2.util.ActivityUtils;
import dalnetia.v2.util.MyFileUtils;
import dalnetia.v2.util.Utils;
import dalnetia.v2.view.SubFolderFileCell;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garteno.android.painting.ActivityPainter;
import com.garteno.android.painting.model.NoteInfo;
import com.garteno.font_awesome.AwesomeTextView;
import com.garteno.utilities.utils.Debug;
import com.garteno.utilities.utils.FileUtil;
import com.bririto.RecorderActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import webdisk.globalgroupware.com.vn.hp.R;

/**
 * Implements the dialog, popup, click and action-bar callback interfaces so that every dialog and
 * fragment it opens reports straight back to this activity, which owns the tab stacks and the
 * service connection.
 */
public class MainActivity extends BaseActivity implements DialogFileUploadSelector.DialogFileUploadSelectorDelegate,
        CommonDialog.CommonDialogListener, ChooseFolderDialog.ChooseFolderDialogListener,
        CreateNoteDialog.OnCreateNoteDialogListener, View.OnClickListener, ActionBarListener,
        QuickAction.OnActionItemClickListener {

    /**
     * Extras that onCreateNote sends to the painter: the folder path, the virtual file name and a
     * flag marking the start as coming from this app.
     */
    public static final String KEY_PATH = "p";
    public static final String KEY_VIRTUAL_NAME = "key_virtual_name";
    public static final String KEY_IS_ANOTHER_APP = "another_app";
    /**
     * Intent action built by doLogoutAndShowLogin and matched in
     * handleLogoutAndShowLoginFromDialog.
     */
    public static final String ACTION_HOME_LOGOUT_AND_SHOW_LOGIN = "ACTION_HOME_LOGOUT_AND_SHOW_LOGIN";
    public static final int DIR_LEGAL_TYPE = 3;
    public static final int DIR_PUBLIC_TYPE = 2;
    private static final String LOG = "MainActivity";
    /**
     * Request codes for startActivityForResult. onActivityResult routes each one: new note and
     * voice note start uploads, preview, restore and setting may trigger a refresh or a logout.
     */
    public static final int REQUEST_CODE_CREATE_NEW = 11;
    public static final int REQUEST_VOICE_NOTE = 12;
    public static final int REQUEST_PREVIEW_CODE = 13;
    public static final int REQUEST_FILE_RESTORE_CODE = 14;
    public static final int REQUEST_SETTING_CODE = 15;

    /**
     * Fragment tag for ChooseFolderDialog, used by both copy/move and restore.
     */
    private static final String TAG_DIALOG_FOLDER_FRAGMENT = "TAG_DIALOG_FOLDER_FRAGMENT";
    // button in action bar
    private TextView customTitleActionBar;

    // Tag fragment
    private static final String TAG_ACTION_BAR_HOME_FRAGMENT = "TAG_HOME_FRAGMENT";
    /**
     * Base fragment tags. Home subfolder tags are the home tag plus a suffix, while favorite and
     * search subfolder tags are the suffix alone, built from the current top tag.
     */
    private static final String TAG_ACTION_BAR_FAVORITE_FRAGMENT = "TAG_FAVORITE_FRAGMENT";
    private static final String TAG_ACTION_BAR_SEARCH_FRAGMENT = "TAG_SEARCH_FRAGMENT";

    // tab
    public static enum TAB {
        /**
         * TAB_MORE is passed to changeTabActionBar from onItemClick. No branch there handles it,
         * so that call leaves the current tab unchanged.
         */
        TAB_HOME, TAB_FAVORITE, TAB_SEARCH, TAB_UPLOAD, TAB_MORE
    };

    /**
     * Currently shown tab. It is null before init's first changeTabActionBar, and it is set to
     * null for a moment by the search button so that the same-tab guard in changeTabActionBar lets
     * a new search through.
     */
    public TAB mTab;
    /**
     * Tab that was active when the search bar was opened. The search back arrow returns to it.
     */
    public TAB mTabBackStack;
    private FileUploadAdapter mAdapter;
    /**
     * True while a transfer is queued or running. Back, drawer, search, menu, popup actions and
     * opening files all check it. Service replies and sendHandler's failure paths lower it.
     */
    private boolean isWaitingForDownload;
    private EditText mEdtSearch;
    /**
     * Last submitted search text. The search-icon path of changeTabActionBar puts it back into the
     * search field, and that path runs only once a search fragment exists, so it is set by then.
     */
    private String mKeySearch;
    private TextView mTvTitle;
    private TextView mTvName;
    /**
     * Paging values passed to each new list fragment. A new search resets both to 0.
     */
    private int mCurrentOffset;
    private int mTotalDownloaded;
    private static final String REQUEST_TAG = "MainActivityRequest";
    /**
     * The home stack is empty at the root folder. Each opened folder pushes one entry, and back
     * pops it.
     */
    private List<FileItemStackModel> mListHomeStack;
    /**
     * Cleared and seeded with one root entry on every new search. Back only pops while more than
     * that root entry remains.
     */
    private List<FileItemStackModel> mListSearchStack;
    /**
     * Seeded with one root entry by setFavoriteDirKey after the first home load. Entry 0 is always
     * the favorites root, so "at root" here means size 1, not size 0.
     */
    private List<FileItemStackModel> mListFavoriteStack;
    /**
     * Scratch stack entry. It is filled in and then pushed by the item-click callbacks,
     * setFavoriteDirKey and new searches. updateModelPopup writes its popup flags into whatever
     * entry this currently holds.
     */
    private FileItemStackModel mItemModel;
    /**
     * Set when the upload button is pressed. Cleared when an upload finishes with the run-file
     * progress, or when an item fails or the service interrupts.
     */
    private boolean isUpload;
    private ListView mLvUpload;
    /**
     * Fed every touch from dispatchTouchEvent while no transfer is pending. Right and left swipes
     * open and close the drawer.
     */
    private SwipeDetector mSwipeDetector;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout mVgPopupAction;
    private RelativeLayout mVgOptions;
    private RelativeLayout mVgSearch;
    private RelativeLayout mVgAvatar;
    private RelativeLayout mVgFrame;
    private RelativeLayout mVgMenuHome;
    private RelativeLayout mVgMenuFavorites;
    private RelativeLayout mVgMenuUpdates;
    private RelativeLayout mVgMenuExplorer;
    private RelativeLayout mVgMenuSetting;
    private RelativeLayout mVgMenuLogout;
    private AwesomeTextView mTvHeaderMenuRight;
    private AwesomeTextView mTvHeaderMenuLeft;
    private AwesomeTextView mTvHeaderSearch;
    private AwesomeTextView mTvHeaderUpload;
    private ImageView mIvPopupAtion;
    private ImageView mIvPopupCancel;
    private ImageView mIvEmpty;
    private AwesomeTextView mTvSeachBack;
    private AwesomeTextView mTvActionSearch;
    private final String DIALOG_SORT_FRAGMENT = "DIALOG_SORT_FRAGMENT";
    /**
     * Sort direction per field as "ASC" or "DESC", with "" meaning unused. setSortValue keeps
     * exactly one of them set, and name ascending is the fallback.
     */
    private String sortDate = "", sortName = "ASC", sortSize = "";
    /**
     * Key of the favorites root folder, passed as nodeIndex when that root is loaded. It starts as
     * "star" and is replaced by each setFavoriteDirKey call.
     */
    private String mKey = "star";

    /**
     * Called on every home load. The favorites root entry is created only the first time, while
     * the stack is empty, but the favorites key is updated on each call. The call replaces
     * mItemModel as a side effect.
     */
    public void setFavoriteDirKey(FolderItemModel item) {
        if (mListFavoriteStack.size() == 0) {
            mItemModel = new FileItemStackModel();
            updateModelPopup(item);
            mListFavoriteStack.add(mItemModel);
        }

        mKey = item.mKey;
    }

    /**
     * Supplies the nodeIndex for loading the favorites root in changeTabActionBar.
     */
    private String getFavoriteDirKey() {
        return this.mKey;
    }

    public TAB getTab() {
        return mTab;
    }

    public void setTab(TAB tab) {
        mTab = tab;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // init must finish first: it creates the tab stacks, binds the transfer service and
        // commits the home fragment that the posted intent handling may need.
        init();
        // The home fragment added by init exists only after this start, so the intent waits for it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                handleIntent(getIntent());
            }
        });
    }

    /**
     * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routing order: FILE_ETC is handled first and returns. Then come new-note/photo/video
        // picks, then the preview, restore, setting and explorer results. Any other code with
        // RESULT_OK (camera photo, camera video, voice note) goes to doUpload on a background
        // thread, and a cancelled camera photo clears the cache.
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("result code:" + resultCode);
        if (requestCode == Constant.FILE_ETC) {
            if (data == null)
                return;
            // for Android 11
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Uri uris[] = null;
                String[] filePaths = null;
                // for multi file choosen: android 11
                if (data.getClipData() != null) {
                    // Both arrays are sized by the ClipData item count so that uris[i] and
                    // filePaths[i] describe the same pick in the loop below.
                    uris = new Uri[data.getClipData().getItemCount()];
                    filePaths = new String[data.getClipData().getItemCount()];
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        ClipData.Item item = data.getClipData().getItemAt(i);
                        Uri uri = item.getUri();
                        String filePath = FileUtil.getRealFilePathFromCameraV2(this, uri);
                        uris[i] = uri;
                        filePaths[i] = filePath;
                    }
                } else {
                    // for one file choose: android 11
                    uris = new Uri[1];
                    filePaths = new String[1];
                    Uri uri = data.getData();
                    String filePath = FileUtil.getRealFilePathFromCameraV2(this, uri);
                    uris[0] = uri;
                    filePaths[0] = filePath;
                }

                // Zero only when the ClipData holds no items, in which case nothing is queued.
                if (filePaths.length > 0) {
                    ListFileFolderResponse data1 = new ListFileFolderResponse();
                    for (int i = 0; i < uris.length; i++) {
                        String absolutePath = filePaths[i];
                        // Each pick becomes a FileItemModel marked as waiting to upload, with full
                        // privileges and the current folder's parent key. It goes into data1 for
                        // the service and at index 0 of the visible list so that it shows first.
                        FileItemModel item = new FileItemModel();
                        item.uri = uris[i];
                        item.makeFullPriv();
                        item.mWaitingUpload = true;
                        // For document-provider URIs the name and size come from the URI through
                        // FileUtil, and fullPath stays unset, so item.uri is the only location for
                        // those items. Other URIs are treated as a real file path resolved above.
                        if (FileUtil.isMediaDocumentTypeDocument(uris[i])) {
                            String name = FileUtil.getName(this, uris[i]);
                            String size = FileUtil.getSize(this, uris[i]);
                            item.mSize = size;
                            item.mName = name;
                        } else {
                            File file = new File(absolutePath);
                            // Size is stored as a decimal string of bytes. File.length() gives 0
                            // for a path that does not exist.
                            item.mSize = Long.toString(file.length());
                            item.mName = file.getName();
                            item.fullPath = file.getAbsolutePath();
                        }
                        item.mPKey = getParentKeyItem();
                        item.mWaitingUploadToSDCard = true;
                        data1.addItem(item);
                        if (getListData() != null)
                            getListData().addItem(item, 0);
                    }
                    // Order matters: the flag is raised, the list is redrawn without reloading
                    // (false) so the new rows appear, and then the batch is sent. sendHandler
                    // lowers the flag again if the service is not bound.
                    isWaitingForDownload = true;
                    onAdapterRefresh(false);
                    sendHandler(DownloadUploadService.SERVICE_UPLOAD, data1);
                }
            } else {
                // Before API 30 the picker activity returns plain file paths under the "files"
                // extra. An empty or missing list queues nothing.
                ArrayList<String> files = data.getStringArrayListExtra("files");
                if (null != files && files.size() > 0) {
                    ListFileFolderResponse data1 = new ListFileFolderResponse();
                    for (int i = 0; i < files.size(); i++) {
                        String path = files.get(i);
                        File file = new File(path);
                        FileItemModel item = new FileItemModel();
                        item.makeFullPriv();
                        item.mWaitingUpload = true;
                        item.mSize = Long.toString(file.length());
                        item.mName = file.getName();
                        item.mPKey = getParentKeyItem();
                        item.fullPath = file.getAbsolutePath();
                        item.mWaitingUploadToSDCard = true;
                        data1.addItem(item);
                        if (getListData() != null)
                            getListData().addItem(item, 0);
                    }
                    isWaitingForDownload = true;
                    onAdapterRefresh(false);
                    sendHandler(DownloadUploadService.SERVICE_UPLOAD, data1);
                }
            }


            // Returning here keeps FILE_ETC out of the later branches, in particular the RESULT_OK
            // catch-all that would start doUpload a second time.
            return;
        }
        if (requestCode == REQUEST_CODE_CREATE_NEW || requestCode == Constant.FILE_CHOOSE_PHOTO
                || requestCode == Constant.FILE_CHOOSE_VIDEO) {
            String src = "";
            ArrayList<String> files = null;
            // The painter returns a NoteInfo parcel under "r", and its file path becomes a
            // single-file upload. resultCode is not checked, so any result that carries data is
            // uploaded, and a null data leaves files null so nothing is queued.
            if (requestCode == REQUEST_CODE_CREATE_NEW) {
                if (data != null) {
                    NoteInfo noteInfo = data.getExtras().getParcelable("r");
                    src = noteInfo.getFilePath();
                    files = new ArrayList<>();
                    files.add(src);
                }
                if (files != null && files.size() > 0) {
                    ListFileFolderResponse data1 = new ListFileFolderResponse();
                    for (int i = 0; i < files.size(); i++) {
                        String path = files.get(i);
                        File file = new File(path);
                        FileItemModel item = new FileItemModel();
                        item.makeFullPriv();
                        item.mWaitingUpload = true;
                        item.mSize = Long.toString(file.length());
                        item.mName = file.getName();
                        item.mPKey = getParentKeyItem();
                        item.fullPath = file.getAbsolutePath();
                        item.mWaitingUploadToSDCard = true;
                        data1.addItem(item);
                        if (getListData() != null)
                            getListData().addItem(item, 0);
                    }
                    isWaitingForDownload = true;
                    onAdapterRefresh(false);
                    sendHandler(DownloadUploadService.SERVICE_UPLOAD, data1);
                }
            } else if (requestCode == Constant.FILE_CHOOSE_PHOTO
                    || requestCode == Constant.FILE_CHOOSE_VIDEO) {
                // Photo and video picks are used only on RESULT_OK. Otherwise files stays null and
                // the block below is skipped.
                if (resultCode == RESULT_OK) {
                    files = data.getStringArrayListExtra("files");
                }
                if (null != files && files.size() > 0) {
                    ListFileFolderResponse data1 = new ListFileFolderResponse();
                    for (int i = 0; i < files.size(); i++) {
                        String path = files.get(i);
                        File file = new File(path);
                        FileItemModel item = new FileItemModel();
                        item.makeFullPriv();
                        item.mWaitingUpload = true;
                        item.mSize = Long.toString(file.length());
                        item.mName = file.getName();
                        item.mPKey = getParentKeyItem();
                        item.fullPath = file.getAbsolutePath();
                        item.mWaitingUploadToSDCard = true;
                        data1.addItem(item);
                        if (getListData() != null)
                            getListData().addItem(item, 0);
                    }
                    isWaitingForDownload = true;
                    onAdapterRefresh(false);
                    sendHandler(DownloadUploadService.SERVICE_UPLOAD, data1);
                }
            }
        } else if (requestCode == REQUEST_PREVIEW_CODE) {
            // Preview, restore and setting report success with RESULT_FIRST_USER plus a boolean
            // extra. Only then is the current tab's fragment reloaded, or the user logged out in
            // the setting case.
            if (resultCode == RESULT_FIRST_USER) {
                if (data != null && data.getBooleanExtra("BUNDLE_FAVORITE", false)) {
                    onRefresh();
                }
            }
        } else if (requestCode == REQUEST_FILE_RESTORE_CODE) {
            if (resultCode == RESULT_FIRST_USER) {
                if (data != null && data.getBooleanExtra("result", false)) {
                    onRefresh();
                }
            }
        } else if (requestCode == REQUEST_SETTING_CODE) {
            if (resultCode == RESULT_FIRST_USER) {
                if (data != null && data.getBooleanExtra("result", false)) {
                    showToast(R.string.account_infor_changed);
                    doExitAndShowLogin();
                }
            }
        } else if (requestCode == Constant.FILE_EXPLORER) {
            // A file chosen in the explorer is opened directly and not uploaded.
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                ActivityUtils.startExecuteFile(this, uri);
            }
        } else if (resultCode == RESULT_OK) {
            // Reached by FILE_TAKE_PHOTO, FILE_TAKE_VIDEO, REQUEST_VOICE_NOTE and any other code
            // that returns RESULT_OK and was not matched above.
            doUpload(data, requestCode);
        } else if (resultCode == RESULT_CANCELED && requestCode == Constant.FILE_TAKE_PHOTO) {
            ActivityUtils.clearCache(this);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        Debug.d(LOG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops Volley from delivering the responses of pending requests, so
        // their listeners do not run against a destroyed activity.
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll(REQUEST_TAG);
        // Kept bound across a rotation: with no client left the service stops its transfers.
        if (!isChangingConfigurations()) {
            doUnbindService();
        }
        Debug.d(LOG, "onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // exitApp and doLogoutAndShowLogin start this activity with SINGLE_TOP and CLEAR_TOP, so a
        // running instance gets those intents here instead of in onCreate.
        Log.v("On new Intent and start excute file");
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Checks run in a fixed order and the first match wins: exit or permission action, logout
     * action, the "key_need_logged_out" extra, and finally a "baseitem" parcel to open in the
     * current tab's fragment.
     */
    private void handleIntent(Intent intent) {
        if (handleHomeExitAndPermissionWithIntent(intent)) {
            return;
        }
        if (handleLogoutAndShowLoginFromDialog(intent)) {
            return;
        }
        if (intent.getBooleanExtra("key_need_logged_out", false)) {
            LoginActivity.startLoginActivityAfterLogout(this);
            doUnbindService();
            exitApplication();
            return;
        }
        BaseItem item = intent.getParcelableExtra("baseitem");
        if (item != null) {
            doOpenFile(item);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both quick-action popups are anchored to the header, so they are dismissed when the
        // configuration changes.
        if (quickActionPopup != null) {
            quickActionPopup.dismiss();
        }
        if (quickActionPopupFavorite != null) {
            quickActionPopupFavorite.dismiss();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.FragmentActivity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Back is consumed by the first match in this order: open drawer, visible upload list,
        // open search bar (outside the search tab), edit mode, running transfer. Only after those
        // does it pop the current tab's stack.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
            return;
        }
        if (mLvUpload.getVisibility() == View.VISIBLE) {
            hideListUpload();
            return;
        }
        if (getTab() != TAB.TAB_SEARCH) {
            if (mVgSearch.getVisibility() == View.VISIBLE) {
                updateVgSearch(false);
                return;
            }
        }
        // Leaving edit mode the same way as the cancel button: the preference is cleared first so
        // that the full adapter refresh (true) redraws rows without checkboxes.
        if (Prefs.getPreferren(this, "pref_mode_edit", false) == true) {
            Prefs.setPreferren(this, "pref_mode_edit", false);
            onAdapterRefresh(true);
            updateVgPopup(false, Constant.POPUP_NOTHING);
            return;
        }
        if (isWaitingForDownload) {
            showToast(R.string.wait_downloading);
            return;
        }

        // Home root (empty stack) sends the task to the background. Otherwise the top entry is
        // popped and the new top's fragment is re-shown by tag, with the base tag when the stack
        // becomes empty. If that fragment cannot be found, the task is sent back even though the
        // entry is already gone.
        if (getTab() == TAB.TAB_HOME) {
            boolean handled = false;
            if (mListHomeStack.size() == 0) {
                moveTaskToBack(false);
                return;
            }
            mListHomeStack.remove(mListHomeStack.size() - 1);
            // set tag again
            String tag = TAG_ACTION_BAR_HOME_FRAGMENT;
            if (mListHomeStack.size() > 0) {
                tag = mListHomeStack.get(mListHomeStack.size() - 1).getTagFragment();
            }
            // The lookup relies on fragments kept in the FragmentManager by the addToBackStack
            // calls in the start methods.
            ActionBarHomeFragment homeFragment = (ActionBarHomeFragment) getSupportFragmentManager()
                    .findFragmentByTag(tag);
            if (homeFragment != null) {
                updateFragment(homeFragment, R.id.framelayout_home, tag);
                handled = true;
            }
            if (!handled) {
                moveTaskToBack(false);
                return;
            }
        } else if (getTab() == TAB.TAB_FAVORITE) {
            boolean handled = false;
            // Size 1 means only the favorites root seed remains, so back leaves the app there
            // instead of popping the root.
            if (mListFavoriteStack.size() <= 1) {
                moveTaskToBack(false);
                return;
            }
            mListFavoriteStack.remove(mListFavoriteStack.size() - 1);
            // set tag again
            String tag = TAG_ACTION_BAR_FAVORITE_FRAGMENT;
            if (mListFavoriteStack.size() > 0) {
                tag = mListFavoriteStack.get(mListFavoriteStack.size() - 1).getTagFragment();
            }
            ActionBarFavoriteFragment favoriteFragment = (ActionBarFavoriteFragment) getSupportFragmentManager()
                    .findFragmentByTag(tag);
            if (favoriteFragment != null) {
                updateFragment(favoriteFragment, R.id.framelayout_favorite, tag);
                handled = true;
            }
            if (!handled) {
                moveTaskToBack(false);
                return;
            }
        } else if (getTab() == TAB.TAB_SEARCH) {
            boolean handled = false;

            // Same as favorites: the root entry added by each new search is never popped.
            if (mListSearchStack.size() <= 1) {
                moveTaskToBack(false);
                return;
            }
            mListSearchStack.remove(mListSearchStack.size() - 1);
            // set tag again
            String tag = TAG_ACTION_BAR_SEARCH_FRAGMENT;
            if (mListSearchStack.size() > 0) {
                tag = mListSearchStack.get(mListSearchStack.size() - 1).getTagFragment();
            }
            ActionBarSearchFragment searchFragment = (ActionBarSearchFragment) getSupportFragmentManager()
                    .findFragmentByTag(tag);
            if (searchFragment != null) {
                updateFragment(searchFragment, R.id.framelayout_search, tag);
                handled = true;
            }
            if (!handled) {
                moveTaskToBack(false);
                return;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Debug.d(LOG, "dispatchTouchEvent");
        // During a transfer, swipes are not fed to the detector, so the drawer cannot be opened by
        // a gesture. Every event is still dispatched normally in both cases.
        if (isWaitingForDownload) {
            return super.dispatchTouchEvent(event);
        }
        if (mSwipeDetector != null) {
            mSwipeDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.app.FragmentActivity#onRequestPermissionsResult(int,
     * java.lang.String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each of these requests asks for one permission, so success means exactly one granted
        // result. Unknown request codes always show the not-granted toast. The action that asked
        // for the permission is not resumed here.
        if (requestCode == PERMISSION_STORAGE_REQUEST_CODE || requestCode == PERMISSION_RECORD_AUDIO_REQUEST_CODE
                || requestCode == PERMISSION_CAMERA_REQUEST_CODE || requestCode == PERMISSION_ACCESS_FINE_REQUEST_CODE) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showToast(R.string.permission_granted);
            } else {
                showToast(R.string.permission_not_granted);
            }
        } else {
            showToast(R.string.permission_not_granted);
        }
    }

    @Override
    public void ActionBarListener_onItemHomeClick(String parentKey, String folderName, boolean isCanUpload) {
        // An empty folder name is ignored. The new entry's tag and path are derived from the
        // current top before the push.
        if (TextUtils.isEmpty(folderName)) {
            return;
        }
        if (isWaitingForDownload) {
            showToast(R.string.wait_downloading);
            return;
        }
        setTab(TAB.TAB_HOME);
        mItemModel = new FileItemStackModel();
        String tag = TAG_ACTION_BAR_HOME_FRAGMENT
                + createTagSuffix(folderName, mListHomeStack);
        String path = createPath(folderName, mListHomeStack);
        mItemModel.setFolderName(folderName);
        mItemModel.setCanUpload(isCanUpload);
        mItemModel.setTagFragment(tag);
        mItemModel.setPath(path);
        mItemModel.setParentKey(parentKey);
        mListHomeStack.add(mItemModel);
        // startActionBarHomeFragment reads the stack top after the push, so the new fragment
        // receives the path of the folder just opened. parentKey is passed as nodeIndex, the
        // folder to list.
        startActionBarHomeFragment(mCurrentOffset, mTotalDownloaded, sortDate, sortName, sortSize, parentKey,
                tag);
    }

    @Override
    public void ActionBarListener_onItemFavouriteClick(String parentKey, String folderName, boolean isCanUpload) {
        if (isWaitingForDownload) {
            showToast(R.string.wait_downloading);
            return;
        }
        setTab(TAB.TAB_FAVORITE);
        mItemModel = new FileItemStackModel();
        // No base prefix here: with a root tag of "TAG_FAVORITE_FRAGMENT", opening folder "X"
        // gives "TAG_FAVORITE_FRAGMENT/X". The tag is "/X" only while the stack is empty.
        String tag = createTagSuffix(folderName, mListFavoriteStack);
        String path = createPath(folderName, mListFavoriteStack);
        mItemModel.setFolderName(folderName);
        mItemModel.setCanUpload(isCanUpload);
        mItemModel.setTagFragment(tag);
        mItemModel.setPath(path);
        mItemModel.setParentKey(parentKey);
        mListFavoriteStack.add(mItemModel);
        startActionBarFavoriteFragment(mCurrentOffset, mTotalDownloaded, sortDate, sortName, sortSize,
                parentKey, tag);
    }

    @Override
    public void ActionBarListener_onItemSearchClick(String parentKey, String folderName, boolean isCanUpload) {
        if (isWaitingForDownload) {
            showToast(R.string.wait_downloading);
            return;
        }
        setTab(TAB.TAB_SEARCH);
        mItemModel = new FileItemStackModel();
        String tag = createTagSuffix(folderName, mListSearchStack);
        String path = createPath(folderName, mListSearchStack);
        // Search entries set no folder name or upload flag, so isCanUpload reads its default for
        // them.
        mItemModel.setTagFragment(tag);
        mItemModel.setPath(path);
        mItemModel.setParentKey(parentKey);
        mListSearchStack.add(mItemModel);
        // listAllFile is true, so a new fragment replaces any fragment with the same tag, filtered
        // by the current search text with "BUNDLE_RANGE" as the sort type.
        startActionBarSearchFragment(parentKey, mEdtSearch.getText().toString()
                        .trim(), "BUNDLE_RANGE", true, true,
                tag);
    }

    @Override
    public void ActionBarListener_onSetPath() {
        setTvPath();
    }

    @Override
    public void ActionBarListener_onStartDownloadAndOpen(boolean needGetFileInforRequest, BaseItem item) {
        // Without storage permission the permission is requested and nothing else happens. When
        // needGetFileInforRequest is true, the server's answer is written onto getApp().getItem()
        // rather than onto the item passed here, so the caller must have stored the item in the
        // app first.
        if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (isWaitingForDownload) {
                showToast(getString(R.string.already_downloading));
                return;
            }

            if (!needGetFileInforRequest) {
                doStartItemDetail(item);
            } else {
                String content = FileInforRequest.createPostFileInfo(Prefs.getPreferren(this,
                        "cloudisk_session"), item.mKey, getApp().getCurrentLanguage());
                fileInformationRequest(content);
            }
        } else {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_STORAGE_REQUEST_CODE);
        }
    }

    @Override
    public void ActionBarListener_onHomeRequestDone(FolderItemModel model) {
        // Each finished home load also seeds or updates the favorites root and polls the server
        // for updates from five days before today up to today, asking for rows 0 to 20.
        setFavoriteDirKey(model);
        String session = Prefs.getPreferren(this, "cloudisk_session");
        String fromDate = getTime(-5);
        String toDate = getTime(0);
        String language = getApp().getCurrentLanguage();
        String content = NotificationRequest.createPostLoadNofication(session,
                fromDate, toDate, language, 0,
                20);
        loadNotificationRequest(content);
    }

    @Override
    public void onSessionOrHostExpired(boolean isExpired) {
        // An expired session shows an alert whose button logs out and shows login. Any other case
        // only reports a user/domain error.
        if (isExpired) {
            showAlertOnUIThread(getString(R.string.err_session_expired),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doExitAndShowLogin();
                        }
                    });
        } else {
            showAlertOnUIThread(getString(R.string.error_user_domain));
        }
    }

    /**
     * Returns the top path of the current tab with one leading ".../" removed, so
     * ".../Favorites/X" becomes "Favorites/X". Any other tab value returns "". The regex in
     * replaceFirst treats the dots as wildcards, but the startsWith check means the first match is
     * the leading ".../".
     */
    public String getPath() {
        String path = "";
        if (getTab() == TAB.TAB_HOME && this.mListHomeStack != null) {
            path = mListHomeStack.get(mListHomeStack.size() - 1).getPath();
        } else if (getTab() == TAB.TAB_SEARCH && this.mListSearchStack != null) {
            path = mListSearchStack.get(mListSearchStack.size() - 1).getPath();
        } else if (getTab() == TAB.TAB_FAVORITE && this.mListFavoriteStack != null) {
            path = mListFavoriteStack.get(mListFavoriteStack.size() - 1).getPath();
        }
        if (path.startsWith(".../")) {
            path = path.replaceFirst(".../", "");
        }

        return path;
    }

    public boolean isWaiting() {
        return isWaitingForDownload;
    }

    private void alertExitApp() {
        showAlertConfirm(getString(R.string.exit_confirm_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    exitApplication();
                }
            }
        });
    }


    /**
     * Positive confirmation logs out and shows the login screen. Any other button only closes the
     * dialog.
     */
    private void alertLogout() {
        showAlertConfirm(getString(R.string.exit_confirm_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    doExitAndShowLogin();
                }
            }
        });
    }

    /**
     * The channel is created before building so that the channel id used below exists. Tapping the
     * notification opens AllHistoryActivity with "key" set to true, and the fixed id 1 makes each
     * new notification replace the previous one.
     */
    private void startNotification(int count) {
        C2DMReceiver.createNotificationChannel(this);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(2);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "DALNETIA_MIRARIA")
                .setSmallIcon(R.drawable.ic_nofication)
                .setContentTitle(getString(R.string.notification)).setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentText(getString(R.string.notification) + " " + count + " " + getString(R.string.new_updates));
        Intent target = new Intent(this, AllHistoryActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("key", true);
        target.putExtras(b);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(AllHistoryActivity.class);
        stackBuilder.addNextIntent(target);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, target, 0);
        builder.setContentIntent(pendingIntent);
        // Add as notification
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1, builder.build());
    }

    /**
     * update model popup
     * */
    public void updateModelPopup(BaseItem item) {
        // Sets popup flags on mItemModel before it is pushed. A folder of kind "TRASH" gets the
        // trash popup. Otherwise, a read-only share or company folder is marked read-and-share and
        // never gets create-folder, other items get create-folder when BaseItem allows it, and
        // share folders are flagged separately.
        if (item instanceof FolderItemModel
                && "TRASH".equals(((FolderItemModel) item).mKind)) {
            mItemModel.setKindPopup(Constant.TRASH_POPUP);
            if (BaseItem.canCreateNewFolder(item)) {
                mItemModel.setCanCreateFolder(true);
            }
        } else {
            mItemModel.setKindPopup(Constant.OTHER_POPUP);
            if (item != null && item.isOnlyRead()
                    && (item.isShareFolder() || item.isCompanyFolder())) {
                mItemModel.setReadAndShare(true);
            } else if (BaseItem.canCreateNewFolder(item)) {
                mItemModel.setCanCreateFolder(true);
            }

            if (item != null && item.isShareFolder()) {
                mItemModel.setShareFolder(true);
            }
        }
    }

    /**
     * Does nothing when the tab is already shown, and does nothing for values with no branch
     * below, such as TAB_MORE. Each branch shows one of the three frame layouts, hides the other
     * two and writes the breadcrumb into the action bar. With loadData set, it also starts or
     * refreshes the tab's fragment.
     */
    private void changeTabActionBar(TAB tabCurrent, boolean loadData) {
        if (getTab() == tabCurrent) {
            return;
        }

        if (tabCurrent == TAB.TAB_HOME) {
            mTvTitle.setText(R.string.root);

            setTab(tabCurrent);
            findViewById(R.id.framelayout_home).setVisibility(View.VISIBLE);
            findViewById(R.id.framelayout_favorite).setVisibility(View.GONE);
            findViewById(R.id.framelayout_search).setVisibility(View.GONE);
            String path = "";
            // Empty home stack means the root folder, whose label is the plain root string without
            // a ".../" prefix.
            if (mListHomeStack.size() > 0) {
                path = mListHomeStack.get(mListHomeStack.size() - 1).getPath();
            } else {
                path = createPath("", mListHomeStack);
            }
            customTitleActionBar.setText(path);
            Utils.hideSoftKeyboard(this);

            if (loadData) {
                startActionBarHomeFragment(mCurrentOffset, mTotalDownloaded, sortDate, sortName, sortSize, "",
                        TAG_ACTION_BAR_HOME_FRAGMENT);
            }
        } else if (tabCurrent == TAB.TAB_FAVORITE) {
            mTvTitle.setText(R.string.popup_favorite);
            setTab(tabCurrent);
            findViewById(R.id.framelayout_home).setVisibility(View.GONE);
            findViewById(R.id.framelayout_favorite).setVisibility(View.VISIBLE);
            findViewById(R.id.framelayout_search).setVisibility(View.GONE);
            String path = "";
            // The threshold is 1, not 0, because entry 0 is the favorites root. At the root the
            // path is built as ".../" plus the favorites label.
            if (mListFavoriteStack.size() > 1) {
                path = mListFavoriteStack.get(mListFavoriteStack.size() - 1).getPath();
            } else {
                path = createPath("", mListFavoriteStack);
            }
            customTitleActionBar.setText(path);

            Utils.hideSoftKeyboard(this);

            if (loadData) {
                // Nothing loads if the home tab has never finished a request, because
                // setFavoriteDirKey has not seeded the root entry yet. Otherwise the root entry is
                // reset to the base tag and the current path before the root is loaded with the
                // stored favorites key.
                if (mListFavoriteStack != null && mListFavoriteStack.size() > 0) {
                    mListFavoriteStack.get(0).setFolderName("star");
                    mListFavoriteStack.get(0).setTagFragment(TAG_ACTION_BAR_FAVORITE_FRAGMENT);
                    mListFavoriteStack.get(0).setPath(path);
                    startActionBarFavoriteFragment(mCurrentOffset, mTotalDownloaded, sortDate, sortName,
                            sortSize, getFavoriteDirKey(), TAG_ACTION_BAR_FAVORITE_FRAGMENT);
                }
            }
        } else if (tabCurrent == TAB.TAB_SEARCH) {
            ActionBarSearchFragment fragment = (ActionBarSearchFragment) getSupportFragmentManager()
                    .findFragmentByTag(TAG_ACTION_BAR_SEARCH_FRAGMENT);

            if (loadData) {
                // click menu search item
                String key = mEdtSearch.getText().toString().trim();
                // Empty search text only shows a toast, and the tab does not change, which the
                // search button's null-tab handling relies on.
                if (!TextUtils.isEmpty(key)) {
                    mKeySearch = key;
                    setTab(tabCurrent);
                    // A new search starts the stack again from its root entry.
                    mListSearchStack.clear();
                    String path = "";
                    // Right after the clear the stack is empty, so the else branch always applies
                    // and the path is ".../" plus the search label.
                    if (mListSearchStack.size() > 1) {
                        path = mListSearchStack.get(mListSearchStack.size() - 1).getPath();
                    } else {
                        path = createPath("", mListSearchStack);
                    }
                    customTitleActionBar.setText(path);
                    findViewById(R.id.framelayout_home).setVisibility(View.GONE);
                    findViewById(R.id.framelayout_favorite).setVisibility(View.GONE);
                    findViewById(R.id.framelayout_search).setVisibility(View.VISIBLE);
                    mCurrentOffset = 0;
                    mTotalDownloaded = 0;
                    Utils.hideSoftKeyboard(this);
                    mItemModel = new FileItemStackModel();
                    mItemModel.setPath(path);
                    mItemModel.setTagFragment(TAG_ACTION_BAR_SEARCH_FRAGMENT);
                    // The fragment is rebuilt because listAllFile is true.
                    mListSearchStack.add(mItemModel);
                    startActionBarSearchFragment("", key, "name",
                            true, false, TAG_ACTION_BAR_SEARCH_FRAGMENT);
                } else {
                    showToast(R.string.no_content);
                }
            } else {// click search icon on actionbar
                // The keyboard is always shown, but the tab changes only when a search fragment
                // already exists, that is after at least one search.
                mEdtSearch.requestFocus();
                mEdtSearch.setFocusable(true);
                mEdtSearch.setFocusableInTouchMode(true);
                Utils.showSoftKeyboard(mEdtSearch);
                if (fragment != null) {
                    setTab(tabCurrent);
                    mEdtSearch.setText(mKeySearch);
                    mEdtSearch.setSelection(mKeySearch.length());
                    String path = "";
                    if (mListSearchStack.size() > 1) {
                        path = mListSearchStack.get(mListSearchStack.size() - 1).getPath();
                    } else {
                        path = createPath("", mListSearchStack);
                    }
                    customTitleActionBar.setText(path);
                    findViewById(R.id.framelayout_home).setVisibility(View.GONE);
                    findViewById(R.id.framelayout_favorite).setVisibility(View.GONE);
                    findViewById(R.id.framelayout_search).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The edit mode preference is cleared first, and the stacks are created before anything reads
     * them. The final changeTabActionBar call passes the same-tab guard because mTab is still
     * null.
     */
    private void init() {
        // disable mode edit
        if (Prefs.getPreferren(this, "pref_mode_edit", false) == true) {
            Prefs.setPreferren(this, "pref_mode_edit", false);
        }

        mListHomeStack = new ArrayList<>();
        mListFavoriteStack = new ArrayList<>();
        mListSearchStack = new ArrayList<>();
        // bind service
        doBindService();
        int sort_type = Prefs.getIntegerPreferren(this, "pref_sort_type");
        int sort_order = Prefs.getIntegerPreferren(this, "pref_sort_order");
        setSortValue(sort_type, sort_order);
        customTitleActionBar = (TextView) findViewById(R.id.tv_path_actionbar);
        mSwipeDetector = new SwipeDetector(getSwipeListener());
        mVgOptions = (RelativeLayout) findViewById(R.id.vg_options);
        mVgSearch = (RelativeLayout) findViewById(R.id.vg_search);
        mVgPopupAction = (RelativeLayout) findViewById(R.id.vg_popup_action);
        mVgAvatar = (RelativeLayout) findViewById(R.id.vg_avatar);
        mVgFrame = (RelativeLayout) findViewById(R.id.vg_frame);
        mVgMenuHome = (RelativeLayout) findViewById(R.id.vg_menu_left_home);
        mVgMenuFavorites = (RelativeLayout) findViewById(R.id.vg_menu_left_favorites);
        mVgMenuUpdates = (RelativeLayout) findViewById(R.id.vg_menu_left_update);
        mVgMenuExplorer = (RelativeLayout) findViewById(R.id.vg_menu_left_explorer);
        mVgMenuSetting = (RelativeLayout) findViewById(R.id.vg_menu_left_setting);
        mVgMenuLogout = (RelativeLayout) findViewById(R.id.vg_menu_left_logout);
        mTvHeaderMenuRight = (AwesomeTextView) findViewById(R.id.ic_header_menu_right);
        mTvHeaderMenuLeft = (AwesomeTextView) findViewById(R.id.ic_header_menu_left);
        mTvHeaderSearch = (AwesomeTextView) findViewById(R.id.ic_header_search);
        mTvHeaderUpload = (AwesomeTextView) findViewById(R.id.ic_header_upload);
        mIvPopupAtion = (ImageView) findViewById(R.id.iv_header_popup_action);
        mIvPopupCancel = (ImageView) findViewById(R.id.iv_header_popup_cancel);
        mIvEmpty = (ImageView) findViewById(R.id.iv_empty);
        mTvSeachBack = (AwesomeTextView) findViewById(R.id.ic_header_search_back);
        mTvActionSearch = (AwesomeTextView) findViewById(R.id.ic_header_action_search);
        mEdtSearch = (EditText) findViewById(R.id.edt_header_search);
        mEdtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    findViewById(R.id.iv_empty).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.iv_empty).setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mTvTitle = (TextView) findViewById(R.id.ic_header_title);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvName.setText(Prefs.getPreferren(this, "cloudisk_id"));
        mLvUpload = (ListView) findViewById(R.id.lv_upload);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mDrawerLayout.setFocusableInTouchMode(false);
        // Locked closed, so the drawer does not respond to the framework's own edge gesture. Swipe
        // detection and the menu button still open it with openDrawer.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        ViewGroup.LayoutParams paramsMenu;
        ViewGroup.LayoutParams paramsAvatar;
        if (!Utils.isLandscapeScreen(this)) {
            paramsMenu = findViewById(R.id.left_drawer).getLayoutParams();
            // Widths and heights come from stored device sizes: a 1080-pixel width gives a drawer
            // of 920 pixels (0.852 × 1080 = 920.16, truncated), and a 1920-pixel height gives an
            // avatar area of 480.
            paramsMenu.width = (int) (0.852 * Prefs.getIntegerPreferren(this, "pref_device_width"));
            paramsAvatar = mVgAvatar.getLayoutParams();
            paramsAvatar.height = (int) (0.25 * Prefs.getIntegerPreferren(this, "pref_device_height"));

        } else {
            paramsMenu = findViewById(R.id.left_drawer).getLayoutParams();
            paramsMenu.width = (int) (0.852 * Prefs.getIntegerPreferren(this, "pref_device_width"));
            paramsAvatar = mVgAvatar.getLayoutParams();
            paramsAvatar.height = (int) (0.25 * Prefs.getIntegerPreferren(this, "pref_device_height"));
        }

        // xu li su kien
        mVgMenuHome.setOnClickListener(this);
        mVgMenuFavorites.setOnClickListener(this);
        mVgMenuUpdates.setOnClickListener(this);
        mVgMenuExplorer.setOnClickListener(this);
        mVgMenuSetting.setOnClickListener(this);
        mVgMenuLogout.setOnClickListener(this);
        mTvHeaderMenuRight.setOnClickListener(this);
        mTvHeaderMenuLeft.setOnClickListener(this);
        mTvHeaderSearch.setOnClickListener(this);
        mTvHeaderUpload.setOnClickListener(this);
        mTvActionSearch.setOnClickListener(this);
        mTvSeachBack.setOnClickListener(this);
        mIvPopupAtion.setOnClickListener(this);
        mIvPopupCancel.setOnClickListener(this);
        mIvEmpty.setOnClickListener(this);

        // init data
        mCurrentOffset = 0;
        mTotalDownloaded = 0;
        // The session token must be in place before the first list request started by the home tab
        // load below.
        RequestBuilder.setToken(Prefs.getPreferren(this, "cloudisk_session"));
        FileFolderListRequest.setSession(Prefs.getPreferren(this,
                "cloudisk_session"));
        changeTabActionBar(TAB.TAB_HOME, true);
    }

    /**
     * Flags per entry of the "more" menu, in the same order as the switch in onPopupItemClick: 0
     * rename, 1 move, 2 copy, 3 notification, 4 memo, 5 share or send, 6 versions. Entries 3 and 4
     * are always enabled, which assumes the menu has at least five entries. The catch covers menus
     * with fewer than seven entries.
     */
    private boolean[] generateSelector(BaseItem item) {
        boolean[] result = new boolean[getPopupMoreData(item).length];
        result[3] = true;
        result[4] = true;
        if (BaseItem.canRename(item)) {
            result[0] = true;
        }

        if (BaseItem.canMove(item)) {
            result[1] = true;
        }

        if (BaseItem.canCopy(item)) {
            result[2] = true;
        }
        if (BaseItem.canShare(item)) {
            result[5] = true;
        }
        if (BaseItem.haveHistoryRevert(item)) {
            try {
                result[6] = true;
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reuses a fragment already registered under the tag, reloading it through updateFragment, or
     * creates one. A new fragment gets the stack top's path ("" at root), replaces the home
     * container and is added to the back stack under the same tag so that onBackPressed can find
     * it later.
     */
    private void startActionBarHomeFragment(int currentOffset, int totalDownloaded, String sortDate,
                                            String sortName, String sortSize, String nodeIndex, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        ActionBarHomeFragment fragment = (ActionBarHomeFragment) fragmentManager
                .findFragmentByTag(tag);
        if (fragment == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            String parentKey = "";
            if (mListHomeStack != null && mListHomeStack.size() > 0) {
                parentKey = mListHomeStack.get(mListHomeStack.size() - 1).getPath();
            }
            fragment = ActionBarHomeFragment.createInstance(currentOffset, totalDownloaded, sortDate,
                    sortName, sortSize, nodeIndex, parentKey);
            ft.replace(R.id.framelayout_home, fragment, tag);
            ft.addToBackStack(tag);
            ft.commit();
        } else {
            updateFragment(fragment, R.id.framelayout_home, tag);
        }
    }

    private void startActionBarFavoriteFragment(int currentOffset, int totalDownloaded, String sortDate,
                                                String sortName, String sortSize, String nodeIndex, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ActionBarFavoriteFragment fragment = (ActionBarFavoriteFragment) fragmentManager
                .findFragmentByTag(tag);
        if (fragment == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            String parentKey = "";
            if (mListFavoriteStack != null && mListFavoriteStack.size() > 0) {
                parentKey = mListFavoriteStack.get(mListFavoriteStack.size() - 1).getPath();
            }
            fragment = ActionBarFavoriteFragment.createInstance(currentOffset, totalDownloaded, sortDate,
                    sortName, sortSize, nodeIndex, parentKey);
            ft.replace(R.id.framelayout_favorite, fragment, tag);
            ft.addToBackStack(tag);

            ft.commit();
        } else {
            updateFragment(fragment, R.id.framelayout_favorite, tag);
        }
    }

    private void startActionBarSearchFragment(String nodeIndex, String nodeContent, String sortType,
                                              boolean listAllFile, boolean expand, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ActionBarSearchFragment fragment = (ActionBarSearchFragment) fragmentManager
                .findFragmentByTag(tag);
        // listAllFile forces a new instance even when a fragment with this tag exists, so every
        // new search replaces the previous results.
        if (fragment == null || listAllFile) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            String parentKey = "";
            if (mListSearchStack != null && mListSearchStack.size() > 0) {
                parentKey = mListSearchStack.get(mListSearchStack.size() - 1).getPath();
            }
            fragment = ActionBarSearchFragment.createInstance(nodeIndex, nodeContent, sortType,
                    expand, parentKey);
            ft.replace(R.id.framelayout_search, fragment, tag);
            ft.addToBackStack(tag);
            ft.commit();
        } else {
            updateFragment(fragment, R.id.framelayout_search, tag);
        }

    }

    /**
     * Reads the breadcrumb as displayed. replace removes every literal ".../", so ".../Search/A"
     * becomes "Search/A".
     */
    public String getFullPath() {
        String pathFull = "";
        pathFull = customTitleActionBar.getText().toString();
        if (pathFull.startsWith(".../")) {
            pathFull = pathFull.replace(".../", "");
        }
        return pathFull;
    }

    /**
     * Detaching and attaching in the same transaction makes the fragment rebuild its view, which
     * is how an existing fragment is reloaded.
     */
    private void updateFragment(Fragment _fragment, int layoutViewId, String tag) {
        if (_fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(layoutViewId, _fragment, tag);
            ft.detach(_fragment);
            ft.attach(_fragment);
            ft.commit();
        }
    }

    /**
     * Returns null for any other tab value, which makes the helpers below do nothing.
     */
    private Fragment getFragmentByTab() {
        if (getTab() == TAB.TAB_FAVORITE) {
            return getSupportFragmentManager().findFragmentById(R.id.framelayout_favorite);
        } else if (getTab() == TAB.TAB_HOME) {
            return getSupportFragmentManager().findFragmentById(R.id.framelayout_home);
        } else if (getTab() == TAB.TAB_SEARCH) {
            return getSupportFragmentManager().findFragmentById(R.id.framelayout_search);
        }

        return null;
    }

    /**
     * Each tab's container is assumed to hold that tab's fragment type. onRefresh(true) asks the
     * fragment to reload its list.
     */
    private void onRefresh() {
        if (getFragmentByTab() == null) {
            return;
        }
        if (getTab() == TAB.TAB_FAVORITE) {
            ((ActionBarFavoriteFragment) getFragmentByTab()).onRefresh(true);
        } else if (getTab() == TAB.TAB_HOME) {
            ((ActionBarHomeFragment) getFragmentByTab()).onRefresh(true);
        } else if (getTab() == TAB.TAB_SEARCH) {
            ((ActionBarSearchFragment) getFragmentByTab()).onRefresh(true);
        }
    }

    private void onAdapterRefresh(boolean isAgain) {
        if (getFragmentByTab() != null && getFragmentByTab() instanceof CommonFragment) {
            ((CommonFragment) getFragmentByTab()).onAdapterRefresh(isAgain);
        }
    }

    private void doOpenFile(BaseItem item) {
        if (getFragmentByTab() != null && getFragmentByTab() instanceof CommonFragment) {
            ((CommonFragment) getFragmentByTab()).doOpenFile(item);
        }
    }

    /**
     * isHome tells the fragment whether it is at the tab's root: on favorites when only the root
     * entry remains, on search when the stack is empty. It is always false on home.
     */
    private void doActionMenuItemClick() {
        if (getFragmentByTab() != null && getFragmentByTab() instanceof CommonFragment) {
            boolean isHome = false;
            if (getTab() == TAB.TAB_FAVORITE) {
                isHome = !(mListFavoriteStack.size() > 1);
            } else if (getTab() == TAB.TAB_SEARCH) {
                isHome = !(mListSearchStack.size() >= 1);
            }
            ((CommonFragment) getFragmentByTab()).onMoreItemsClick(isHome);
        }
    }

    private void doActionBarDone() {
        if (getFragmentByTab() != null && getFragmentByTab() instanceof CommonFragment) {
            ((CommonFragment) getFragmentByTab()).onActionBarDone();
        }
    }

    /**
     * The key of the folder currently shown, used as the parent key for uploads and new folders.
     * On search and other tabs it is "".
     */
    private String getParentKeyItem() {
        String parentKey = "";
        if (getTab() == TAB.TAB_HOME) {
            parentKey = mListHomeStack.get(mListHomeStack.size() - 1).getParentKey();
        } else if (getTab() == TAB.TAB_FAVORITE) {
            parentKey = mListFavoriteStack.get(mListFavoriteStack.size() - 1).getParentKey();
        }
        return parentKey;
    }

    /**
     * Null when the current container holds no CommonFragment. The upload paths check for that
     * before adding rows.
     */
    private ListFileFolderResponse getListData() {
        if (getFragmentByTab() != null && getFragmentByTab() instanceof CommonFragment) {
            return ((CommonFragment) getFragmentByTab()).getListFolder();
        }
        return null;
    }

    /**
     * Example: size with ascending order gives sortSize "ASC" and clears the other two. An unknown
     * type leaves the previous values in place, and if none is set then name ascending is used.
     */
    public void setSortValue(int type, int order) {
        String sort_order = "DESC";
        if (order == SortDialog.SORT_ORDER_ASC) {
            sort_order = "ASC";
        }
        // type: 1 = name, 2 = size, 3 = date
        if (type == SortDialog.SORT_TYPE_DATE) {
            sortDate = sort_order;
            sortName = "";
            sortSize = "";
        } else if (type == SortDialog.SORT_TYPE_NAME) {
            sortDate = "";
            sortName = sort_order;
            sortSize = "";
        } else if (type == SortDialog.SORT_TYPE_SIZE) {
            sortDate = "";
            sortName = "";
            sortSize = sort_order;
        }
        if (TextUtils.isEmpty(sortDate) && TextUtils.isEmpty(sortName) && TextUtils.isEmpty(sortSize)) {
            sortName = "ASC";
        }
    }

    /**
     * Only completed right and left swipes act, opening or closing the drawer. The in-progress and
     * vertical callbacks do nothing.
     */
    private SwipeDetector.SwipeListener getSwipeListener() {

        return new SwipeDetector.SwipeListener() {
            @Override
            public void onSwipingRight(MotionEvent event) {
            }

            @Override
            public void onSwipingLeft(MotionEvent event) {
            }

            @Override
            public void onSwipingDown(MotionEvent event) {
            }

            @Override
            public void onSwipingUp(MotionEvent event) {
            }

            @Override
            public void onSwipedUp(MotionEvent event) {
            }

            @Override
            public void onSwipedRight(MotionEvent event) {
                if (!mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }

            @Override
            public void onSwipedLeft(MotionEvent event) {
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                }
            }

            @Override
            public void onSwipedDown(MotionEvent event) {
            }
        };
    }

    /*****************************************************************************
     * request
     ****************************************************************************/

    private void commonActionRequest(String content) {
        // Shared by favorite, copy, move and restore. Offline, only a toast is shown and no
        // progress dialog is started. Success requires HTTP status 0, allStatus picks the success
        // or the server's error toast, and the list is refreshed in both of those cases but not on
        // a non-zero HTTP status.
        if (isNetworkConnectionAvailable(this) == false) {
            showToast(R.string.popup_alert_message);
            return;
        }
        startProgressDialog();

        String server = Prefs.getPreferren(this, "cloudisk_domain");

        CommonActionRequest cRequest = new CommonActionRequest(this, server, content,
                new Response.Listener<CommonResponse>() {

                    @Override
                    public void onResponse(CommonResponse response) {
                        closeProgressDialog();

                        if (response != null) {
                            if (response.getStatusHttp() != 0) {
                                showToast(R.string.error_request_file);
                                return;
                            } else {
                                if (response.getAllStatus()) {
                                    showToast(R.string.action_complete);
                                } else {
                                    showToast(response.getMsgError());
                                }
                                // refresh current fragment
                                onRefresh();
                                return;
                            }
                        }
                        showToast(R.string.error_request_file);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleResponseError(null, error);
                    }
                });

        // Tagged so that onDestroy can cancel it.
        cRequest.setTag(REQUEST_TAG);
        VolleySingleton.getInstance(this).getRequestQueue().add(cRequest);
    }

    /**
     * Unlike commonActionRequest, the list is refreshed only when every item was deleted. Local
     * copies were already removed by doDelete before this request was sent.
     */
    private void deleteFileFolderRequest(String content) {
        if (isNetworkConnectionAvailable(this) == false) {
            showToast(R.string.popup_alert_message);
            return;
        }
        startProgressDialog();
        String server = Prefs.getPreferren(this, "cloudisk_domain");
        DeleteFileFolderRequest deleteFileFolderRequest = new DeleteFileFolderRequest(this, server, content,
                new Response.Listener<CommonResponse>() {

                    @Override
                    public void onResponse(CommonResponse response) {
                        closeProgressDialog();

                        if (response != null) {
                            if (response.getStatusHttp() != 0) {
                                showToast(R.string.error_request_file);
                                return;
                            } else {
                                if (response.getAllStatus()) {
                                    showToast(R.string.action_complete);
                                    // refresh current fragment
                                    onRefresh();
                                } else {
                                    showToast(response.getMsgError());
                                }
                                return;
                            }
                        }
                        showToast(R.string.error_request_file);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleResponseError(null, error);
                    }
                });

        deleteFileFolderRequest.setTag(REQUEST_TAG);
        VolleySingleton.getInstance(this).getRequestQueue().add(deleteFileFolderRequest);
    }

    /**
     * The local copy is renamed only after the server reports success. The list is refreshed
     * whenever the HTTP status is 0.
     */
    private void renameFileFolderRequest(final BaseItem item, String content) {
        if (isNetworkConnectionAvailable(this) == false) {
            showToast(R.string.popup_alert_message);
            return;
        }
        startProgressDialog();
        String server = Prefs.getPreferren(this, "cloudisk_domain");
        RenameFileFolderRequest rRequest = new RenameFileFolderRequest(this, server, content,
                new Response.Listener<CommonResponse>() {

                    @Override
                    public void onResponse(CommonResponse response) {
                        closeProgressDialog();

                        if (response != null && response.getStatusHttp() == 0) {
                            if (response.getAllStatus()) {
                                renameFileLocal(item, MainActivity.this);
                                showToast(R.string.action_complete);

                            } else {
                                showToast(response.getMsgError());
                            }
                            // refresh current fragment
                            onRefresh();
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

        rRequest.setTag(REQUEST_TAG);
        VolleySingleton.getInstance(this).getRequestQueue().add(rRequest);
    }

    /**
     * key is the item's notification value from before the toggle, so "N" (currently off) means
     * the request turned notifications on and shows the set toast. Any other value shows the
     * cancel toast.
     */
    private void setNotificationRequest(String content, final String key) {
        if (isNetworkConnectionAvailable(this) == false) {
            showToast(R.string.popup_alert_message);
            return;
        }
        startProgressDialog();
        String server = Prefs.getPreferren(this, "cloudisk_domain");
        SetNotificationRequest setNotificationRequest = new SetNotificationRequest(this, server, content,
                new Response.Listener<CommonResponse>() {
                    @Override
                    public void onResponse(CommonResponse response) {
                        closeProgressDialog();
                        if (response != null && response.getStatusHttp() == 0) {
                            if (response.getAllStatus()) {
                                if (!TextUtils.isEmpty(key) && key.equals("N")) {
                                    showToast(R.string.toast_set_notification_success);
                                } else {
                                    showToast(R.string.toast_cancel_notification_success);
                                }

                            } else {
                                showToast(response.getMsgError());
                            }
                            // refresh current fragment
                            onRefresh();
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

        setNotificationRequest.setTag(REQUEST_TAG);
        VolleySingleton.getInstance(this).getRequestQueue().add(setNotificationRequest);
    }

    /**
     * The list is refreshed after any parsed or null response, but not after a non-zero HTTP
     * status. A partial failure shows no toast.
     */
    private void emptyTrashRequest(String content) {
        if (isNetworkConnectionAvailable(this) == false) {
            showToast(R.string.popup_alert_message);
            return;
        }
        startProgressDialog();

        String server = Prefs.getPreferren(this, "cloudisk_domain");

        EmptyTrashRequest emptyTrashRquest = new EmptyTrashRequest(this, server, content,
                new Response.Listener<CommonResponse>() {

                    @Override
                    public void onResponse(CommonResponse response) {
                        closeProgressDialog();

                        if (response != null) {
                            if (response.getStatusHttp() != 0) {
                                showToast(R.string.error_request_file);
                                return;
                            } else {
                                if (response.getAllStatus()) {
                                    showToast(R.string.empty_success);
                                }
                            }

                        } else {
                            showToast(R.string.error_request_file);
                        }
                        onRefresh();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleResponseError(null, error);
            }
        });

        emptyTrashRquest.setTag(REQUEST_TAG);
        VolleySingleton.getInstance(this).getRequestQueue().add(emptyTrashRquest);
    }

    /**
     * Success requires both status 1 and HTTP status 0. The list is refreshed whatever the
     * outcome.
     */
    private void newFolderCreatingRequest(String content) {
        if (isNetworkConnectionAvailable(this) == false) {
            showToast(R.string.popup_alert_message);
            return;
        }
        startProgressDialog();
        String server = Prefs.getPreferren(this, "cloudisk_domain");
        NewFolderRequest newFolderRequest = new NewFolderRequest(this, server, content,
                new Response.Listener<NewFolderResponse>() {

                    @Override
                    public void onResponse(NewFolderResponse response) {
                        closeProgressDialog();
                        if (response != null && response.getStatus() == 1
                                && response.getStatusHttp() == 0) {
                            showToast(R.string.action_complete);
                        } else {
                            showToast(R.string.error_request_file);
                        }
                        onRefresh();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleResponseError(null, error);
                    }
                });

        newFolderRequest.setTag(REQUEST_TAG);
        VolleySingleton.getInstance(this).getRequestQueue().add(newFolderRequest);
    }

    /**
     * The server's fullPath is copied onto the app's current item, which is then opened or
     * downloaded through doStartItemDetail.
     */
    private void fileInformationRequest(String content) {
        if (isNetworkConnectionAvailable(this) == false) {
            showToast(R.string.popup_alert_message);
            return;
        }
        startProgressDialog();
        String server = Prefs.getPreferren(this, "cloudisk_domain");
        FileInforRequest fileInforRequest = new FileInforRequest(this, server, content,
                new Response.Listener<FileItemModel>() {

                    @Override
                    public void onResponse(FileItemModel response) {
                        closeProgressDialog();
                        if (response != null) {
                            if (response.getStatusHttp() != 0) {
                                showToast(R.string.error_request_file);
                                return;
                            } else {
                                getApp().getItem().fullPath = response.fullPath;
                                doStartItemDetail(getApp().getItem());
                                return;
                            }
                        }
                        showToast(R.string.error_request_file);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleResponseError(null, error);
                    }
                });

        fileInforRequest.setTag(REQUEST_TAG);
        VolleySingleton.getInstance(this).getRequestQueue().add(fileInforRequest);
    }

    /**
     * A background poll, so no progress dialog is shown. An empty, "0" or unparseable count counts
     * as 0. The stored "rows" value only grows: with 12 stored and 15 returned, it stores 15 and
     * notifies about 3 updates, and a lower count notifies nothing until it passes the stored
     * value again.
     */
    private void loadNotificationRequest(String content) {
        if (isNetworkConnectionAvailable(this) == false) {
            showToast(R.string.popup_alert_message);
            return;
        }
        String server = Prefs.getPreferren(this, "cloudisk_domain");
        NotificationRequest loadNotificationRequest = new NotificationRequest(this, server, content,
                new Response.Listener<LoadNotificationResponse>() {

                    @Override
                    public void onResponse(LoadNotificationResponse response) {
                        if (response != null) {
                            if (response.getStatusHttp() != 0) {
                                showToast(R.string.error_request_file);
                                return;
                            } else {
                                int count;
                                if (TextUtils.isEmpty(response.getCount())
                                        || "0".equals(response.getCount())) {
                                    count = 0;
                                } else {
                                    try {
                                        count = Integer.parseInt(response.getCount());
                                    } catch (NumberFormatException e) {
                                        count = 0;
                                        e.printStackTrace();
                                    }
                                }
                                int numUpdate = count - Prefs
                                        .getIntegerPreferren(getApplicationContext(), "rows");
                                if (numUpdate > 0) {
                                    Prefs.setPreferren(getApplicationContext(), "rows",
                                            count);
                                    final int finalNumUpdate = numUpdate;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            startNotification(finalNumUpdate);
                                        }
                                    });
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

        loadNotificationRequest.setTag(REQUEST_TAG);
        VolleySingleton.getInstance(this).getRequestQueue().add(loadNotificationRequest);
    }

    /*****************************************************************************
     * some method
     ****************************************************************************/
    private String createTagSuffix(String folderName, List<FileItemStackModel> listStack) {
        String suffix = "";
        if (listStack == null) {
            return suffix;
        }
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(folderName)) {
            if (listStack.size() > 0) {
                buffer.append(listStack.get(listStack.size() - 1).getTagFragment() + "/" + folderName);
            } else {
                buffer.append("/" + folderName);
            }
        }
        return buffer.toString();
    }

    /**
     * An empty name gives the tab's root label: the plain root string for home, ".../" plus the
     * favorites or search label for the others, and "" for any other tab. A non-empty name is
     * appended to the top path, so opening A then B from the home root gives ".../A" and then
     * ".../A/B".
     */
    private String createPath(String folderName, List<FileItemStackModel> listStack) {
        if (TextUtils.isEmpty(folderName)) {
            if (getTab() == TAB.TAB_HOME) {
                return getString(R.string.root);
            } else if (getTab() == TAB.TAB_FAVORITE) {
                return ".../" + getString(R.string.popup_favorite);
            } else if (getTab() == TAB.TAB_SEARCH) {
                return ".../" + getString(R.string.main_search);
            }
        }
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(folderName)) {
            if (listStack.size() > 0) {
                buffer.append(listStack.get(listStack.size() - 1).getPath() + "/" + folderName);
            } else {
                buffer.append(".../" + folderName);
            }
        }
        return buffer.toString();
    }

    /**
     * The breadcrumb is hidden at the home and favorites roots only when their stack is empty. The
     * search branch never changes visibility. Exceptions are printed and otherwise ignored.
     */
    private void setTvPath() {
        try {
            if (getTab() == TAB.TAB_HOME) {
                if (mListHomeStack.size() > 0) {
                    customTitleActionBar.setVisibility(View.VISIBLE);
                    customTitleActionBar.setText(mListHomeStack.get(mListHomeStack.size() - 1)
                            .getPath());
                } else {
                    customTitleActionBar.setVisibility(View.GONE);
                }
            } else if (getTab() == TAB.TAB_FAVORITE) {
                if (mListFavoriteStack.size() > 0) {
                    customTitleActionBar.setVisibility(View.VISIBLE);
                    customTitleActionBar.setText(mListFavoriteStack
                            .get(mListFavoriteStack.size() - 1).getPath());
                } else {
                    customTitleActionBar.setVisibility(View.GONE);
                }

            } else if (getTab() == TAB.TAB_SEARCH) {
                String path = "";
                if (mListSearchStack.size() > 0) {
                    path = mListSearchStack.get(mListSearchStack.size() - 1).getPath();
                } else {
                    path = createPath("", mListSearchStack);
                }
                customTitleActionBar.setText(path);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param offset get current date plus offset
     * @return current date plus offset with format yyyyMMdd
     */
    private String getTime(int offset) {
        // The offset is in days, so -5 gives the date five days before today as yyyyMMdd, the
        // format the notification request takes.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        return formatter.format(c.getTime());
    }

    /**
     * Toggles between the upload chooser list and the main frame, so that exactly one of the two
     * is visible.
     */
    private void updateUploadUI() {
        if (mLvUpload.getVisibility() != View.VISIBLE) {
            mLvUpload.setVisibility(View.VISIBLE);
            mVgFrame.setVisibility(View.GONE);
        } else {
            mLvUpload.setVisibility(View.GONE);
            mVgFrame.setVisibility(View.VISIBLE);
        }
    }

    private void hideListUpload() {
        if (mLvUpload.getVisibility() == View.VISIBLE) {
            mLvUpload.setVisibility(View.GONE);
            mVgFrame.setVisibility(View.VISIBLE);
        }
    }

    private void updateVgSearch(boolean isShow) {
        if (isShow) {
            mVgSearch.setVisibility(View.VISIBLE);
            mVgOptions.setVisibility(View.GONE);
        } else {
            mVgSearch.setVisibility(View.GONE);
            mVgOptions.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the options bar with the action bar and sets the icon for the chosen bulk action.
     * An action id with no icon branch keeps the previous icon.
     */
    private void updateVgPopup(boolean isShow, int actionId) {
        if (isShow) {
            if (actionId == Constant.POPUP_FAVOURITE) {
                mIvPopupAtion.setImageResource(R.drawable.popup_favorite);
            } else if (actionId == Constant.POPUP_DOWNLOAD) {
                mIvPopupAtion.setImageResource(R.drawable.ic_popup_download);
            } else if (actionId == Constant.POPUP_COPY) {
                mIvPopupAtion.setImageResource(R.drawable.ic_popup_copy);
            } else if (actionId == Constant.POPUP_MOVE) {
                mIvPopupAtion.setImageResource(R.drawable.ic_popup_move);
            } else if (actionId == Constant.POPUP_DELETE) {
                mIvPopupAtion.setImageResource(R.drawable.popup_delete);
            } else if (actionId == Constant.POPUP_UN_FAVOURITE) {
                mIvPopupAtion.setImageResource(R.drawable.popup_favorite);
            }
            mVgPopupAction.setVisibility(View.VISIBLE);
            mVgOptions.setVisibility(View.GONE);
        } else {
            mVgPopupAction.setVisibility(View.GONE);
            mVgOptions.setVisibility(View.VISIBLE);
        }
    }

    private void onShowHideSlidingMenu() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    private void onHideSlidingMenu() {
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Sends a single-item list to the service after clearing fullPath and the check mark and
     * marking the item as waiting. The flag is raised before sending and lowered by sendHandler if
     * sending fails.
     */
    private void doDownloadOneFile(BaseItem item) {
        ListFileFolderResponse data = new ListFileFolderResponse();
        item.fullPath = "";
        item.isChecked = false;
        item.mWaitingDownloadToSDCard = true;
        this.isWaitingForDownload = true;
        data.addItem(item);
        // 100: add download
        sendHandler(DownloadUploadService.SERVICE_DOWNLOAD, data);
    }

    /**
     * Local copies of every checked item in the current list are deleted before the server
     * request. The single-item popup path sets isChecked on its item first so that it is included.
     * isForceDelete sends "Y" instead of "N".
     */
    public void doDelete(ArrayList<String> listKeys, boolean isForceDelete) {
        ListFileFolderResponse checkedList = getListData().getCheckedListObject(false);
        for (int i = 0; i < checkedList.getCount(); i++) {
            BaseItem item = checkedList.getItem(i);
            doDeleteLocal(item, this);
        }

        String session = Prefs.getPreferren(this, "cloudisk_session");
        String content = isForceDelete ? DeleteFileFolderRequest.createDeletePostData(session,
                listKeys, "Y") : DeleteFileFolderRequest.createDeletePostData(session,
                listKeys, "N");
        deleteFileFolderRequest(content);
    }

    /**
     * A local file counts as present only if it exists and its size equals mSize parsed as a
     * number. In that case the app's current item is opened. Otherwise storage permission is
     * checked and the file is downloaded.
     */
    private void doStartItemDetail(BaseItem item) {
        FileFolderManager.getInstance(this).setDefault();
        String path = item.fullPath;
        boolean isExists = FileFolderManager.getInstance(this).isExist(path)
                && FileFolderManager.getInstance(this).getSizeFile(path) == Long.parseLong(item.mSize);
        if (isExists == true) {
            BaseItem itemTemp = getApp().getItem();
            doOpenFile(itemTemp);
        } else {
            if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_STORAGE_REQUEST_CODE);
                return;
            }
            doDownloadOneFile(item);
        }
    }

    /**
     * status is "ADD" or "DEL", as chosen in onPopupItemClick.
     */
    public void doFavorite(ArrayList<String> listKeys, String status) {

        String session = Prefs.getPreferren(this, "cloudisk_session");
        String content = CommonActionRequest.createPostFavorite(session, listKeys, status);
        commonActionRequest(content);
    }

    /**
     * The keys are stored in the app so that onWillCopy or onWillMove can read them once a
     * destination folder is picked.
     */
    public void doCopyMove(ArrayList<String> listKeys, int actionDialog) {
        getApp().setData(listKeys);
        ChooseFolderDialog dialog = ChooseFolderDialog.createInstance(getApp().getCurrentLanguage(), actionDialog);
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), TAG_DIALOG_FOLDER_FRAGMENT);
    }

    /**
     * Resolving the path runs off the UI thread, and building the item and queueing the upload run
     * back on it. Camera photos use the stored output URI, video and picks use the returned URI,
     * and voice notes use the "data" extra. A path that cannot be resolved ends the upload without
     * a message.
     */
    private void doUpload(final Intent data, final int requestCode) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String path = "";
                if (requestCode == Constant.FILE_TAKE_PHOTO) {
                    if (ActivityUtils.outputFileUri != null) {
                        path = MyFileUtils.getRealFilePathFromGallery(MainActivity.this,
                                ActivityUtils.getOutputFilePathWithProvider(MainActivity.this));
                    }
                } else if (requestCode == Constant.FILE_TAKE_VIDEO) {
                    if (data != null) {
                        path = data.getData().toString();
                    }
                } else if (requestCode == Constant.FILE_CHOOSE_VIDEO
                        || requestCode == Constant.FILE_CHOOSE_PHOTO
                        || requestCode == Constant.FILE_ETC) {
                    if (data != null) {
                        path = data.getData().toString();
                    }
                } else if (requestCode == REQUEST_VOICE_NOTE) {
                    if (data != null) {
                        path = data.getExtras().getString("data");
                    }
                }
                if (path != null && !path.equals("")) {
                    Log.v(path);
                    String absolutePath = MyFileUtils.getRealPath(Uri.parse(path), MainActivity.this);
                    if (absolutePath == null) {
                        return;
                    }
                    final File file = new File(absolutePath);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ListFileFolderResponse data = new ListFileFolderResponse();
                            FileItemModel item = new FileItemModel();
                            item.makeFullPriv();
                            item.mSize = Long.toString(file.length());
                            item.mName = file.getName();
                            item.mPKey = getParentKeyItem();
                            item.fullPath = file.getAbsolutePath();
                            item.mWaitingUploadToSDCard = true;
                            data.addItem(item);
                            ListFileFolderResponse currentList = getListData();
                            if (currentList != null) {
                                currentList.addItem(item, 0);
                            }
                            isWaitingForDownload = true;
                            onAdapterRefresh(false);
                            sendHandler(DownloadUploadService.SERVICE_UPLOAD, data);
                        }
                    });
                }
            }
        }).start();
    }

    /*****************************************************************************
     * event
     ****************************************************************************/
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ic_header_search) {
            // During a transfer the search bar cannot be opened. The current tab is saved so that
            // the search back arrow can return to it.
            if (isWaitingForDownload) {
                return;
            }
            mTabBackStack = getTab();
            updateVgSearch(true);
            Utils.showInputKeyboardDelayed(MainActivity.this, mEdtSearch, 0);
            onHideSlidingMenu();
            hideListUpload();
        } else if (id == R.id.ic_header_action_search) {
            TAB previousTab = getTab();
            // Clearing the tab lets changeTabActionBar pass its same-tab guard even when search is
            // already shown. If no search started (empty text), the saved tab is put back.
            setTab(null);
            changeTabActionBar(TAB.TAB_SEARCH, true);
            if (getTab() == null) {
                setTab(previousTab);
            }
        } else if (id == R.id.ic_header_search_back) {
            updateVgSearch(false);
            Utils.hideSoftKeyboard(MainActivity.this);
            // Passing false only switches the visible frame and does not reload. Returning to the
            // search tab takes the search-icon path, which refocuses the field.
            changeTabActionBar(mTabBackStack, false);
        } else if (id == R.id.ic_header_menu_left) {
            if (isWaitingForDownload) {
                return;
            }
            onShowHideSlidingMenu();

        } else if (id == R.id.vg_menu_left_home) {
            hideListUpload();
            mTvTitle.setText(R.string.root);
            updateVgSearch(false);
            onShowHideSlidingMenu();
            // false keeps the existing home fragment and stack instead of reloading the root.
            changeTabActionBar(TAB.TAB_HOME, false);

        } else if (id == R.id.vg_menu_left_favorites) {
            hideListUpload();
            mTvTitle.setText(R.string.popup_favorite);
            updateVgSearch(false);
            onShowHideSlidingMenu();
            // The favorites list is loaded only the first time, when its container is still empty.
            // Later visits just show it.
            if (getSupportFragmentManager().findFragmentById(R.id.framelayout_favorite) == null) {
                changeTabActionBar(TAB.TAB_FAVORITE, true);
            } else {
                changeTabActionBar(TAB.TAB_FAVORITE, false);
            }

        } else if (id == R.id.vg_menu_left_update) {
            onHideSlidingMenu();
            startActivity(new Intent(this, AllHistoryActivity.class));

        } else if (id == R.id.vg_menu_left_explorer) {
            onHideSlidingMenu();
            ActivityUtils.startViewFileExplorer(this, Constant.FILE_EXPLORER);
        } else if (id == R.id.vg_menu_left_setting) {
            onHideSlidingMenu();

            startActivityForResult(new Intent(this, DalneTiaSettingActivity.class), REQUEST_SETTING_CODE);
        } else if (id == R.id.vg_menu_left_logout) {
            onHideSlidingMenu();
            alertLogout();
        } else if (id == R.id.ic_header_menu_right) {
            if (isWaitingForDownload) {
                return;
            }
            hideListUpload();
            onHideSlidingMenu();
            // The favorites popup is built from the favorites stack. Every other tab, search
            // included, uses the home stack.
            if (getTab() == TAB.TAB_FAVORITE) {
                initPopup(mListFavoriteStack, this);
                quickActionPopupFavorite.show(mTvHeaderMenuRight);
            } else {
                initPopup(mListHomeStack, this);
                quickActionPopup.show(mTvHeaderMenuRight);
            }
        } else if (id == R.id.ic_header_upload) {
            isUpload = true;
            onHideSlidingMenu();
            boolean isCanUpload = false;
            // Upload is allowed only where the top entry permits it. The home root (empty stack)
            // therefore refuses, and the search tab always refuses.
            if (getTab() == TAB.TAB_HOME) {
                if (mListHomeStack.size() > 0) {
                    isCanUpload = mListHomeStack.get(mListHomeStack.size() - 1).isCanUpload();
                }
            } else if (getTab() == TAB.TAB_FAVORITE) {
                if (mListFavoriteStack.size() > 0) {
                    isCanUpload = mListFavoriteStack.get(mListFavoriteStack.size() - 1).isCanUpload();
                }
            } else {
                showToast(getString(R.string.cannot_upload_file));
                return;
            }
            if (isCanUpload) {
                if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_STORAGE_REQUEST_CODE);
                    return;
                }
                showChooseFile();
            } else {
                showToast(getString(R.string.cannot_upload_file));
            }


        } else if (id == R.id.iv_header_popup_action) {
            // Confirm clears edit mode, redraws without reloading (false) and lets the fragment
            // run the chosen bulk action. Cancel at 1990 clears edit mode with a full refresh
            // (true) and runs nothing.
            Prefs.setPreferren(this, "pref_mode_edit", false);
            onAdapterRefresh(false);
            updateVgPopup(false, Constant.POPUP_NOTHING);
            doActionBarDone();
        } else if (id == R.id.iv_header_popup_cancel) {
            Prefs.setPreferren(this, "pref_mode_edit", false);
            onAdapterRefresh(true);
            updateVgPopup(false, Constant.POPUP_NOTHING);
        } else if (id == R.id.iv_empty) {
            mEdtSearch.setText("");
        }
    }

    /**
     * The chooser list is shown first. Tapping an entry hides it again and forwards the entry's id
     * to CommonAttachmentsSelector_onClickListener.
     */
    private void showChooseFile() {
        updateUploadUI();
        mAdapter = new FileUploadAdapter(this);
        mAdapter.buildChooserAttachTypeData();
        mLvUpload.setAdapter(mAdapter);
        mLvUpload.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                updateUploadUI();
                if (mAdapter != null) {
                    FileUploadModel item = mAdapter.getItem(position);
                    CommonAttachmentsSelector_onClickListener(item.getId());
                }
            }
        });
    }

    /**
     * Handle Popup item click
     */
    public void onPopupItemClick(QuickAction source, int pos, final int actionId) {
        // Per-item popup: the item comes from the popup's data, and every action works on a
        // one-key list. Nothing runs while a transfer is pending.
        if (isWaitingForDownload) {
            return;
        }

        final BaseItem item = (BaseItem) source.getData();
        final ArrayList<String> iListKey = new ArrayList<>();
        iListKey.add(item.mKey);
        if (actionId == Constant.POPUP_SHARE) {
            BaseItem.canShare(item);
        } else if (actionId == Constant.POPUP_MORE) {
            if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Disabled entries follow generateSelector, and each case below checks the same
                // BaseItem permission again before acting.
                final boolean[] selector = generateSelector(item);

                showSingleChoiceList(getPopupMoreData(item), selector,
                        new MenuMoreDialog.MenuMoreDialogListener() {

                            @Override
                            public void onClick(int i) {
                                switch (i) {
                                    case 0:
                                        if (BaseItem.canRename(item)) {
                                            CommonDialog renameDialog = new CommonDialog(MainActivity.this);
                                            renameDialog.setData(getString(R.string.dlg_rename),
                                                    Constant.ACTION_BAR_RENAME, item);
                                            renameDialog.setListener(MainActivity.this);
                                            renameDialog.show();
                                        }
                                        break;
                                    case 1:
                                        if (BaseItem.canMove(item)) {
                                            doCopyMove(iListKey, Constant.ACTION_BAR_MORE_MOVE);
                                        }
                                        break;
                                    case 2:
                                        if (BaseItem.canCopy(item)) {
                                            doCopyMove(iListKey, Constant.ACTION_BAR_MORE_COPY);
                                        }
                                        break;
                                    case 3:
                                        final String _key = item.mKey;
                                        int _isNotification = 0;
                                        // The request asks for the opposite of the item's current
                                        // state: 1 turns notifications on, 0 turns them off.
                                        if (item.isNotification() == false) {
                                            _isNotification = 1;
                                        }
                                        String notifications = SetNotificationRequest
                                                .createPostSetNotification(Prefs.getPreferren(
                                                                MainActivity.this,
                                                                "cloudisk_session"), _key,
                                                        _isNotification);
                                        setNotificationRequest(notifications, item.mNotification);
                                        break;
                                    case 4:
                                        // memo_history 2 opens the memo history, while the memo
                                        // popup action further down uses 1. This entry needs a
                                        // non-empty home stack on every tab.
                                        if (mListHomeStack.size() > 0) {
                                            Intent intent = new Intent(MainActivity.this,
                                                    MemoActivity.class);
                                            intent.putExtra("memo_history", 2);
                                            getApp().setItem(item);
                                            startActivity(intent);
                                        }
                                        break;
                                    case 5:
                                        // Shareable folders open folder sharing with their share
                                        // value, while files open the e-mail screen with their
                                        // key. A folder that cannot be shared does nothing.
                                        if (BaseItem.canShare(item)
                                                && item instanceof FolderItemModel) {
                                            String folderId = ((FolderItemModel) item).mKey;
                                            int is_share = ((FolderItemModel) item).mShare;
                                            Intent intent = new Intent(
                                                    getApplicationContext(),
                                                    ShareFolderActicity.class);
                                            intent.putExtra("folder_id", folderId);
                                            intent.putExtra("is_share", is_share);
                                            startActivity(intent);
                                        } else if (item instanceof FileItemModel) {
                                            String fileId = ((FileItemModel) item).mKey;
                                            Intent intent = new Intent(
                                                    getApplicationContext(),
                                                    SendEmailActivity.class);
                                            intent.putExtra("fileId", fileId);
                                            startActivity(intent);
                                        }
                                        break;
                                    case 6:
                                        startManageVersions(item);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
            } else {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_STORAGE_REQUEST_CODE);
            }

        } else if (actionId == Constant.POPUP_DELETE) {
            if (BaseItem.canDelete(item)) {
                // Items already in the trash are deleted for good ("Y"), and other items with "N".
                boolean isForceDelete = "Y".equalsIgnoreCase(item.mInTrash);
                item.isChecked = true;
                doDelete(iListKey, isForceDelete);
            }
        } else if (actionId == Constant.POPUP_FAVOURITE) {
            doFavorite(iListKey, "ADD");
        } else if (actionId == Constant.POPUP_UN_FAVOURITE) {
            doFavorite(iListKey, "DEL");
        } else if (actionId == Constant.POPUP_MEMO) {
            // Blocked only at the home root. The other tabs always allow the memo.
            if (getTab() != TAB.TAB_HOME || mListHomeStack.size() >= 1) {
                Intent intent = new Intent(this, MemoActivity.class);
                intent.putExtra("memo_history", 1);
                getApp().setItem(item);
                startActivity(intent);
            }
        } else if (actionId == Constant.POPUP_RESTORE) {
            // The source item is stored in the app so that onWillRestore can read it after a
            // destination is picked.
            getApp().setData(item);
            ChooseFolderDialog dialog = ChooseFolderDialog.createInstance(getApp().getCurrentLanguage(),
                    Constant.ACTION_BAR_RESTORE);
            dialog.setListener(this);
            dialog.show(getSupportFragmentManager(), TAG_DIALOG_FOLDER_FRAGMENT);
        }
    }

    /**
     * Handle Common dialog response
     */
    @Override
    public void onCommonDialogResponse(int actionCode, String name, Object object) {
        // A null object is ignored. For a new folder the object is the parent key, converted to a
        // string, and an empty key sends nothing. For a rename the object is the item, and no
        // request is sent when the name is unchanged.
        if (object == null) {
            return;
        }
        String session = Prefs.getPreferren(this, "cloudisk_session");
        switch (actionCode) {
            case Constant.ACTION_BAR_MORE_NEW_FOLDER:
                // new folder
                String parentKey = String.valueOf(object);
                if (!TextUtils.isEmpty(parentKey)) {
                    String content = NewFolderRequest.createPostNewFolder(session,
                            name, parentKey);
                    newFolderCreatingRequest(content);
                }

                break;
            case Constant.ACTION_BAR_RENAME:
                // rename
                if (object instanceof BaseItem) {
                    BaseItem item2 = (BaseItem) object;
                    item2.mNewName = name;
                    getApp().setItem(item2);
                    if (!item2.mName.equals(item2.mNewName)) {
                        final String content = RenameFileFolderRequest.createRenamePostData(session,
                                item2.mNewName, item2.mKey);
                        renameFileFolderRequest(item2, content);

                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss() {
        Utils.hideSoftKeyboard(this);
    }

    /**
     * Hides the empty-list text, then redraws the item's row when it is a SubFolderFileCell.
     */
    private void updateUI(BaseItem item) {
        if (getFragmentByTab() instanceof CommonFragment) {
            ((CommonFragment) getFragmentByTab()).hideTvNoData(true);
        }
        // update ui
        if (item.mCell != null && item.mCell instanceof SubFolderFileCell) {
            ((SubFolderFileCell) item.mCell).doUpdateUI();
        }
    }

    /*****************************************************************************
     * download/upload service
     ****************************************************************************/
    private Messenger mService = null;
    Intent intentService;
    /**
     * The Handler is created on the thread that constructs the activity, so the service's replies
     * are handled on that thread.
     */
    final Messenger mRecvHandler = new Messenger(new IncomingHandler());

    /**
     * On connect, this client registers with the service with its reply Messenger and the
     * MAIN_ACTIVITY id. A failed send is ignored, so replies would not arrive. On disconnect
     * mService is cleared, after which sendHandler drops messages.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            try {
                // register this client with the service
                Message msg = Message.obtain(null, DownloadUploadService.SERVICE_REGISTER_ACTIVITY);

                msg.replyTo = mRecvHandler;
                msg.arg1 = DownloadUploadService.MAIN_ACTIVITY;
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.v((new Exception()).getStackTrace()[0].getMethodName() + " "
                    + (new Exception()).getStackTrace()[0].getLineNumber());
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mService = null;
        }
    };

    private void doBindService() {
        try {
            intentService = new Intent(this, DownloadUploadService.class);
            // Bound through the application context, so the binding is not tied to this instance
            // and can survive a rotation. unbindService below uses the same context, as it must.
            getApplicationContext().bindService(intentService, mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {

        }
    }

    private void doUnbindService() {
        try {
            getApplicationContext().unbindService(mConnection);
        } catch (Exception e) {

        }
    }

    /**
     * Raises isWaitingForDownload; only the finish (7), fail (8) and interrupt (9) replies lower
     * it again, or a message that cannot be sent. Before onServiceConnected sets mService, the
     * message is dropped and the flag lowered.
     */
    public void sendHandler(int what, ListFileFolderResponse data) {
        isWaitingForDownload = true;
        Message msg = Message.obtain(null, what);
        msg.obj = data;
        try {
            if (mService != null) {
                mService.send(msg);
            } else {
                isWaitingForDownload = false;
            }

        } catch (RemoteException e) {
            isWaitingForDownload = false;
        }
    }

    /**
     * Used for removal requests. Unlike the list variant, it leaves isWaitingForDownload as it is
     * and silently drops the message when the service is not bound.
     */
    public void sendHandler(int what, BaseItem data) {
        Message msg = Message.obtain(null, what);
        msg.obj = data;
        try {
            if (mService != null) {
                mService.send(msg);
            }

        } catch (RemoteException e) {

        }
    }

    /**
     * Applies service replies to the item sent with each message: the start message marks it
     * active and resets its progress to 0, progress messages update the row, finish and fail
     * messages clear its flags and the busy flag. The "type" extra separates downloads from
     * uploads.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloadUploadService.MSG_COMPLETED_ALL:
                    Log.v("Completed all download/upload");
                    break;
                case DownloadUploadService.MSG_FINISHED_ITEM:
                    // finished one item; type 2 = download, progress 104 = open
                    int progress2 = msg.getData().getInt("progress");
                    BaseItem item2 = (BaseItem) msg.obj;
                    int type2 = msg.getData().getInt("type");
                    Log.v("Finished item " + item2.mName);
                    isWaitingForDownload = false;

                    if (type2 == FileUploadDownloadManager.DOWNLOAD_TYPE) {
                        item2.mDownloadToSDCard = false;
                        item2.mWaitingDownloadToSDCard = false;
                        updateUI(item2);
                        // A download finished with the run-file progress is opened right away. An
                        // upload with the same progress shows the success toast instead.
                        if (progress2 == DownloadUploadService.SERVICE_RUN_FILE) {
                            doOpenFile(item2);
                        }
                    } else {
                        item2.mUploadToSDCard = false;
                        item2.mWaitingUploadToSDCard = false;
                        updateUI(item2);
                        if (progress2 == DownloadUploadService.SERVICE_RUN_FILE) {
                            showToast(String.format(Locale.ENGLISH, "%s %s",
                                    FileUploadDownloadManager.getMessageSuccessUpload(MainActivity.this),
                                    item2.mName));
                            isUpload = false;
                        }
                    }
                    break;
                case DownloadUploadService.MSG_FAIL_ITEM:
                    // failed one item
                    isUpload = false;
                    BaseItem item1 = (BaseItem) msg.obj;
                    int progress1 = msg.getData().getInt("progress");
                    int type1 = msg.getData().getInt("type");
                    int status = msg.getData().getInt("status");

                    Log.v("Fail item " + item1.mName + ": status:" + status);
                    isWaitingForDownload = false;
                    if (type1 == FileUploadDownloadManager.DOWNLOAD_TYPE) {
                        item1.mDownloadToSDCard = false;
                        item1.mWaitingDownloadToSDCard = false;
                        updateUI(item1);
                        // The error toast appears only for items sent with the run-file progress,
                        // and the text comes from the status code.
                        if (progress1 == DownloadUploadService.SERVICE_RUN_FILE) {
                            showToast(item1.mName
                                    + FileUploadDownloadManager.getMessageErrorDownload(MainActivity.this, status));
                        }
                    } else {
                        item1.mUploadToSDCard = false;
                        item1.mWaitingUploadToSDCard = false;
                        updateUI(item1);
                        if (progress1 == DownloadUploadService.SERVICE_RUN_FILE) {
                            showToast(item1.mName
                                    + FileUploadDownloadManager.getMessageErrorUpload(MainActivity.this, status));
                        }
                    }
                    break;
                case DownloadUploadService.MSG_REGISTERED_OK:
                    Log.v("Register OK");
                    break;
                case DownloadUploadService.MSG_INTERUPT:
                    Log.v("Interupt download/upload");
                    isWaitingForDownload = false;
                    isUpload = false;
                    break;
                case DownloadUploadService.MSG_PROGRESS_CHANGE:
                    // progress change
                    isWaitingForDownload = true;
                    BaseItem item = (BaseItem) msg.obj;
                    int currentProgress = msg.getData().getInt("progress");
                    Log.v("MSG_PROGRESS_CHANGE" + " currentProgress" + currentProgress);
                    if (item.mCell != null && item.mCell instanceof SubFolderFileCell) {
                        ((SubFolderFileCell) item.mCell).setProgressDownloadUpload(currentProgress);
                    }
                    break;
                case DownloadUploadService.MSG_COMPLETED_REMOVE:
                    // The row is cast without a type check, so this reply assumes a
                    // SubFolderFileCell row.
                    BaseItem updatedItem = (BaseItem) msg.obj;
                    ((SubFolderFileCell) updatedItem.mCell).doUpdateUI();
                    break;
                case DownloadUploadService.MSG_RE_DOWNLOAD_UPLOAD_ITEM:
                    BaseItem item3 = (BaseItem) msg.obj;
                    if (item3.mCell != null && item3.mCell instanceof SubFolderFileCell) {
                        ((SubFolderFileCell) item3.mCell).tvTitle.setText(item3.mName);
                    }
                    break;
                case DownloadUploadService.MSG_START_DOWNLOAD_UPLOAD:
                    // item started downloading/uploading
                    int type3 = msg.getData().getInt("type");
                    BaseItem item4 = (BaseItem) msg.obj;
                    isWaitingForDownload = true;
                    if (type3 == FileUploadDownloadManager.DOWNLOAD_TYPE) {
                        item4.mDownloadToSDCard = true;
                        item4.mWaitingDownloadToSDCard = false;
                        updateUI(item4);
                        if (item4.mCell != null && item4.mCell instanceof SubFolderFileCell) {
                            ((SubFolderFileCell) item4.mCell).setProgressDownloadUpload(0);
                        }
                    } else {
                        item4.mUploadToSDCard = true;
                        item4.mWaitingUploadToSDCard = false;
                        updateUI(item4);
                        if (item4.mCell != null && item4.mCell instanceof SubFolderFileCell) {
                            ((SubFolderFileCell) item4.mCell).setProgressDownloadUpload(0);
                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

    }

    /**
     * Download flags are checked first, so an item carrying both kinds of flags is removed as a
     * download.
     */
    public void onRemoveDownloadUpload(BaseItem item) {
        if (item.mDownloadToSDCard || item.mWaitingDownloadToSDCard) {
            sendHandler(DownloadUploadService.SERVICE_REMOVE_DOWNLOAD, item);
        } else if (item.mUploadToSDCard || item.mWaitingUploadToSDCard) {
            sendHandler(DownloadUploadService.SERVICE_REMOVE_UPLOAD, item);
        }
    }

    /**
     * Ids come from the upload chooser list. Each source that needs a permission requests it and
     * does nothing else, and each started activity reports back to onActivityResult with the code
     * given here.
     */
    @Override
    public void CommonAttachmentsSelector_onClickListener(int id) {
        switch (id) {
            case 1:
                if (checkPermission(Manifest.permission.CAMERA)) {
                    ActivityUtils.startCapturePhoto(this, Constant.FILE_TAKE_PHOTO);
                } else {
                    requestPermission(Manifest.permission.CAMERA, PERMISSION_CAMERA_REQUEST_CODE);
                }

                break;
            case 2:
                if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityUtils.startTakePhoto(this, Constant.FILE_CHOOSE_PHOTO);
                } else {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_STORAGE_REQUEST_CODE);
                }

                break;
            case 3:
                if (checkPermission(Manifest.permission.CAMERA)) {

                    ActivityUtils.startCaptureVideo(this, Constant.FILE_TAKE_VIDEO);
                } else {
                    requestPermission(Manifest.permission.CAMERA, PERMISSION_CAMERA_REQUEST_CODE);
                }

                break;
            case 4:
                if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityUtils.startTakeVideo(this, Constant.FILE_CHOOSE_VIDEO);
                } else {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_STORAGE_REQUEST_CODE);
                }
                break;
            case 5:
                onMenuClicked(0);
                break;
            case 6:
                if (checkPermission(Manifest.permission.RECORD_AUDIO)) {
                    Intent intent = new Intent(getApplicationContext(), RecorderActivity.class);
                    // The recording goes into the manager's folder under the current time in
                    // milliseconds plus ".mp3". The recorder returns it under "data", which
                    // doUpload reads for REQUEST_VOICE_NOTE.
                    String path_save = FileFolderManager.getInstance(getApplicationContext()).getPath() + "/"
                            + Calendar.getInstance().getTimeInMillis() + ".mp3";
                    intent.putExtra("dalnetia", true);
                    intent.putExtra("data", path_save);
                    startActivityForResult(intent, REQUEST_VOICE_NOTE);
                } else {
                    requestPermission(Manifest.permission.RECORD_AUDIO, PERMISSION_RECORD_AUDIO_REQUEST_CODE);
                }
                break;
            case 7:
                ActivityUtils.startEtc(this, Constant.FILE_ETC);
                break;
            case 8:
                // Closes the chooser without choosing a source.
                mLvUpload.setVisibility(View.GONE);
                mVgFrame.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * Any dialog still registered under "dialog" is removed first, so only one note dialog is
     * shown. Types matching CreateNoteDialog's directory types use createInstance, and every other
     * type uses the plain constructor.
     */
    public void onMenuClicked(int _type) {
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(prev);
            ft.commit();
        }

        CreateNoteDialog dialog = _type == CreateNoteDialog.DIR_LEGAL_TYPE || _type == CreateNoteDialog.DIR_PUBLIC_TYPE
                ? CreateNoteDialog.createInstance("", _type) : new CreateNoteDialog();
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Reads the keys stored by doCopyMove. Anything other than a list sends nothing. The
     * destination is stored as the app's current item.
     */
    @Override
    public void onWillCopy(BaseItem desItem) {
        ArrayList<String> keys = new ArrayList<>();
        Object object = getApp().getData();
        if (object != null && object instanceof ArrayList<?>) {
            getApp().setItem(desItem);
            keys = (ArrayList<String>) object;
            String session = Prefs.getPreferren(this, "cloudisk_session");
            String content = CommonActionRequest.createPostCopyFile(session, keys, desItem.mKey);
            commonActionRequest(content);
        }

    }

    /**
     * Unlike onWillCopy, the destination is stored before the type check, so it replaces the
     * current item even when nothing is sent.
     */
    @Override
    public void onWillMove(BaseItem desItem) {
        ArrayList<String> keys = new ArrayList<>();
        Object object = getApp().getData();
        getApp().setItem(desItem);
        if (object != null && object instanceof ArrayList<?>) {
            keys = (ArrayList<String>) object;
            String session = Prefs.getPreferren(this, "cloudisk_session");
            String content = CommonActionRequest.createPostMoveFile(session, keys, desItem.mKey);
            commonActionRequest(content);
        }

    }


    @Override
    public void onWillUpload(BaseItem item) {

    }

    /**
     * The object stored by the restore popup action is cast to BaseItem. Its key is recovered from
     * the trash into the chosen destination.
     */
    @Override
    public void onWillRestore(BaseItem desItem) {
        Object object = getApp().getData();
        if (object != null) {
            BaseItem source = (BaseItem) object;
            String session = Prefs.getPreferren(this, "cloudisk_session");
            String content = CommonActionRequest.createPostRecoverTrash(session, desItem.mKey,
                    source.mKey);
            commonActionRequest(content);
        }
    }

    /**
     * The painter saves into the manager's folder, and its result returns as
     * REQUEST_CODE_CREATE_NEW with a NoteInfo under "r", which onActivityResult uploads.
     */
    @Override
    public void onCreateNote(String fileName) {
        String path = FileFolderManager.getInstance(getApplicationContext()).getPath() + "/";
        Intent intent = new Intent(this, ActivityPainter.class);
        intent.putExtra(KEY_VIRTUAL_NAME, fileName);
        intent.putExtra(KEY_IS_ANOTHER_APP, true);
        intent.putExtra(KEY_PATH, path);
        startActivityForResult(intent, REQUEST_CODE_CREATE_NEW);
    }

    /**
     * Handle action bar popup menu item click
     */
    @Override
    public void onItemClick(QuickAction source, int pos, int actionId) {
        // New folder, empty trash and sort act at once and return. Sort works only on home and
        // favorites. Download needs storage permission. Any id other than the bulk actions is
        // ignored.
        if (actionId == Constant.POPUP_NEW_FOLDER) {
            // create new folder
            CommonDialog dialog = new CommonDialog(this);
            dialog.setData(getString(R.string.dlg_create_new_folder), Constant.ACTION_BAR_MORE_NEW_FOLDER,
                    getParentKeyItem());
            dialog.setListener(this);
            dialog.show();
            return;
        } else if (actionId == Constant.POPUP_EMPTY) {
            // empty trash
            showAlertConfirm(getString(R.string.alert_confirm_empty_trash),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                String content = EmptyTrashRequest.createPostEmptyTrash(Prefs.getPreferren(
                                        MainActivity.this, "cloudisk_session"));
                                emptyTrashRequest(content);
                            }
                        }
                    });
            return;
        } else if (actionId == Constant.POPUP_SORT) {
            // sort
            if (getTab() == TAB.TAB_HOME) {
                ((ActionBarHomeFragment) getFragmentByTab()).showDialogSort(DIALOG_SORT_FRAGMENT);
            } else if (getTab() == TAB.TAB_FAVORITE) {
                ((ActionBarFavoriteFragment) getFragmentByTab()).showDialogSort(DIALOG_SORT_FRAGMENT);
            }
            return;
        } else if (actionId == Constant.POPUP_DOWNLOAD) {
            if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_STORAGE_REQUEST_CODE);
                return;
            }
        } else if (actionId != Constant.POPUP_FAVOURITE && actionId != Constant.POPUP_DELETE
                && actionId != Constant.POPUP_COPY && actionId != Constant.POPUP_MOVE
                && actionId != Constant.POPUP_UN_FAVOURITE) {
            return;
        }

        // switch the list into edit mode for the chosen action
        updateVgPopup(true, actionId);
        // The action bar icon is already shown at this point. A pending transfer stops every bulk
        // action except download before edit mode starts.
        if (actionId != Constant.POPUP_DOWNLOAD && isWaitingForDownload) {
            return;
        }
        boolean isEditMode = Prefs.getPreferren(this, "pref_mode_edit", false);
        // TAB_MORE matches no branch in changeTabActionBar, so the current tab stays as it is.
        changeTabActionBar(TAB.TAB_MORE, false);
        if (!isEditMode) {
            Prefs.setPreferren(this, "pref_mode_edit", true);
        }
        // The chosen action is stored as "pref_actionbar" in the preferences, and edit mode is
        // turned on before the fragment is told to show the selectable list.
        Prefs.setPreferren(this, "pref_actionbar", actionId);
        doActionMenuItemClick();
    }


    /***************************************************************************
     * Other
     *
     ***************************************************************************/
    public void startManageVersions(BaseItem item) {

        // The result returns as REQUEST_FILE_RESTORE_CODE, and the list is reloaded when the
        // "result" extra is true.
        Intent intent = new Intent(this, HistoryRevertActivity.class);
        intent.putExtra("BUNDLE_REVERT_FILE_KEY", item.mKey);
        startActivityForResult(intent, REQUEST_FILE_RESTORE_CODE);
    }

    /**
     * Brings this activity to the top with the exit action, clearing the activities above it.
     */
    public static void exitApp(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setAction("ACTION_HOME_EXIT");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Logout on this activity and show login.
     */
    public static void doLogoutAndShowLogin(Activity activity) {
        // CLEAR_TOP with SINGLE_TOP delivers the logout action to the running instance through
        // onNewIntent.
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setAction(ACTION_HOME_LOGOUT_AND_SHOW_LOGIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    private boolean handleHomeExitAndPermissionWithIntent(Intent intent) {
        // exit action sent by exitApp(Activity)
        if ("ACTION_HOME_EXIT".equals(intent.getAction())) {

            finish();
            return true;
        }

        // Starts the permission splash screen, then finishes so that this screen does not stay
        // behind it.
        if ("ACTION_HOME_SHOW_PERMISSION".equals(intent.getAction())) {
            PermissionSplashScreenActivity.showSplashScreenPermission(this);
            finish();
            return true;
        }
        return false;
    }

    /**
     * handle logout action from dialog
     *
     * @see #doLogoutAndShowLogin(Activity)
     */
    private boolean handleLogoutAndShowLoginFromDialog(Intent intent) {
        // Login is started before the service is unbound and the app exits, and true stops
        // handleIntent from checking the other actions.
        if (ACTION_HOME_LOGOUT_AND_SHOW_LOGIN.equals(intent.getAction())) {
            LoginActivity.startLoginActivity(this, true);
            doUnbindService();
            exitApplication();
            return true;
        }
        return false;
    }
}
