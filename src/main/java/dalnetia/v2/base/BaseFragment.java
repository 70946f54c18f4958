/*
 * Gives fragments shared UI helpers: one reused spinner progress dialog, short toasts, alert
 * dialogs posted to the UI thread, a network check that toasts on failure, and typed argument
 * reads that fall back to defaults. Every dialog, toast and alert helper goes through
 * getActivity(), so it needs the fragment to be attached. The OnUIThread methods let worker
 * threads show or close the shared dialog, or show an alert, by posting to the activity's UI
 * thread.
 */
package dalnetia.v2.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import dalnetia.v2.CloudiskApp;
import dalnetia.v2.dialog.MyProgressDialog;
import dalnetia.v2.util.NetworkConnection;

import webdisk.globalgroupware.com.vn.hp.R;

public class BaseFragment extends Fragment {
	/**
	 * Shared spinner dialog. It is created on the first startProgressDialog() call and reused
	 * after that, and closeProgressDialog() does nothing while it is still null.
	 */
	protected ProgressDialog loadingDialog;

	public BaseFragment() {
	}

	public void startProgressDialog() {
		// Creates the dialog against the current activity only once, then shows it only when
		// hidden, so repeated calls keep one visible dialog.
		if (loadingDialog == null) {
			loadingDialog = createProgressDialog(getActivity());
		}
		startProgressDialog(loadingDialog);
	}

	public void startProgressDialog(Dialog dialog) {
		if (!dialog.isShowing())
			dialog.show();
	}

	public void closeProgressDialog() {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	private static ProgressDialog createProgressDialog(Context mContext) {
		ProgressDialog progressDialog = new ProgressDialog(mContext, R.style.CommonProgressDialogTheme);
		// A tap outside does not close the spinner; it stays until closeProgressDialog() dismisses
		// it.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		return progressDialog;
	}

	public void showToastMessage(int resourceID) {
		Toast.makeText(getActivity(), resourceID, Toast.LENGTH_SHORT).show();
	}

	public void showToastMessage(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns false after showing the err_network toast, so callers can return early without their
	 * own message.
	 */
	public final boolean hasConnectInternet() {
		if (!NetworkConnection.isConnectToInternet(getActivity())) {
			showToastMessage(R.string.err_network);
			return false;
		}
		return true;
	}

	public CloudiskApp getApp() {
		// Casts the hosting activity's Application; it throws ClassCastException if the app runs
		// under another Application class.
		return (CloudiskApp) getActivity().getApplication();
	}

	/**
	 * Posts closeProgressDialog() to the UI thread so background work can close the shared
	 * loadingDialog.
	 */
	public void stopProcessDialogOnUIThread(final MyProgressDialog MyProgressDialog) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeProgressDialog();
			}
		});
	}

	/**
	 * Posts startProgressDialog() to the UI thread, which creates loadingDialog on first use.
	 */
	public void showProcessDialogOnUIThread(final MyProgressDialog MyProgressDialog) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startProgressDialog();
			}
		});
	}

	public void showAlertOnUIThread(final String message) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Builds a new alert on each call, titled alert_title, with an OK button whose
				// listener is empty, so pressing OK only closes it.
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
				AlertDialog alert = alertBuilder.create();
				alert.setTitle(getResources().getString(R.string.alert_title));
				alert.setMessage(message);
				alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.alert_button_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alert.show();
			}
		});

	}

	/**
	 * Same alert, but the caller's listener handles OK, and the dialog still closes after the
	 * click.
	 */
	public void showAlertOnUIThread(final String message, final DialogInterface.OnClickListener listener) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
				AlertDialog alert = alertBuilder.create();
				alert.setTitle(getResources().getString(R.string.alert_title));
				alert.setMessage(message);
				alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.alert_button_ok), listener);
				alert.show();
			}
		});

	}

	public String getStringArgument(String key) {
		// Returns "" when there are no arguments or the key is absent; a key present with a null
		// value returns null.
		if (getArguments() != null && getArguments().containsKey(key)) {
			return getArguments().getString(key);
		}
		return "";
	}

	public int getIntArgument(String key) {
		// A missing key gives 0, so a stored 0 and an absent key look the same to callers.
		if (getArguments() != null && getArguments().containsKey(key)) {
			return getArguments().getInt(key);
		}
		return 0;
	}

	public boolean getBooleanArgument(String key) {
		// A missing key gives false, which is indistinguishable from a stored false.
		if (getArguments() != null && getArguments().containsKey(key)) {
			return getArguments().getBoolean(key);
		}
		return false;
	}
}
