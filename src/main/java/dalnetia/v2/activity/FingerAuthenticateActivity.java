/*
 * Gates entry behind a fingerprint prompt: onCreate and every onResume ask the login manager of
 * the shared CDDigitalController for status, then either show the fingerprint dialog and start a
 * scan or show the go-to-login dialog. A matching scan, a passcode equal to the stored token key,
 * or an OK result from the PIN screen finishes this activity and calls loginSuccess. Cancelling
 * either dialog clears the fingerprint state and exits the app, while the go-to-login dialog's OK
 * logs out instead. mUsePasscode, set when the user switches mode, keeps new scans from starting.
 */
package dalnetia.v2.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import dalnetia.v2.controller.CDDigitalController;

import com.garteno.digital_authentication.ErrorObject;
import com.garteno.digital_authentication.FingerprintUtils;
import com.garteno.digital_authentication.IDigitalLoginManager;
import com.garteno.digital_authentication.ResultObject;
import com.garteno.digital_authentication.toolbox.FingerDialogMessage;

import webdisk.globalgroupware.com.vn.hp.R;

public class FingerAuthenticateActivity extends AppCompatActivity {

	private FingerDialogMessage.FingerAlertDialog alertDialog;
	private AlertDialog alertDialogGotoLogin;
	/**
	 * Request code for the PIN screen opened in onSwitchMode; onActivityResult matches it.
	 */
	private static final int INTENT_AUTHENTICATE_PIN = 99;
	/**
	 * True while passcode entry is chosen; acquireFingerPrint does nothing in that state, so the
	 * status check in onResume only manages dialogs.
	 */
	private boolean mUsePasscode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUsePasscode = false;
		alertDialog = new FingerDialogMessage.FingerAlertDialog(this, new FingerDialogMessage.FingerDialogDelegate() {
			@Override
			public void onCancel() {
				CDDigitalController.getInstance(FingerAuthenticateActivity.this).clearFingerPrint(false);
				MainActivity.exitApp(FingerAuthenticateActivity.this);
			}

			@Override
			public void onEnterPasscode(String passcode) {
				// A passcode that doesn't match the token key is ignored here.
				if (passcode.equals(CDDigitalController.getInstance(FingerAuthenticateActivity.this).getFingerPrintItem().getTokenKey())) {
					finish();
					CDDigitalController.getInstance(FingerAuthenticateActivity.this).loginSuccess();
				}
			}

			@Override
			public void onSwitchMode(boolean is2Finger, boolean usePasscode) {
				mUsePasscode = usePasscode;
				if (is2Finger) {
					CDDigitalController.getInstance(FingerAuthenticateActivity.this).clearFingerPrint(false);
					FingerprintUtils.startAuthenticatePINCode(FingerAuthenticateActivity.this, INTENT_AUTHENTICATE_PIN, "", "");
				} else if (usePasscode) {
					CDDigitalController.getInstance(FingerAuthenticateActivity.this).clearFingerPrint(false);
				} else {
					acquireFingerPrintAndCheckStatus();
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the user must pick one of the two buttons to leave this dialog.
		builder.setCancelable(false);
		builder.setMessage(R.string.finger_problem_and_require_login);
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CDDigitalController.getInstance(FingerAuthenticateActivity.this).clearFingerPrint(false);
				MainActivity.exitApp(FingerAuthenticateActivity.this);
			}
		});
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MainActivity.doLogoutAndShowLogin(FingerAuthenticateActivity.this);
			}
		});
		alertDialogGotoLogin = builder.create();
		acquireFingerPrintAndCheckStatus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == INTENT_AUTHENTICATE_PIN && resultCode == RESULT_OK) {
			finish();
			CDDigitalController.getInstance(this).loginSuccess();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		acquireFingerPrintAndCheckStatus();
	}

	/**
	 * Each branch hides the other dialog and shows its own only if it isn't already showing, so
	 * the checks from both onCreate and onResume on first launch never stack a dialog twice.
	 */
	private void acquireFingerPrintAndCheckStatus() {
		CDDigitalController.getInstance(this).getFingerLoginManager().checkStatusWithCallBack(new IDigitalLoginManager.FingerCallback() {
			@Override
			public void onCallback(boolean login, ErrorObject error, ResultObject result) {
				if (login) {
					if (alertDialogGotoLogin != null && alertDialogGotoLogin.isShowing()) {
						alertDialogGotoLogin.dismiss();
					}
					if (alertDialog != null && !alertDialog.isShowing()) {
						alertDialog.show();
					}
					acquireFingerPrint();
				} else {
					if (alertDialog != null && alertDialog.isShowing()) {
						alertDialog.dismiss();
					}
					if (alertDialogGotoLogin != null && !alertDialogGotoLogin.isShowing()) {
						alertDialogGotoLogin.show();
					}
				}
			}
		});
	}

	/**
	 * Clears earlier fingerprint state before starting a new scan. On failure, help-code errors
	 * show a toast and, unless the code is custom, vibrate the dialog. A cancelled scan clears the
	 * state, closes the fingerprint dialog and offers the login dialog, except when the user
	 * cancelled it.
	 */
	private void acquireFingerPrint() {
		if(!mUsePasscode) {
		CDDigitalController.getInstance(this).clearFingerPrint(false);
		CDDigitalController.getInstance(this).getFingerLoginManager().loginWithCallBack(new IDigitalLoginManager.FingerCallback() {
			@Override
			public void onCallback(boolean login, ErrorObject error, ResultObject result) {
				if (login) {
					finish();
					CDDigitalController.getInstance(FingerAuthenticateActivity.this).loginSuccess();
				} else {
					if (error.isShowHelpCode()) {
						if (alertDialog != null && !error.isCustomErrorCode()) {
							alertDialog.vibrate();
						}
						Toast.makeText(FingerAuthenticateActivity.this, error.getErrorString(), Toast.LENGTH_SHORT).show();
					}
						if (error.isCanceled()) {
							CDDigitalController.getInstance(FingerAuthenticateActivity.this).clearFingerPrint(false);
							if (alertDialog != null && alertDialog.isShowing()) {
								alertDialog.dismiss();
							}
							if (alertDialogGotoLogin != null && !alertDialogGotoLogin.isShowing()) {
								if (!error.isUserCanceled()) {
									alertDialogGotoLogin.show();
								}
							}
						}
				}
			}
		});
		}
	}

	/**
	 * The fingerprint state is cleared here only if the fingerprint dialog was still showing.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (alertDialogGotoLogin != null && alertDialogGotoLogin.isShowing()) {
			alertDialogGotoLogin.dismiss();
		}
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
			CDDigitalController.getInstance(this).clearFingerPrint(false);
		}
	}

	/**
	 * NEW_TASK lets a non-activity context start this screen, and the other flags reuse an
	 * existing instance and clear activities above it.
	 */
	public static void startFingerScreen(Context context) {
		Intent intent = new Intent(context, FingerAuthenticateActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}
}
