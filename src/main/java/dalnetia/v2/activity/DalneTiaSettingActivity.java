/*
 * Hosts the settings screen: a list driven by DalneTiaSettingAdapter whose callbacks land here,
 * either swapping the title and opening one DalneTiaSettingFragment for the chosen SETTING_TYPE,
 * or starting dialogs for editing account values, clearing downloads, removing the account and
 * checking the app version. The version check and the erase task share one progress dialog, opened
 * by startProgress and closed by abort, which on request also cancels queued Volley requests
 * tagged with this class's simple name. An edit that changes a stored value sets isChanged and
 * finishes through closeSettingPage, which hands that flag back to the caller.
 */
package dalnetia.v2.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import dalnetia.v2.GlobalConfig;
import dalnetia.v2.adapter.DalneTiaSettingAdapter;
import dalnetia.v2.adapter.SettingAdapter;
import dalnetia.v2.base.BaseActivity;
import dalnetia.v2.client.VolleySingleton;
import dalnetia.v2.dialog.AlertConfirmDialog;
import dalnetia.v2.dialog.ChooseTimeDialog;
import dalnetia.v2.fragment.DalneTiaSettingFragment;
import dalnetia.v2.pref.Prefs;
import dalnetia.v2.util.Utils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garteno.lib.httpclient.toolbox.checkversion.VersionChecker;
import com.garteno.utilities.utils.Debug;
import dalnetia.v2.util.NetworkConnection;
import com.garteno.widget.DividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.List;

import webdisk.globalgroupware.com.vn.hp.R;

public class DalneTiaSettingActivity extends BaseActivity implements View.OnClickListener,
	DalneTiaSettingAdapter.DalneTiaSettingAdapterListener,
	SettingAdapter.SettingAdapterListener,
	ChooseTimeDialog.ChooseTimeDialogDelegate,
	VersionChecker.VersionCheckerListener,
	AlertConfirmDialog.AlertConfirmDialogDelegate {

	/**
	 * Used both as the back-stack entry name and as the fragment tag, so onBackPressed, onRefresh
	 * and startCommonFragment can all find the same fragment.
	 */
	private static final String CLOUD_DISK_SETTING_FRAGMENT_TAG = "CLOUD_DISK_SETTING_FRAGMENT_TAG";
	private static final String CHOOSE_TIME_DIALOG_TAG = "CHOOSE_TIME_DIALOG_TAG";
	/**
	 * Request code given to AlertConfirmDialog and matched in AlertConfirmDialog_onConfirmed to
	 * start EraseTask.
	 */
	private static final int ERASE_ACCOUNT = 91;

	private final String TAG = DalneTiaSettingActivity.class.getSimpleName();

	private RecyclerView mRvSettings;
	private DalneTiaSettingAdapter mAdapter;
	private TextView mTitle;
	/**
	 * Stays null until one of the three entry callbacks sets it; startCommonFragment reads it, so
	 * it must be set before that call.
	 */
	private SETTING_TYPE mSettingType;

	/**
	 * Created in onCreate and stopped in onDestroy.
	 */
	private VersionChecker versionChecker;
	/**
	 * Built lazily by startProgress and set back to null by abort, so the next startProgress after
	 * an abort builds a fresh dialog carrying the new message.
	 */
	private ProgressDialog mProgress;

	private void setSettingType(SETTING_TYPE settingType) {
		this.mSettingType = settingType;
	}

	public SETTING_TYPE getSettingType() {
		return mSettingType;
	}

	/**
	 * Closes the progress without cancelling requests, then picks one of three outcomes: an empty
	 * reply means the fetch failed, an installed version equal to or newer than the received one
	 * shows the up-to-date toast, and anything else opens the update dialog.
	 */
	@Override
	public void onReceivedNewVersion(final String versionString) {
		Debug.d(TAG, "Check version: " + versionString);
		String ver = GlobalConfig.getVersionName(this);
		abort(false);

		if (TextUtils.isEmpty(versionString)) {
			showToastMessage(R.string.error_get_version_app);
		} else if (compareVersions(ver, versionString) >= 0) {
			showToastMessage(R.string.notice_the_lastest_version_app);
		} else {
			showDialogUpdateApp(this);
		}
	}

	/**
	 * Compares dot-separated versions segment by segment, padding the shorter one with "0" so
	 * "1.2" equals "1.2.0". Segments that both parse as numbers compare as longs, so "1.10" beats
	 * "1.9" because 10 > 9; if either fails to parse, the pair compares as case-insensitive text.
	 * The first unequal segment decides the sign of the result, and 0 means equal.
	 */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
			} catch (NumberFormatException e) {
				c = sa.compareToIgnoreCase(sb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * Acts only on the yes button with ERASE_ACCOUNT; a no answer or any other request code is
	 * ignored.
	 */
	@Override
	public void AlertConfirmDialog_onConfirmed(boolean isYesButton, int request, Object extra) {
		if (isYesButton) {
			switch (request) {
				case ERASE_ACCOUNT: {
					new EraseTask(DalneTiaSettingActivity.this).execute();
					break;
				}
			}
		}
	}

	/**
	 * Holds the activity through a WeakReference so the task never keeps it from being collected,
	 * and each phase skips its work if the reference is gone. doInBackground erases Prefs off the
	 * main thread and returns false only when the activity was already collected, so onPostExecute
	 * logs out only after an erase actually ran.
	 */
	private static class EraseTask extends AsyncTask<Void, Integer, Boolean>{

		WeakReference<DalneTiaSettingActivity> weakReference;

		EraseTask(DalneTiaSettingActivity dalneTiaSettingActivity){
			weakReference = new WeakReference<>(dalneTiaSettingActivity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DalneTiaSettingActivity dalneTiaSettingActivity = weakReference.get();
			if(dalneTiaSettingActivity!=null)
				dalneTiaSettingActivity.startProgress(dalneTiaSettingActivity.getString(R.string.loading));
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			DalneTiaSettingActivity dalneTiaSettingActivity = weakReference.get();
			if(dalneTiaSettingActivity!=null) {
				Prefs.erase(dalneTiaSettingActivity);
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			DalneTiaSettingActivity dalneTiaSettingActivity = weakReference.get();
			if(dalneTiaSettingActivity!=null) {
				// abort(true) closes the progress and also cancels pending Volley requests tagged
				// with this class name before the logout.
				dalneTiaSettingActivity.abort(true);
				if(result)
					MainActivity.doLogoutAndShowLogin(dalneTiaSettingActivity);
			}

		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_disk_setting);
		versionChecker = new VersionChecker();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (versionChecker != null) {
			versionChecker.stopCheckVersion();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ic_header_back: {
				onBackPressed();
				break;
			}
		}
	}

	/**
	 * With entries on the back stack, it restores the main settings title when the fragment at
	 * index count - 1 carries the settings tag (one entry gives count 1 and index 0), then lets
	 * the default handling pop it. With an empty stack it finishes through closeSettingPage so the
	 * caller still receives isChanged.
	 */
	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		if (count > 0) {
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			Fragment fr = fragments.get(count - 1);
			String tag = fr.getTag();
			if (CLOUD_DISK_SETTING_FRAGMENT_TAG.equals(tag)) {
				mTitle.setText(R.string.setting_title);
			}
			super.onBackPressed();
		} else {
			closeSettingPage();
		}
	}

	@Override
	public void onUserProfileClick() {

	}

	@Override
	public void onAccountSettings() {
		mTitle.setText(R.string.acount_setting);
		setSettingType(SETTING_TYPE.GENERAL);
		startCommonFragment();
	}

	@Override
	public void onLocalFileAccess() {
		mTitle.setText(R.string.local_setting);
		setSettingType(SETTING_TYPE.OFFLINE_ACCESS);
		startCommonFragment();
	}

	@Override
	public void onSystemSetting() {
		Utils.startInstalledAppDetailsActivity(this);
	}

	@Override
	public void onVersion(String currentVersion) {
		requestCheckVersion(this, currentVersion);
	}

	@Override
	public void onPhotoSetting() {
		mTitle.setText(R.string.camera_setting);
		setSettingType(SETTING_TYPE.CAMERA_UPLOAD);
		startCommonFragment();
	}

	@Override
	public void doChangeAccountInfo(String title) {
		// createDialogEdit chooses the preference key by matching the title text, so an empty
		// title is dropped here.
		if (TextUtils.isEmpty(title)) {
			return;
		}
		createDialogEdit(title);
	}

	@Override
	public void doClearDownloadFile() {
		new ChooseTimeDialog(this).show(getSupportFragmentManager(), CHOOSE_TIME_DIALOG_TAG);
	}

	@Override
	public void doRemoveAccount() {
		AlertConfirmDialog.createInstance(getString(R.string.common_delete_account),
			getString(R.string.common_delete_account_confirm_desc),
			ERASE_ACCOUNT)
			.show(getSupportFragmentManager());
	}

	@Override
	public void onRefresh() {
		// Forwards the refresh only when the settings fragment is currently registered under its
		// tag.
		DalneTiaSettingFragment fr = (DalneTiaSettingFragment) getSupportFragmentManager().findFragmentByTag(CLOUD_DISK_SETTING_FRAGMENT_TAG);
		if (fr != null) {
			fr.refreshData();
		}
	}

	private void init() {
		mTitle = (TextView) findViewById(R.id.tv_setting_name);
		findViewById(R.id.ic_header_back).setOnClickListener(this);
		mRvSettings = (RecyclerView) findViewById(R.id.rv_settings);
		mAdapter = new DalneTiaSettingAdapter(this);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		mRvSettings.setLayoutManager(manager);
		DividerItemDecoration itemDecoration = new DividerItemDecoration(this, 1);
		mRvSettings.addItemDecoration(itemDecoration);
		mRvSettings.setAdapter(mAdapter);
	}

	/**
	 * With no connection it shows the network error and returns before opening the progress, so no
	 * progress dialog is left waiting; otherwise onReceivedNewVersion closes the progress when the
	 * reply arrives.
	 */
	private void requestCheckVersion(Context context, String currentVersion) {
		if (!NetworkConnection.isConnectToInternet(context)) {
			showToastMessage(R.string.err_network);
			return;
		}

		startProgress(getString(R.string.loading));
		versionChecker.startCheckVersion(getPackageName(), this);
	}

	/**
	 * The positive button carries the cancel label and only cancels the dialog; the negative
	 * button carries the ok label and opens this app's store page.
	 */
	private void showDialogUpdateApp(final Context context) {
		final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
		builder.positiveText(android.R.string.cancel);
		builder.negativeText(android.R.string.ok);
		builder.title(R.string.update);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_update_app_notice, null);
		builder.customView(view, true);

		builder.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				dialog.cancel();
			}

			@Override
			public void onNegative(MaterialDialog dialog) {
				// Tries the store app through a market: URI first; if no activity can handle it,
				// falls back to the store's web page.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
				} catch (ActivityNotFoundException ex) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
				}
			}
		});
		MaterialDialog dialog = builder.build();
		dialog.show();
	}

	/**
	 * The message is applied only when the dialog is first built, so a call while a dialog already
	 * exists keeps the old message. Cancelling the dialog runs abort(true), which closes it and
	 * cancels tagged Volley requests.
	 */
	public void startProgress(CharSequence message) {
		if (mProgress == null) {
			mProgress = new ProgressDialog(this);
			mProgress.setIndeterminate(true);
			mProgress.setCanceledOnTouchOutside(false);
			mProgress.setMessage(message);
		}
		mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				abort(true);
			}
		});
		mProgress.show();
	}

	/**
	 * Any exception from dismiss is printed and swallowed, and the finally block clears mProgress
	 * in every case, so the next startProgress builds a new dialog. Passing true also cancels
	 * every Volley request tagged with this class's simple name.
	 */
	private void abort(boolean isCancelTasks) {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mProgress = null;
		}
		if (isCancelTasks) {
			VolleySingleton.getInstance(this).getRequestQueue().cancelAll(DalneTiaSettingActivity.class.getSimpleName());
		}
	}

	/**
	 * If a fragment already sits under the settings tag, the transaction is committed empty and
	 * that fragment keeps the type it was created with. Otherwise a new fragment for the current
	 * type's name replaces the content of fr_setting and is pushed on the back stack under the
	 * same tag, which onBackPressed relies on to restore the title.
	 */
	private void startCommonFragment() {
		String settingType = getSettingType().name();
		FragmentManager fm = getSupportFragmentManager();
		DalneTiaSettingFragment fr = (DalneTiaSettingFragment) fm.findFragmentByTag(CLOUD_DISK_SETTING_FRAGMENT_TAG);
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		if (fr == null) {
			fr = DalneTiaSettingFragment.createInstance(settingType);
			fragmentTransaction.addToBackStack(CLOUD_DISK_SETTING_FRAGMENT_TAG);
			fragmentTransaction.replace(R.id.fr_setting, fr, CLOUD_DISK_SETTING_FRAGMENT_TAG);
		}
		fragmentTransaction.commit();
	}

	/**
	 * Maps the dialog title to a Prefs key and a starting text. Domain and account id prefill
	 * their stored values, and id keeps the default key "cloudisk_id". Password uses
	 * "cloudisk_pass" with an empty box. Any other title gets an empty key, with the alert_title
	 * string as text.
	 */
	private void createDialogEdit(String title) {
		String value = getString(R.string.alert_title);
		String key = "cloudisk_id";
		if (title.equals(getString(R.string.domain_setting))) {
			value = Prefs.getPreferren(this, "cloudisk_domain");
			key = "cloudisk_domain";
		} else if (title.equals(getString(R.string.account_id))) {
			value = Prefs.getPreferren(this, "cloudisk_id");
		} else if (title.equals(getString(R.string.account_password))) {
			// the stored password is never shown in the edit box
			key = "cloudisk_pass";
			value = "";
		} else {
			key = "";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		ViewGroup.LayoutParams vgParam = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout layoutEdit = new LinearLayout(this);
		final EditText editText = new EditText(this);
		editText.setLayoutParams(vgParam);
		editText.setText(value);
		editText.setSelection(value.length());
		layoutEdit.addView(editText);
		layoutEdit.setLayoutParams(vgParam);
		builder.setView(layoutEdit);
		// The anonymous click listener below can only capture a final local, so the key chosen
		// above is copied here.
		final String finalKey = key;
		builder.setTitle(title)
			.setCancelable(true)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Utils.hideSoftKeyboard(DalneTiaSettingActivity.this);
					if (TextUtils.isEmpty(editText.getText().toString())) {
						dialog.dismiss();
					} else if (finalKey.equals("cloudisk_pass")) {
						Prefs.setPreferren(DalneTiaSettingActivity.this, finalKey, editText.getText().toString());
						dialog.dismiss();

					} else if (!Prefs.getPreferren(DalneTiaSettingActivity.this, finalKey).equals(editText.getText().toString())) {
						Prefs.setPreferren(DalneTiaSettingActivity.this, finalKey, editText.getText().toString());
						isChanged = true;
						closeSettingPage();
					} else {
						dialog.dismiss();
					}
				}
			});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Utils.hideSoftKeyboard(DalneTiaSettingActivity.this);
			}
		});

		builder.create();
		builder.show();
		// The keyboard is requested 200 ms after the dialog is shown, with the edit box as its
		// target.
		Utils.showInputKeyboardDelayed(this, editText, 200);
	}

	/**
	 * Stays false until a non-password edit changes a stored value; closeSettingPage returns it to
	 * the caller.
	 */
	private boolean isChanged = false;

	/**
	 * Back with an empty stack and a changed edit both finish here, returning isChanged under the
	 * "result" extra with result code 1.
	 */
	private void closeSettingPage() {
		Intent mIntent = new Intent();
		mIntent.putExtra("result", isChanged);
		setResult(1, mIntent);
		finish();
	}

	/**
	 * startCommonFragment passes the chosen constant's name() to
	 * DalneTiaSettingFragment.createInstance.
	 */
	public enum SETTING_TYPE {
		GENERAL,
		CAMERA_UPLOAD,
		OFFLINE_ACCESS
	}
}
