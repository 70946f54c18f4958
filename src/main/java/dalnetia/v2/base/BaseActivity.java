/*
 * Base for the app's activities: it gates startup on required permissions, ends the session when
 * the network drops, initialises the shared HTTP controller and may start camera auto-upload.
 * onStart and onStop register and unregister the network receivers under the same two checks
 * (isCheckOfflineMode and the target SDK), so the pair stays balanced. Beyond lifecycle it offers
 * shared UI helpers (alerts, toasts, one reusable progress dialog), logout and navigation to the
 * login screens, push-service setup and registration, local rename and delete of cached items, and
 * construction of the file action popups.
 */
package dalnetia.v2.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import dalnetia.v2.CloudiskApp;
import dalnetia.v2.Constant;
import dalnetia.v2.activity.LoginActivity;
import dalnetia.v2.activity.MainActivity;
import dalnetia.v2.activity.ShareFolderContactActivity;
import dalnetia.v2.android_permission.AndroidMPermission;
import dalnetia.v2.android_permission.PermissionSplashScreenActivity;
import dalnetia.v2.cache.Cache;
import dalnetia.v2.controller.CameraUploadService;
import dalnetia.v2.controller.CameraUploadServiceV2;
import dalnetia.v2.controller.FileFolderManager;
import dalnetia.v2.custom.listview.RefreshableListView;
import dalnetia.v2.custom.popup.ActionItem;
import dalnetia.v2.custom.popup.QuickAction;
import dalnetia.v2.dialog.MenuMoreDialog;
import dalnetia.v2.http.HTTPController;
import dalnetia.v2.http.HTTPListener;
import dalnetia.v2.http.RequestBuilder;
import dalnetia.v2.model.BaseItem;
import dalnetia.v2.model.FileItemStackModel;
import dalnetia.v2.pref.Prefs;
import dalnetia.v2.receiver.NetworkStateReceiver;
import dalnetia.v2.sharefolder.model.BaseContact;
import dalnetia.v2.util.ActivityUtils;

import com.android.volley.VolleyError;
import com.garteno.utilities.utils.Debug;
import com.pelnoria.base.ServiceManager;
import com.pelnoria.util.PopupNotice;

import java.util.ArrayList;
import java.util.List;

import webdisk.globalgroupware.com.vn.hp.R;

public class BaseActivity extends AppCompatActivity {

	/**
	 * Static, so all activities share one array; each getPopupMoreData call replaces it.
	 */
	public static String[] POPUP_MORE_DATA;
	public static final String ACTION_OFFLINE_MODE = "ACTION_OFFLINE_MODE";
	public QuickAction quickActionPopup;
	public QuickAction quickActionPopupFavorite;
	private static final String TAG = BaseActivity.class.getSimpleName();
	/**
	 * Created lazily on the first startProgressDialog call and reused afterwards.
	 */
	protected ProgressDialog loadingDialog;
	public String token = "";

	/**
	 * Registered in onStart and unregistered in onStop only when the app's target SDK is 24 or
	 * higher.
	 */
	private NetworkStateReceiver networkStateReceiver = new NetworkStateReceiver();

	public static final boolean flagPush = false;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs after super so that the base context is attached before the secondary dex files are
		// installed.
		MultiDex.install(this);
	}

	/**
	 * Reads targetSdkVersion from the app's own package info and returns 0 if that lookup fails,
	 * which makes the runtime network receiver registration skipped.
	 */
	private int currentTargetSDK() {
	    int currentAPIVersion = 0;
	    try {
	        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	        currentAPIVersion = packageInfo.applicationInfo.targetSdkVersion;
	    } catch (PackageManager.NameNotFoundException ignored) {

	    }
	    return currentAPIVersion;
	}
	/**
	 * Permission check first, then offline handling, then HTTP setup and auto-upload; when there
	 * is no network it stops before the HTTP and upload steps.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// Login and Main are replaced by the permission splash screen and finished, while any
		// other activity opens the permission flow through LoginActivity.
		if (!AndroidMPermission.isRequiredPermissionGranted(this)) {
			if (this instanceof LoginActivity || this instanceof MainActivity) {
				PermissionSplashScreenActivity.showSplashScreenPermission(this);
				finish();
			} else {
				LoginActivity.showPermission(this);
			}
		}

		// Subclasses can return false from isCheckOfflineMode to skip both registrations here and
		// the matching unregistrations in onStop.
		if (isCheckOfflineMode()) {
			// The connectivity receiver is registered at runtime only for targets of API 24 or
			// higher; the local offline-mode receiver below is registered in every case.
			if(currentTargetSDK() >= 24){
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
				intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				registerReceiver(networkStateReceiver, intentFilter);
			}
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ACTION_OFFLINE_MODE);
			LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
			/* CHeck network connection is disabled */
			if (!isNetworkConnectionAvailable(this)) {
				// Uses the same message and logout flow as mReceiver, so a network that is already
				// down on start is handled like a later offline broadcast.
				Toast.makeText(this, R.string.popup_alert_message, Toast.LENGTH_LONG).show();
				doExitAndShowLogin();
				return;
			}
		}
		// initialize HTTP connector
		HTTPController.getInstance().init();

        // start background upload service
        String autoUpload = Prefs.getPreferren(BaseActivity.this, "cloudisk_auto_upload"); // true : auto upload, false or null: no auto upload
        // Any non-empty value other than "false" turns upload on: null or "false" leaves it off,
        // while "true" starts it.
        if (!TextUtils.isEmpty(autoUpload) && !"false".equals(autoUpload)) {
            // Below API 24 the upload runs as a started service; from 24 on it is a scheduled job,
            // registered only if one isn't already scheduled so a job is not added on every start.
            if (Build.VERSION.SDK_INT < 24) {
				startService(new Intent(BaseActivity.this, CameraUploadService.class));
			} else {
            	if (!CameraUploadServiceV2.isScheduled(this)) {
					CameraUploadServiceV2.registerJob(this, true);
				}
			}
        }
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Same two conditions as in onStart, so each receiver is unregistered only if it was
		// registered.
		if (isCheckOfflineMode()) {
			if(currentTargetSDK() >= 24){
				unregisterReceiver(networkStateReceiver);
			}
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Debug.d(TAG, "onDestroy()");
	}

	/**
	 * Applies the app language before the subclass builds its views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getApp().checkLanguage();
	}

	/**
	 * Checked again on resume so a language change made while the activity was in the background
	 * takes effect on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getApp().checkLanguage();

	}

	//get Popup Data
	public String[] getPopupMoreData(BaseItem item) {
		// The notification label switches to its "un" form when the item's mNotification is "Y".
		// An item whose mHistory is "0" or empty gets six entries; any other history, and a null
		// item, gets seven, with revert appended at index 6.
		String notification = getString(R.string.popup_notification);
		if (item != null) {
			if ("Y".equals(item.mNotification))
				notification = getString(R.string.popup_unnotification);
		}

		if(item != null && ("0".equals(item.mHistory) || TextUtils.isEmpty(item.mHistory))) {
			POPUP_MORE_DATA = new String[]{getString(R.string.popup_rename),
					getString(R.string.popup_move),
					getString(R.string.popup_copy),
					notification,
					getString(R.string.popup_history),
					getString(R.string.popup_share)};
		} else {
			String revert = getString(R.string.file_revert);
			POPUP_MORE_DATA = new String[]{getString(R.string.popup_rename),
					getString(R.string.popup_move),
					getString(R.string.popup_copy),
					notification,
					getString(R.string.popup_history),
					getString(R.string.popup_share),
					revert};
		}

		return POPUP_MORE_DATA;
	}

	/**
	 * clear login state, cache, kill all requests and finish this activity
	 */
	public void exitApplication() {
		// Order matters: requests are removed before the HTTP controller is destroyed, and both
		// caches are cleared before the activity finishes.
		Debug.e(TAG, "exit application");
		ActivityUtils.sendBroadcastLogin(getBaseContext(), "out");
		Prefs.setPreferren(getApplicationContext(), "logined", false);
		HTTPController.getInstance().removeAllRequests();
		HTTPController.getInstance().destroy();
		ActivityUtils.clearAllCache(BaseActivity.this);
		Cache.getInstance().evictAll();
		finish();
	}

	/**
	 * Starts MainActivity with key_need_logged_out set. CLEAR_TOP removes activities above an
	 * existing MainActivity and SINGLE_TOP lets that instance take the intent; this activity
	 * itself is not finished here.
	 */
	public void doExitAndShowLogin() {
		ActivityUtils.sendBroadcastLogin(getBaseContext(), "out");
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("key_need_logged_out", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Debug.e("show", "Main");
		BaseActivity.this.startActivity(intent);
	}

	/**
	 * Goes to LoginActivity instead and passes the pending file paths under "paths" so they reach
	 * the login screen.
	 */
	public void doExitAndShowLoginForUpload(ArrayList<String> list) {
		ActivityUtils.sendBroadcastLogin(getBaseContext(), "out");
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("key_need_logged_out", true);
		intent.putStringArrayListExtra("paths", list);
		BaseActivity.this.startActivity(intent);
	}

	public void showSingleChoiceList(String[] items, boolean[] menuStatus,
			MenuMoreDialog.MenuMoreDialogListener itemListener) {

		new MenuMoreDialog(BaseActivity.this, itemListener, items, menuStatus)
				.show();
	}

	/**
	 * show alert dialog with content and a "ok" button
	 * @param message
     */
	public void showAlert(String message) {
		// Cancelable alert whose OK button only closes it.
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getString(R.string.alert_title));
		dialog.setMessage(message);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(R.string.alert_button_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
					}
				});
		dialog.show();
	}

	public void showToastMessage(int stringResId) {
		Toast.makeText(this, stringResId, Toast.LENGTH_SHORT).show();
	}

	public void showToastMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * show alert dialog with content and a "ok" button
	 * @param message
	 * @param listener
	 */
	public void showAlert(String message,
			DialogInterface.OnClickListener listener) {
		// Cannot be dismissed by back or an outside touch, so the user must press OK and the
		// listener always runs.
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getString(R.string.alert_title));
		dialog.setMessage(message);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(R.string.alert_button_ok), listener);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}
	/**
	 * show alert dialog with content, title and a "yes" "no" button
	 * @param message
	 * @param title
	 * @param listener
	 */
	public void showAlert(String message, String title,
			DialogInterface.OnClickListener listener) {
		// Yes and No share one listener, which tells them apart by the which argument
		// (BUTTON_POSITIVE or BUTTON_NEGATIVE).
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(title);

		dialog.setMessage(message);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(R.string.alert_yes), listener);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.alert_no), listener);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Lets background threads such as HTTP callbacks show the alert, since dialogs must be created
	 * on the UI thread.
	 */
	public void showAlertOnUIThread(final String message,
			final DialogInterface.OnClickListener listener) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showAlert(message, listener);
			}
		});
	}

	/**
	 * Despite the name, it shows the message as a short toast, posted to the UI thread.
	 */
	public void showAlertOnUIThread(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToast(message);
			}
		});
	}

	/**
	 * The message becomes the dialog title, and both buttons call the one listener; unlike
	 * showAlert, this dialog stays cancelable.
	 */
	public void showAlertConfirm(String message,
			DialogInterface.OnClickListener positiveListener) {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(message);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(R.string.alert_yes), positiveListener);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.alert_no), positiveListener);
		dialog.show();
	}

	/**
	 * Hides the soft keyboard before showing so the spinner isn't covered. Repeated calls reuse
	 * the one dialog and won't stack copies.
	 */
	public void startProgressDialog() {
		if (loadingDialog == null) {
			loadingDialog = createProgressDialog(this);
		}

		hideKeyboard(BaseActivity.this);
		startProgressDialog(loadingDialog);
	}

	public static void hideKeyboard(Activity act){
		// Only a focused view has a window token to pass to hideSoftInputFromWindow; with no focus
		// nothing happens.
		View currentFocus = act .getWindow().getCurrentFocus();
		if (currentFocus != null) {
			((InputMethodManager)act .getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
	}

	public void closeProgressDialog() {
		// Does nothing when the dialog was never created or is already hidden.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void startProgressDialog(Dialog progress) {
		// Guards against show being called on a dialog that is already visible.
		if (!progress.isShowing()) {
			progress.show();
		}
	}

	private static ProgressDialog createProgressDialog(Context mContext) {
		ProgressDialog dialog = new ProgressDialog(mContext,
				R.style.CommonProgressDialogTheme);

		// Outside touches don't dismiss the spinner; setCancelable is left at its default, so the
		// back key can still cancel it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		return dialog;
	}

	public void stopProcessDialogOnUIThread() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeProgressDialog();
			}
		});
	}

	public void showProcessDialogOnUIThread() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startProgressDialog();
			}
		});
	}

	public void showToastOnUIThread(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToast(text);
			}
		});
	}

	// show Toast
	public void showToast(String text) {
		Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int id) {
		Toast.makeText(BaseActivity.this, id, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @return app instance
	 */
	public CloudiskApp getApp() {
		return (CloudiskApp) getApplication();
	}

	/**
	 *
	 * @return screen width
     */
	@SuppressWarnings("deprecation")
	public int getScreenWidth() {
		// Uses the deprecated Display width in pixels of the default display, which can differ
		// from the window size in multi-window mode.
		return getWindowManager().getDefaultDisplay().getWidth();
	}

	/**
	 *
	 * @return screen height
     */
	@SuppressWarnings("deprecation")
	public int getScreenHeight() {
		return getWindowManager().getDefaultDisplay().getHeight();
	}


	/**
	 * Puts the share details into one bundle and opens the share-contact screen.
	 */
	public void initActivity(ArrayList<BaseContact> contactExtras,
			String shareName, String folderID, int share,
			ArrayList<BaseContact> currents) {

		Bundle bundle = new Bundle();
		bundle.putString("name", shareName);
		bundle.putInt("isShare", share);
		bundle.putString("folderId", folderID);
		bundle.putParcelableArrayList("data", contactExtras);
		// "current" is added only when given, so the receiving screen must cope with the key being
		// absent.
		if (currents != null) {
			bundle.putParcelableArrayList("current", currents);
		}
		Intent i = new Intent(BaseActivity.this, ShareFolderContactActivity.class);
		i.putExtras(bundle);
		BaseActivity.this.startActivity(i);
	}

	/**
	 * Builds a push ServiceManager from the saved id and domain.
	 */
	public void startPush(){
		// client requests StartService
		ServiceManager serviceManager = new ServiceManager(this, "1234567890",
				Prefs.getPreferren(this, "cloudisk_id"),
				Prefs.getPreferren(this, "cloudisk_domain"),
				"5222");
		// Get notification icon drawable
		serviceManager
				.setNotificationIcon(com.pelnoria.R.drawable.ic_launcher);

		// Start service notification
		serviceManager.stopServiceNoti();
		// Notifications are stopped and the account cleared before startService, so every start
		// begins from a reset state instead of a previous account.
		serviceManager.clearAccount();
		serviceManager.startService();

		// Register XMPP - Very important( Show msg receives in here)
		serviceManager.setNotificationUI(new PopupNotice(this));
	}

	/**
	 * Builds a manager the same way as startPush but only stops notifications and clears the
	 * account, without restarting.
	 */
	protected void stopPush(){
		ServiceManager serviceManager = new ServiceManager(this, "1234567890",
				Prefs.getPreferren(this, "cloudisk_id"),
				Prefs.getPreferren(this, "cloudisk_domain"),
				"5222");
		serviceManager.stopServiceNoti();
		serviceManager.clearAccount();
	}

	/**
	 * Device info is MODEL, PRODUCT and BRAND joined by underscores. For example, "A1", "p1" and
	 * "b" give "A1_p1_b". The response goes to the listener stored through setHttpListener, so
	 * that should be set before calling.
	 */
	public void requestRegisterUserPush(int id, String userid,
										String passwd,String deviceType, String pushToken, String pushDeviceId,
										String serviceType) {
		String deviceInfo = Build.MODEL + "_" + Build.PRODUCT + "_" + Build.BRAND;
		byte[] body = RequestBuilder.createPostUserPush(userid, passwd, deviceType, pushToken, pushDeviceId,deviceInfo, serviceType).getBytes();
		HTTPController.getInstance().request(id, RequestBuilder.getURLPush(Prefs.getPreferren(this, "cloudisk_domain")), body, httpListener);
	}

	/**
	 * On the register broadcast, reads the saved login and the push library's stored username and
	 * password, then registers this device with the fixed type "android" and service "alarm".
	 */
	public BroadcastReceiver registerReceiverPush = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent i) {
			String userid = Prefs.getPreferren(context, "cloudisk_id");
			String passwd = Prefs.getPreferren(context, "cloudisk_pass");
			String deviceType = "android";
			String pushToken = com.pelnoria.pref.Prefs.getPreferren(context, "XMPP_PASSWORD");
			String pushDeviceId = com.pelnoria.pref.Prefs.getPreferren(context, "XMPP_USERNAME");
			String serviceType = "alarm";
			requestRegisterUserPush(Constant.HTTP_REQUEST_REGISTER_PUSH, userid, passwd, deviceType, pushToken, pushDeviceId, serviceType);
		}
	};

	/**
	 * Uses a context-registered receiver, so it only gets the broadcast while this activity is
	 * registered.
	 */
	public void registerBroadcastPN() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("quang.pushnotification.ACTION_REGISTER");
		registerReceiver(registerReceiverPush, intentFilter);

	}
	
  /**
   * Stores the listener that requestRegisterUserPush hands to the HTTP controller.
   */
  public void setHttpListener(HTTPListener listener) {
	this.httpListener = listener;
  }

    /**
     * Always true here; overriding it is the only way to turn off the offline checks in onStart
     * and onStop.
     */
    protected boolean isCheckOfflineMode() {
        return true;
    }

    /**
     * Reacts to the local ACTION_OFFLINE_MODE broadcast by warning and going through the
     * logout-to-Main flow.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, R.string.popup_alert_message, Toast.LENGTH_LONG).show();
            doExitAndShowLogin();
        }
    };

    /**
     * No active network gives false; otherwise the result is whether that network is connected.
     */
    public static boolean isNetworkConnectionAvailable(Context context){
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null)
            return false;
        return info.isConnected();
    }
	
	/**
	 * Finishes the activity on the positive button; other buttons just close the dialog.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				finish();
			}
		}
	};
    private HTTPListener httpListener ;
    
    /**
     * Resets the list's refresh and load-more state and re-enables it so the user can retry, then
     * closes the spinner and shows a generic error. err must be non-null.
     */
    public void handleResponseError(RefreshableListView listView, VolleyError err){
    	if(listView != null){
    		listView.completeRefreshing();
      	      listView.onLoadMoreCompleted();
      	      listView.setEnabled(true);
    	}
		closeProgressDialog();
		err.printStackTrace();
		showToast(R.string.error_request_file);
	}

	/**
	 * When fullPath is empty and the caller is MainActivity, the path is rebuilt from its current
	 * folder plus the name. For example, "/x/docs" and "a.txt" give "/x/docs/a.txt"; if no path
	 * can be found, nothing is renamed.
	 */
	public void renameFileLocal(BaseItem item, Activity activity) {
		FileFolderManager fMgr = FileFolderManager.getInstance(this);

		if (TextUtils.isEmpty(item.fullPath)) {
			if (activity != null && activity instanceof MainActivity) {
				item.fullPath = ((MainActivity) activity).getPath();
			}
			if (TextUtils.isEmpty(item.fullPath)) {
				return;
			}
			item.fullPath = item.fullPath + "/" + item.mName;
		}
		fMgr.setDefault();
		fMgr.setPath(item.fullPath);
		String oldFile = fMgr.getPath() + "/" + item.mName;
		String newFile = fMgr.getPath() + "/" + item.mNewName;
		fMgr.renameFile(oldFile, newFile);
		// After the rename, the name and the last segment of fullPath are updated together. For
		// example, "/x/docs/a.txt" renamed to "b.txt" becomes "/x/docs/b.txt".
		item.mName = item.mNewName;
		item.fullPath = item.fullPath.substring(0, item.fullPath.lastIndexOf("/")) + "/" + item.mNewName;
	}

	/**
	 * Resolves an empty fullPath the same way as renameFileLocal, returning without deleting when
	 * no path is found.
	 */
	public void doDeleteLocal(BaseItem item, Activity activity) {
		if (TextUtils.isEmpty(item.fullPath)) {
			if (activity != null && activity instanceof MainActivity) {
				item.fullPath = ((MainActivity) activity).getPath();
			}
			if (TextUtils.isEmpty(item.fullPath)) {
				return;
			}
			item.fullPath = item.fullPath + "/" + item.mName;
		}
		FileFolderManager.getInstance(BaseActivity.this).setPathNoCreateFolder(item.fullPath);
		FileFolderManager.getInstance(BaseActivity.this).removeFile(FileFolderManager.getInstance(BaseActivity.this).getPath()+"/"+item.mName);
	}
	/**
	 * One set of ActionItem objects is shared by both popups, so any disable or action-id change
	 * made below also shows up in the favorite popup.
	 */
	public void initPopup(List<FileItemStackModel> modelsStack, QuickAction.OnActionItemClickListener onActionItemClickListener) {
		ActionItem downloadItem = new ActionItem(Constant.POPUP_DOWNLOAD, getString(R.string.popup_download),getResources().getDrawable(R.drawable.ic_popup_download));
		ActionItem newFolderItem = new ActionItem(Constant.POPUP_NEW_FOLDER, getString(R.string.popup_new_folder),getResources().getDrawable(R.drawable.ic_popup_folder));
		ActionItem deleteItem = new ActionItem(Constant.POPUP_DELETE, getString(R.string.popup_delete), getResources().getDrawable(R.drawable.popup_delete));
        ActionItem copyItem = new ActionItem(Constant.POPUP_COPY, getString(R.string.popup_copy), getResources().getDrawable(R.drawable.ic_popup_copy));
        ActionItem moveItem = new ActionItem(Constant.POPUP_MOVE, getString(R.string.popup_move), getResources().getDrawable(R.drawable.ic_popup_move));
		ActionItem favoriteItem = new ActionItem(Constant.POPUP_FAVOURITE, getString(R.string.popup_favorite), getResources().getDrawable(R.drawable.popup_favorite));
		ActionItem unFavoriteItem = new ActionItem(Constant.POPUP_UN_FAVOURITE, getString(R.string.popup_un_favorite), getResources().getDrawable(R.drawable.popup_favorite));
		ActionItem emptyTrashItem = new ActionItem(Constant.POPUP_EMPTY, getString(R.string.popup_empty), getResources().getDrawable(R.drawable.ic_popup_delete_all));
		ActionItem sortItem = new ActionItem(Constant.POPUP_SORT, getString(R.string.sort), getResources().getDrawable(R.drawable.ic_popup_sort));

		quickActionPopup = new QuickAction(this, 1);
		quickActionPopup.setOnActionItemClickListener(onActionItemClickListener);

		// The top of the navigation stack is its last element; an empty stack gives null.
		FileItemStackModel itemTopStack =  modelsStack.size() == 0 ? null : modelsStack.get(modelsStack.size()-1);
		// With no current folder, the six file actions are added but disabled.
		if(itemTopStack == null){
			downloadItem.setEnable(false);
			newFolderItem.setEnable(false);
			deleteItem.setEnable(false);
			copyItem.setEnable(false);
			moveItem.setEnable(false);
			favoriteItem.setEnable(false);
			quickActionPopup.addActionItem(downloadItem);
			quickActionPopup.addActionItem(newFolderItem);
			quickActionPopup.addActionItem(deleteItem);
			quickActionPopup.addActionItem(copyItem);
			quickActionPopup.addActionItem(moveItem);
			quickActionPopup.addActionItem(favoriteItem);
		} else if(itemTopStack.getKindPopup() == Constant.TRASH_POPUP){
			// In trash, only empty, delete and sort are added.
			if(!itemTopStack.canCreateFolder()){
				newFolderItem.setActionId(Constant.POPUP_NOTHING);
				newFolderItem.setEnable(false);
			}
			quickActionPopup.addActionItem(emptyTrashItem);
			quickActionPopup.addActionItem(deleteItem);
			quickActionPopup.addActionItem(sortItem);
		} else if(itemTopStack.getKindPopup() == Constant.OTHER_POPUP){
			// Read-and-share folders disable the six actions and also set their ids to
			// POPUP_NOTHING, so a click reports no real action.
			if(itemTopStack.isReadAndShare()){
				downloadItem.setEnable(false);
				newFolderItem.setEnable(false);
				deleteItem.setEnable(false);
				copyItem.setEnable(false);
				moveItem.setEnable(false);
				favoriteItem.setEnable(false);
				downloadItem.setActionId(Constant.POPUP_NOTHING);
				newFolderItem.setActionId(Constant.POPUP_NOTHING);
				deleteItem.setActionId(Constant.POPUP_NOTHING);
				copyItem.setActionId(Constant.POPUP_NOTHING);
				moveItem.setActionId(Constant.POPUP_NOTHING);
				favoriteItem.setActionId(Constant.POPUP_NOTHING);
			}
			else{
				if(!itemTopStack.canCreateFolder()){
					newFolderItem.setActionId(Constant.POPUP_NOTHING);
					newFolderItem.setEnable(false);
				}
			}

			quickActionPopup.addActionItem(downloadItem);
			quickActionPopup.addActionItem(newFolderItem);
			quickActionPopup.addActionItem(deleteItem);
			quickActionPopup.addActionItem(copyItem);
			quickActionPopup.addActionItem(moveItem);
			quickActionPopup.addActionItem(favoriteItem);

			// Sort is left out inside shared folders.
			if(!itemTopStack.isShareFolder()) {
				quickActionPopup.addActionItem(sortItem);
			}

		}

		//Favorite popup
		quickActionPopupFavorite = new QuickAction(this, 1);
		// Built for every stack state, and it swaps favorite for unfavorite while keeping the same
		// items.
		quickActionPopupFavorite.setOnActionItemClickListener(onActionItemClickListener);
		quickActionPopupFavorite.addActionItem(downloadItem);
		quickActionPopupFavorite.addActionItem(newFolderItem);
		quickActionPopupFavorite.addActionItem(deleteItem);
        quickActionPopupFavorite.addActionItem(copyItem);
        quickActionPopupFavorite.addActionItem(moveItem);
		quickActionPopupFavorite.addActionItem(unFavoriteItem);
        quickActionPopupFavorite.addActionItem(sortItem);
	}

	/**
	 * Compares the current grant state of one permission; it asks the user nothing.
	 */
	public boolean checkPermission(String permission) {
		return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * The result comes back through onRequestPermissionsResult with this requestCode, for which
	 * the constants below are meant.
	 */
	public void requestPermission(String permission, int requestCode) {
		ActivityCompat.requestPermissions(
				this,
				new String[]{permission},
				requestCode);
	}

	public static final int PERMISSION_READ_PHONE_REQUEST_CODE 	 = 1;
	public static final int PERMISSION_RECORD_AUDIO_REQUEST_CODE = 2;
	public static final int PERMISSION_STORAGE_REQUEST_CODE     = 3;
	public static final int PERMISSION_CAMERA_REQUEST_CODE      = 4;
    public static final int PERMISSION_ACCESS_FINE_REQUEST_CODE = 5;
}
