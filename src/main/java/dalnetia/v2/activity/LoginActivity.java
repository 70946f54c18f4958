/*
 * Runs the sign-in screen. It fills the domain and ID fields from preferences and shows either a
 * fingerprint row or an auto-login switch, depending on whether a fingerprint is registered for
 * what was typed. A login button press first registers for push notifications; the controller then
 * calls registerPushNotificationResponse, which runs doLogin and, once phone-state permission is
 * held, login, which sends a queued Volley request. On success the credentials, session and
 * "logined" flag go to Prefs, MainActivity starts, and a background thread deletes cached files
 * older than a configured age. Static starters relaunch this activity with actions that make it
 * finish, open the permission screen, or show the fingerprint prompt after logout.
 */
package dalnetia.v2.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import dalnetia.v2.android_permission.PermissionSplashScreenActivity;
import dalnetia.v2.base.BaseActivity;
import dalnetia.v2.cache.Cache;
import dalnetia.v2.client.LoginRequest;
import dalnetia.v2.client.VolleySingleton;
import dalnetia.v2.controller.CDDigitalController;
import dalnetia.v2.controller.FileFolderManager;
import dalnetia.v2.http.HTTPController;
import dalnetia.v2.http.RequestBuilder;
import dalnetia.v2.log.Log;
import dalnetia.v2.model.LoginResponse;
import dalnetia.v2.pref.Prefs;
import dalnetia.v2.pushcontroller.AbstractPushController;
import dalnetia.v2.pushcontroller.PushNotificationFactory;
import dalnetia.v2.util.ActivityUtils;
import com.garteno.utilities.utils.UniqueId;
import dalnetia.v2.util.Utils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garteno.digital_authentication.ErrorObject;
import com.garteno.digital_authentication.IDigitalLoginManager;
import com.garteno.digital_authentication.ResultObject;
import com.garteno.digital_authentication.toolbox.FingerDialogMessage;
import com.garteno.utilities.utils.Debug;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

import webdisk.globalgroupware.com.vn.hp.R;

/**
 * Handles both buttons itself and receives push registration results as the
 * PushControllerDelegate. The fields hold views found in getControls and flags that carry state
 * between the click, permission, push and network callbacks.
 */
@SuppressWarnings("deprecation")
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        AbstractPushController.PushControllerDelegate {

    /**
     * Set by the static starters at the end of the class; each action is checked in
     * handleHomeExitAndPermissionWithIntent or handleShowLoginAfterLogoutIntent.
     */
    public final static String ACTION_SHOW_LOGIN_AFTER_LOGOUT = "ACTION_SHOW_LOGIN_AFTER_LOGOUT";
    public final static String ACTION_HOME_EXIT = "ACTION_HOME_EXIT";
    public final static String ACTION_HOME_SHOW_PERMISSION = "ACTION_HOME_SHOW_PERMISSION";
    /**
     * Recreated on every login press. The previous instance is destroyed first, and onDestroy
     * destroys and nulls the last one.
     */
    public AbstractPushController c2dm;
    /**
     * Holds the last local-password dialog. onResume skips auto login while it is showing, and
     * onDestroy dismisses it.
     */
    AlertDialog mAlertDialog;
    /**
     * Written by both static starters. When true, checkAutoLogin shows the switch as on but starts
     * no background login.
     */
    private static final String EXTRA_START_NOT_AUTO_LOGIN = "com.miraria.globalmessenger.extra.notautologin";
    /**
     * Set by the local button. A fingerprint success then opens the downloaded-files screen
     * instead of logging in. It is cleared on that success or on a cancel.
     */
    private boolean isLocalAccess = false;
    private ViewGroup vgFingerPrint;
    private ViewGroup vgAutoLogin;
    private EditText edDomain;
    private EditText edID;
    private EditText edPassword;
    private SwitchCompat swAutoLogin;
    private Button btLogin;
    private Button btLocal;

    // local variable
    private boolean forceAutoLogin;
    /**
     * Set at the end of onCreate so that the first onResume after creation does not start a second
     * auto login. checkAutoLogin may already have started one.
     */
    private boolean isCreate;
    private final static String provider = "provider_gcm";

    /**
     * Tag put on every login request so that onDestroy can cancel all pending ones with cancelAll.
     */
    private final static String TAG_REQUEST = "LoginActivity";

    /**
     * Becomes true only on a login-button press. Only then does a successful login check
     * fingerprint status and report loginSuccess.
     */
    private boolean mFromInternal = false;
    private FingerDialogMessage.FingerAlertDialogSimple alertDialogFinger;
    private Handler handler = new Handler();

    // if user type in edit text, check is syn server or not? to show finger or
    // not
    private String cacheDomain;
    /**
     * Seeded from Prefs in updateValueControl and overwritten on every edit of the domain or ID
     * field. FingerprintRowUpdater passes both values to isRegisterFingerPrint.
     */
    private String cacheUserID;
    /**
     * A single shared instance, so each text change can remove the pending run before posting a
     * new one.
     */
    private FingerprintRowUpdater fingerprintRowUpdater = new FingerprintRowUpdater(this);

    /**
     * Stops the first onResume after a logout-style start from auto logging in. onResume removes
     * it afterwards, so later resumes behave normally.
     */
    private static final String EXTRA_RESUME_FROM_LOGOUT = "EXTRA_RESUME_FROM_LOGOUT";

    /**
     * Debounced check of whether a fingerprint is registered for the typed domain and user ID. It
     * holds the activity weakly, so a run that fires after the activity has been collected does
     * nothing.
     */
    private static class FingerprintRowUpdater implements Runnable {
        private WeakReference<LoginActivity> weakReference;

        public FingerprintRowUpdater(LoginActivity loginActivity) {
            weakReference = new WeakReference<LoginActivity>(loginActivity);
        }

        @Override
        public void run() {
            LoginActivity l = weakReference.get();
            if (l != null) {
                boolean isFingerprintRegistered = CDDigitalController.getInstance(l)
                        .isRegisterFingerPrint(l.cacheDomain, l.cacheUserID);

                // The two rows are always opposite: a registered fingerprint hides the auto-login
                // switch, and an unregistered one hides the fingerprint row.
                l.vgFingerPrint.setVisibility(isFingerprintRegistered ? View.VISIBLE : View.GONE);
                l.vgAutoLogin.setVisibility(isFingerprintRegistered ? View.GONE : View.VISIBLE);
            }
        }

    }

    /**
     * Reached when a SINGLE_TOP starter targets an existing instance. It refreshes the local
     * button, then lets the exit or permission action finish the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        updateLocalUI();
        if (handleHomeExitAndPermissionWithIntent(intent)) {
            return;
        }

        Log.v("logout");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before getControls. setEvents, checkAutoLogin and
        // updateValueControl all dereference the view fields it fills.
        setContentView(R.layout.activity_login_screen);

        HTTPController.getInstance().setRunning();

        /*
         * find all views
         */
        getControls();

        /*
         * add events
         */
        setEvents();

        // Defaults to true. Both static starters pass false, and the value is only logged later in
        // checkAutoLogin.
        forceAutoLogin = true;
        if (getIntent().getExtras() != null) {
            forceAutoLogin = getIntent().getBooleanExtra("force_auto_login", true);
        }

        // checkAutoLogin runs only when no session is stored; with auto login on it may start a
        // background login here. updateValueControl runs afterwards, so the domain and ID fields
        // end up holding the stored values even if checkAutoLogin blanked the ID.
        if (!Prefs.getPreferren(getApplicationContext(), "logined", false)) {
            checkAutoLogin();
        }
        // set default value for edit control
        updateValueControl();
        isCreate = true;
        updateLocalUI();
        Prefs.setPreferren(this, "pref_device_width", Utils.getDisplayWidth(this));
        Prefs.setPreferren(this, "pref_device_height", Utils.getDisplayHeight(this));

        Intent intent = getIntent();
        // Exit and permission actions finish the activity here, before the logout action is
        // considered.
        if (handleHomeExitAndPermissionWithIntent(intent)) {
            return;
        }

        // For the logout action, this shows the fingerprint prompt when a fingerprint is
        // registered. The return value is not acted on.
        if (handleShowLoginAfterLogoutIntent(intent)) {
            // handle logout
        }
    }

    /**
     * @see android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback#onRequestPermissionsResult(int,
     *      String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // Request codes match the requestPermission calls: 1 is phone-state from doLogin, 3 is
        // storage from the local button. Each asks for one permission, so exactly one granted
        // result counts as consent, and an empty result array counts as a denial. Any other code
        // finishes the activity.
        if (requestCode == 1) {

            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showToast(R.string.permission_granted);
                // This resumes the manual login that doLogin paused for the permission.
                login();
            } else {
                closeProgressDialog();
                showToast(R.string.permission_not_granted);
            }
        } else if (requestCode == 3) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showToast(R.string.permission_granted);
                showPasswordDialog();
            } else {
                showToast(R.string.permission_not_granted);
            }
        } else {
            showToast(R.string.permission_not_granted);
            finish();
        }
    }

    /**
     * With a stored session, the saved token is applied to RequestBuilder and the main screen
     * opens. Without one, the first resume after onCreate is skipped. A later resume logs in with
     * the stored password only if the auto-login pref is on, no fingerprint is registered, the
     * intent is not a logout return, and no password dialog is showing.
     */
    @Override
    protected void onResume() {
        boolean isLogined = Prefs.getPreferren(getApplicationContext(), "logined", false);
        boolean autoLogin = Prefs.getPreferren(this, "cloudisk_auto_login", false);
        boolean isRegisterFingerPrint = CDDigitalController.getInstance(this)
                .isRegisterFingerPrint();
        if (isLogined) {
            RequestBuilder.setToken(Prefs.getPreferren(getApplicationContext(), "cloudisk_session"));
            startMainActivity();
        } else {
            if (isCreate) {
                isCreate = false;
            } else {
                if (!getIntent().getBooleanExtra(EXTRA_RESUME_FROM_LOGOUT, false)) {
                    if (autoLogin && !isRegisterFingerPrint) {
                        if (mAlertDialog == null || !mAlertDialog.isShowing()) {
                            doLogin(true);
                        }
                    }
                }

            }
            // Removed whether or not it was set, so only the first resume after a logout start is
            // affected.
            getIntent().removeExtra(EXTRA_RESUME_FROM_LOGOUT);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Closes this screen, then exitApplication from the base activity runs.
        super.onBackPressed();
        exitApplication();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // The login button does not log in directly. It starts push registration, and the result
        // arrives in registerPushNotificationResponse, which continues with doLogin(false). If the
        // factory returns null, no progress dialog appears and nothing further happens.
        if (v == btLogin) {
            hideKeyboard(LoginActivity.this);
            if (isNetworkConnectionAvailable(this)) {
                if (c2dm != null) {
                    c2dm.destroy(this);
                }
                mFromInternal = true;
                c2dm = PushNotificationFactory
                        .createPushNotificationController(provider, this, this);
                if (c2dm != null) {
                    startProgressDialog();
                    c2dm.registerPushNotification();
                }
            } else {
                showToast(R.string.err_network);
            }
            return;

        } else if (v.equals(btLocal)) {
            // For local access, the fingerprint prompt takes precedence when registered. Otherwise
            // storage permission is needed before the password dialog; if it is missing, the
            // dialog opens from onRequestPermissionsResult with code 3.
            hideKeyboard(this);
            isLocalAccess = true;
            if (onShowFingerScreen()) {
                return;
            }
            if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        3);
            } else {
                showPasswordDialog();
            }
        }
    }

    /*
     * Find views
     */
    private void getControls() {
        vgFingerPrint = (ViewGroup) findViewById(R.id.vg_finger_print);
        edDomain = (EditText) findViewById(R.id.ed_domain);
        edID = (EditText) findViewById(R.id.ed_id);
        edPassword = (EditText) findViewById(R.id.ed_pass);
        swAutoLogin = (SwitchCompat) findViewById(R.id.sw_auto_login);
        btLogin = (Button) findViewById(R.id.btLogin);
        btLocal = (Button) findViewById(R.id.btlocal);

        vgAutoLogin = (ViewGroup) findViewById(R.id.vg_auto_login);

        // Each edit caches the text and reschedules the fingerprint check 300 ms later. A quick
        // burst of typing therefore runs only one lookup, 300 ms after the last keystroke.
        edDomain.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                cacheDomain = editable.toString();
                handler.removeCallbacks(fingerprintRowUpdater);
                handler.postDelayed(fingerprintRowUpdater, 300);
            }
        });

        edID.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                cacheUserID = editable.toString();
                handler.removeCallbacks(fingerprintRowUpdater);
                handler.postDelayed(fingerprintRowUpdater, 300);
            }
        });

        // Initial visibility comes from the no-argument isRegisterFingerPrint. Later edits switch
        // to the domain and ID variant through FingerprintRowUpdater.
        boolean isRegisterFingerPrint = CDDigitalController.getInstance(this)
                .isRegisterFingerPrint();
        vgFingerPrint.setVisibility(isRegisterFingerPrint ? View.VISIBLE : View.GONE);
        vgAutoLogin.setVisibility(isRegisterFingerPrint ? View.GONE : View.VISIBLE);
        vgFingerPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowFingerScreen();
            }
        });

        // Either branch leaves the field empty; onCreate refills it from Prefs afterwards.
        if (edDomain.getVisibility() == View.GONE) {
            // Clear the stored domain when the field is hidden
            edDomain.setText("");
            Prefs.setPreferren(this, "cloudisk_domain", edDomain.getText().toString()
                    .trim());
        } else {
            // This else branch leaves the field visible and empty.
            edDomain.setVisibility(View.VISIBLE);
            edDomain.setText("");
        }
    }

    /*
     * setOnclicklistener
     */
    private void setEvents() {
        // Both buttons share onClick, which tells them apart by reference.
        btLogin.setOnClickListener(this);
        btLocal.setOnClickListener(this);
    }

    /**
     * Broadcasts the login, empties the Cache singleton, then finishes this screen and opens
     * MainActivity as single-top.
     */
    private void startMainActivity() {
        Debug.e("startMainActivity", "asd");
        ActivityUtils.sendBroadcastLogin(getBaseContext(), "in");
        Cache.getInstance().evictAll();
        finish();
        Intent mainView = new Intent(this, MainActivity.class);
        mainView.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mainView);
    }

    /**
     * Returns true only when a fingerprint is registered and the prompt was shown; callers use
     * true to skip their own path. An already showing prompt is dismissed and replaced. Cancelling
     * the prompt calls clearFingerPrint(false).
     */
    public boolean onShowFingerScreen() {
        if (CDDigitalController.getInstance(this).isRegisterFingerPrint()) {
            if (alertDialogFinger != null && alertDialogFinger.isShowing()) {
                alertDialogFinger.dismiss();
            }
            alertDialogFinger = new FingerDialogMessage.FingerAlertDialogSimple(this,
                    new FingerDialogMessage.SimpleFingerDialogDelegate() {

                        @Override
                        public void onCancel() {
                            CDDigitalController.getInstance(LoginActivity.this)
                                    .clearFingerPrint(false);
                        }
                    }
            );
            alertDialogFinger.show();
            // Must follow show(), because acquireFingerPrint does nothing unless the prompt is
            // showing.
            acquireFingerPrint();
            return true;
        }
        return false;
    }

    private void acquireFingerPrint() {
        if (CDDigitalController.getInstance(this).isRegisterFingerPrint()) {
            // If the prompt was dismissed before this runs, no fingerprint read is started.
            if (alertDialogFinger == null || !alertDialogFinger.isShowing()) {
                return;
            }
            CDDigitalController.getInstance(this).clearFingerPrint(false);

            CDDigitalController.getInstance(this).getFingerLoginManager()
                    .loginWithCallBack(new IDigitalLoginManager.FingerCallback() {

                        @Override
                        public void onCallback(boolean successed, ErrorObject errObj,
                                ResultObject resultObj) {
                            // On success, local access opens the downloaded-files screen.
                            // Otherwise it logs in with the stored domain and ID and the
                            // fingerprint item's token key as the password. If any of the three is
                            // empty, the login is skipped without a message, but loginSuccess is
                            // still reported.
                            if (successed) {
                                if (alertDialogFinger != null) {
                                    alertDialogFinger.dismiss();
                                }
                                if (isLocalAccess) {
                                    isLocalAccess = false;
                                    FileDownloadedActivity.startFileDownloadActivity(LoginActivity.this);
                                } else {
                                    String domain = Prefs.getPreferren(
                                            LoginActivity.this, "cloudisk_domain");
                                    String id = Prefs.getPreferren(LoginActivity.this,
                                            "cloudisk_id");
                                    String pass = CDDigitalController
                                            .getInstance(LoginActivity.this)
                                            .getFingerPrintItem().getTokenKey();
                                    String token = Prefs.getPreferren(getApplicationContext(),
                                            "PushRegistrationID");
                                    if (!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(id)
                                            && !TextUtils.isEmpty(pass)) {
                                        login(domain, id, pass, token);
                                    }
                                }
                                CDDigitalController.getInstance(LoginActivity.this)
                                        .loginSuccess();
                            } else {
                                // A help-code error shows its text. The prompt vibrates only for
                                // errors that are not custom codes.
                                if (errObj.isShowHelpCode()) {
                                    if (alertDialogFinger != null && !errObj.isCustomErrorCode()) {
                                        alertDialogFinger.vibrate();
                                    }
                                    Toast.makeText(LoginActivity.this, errObj.getErrorString(),
                                            Toast.LENGTH_SHORT).show();
                                }
                                // A cancel closes the prompt, drops any pending local access and
                                // calls clearFingerPrint(false).
                                if (errObj.isCanceled()) {
                                    if (alertDialogFinger != null && alertDialogFinger.isShowing()) {
                                        alertDialogFinger.dismiss();
                                    }
                                    if (isLocalAccess) {
                                        isLocalAccess = false;
                                    }
                                    CDDigitalController.getInstance(LoginActivity.this)
                                            .clearFingerPrint(false);
                                }
                            }
                        }
                    });
        }
    }

    /*
     * dologin when login manually and auto login
     * @param runInBG <code>true</code>: auto login with the stored password
     */
    private void doLogin(final boolean runInBG) {

        // Without a network, this closes any progress dialog the caller opened and stops.
        if (!isNetworkConnectionAvailable(this)) {
            closeProgressDialog();
            showToast(R.string.popup_alert_message);
            return;
        }

        /* update autologin */
        Prefs.setPreferren(this, "cloudisk_auto_login", swAutoLogin.isChecked());
        /* doLogin */
        token = Prefs.getPreferren(getApplicationContext(), "PushRegistrationID");
        // A background login takes the domain and ID from the fields untrimmed, with the password
        // stored in Prefs. It skips both checkConstraint and the permission check.
        if (runInBG) {
            login(edDomain.getText().toString(), edID.getText().toString(), Prefs
                    .getPreferren(this, "cloudisk_pass"), token);
            return;
        }

        // A manual login validates the three fields first. A missing phone-state permission pauses
        // here and resumes in onRequestPermissionsResult with code 1.
        if (checkConstraint(edDomain.getText().toString(),
                edID.getText().toString(), edPassword.getText().toString())) {
            if (!checkPermission(Manifest.permission.READ_PHONE_STATE)) {
                // No explanation needed, we can request the permission.
                requestPermission(Manifest.permission.READ_PHONE_STATE,
                        1);
            } else {
                login();
            }
        } else {
            closeProgressDialog();
        }
    }

    /**
     * Trims the domain and strips every space from the ID, so "ab c " becomes "abc". The password
     * is passed as typed, along with the token from the latest push registration.
     */
    private void login() {
        login(edDomain.getText().toString().trim(), edID.getText().toString()
                        .replace(" ", ""),
                edPassword.getText().toString(), token);
    }

    private void login(final String domain, final String id, final String pass,
            final String pushToken) {
        // The device ID is stored, then sent in the request body along with the credentials and
        // push token.
        String uid = UniqueId.getUniqueId(getApplicationContext());
        Prefs.setPreferren(this, "pref_device_id", uid);
        startProgressDialog();
        String param = LoginRequest.createPostLogin(id, pass, uid, pushToken);
        LoginRequest request = new LoginRequest(this,
                domain, param,
                new Response.Listener<LoginResponse>() {

                    @Override
                    public void onResponse(LoginResponse body) {
                        closeProgressDialog();
                        if (body != null) {
                            // Any nonzero HTTP status counts as a failure, whatever the body says.
                            if (body.getStatusHttp() != 0) {
                                showAlertOnUIThread(getString(R.string.login_error));
                            } else {
                                // Only a result of -1 counts as a rejection. A result that does
                                // not parse as an int leaves resultInt at 0, which counts as
                                // success. For example, a result of "abc123" throws, stays 0, and
                                // is then stored as the session.
                                int resultInt = 0;
                                try {
                                    resultInt = Integer.parseInt(body.getResult());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                if (resultInt == -1) {
                                    showAlertOnUIThread(body.getMessage());
                                } else {
                                    // login successful
                                    Prefs.setPreferren(LoginActivity.this,
                                            "cloudisk_domain", domain);
                                    Prefs.setPreferren(LoginActivity.this, "cloudisk_id",
                                            id);
                                    Prefs.setPreferren(LoginActivity.this,
                                            "cloudisk_pass", pass);
                                    // The stored password is the one doLogin(true) resends on
                                    // later auto logins.
                                    Prefs.setPreferren(LoginActivity.this, "logined", true);
                                    Prefs.setPreferren(LoginActivity.this,
                                            "cloudisk_session", body.getResult());
                                    // Only a login-button login checks fingerprint status. A
                                    // failed check calls clearFingerPrint(true).
                                    if (mFromInternal) {
                                        CDDigitalController.getInstance(LoginActivity.this)
                                                .getFingerLoginManager()
                                                .checkStatusWithCallBack(
                                                        new IDigitalLoginManager.FingerCallback() {

                                                            @Override
                                                            public void onCallback(
                                                                    boolean sucessed,
                                                                    ErrorObject errObj,
                                                                    ResultObject resultObj) {
                                                                if (!sucessed) {
                                                                    CDDigitalController
                                                                            .getInstance(
                                                                                    LoginActivity.this)
                                                                            .clearFingerPrint(true);
                                                                }
                                                            }
                                                        }
                                                );
                                        CDDigitalController.getInstance(LoginActivity.this)
                                                .loginSuccess();
                                    }
                                    startMainActivity();
                                    // Cache trimming starts after the main screen has been
                                    // launched and runs off the UI thread.
                                    TrimThread trimThread = new TrimThread(getApplicationContext());
                                    trimThread.start();
                                }
                            }
                        } else {
                            showAlertOnUIThread(getString(R.string.login_error));
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError err) {
                        // The error path stops the progress dialog twice, once through each
                        // helper, and shows a generic login error.
                        stopProcessDialogOnUIThread();
                        showAlertOnUIThread(getString(R.string.login_error));
                        closeProgressDialog();

                    }
                }
        );

        request.setTag(TAG_REQUEST);
        VolleySingleton.getInstance(this).getRequestQueue()
                .add(request);
    }

    /*
     * check infomation when you press login button
     * @param domain
     * @param id
     * @param pass
     * @return true or false
     */
    private boolean checkConstraint(String domain, String id, String pass) {
        // Fields are checked in order: domain, then ID, then password. Only the first empty one
        // gets a toast. A null or empty value fails, but spaces alone pass.
        if (domain == null || domain.equals("")) {
            showToast(getString(R.string.login_error_domain));
            return false;
        } else if (id == null || id.equals("")) {
            showToast(getString(R.string.login_error_id));
            return false;
        } else if (pass == null || pass.equals("")) {
            showToast(getString(R.string.login_error_pass));
            return false;
        }
        return true;
    }

    /*
     * onstart get information on shared preference
     */
    private void checkAutoLogin() {
        // With auto login off, the ID, password and switch are cleared. With it on, the switch is
        // set, and a background login starts unless the launch extra forbids it or a fingerprint
        // is registered.
        edDomain.setText(Prefs.getPreferren(this, "cloudisk_domain"));
        edID.setText(Prefs.getPreferren(this, "cloudisk_id"));
        boolean autoLogin = Prefs.getPreferren(this,
                "cloudisk_auto_login", false);
        boolean isRegisterFingerPrint = CDDigitalController.getInstance(this).isRegisterFingerPrint();
        if (!autoLogin) {
            edID.setText("");
            edPassword.setText("");
            swAutoLogin.setChecked(false);
        } else {
            boolean isCannotAutoLogin = getIntent().getBooleanExtra(EXTRA_START_NOT_AUTO_LOGIN,
                    false);
            swAutoLogin.setChecked(true);
            if (!isCannotAutoLogin && !isRegisterFingerPrint) {
                doLogin(true);
            }
            // forceAutoLogin is only logged here and changes no behaviour.
            if (forceAutoLogin) {
                Log.v("Need auto login");
            }
        }
    }

    /**
     * Runs trimCache on its own thread with the application context passed by login.
     */
    class TrimThread extends Thread {
        private Context context;

        public TrimThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            trimCache(context);
        }
    }

    /**
     * A delete time of -1, the default when unset, disables trimming. Otherwise every file under
     * the managed root folder, searched recursively with no extension filter, is checked by age.
     */
    private void trimCache(Context context) {
        long deleteTime = Prefs.getPreferren(getApplicationContext(),
                "delete_time_milisecond", -1l);
        if (deleteTime == -1) {
            return;
        }
        FileFolderManager.getInstance(context).setDefault();
        String rootFolder = FileFolderManager.getInstance(context).getPath();
        File dir = new File(rootFolder);
        List<File> files = (List<File>) FileUtils.listFiles(dir, null, true);
        Log.v(" Files count " + files.size());
        Iterator<File> it = files.iterator();
        SimpleDateFormat simpleDataFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        while (it.hasNext()) {
            File f = it.next();
            if (f.isDirectory()) {
                Log.v("Folder  " + f.getName());
            }
            // Delete files older than the configured delete time
            if (System.currentTimeMillis() - f.lastModified() > deleteTime) {
                Log.v(" Delete  " + f.getName() + "    "
                        + simpleDataFormat.format(f.lastModified()));
                f.delete();
            }
        }
    }

    /**
     * Releases the push controller, dismisses the password dialog, and cancels queued login
     * requests by tag so that Volley delivers none of their callbacks to this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Debug.e("onDestroy", "Login");
        if (c2dm != null) {
            c2dm.destroy(this);
            c2dm = null;
        }
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        VolleySingleton.getInstance(this).getRequestQueue()
                .cancelAll(TAG_REQUEST);
    }

    // Push Notification
    @Override
    public void registerPushNotificationResponse(int result) {
        // Code 2 shows a failure toast, copies any stored registration ID into the "token" pref,
        // and stops. Codes 1 and 3 do the same copy and continue with a manual login. Other codes
        // just close the progress dialog.
        switch (result) {
            case 2:
                showToast(getString(R.string.register_fail));
                token = Prefs.get(this).getString("PushRegistrationID", "");
                Prefs.setPreferren(this, "token", token);
                closeProgressDialog();
                break;
            case 1:
            case 3:
                token = Prefs.get(this).getString("PushRegistrationID", "");
                Prefs.setPreferren(this, "token", token);
                doLogin(false);
                break;
            default:
                closeProgressDialog();
                break;
        }
    }

    /**
     * The message is filled with the stored ID and domain. Yes with empty input closes the dialog
     * and does nothing else. Otherwise the input is checked with Prefs.isLocalPass before the
     * downloaded-files screen opens.
     */
    private void showPasswordDialog() {
        String message = String.format(Locale.ENGLISH,
                getString(R.string.popup_alert_input_local_message),
                Prefs.getPreferren(this, "cloudisk_id"),
                Prefs.getPreferren(this, "cloudisk_domain"));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.popup_alert_input_local_title);
        builder.setMessage(message);

        // Set up the input
        final EditText input = new EditText(this);
        // Specify the type of input expected; this, for
        // example, sets the input as a password, and will
        // mask the text
        input.setTransformationMethod(new PasswordTransformationMethod());
        input.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String pwdInput = input.getText().toString();
                if (TextUtils.isEmpty(pwdInput)) {
                    return;
                }
                if (Prefs.isLocalPass(LoginActivity.this, pwdInput)) {
                    FileDownloadedActivity.startFileDownloadActivity(LoginActivity.this);
                } else {
                    Toast.makeText(getApplicationContext(),
                            R.string.popup_alert_input_local_message_error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // The reference is kept so that onResume can tell the dialog is open and onDestroy can
        // dismiss it.
        mAlertDialog = builder.show();
        Utils.showInputKeyboardDelayed(LoginActivity.this, input, 100);
    }

    // set data from shared preferent
    private void updateValueControl() {
        // The cached values are also set directly, so the fingerprint check has them even before
        // the text watchers' delayed run fires.
        boolean autoLogin = Prefs.getPreferren(this,
                "cloudisk_auto_login", false);
        swAutoLogin.setChecked(autoLogin);
        edDomain.setText(Prefs.getPreferren(this, "cloudisk_domain"));
        edID.setText(Prefs.getPreferren(this, "cloudisk_id"));
        cacheDomain = Prefs.getPreferren(this, "cloudisk_domain");
        cacheUserID = Prefs.getPreferren(this, "cloudisk_id");
    }

    @Override
    protected boolean isCheckOfflineMode() {
        return false;
    }

    /**
     * CLEAR_TOP with SINGLE_TOP removes activities above an existing instance and delivers the
     * intent to onNewIntent. The caller decides whether checkAutoLogin may start a background
     * login. The resume extra blocks the onResume auto login.
     */
    public static void startLoginActivity(Context context, boolean isNotAutoLogin) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_START_NOT_AUTO_LOGIN, isNotAutoLogin);
        intent.putExtra(EXTRA_RESUME_FROM_LOGOUT, true);
        intent.putExtra("force_auto_login", false);
        context.startActivity(intent);
    }

    /**
     * Like startLoginActivity, but it always blocks auto login. It adds the action that shows the
     * fingerprint prompt when onCreate runs.
     */
    public static void startLoginActivityAfterLogout(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(ACTION_SHOW_LOGIN_AFTER_LOGOUT);
        intent.putExtra(EXTRA_START_NOT_AUTO_LOGIN, true);
        intent.putExtra(EXTRA_RESUME_FROM_LOGOUT, true);
        intent.putExtra("force_auto_login", false);
        context.startActivity(intent);
    }

    /**
     * The local-access button is shown only when Prefs.isLocalAccess is true. The null check
     * covers calls made before the views are found.
     */
    private void updateLocalUI() {
        if (btLocal != null) {
            btLocal.setVisibility(Prefs.isLocalAccess(this) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Programmatically exit and restart the application.
     *
     * @param activity the topmost activity.
     */
    public static void restartApplication(Activity activity) {
        // Clears everything above this activity and brings it to the top without any action, so it
        // comes up as a plain login screen.
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * The exit action makes the reached instance finish itself in
     * handleHomeExitAndPermissionWithIntent, after CLEAR_TOP has removed the activities above it.
     */
    public static void exitApp(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setAction(ACTION_HOME_EXIT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * The permission action opens the permission splash screen and finishes this activity.
     */
    public static void showPermission(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setAction(ACTION_HOME_SHOW_PERMISSION);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Returns true when the intent's action finished the activity, so callers stop processing it.
     */
    private boolean handleHomeExitAndPermissionWithIntent(Intent intent) {
        if (ACTION_HOME_EXIT.equals(intent.getAction())) {
            finish();
            return true;
        }
        if (ACTION_HOME_SHOW_PERMISSION.equals(intent.getAction())) {
            PermissionSplashScreenActivity.showSplashScreenPermission(this);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Returns true for the logout action. onShowFingerScreen only shows a prompt when a
     * fingerprint is registered.
     */
    private boolean handleShowLoginAfterLogoutIntent(Intent intent) {
        if (ACTION_SHOW_LOGIN_AFTER_LOGOUT.equals(intent.getAction())) {
            onShowFingerScreen();
            return true;
        }
        return false;
    }

}
