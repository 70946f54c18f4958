/*
 * Drives the app from its launcher through the first-run permission agreement to the login form,
 * then fills in and submits the login and checks the session values it stores in Prefs. launch
 * returns the LoginActivity, logIn takes that activity and returns whatever screen the click leads
 * to, and logInAsDemo chains the two with the demo account. Other test classes reuse these
 * helpers, so launch must come before logIn.
 */
package dalnetia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import dalnetia.v2.activity.LoginActivity;
import dalnetia.v2.activity.MainActivity;
import dalnetia.v2.android_permission.AndroidMPermission;
import dalnetia.v2.android_permission.PermissionSplashScreenActivity;
import dalnetia.v2.pref.Prefs;
import webdisk.globalgroupware.com.vn.hp.R;

/** First-run agreement and log in, from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Starts the app from its launcher; on a first run it goes through the permission screen. */
    static LoginActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity is started first, and startNext takes the activity it hands on to;
        // on a first run that is the permission screen, not the login form.
        Activity first = AppRun.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity next = AppRun.startNext();
        if (next instanceof PermissionSplashScreenActivity) {
            next.findViewById(R.id.tv_accept).performClick();
            // Permissions are granted on the shadow application before the result callback, so the
            // activity's own check afterwards finds them granted; the results array is all zeros,
            // which equals PackageManager.PERMISSION_GRANTED for every entry.
            shadowOf(app).grantPermissions(AndroidMPermission.getListPermissionRequired());
            next.onRequestPermissionsResult(AndroidMPermission.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS,
                    AndroidMPermission.getListPermissionRequired(), new int[AndroidMPermission.getListPermissionRequired().length]);
            next = AppRun.startNext();
        }
        // When neither step reached a LoginActivity, the launcher activity itself is cast, so a
        // launcher that is some other screen fails here with ClassCastException.
        return (LoginActivity) (next instanceof LoginActivity ? next : first);
    }

    /** Types the login and presses the button; returns the screen the app opens, or null. */
    static Activity logIn(LoginActivity login, String domain, String id, String password) throws Exception {
        ((EditText) login.findViewById(R.id.ed_domain)).setText(domain);
        ((EditText) login.findViewById(R.id.ed_id)).setText(id);
        ((EditText) login.findViewById(R.id.ed_pass)).setText(password);
        login.findViewById(R.id.btLogin).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // Waits for any of three outcomes of the click: a queued next activity, a toast (the
        // refused-login tests rely on this), or the login screen finishing. Without the toast
        // case, a refused login would end only by timeout.
        AppRun.waitFor(() -> AppRun.peekNext() != null || ShadowToast.getLatestToast() != null
                || login.isFinishing());
        // The refused-login tests expect null here when the click opened no screen.
        return AppRun.startNext();
    }

    /** Starts the app and logs in as demo; returns the main screen. */
    static MainActivity logInAsDemo() throws Exception {
        // The cast assumes the demo account is accepted; a refused login gives null, and the
        // callers then fail on use.
        return (MainActivity) logIn(launch(), TestServer.domain(), "demo", "demo123");
    }

    @Test
    public void firstRunAsksForAgreementThenShowsTheLoginForm() throws Exception {
        LoginActivity login = launch();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(AndroidMPermission.isRequiredPermissionGranted(app));
        assertTrue(login.findViewById(R.id.btLogin).isShown());
    }

    @Test
    public void logInStoresTheSessionAndOpensTheMainScreen() throws Exception {
        Activity main = logIn(launch(), TestServer.domain(), "demo", "demo123");
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(main instanceof MainActivity);
        // The default of false makes a missing "logined" key fail the check.
        assertTrue(Prefs.getPreferren(app, "logined", false));
        assertFalse(Prefs.getPreferren(app, "cloudisk_session").isEmpty());
        assertEquals("demo", Prefs.getPreferren(app, "cloudisk_id"));
    }
}
