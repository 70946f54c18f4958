/*
 * Exercises the settings screens and the app's security features: general, camera, offline, system
 * and version rows; fingerprint registration from the settings switch; fingerprint and
 * local-password login from the login form; and the lock shown after time in the background. The
 * @Before method gives every test a device with an enrolled fingerprint and a secure lock screen,
 * installs DeviceKeys under the AndroidKeyStore provider name, and resets the CDDigitalController
 * singleton. The static helpers find settings rows, walk view trees, click popup items, log in and
 * out, read the stored fingerprint rows, and send MainActivity to the background and back.
 */
package dalnetia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Looper;
import android.app.KeyguardManager;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garteno.digital_authentication.provider.DigitalProvider;
import com.garteno.lib.httpclient.toolbox.checkversion.VersionChecker;

import dalnetia.v2.activity.DalneTiaSettingActivity;
import dalnetia.v2.activity.FileDownloadedActivity;
import dalnetia.v2.activity.FingerAuthenticateActivity;
import dalnetia.v2.activity.LoginActivity;
import dalnetia.v2.activity.MainActivity;
import dalnetia.v2.controller.CDDigitalController;
import dalnetia.v2.controller.CameraUploadServiceV2;
import dalnetia.v2.controller.FileFolderManager;
import dalnetia.v2.pref.Prefs;
import webdisk.globalgroupware.com.vn.hp.R;

/** Settings rows, fingerprint registration, fingerprint and local login, lock after background. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSecurityTest {

    /** A device with a fingerprint sensor, one enrolled finger and a secure lock screen. */
    @Before
    public void device() {
        Application app = RuntimeEnvironment.getApplication();
        // The fingerprint feature, detected hardware, one enrolled finger, a secure keyguard and
        // the permission together are what the fingerprint paths below need.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        finger().setIsHardwareDetected(true);
        finger().setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        // Security providers last for the whole JVM, so DeviceKeys is added only if no provider of
        // that name is there yet.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new DeviceKeys());
        }
        // The app's singleton keeps the context of the first Application; each test has a new one.
        ReflectionHelpers.setStaticField(CDDigitalController.class, "instance", null);
    }

    static ShadowFingerprintManager finger() {
        // Looked up on each call because every test has its own Application and so its own
        // FingerprintManager.
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    /** The row of a settings list whose title starts with the given string. */
    static View row(Activity screen, int list, int title) {
        // A RecyclerView only holds the rows it currently shows, so a row off screen is not found
        // and ends in the AssertionError.
        RecyclerView rv = screen.findViewById(list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            // startsWith lets titles that carry extra text after the resource string still match.
            if (((TextView) v.findViewById(R.id.tv_settings)).getText().toString().startsWith(screen.getString(title))) {
                return v;
            }
        }
        throw new AssertionError("no row " + screen.getString(title));
    }

    static DalneTiaSettingActivity openSettings() throws Exception {
        MainActivity main = LoginTest.logInAsDemo();
        main.findViewById(R.id.vg_menu_left_setting).performClick();
        return (DalneTiaSettingActivity) AppRun.startNext();
    }

    /** The first view of the type in the tree, or null. */
    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, checking a parent before its children, so the first match in layout order
        // is returned.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks item INDEX of the popup menu on screen. */
    static void popupItem(int index) {
        // performItemClick is given a null view, and the index is used as both position and id.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        find(content, ListView.class).performItemClick(null, index, index);
        AppRun.idle();
    }

    @Test
    public void generalRowsSaveAutoLoginAndAutoLockTime() throws Exception {
        DalneTiaSettingActivity settings = openSettings();
        row(settings, R.id.rv_settings, R.string.title_general).performClick();
        AppRun.idle();
        // Toggling the auto-login switch is expected to write cloudisk_auto_login at once, with no
        // confirm step.
        row(settings, R.id.rv_common, R.string.auto_login).findViewById(R.id.sw_compat).performClick();
        assertTrue(Prefs.getPreferren(settings, "cloudisk_auto_login", false));
        // Milliseconds expected for popup positions 0 to 4; the last, 300000 ms, is 5 minutes,
        // which the row's text shows as "5 " plus the minutes word.
        long[] times = {-1, 1000, 10000, 30000, 300000};
        for (int i = 0; i < times.length; i++) {
            // The popup is opened again on each pass because picking an item closes it.
            row(settings, R.id.rv_common, R.string.setting_extension_auto_lock_app).performClick();
            popupItem(i);
            assertEquals(times[i], CDDigitalController.getInstance(settings).getAutoLockAppTime());
        }
        assertEquals("5 " + settings.getString(R.string.common_minutes), ((TextView) row(settings, R.id.rv_common,
                R.string.setting_extension_auto_lock_app).findViewById(R.id.tv_value)).getText().toString());
    }

    /** Downloads older than the chosen period go at the next login; the account delete logs out. */
    @Test
    public void deletePeriodTrimsOldDownloadsAtNextLoginAfterAccountDelete() throws Exception {
        DalneTiaSettingActivity settings = openSettings();
        row(settings, R.id.rv_settings, R.string.title_general).performClick();
        AppRun.idle();
        row(settings, R.id.rv_common, R.string.clear_downloaded_file).performClick();
        AppRun.idle();
        // Picking child 1 of the period list is expected to give the one-month label.
        DialogFragment choose = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("CHOOSE_TIME_DIALOG_TAG");
        ((RecyclerView) choose.getView().findViewById(R.id.rc_list)).getChildAt(1).performClick();
        AppRun.idle();
        assertEquals(settings.getString(R.string.delete_time_1_month), ((TextView) row(settings, R.id.rv_common,
                R.string.clear_downloaded_file).findViewById(R.id.tv_value)).getText().toString());

        row(settings, R.id.rv_common, R.string.common_delete_account).performClick();
        AppRun.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The account delete logs out asynchronously, so the test waits for the next screen to be
        // requested.
        AppRun.waitFor(() -> AppRun.peekNext() != null);
        // The stored id is empty after the account delete.
        assertEquals("", Prefs.getPreferren(settings, "cloudisk_id"));
        // The first started screen is passed over, and the second must be the login screen.
        AppRun.startNext();
        LoginActivity login = (LoginActivity) AppRun.startNext();

        FileFolderManager folder = FileFolderManager.getInstance(settings);
        // The download folder is reset to its default before the two files are placed in it.
        folder.setDefault();
        File old = new File(folder.getPath(), "old.txt");
        File fresh = new File(folder.getPath(), "fresh.txt");
        Files.write(old.toPath(), new byte[1]);
        Files.write(fresh.toPath(), new byte[1]);
        // 40 days is 40 x 24 x 3600 x 1000 = 3,456,000,000 ms, past the one-month period; the 40L
        // keeps the product in long, as it exceeds the int range.
        old.setLastModified(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
        LoginTest.logIn(login, TestServer.domain(), "demo", "demo123");
        AppRun.waitFor(() -> !old.exists());
        // A short pause after the old file goes, so a trim still running would also have removed
        // the fresh file before it is checked.
        Thread.sleep(200);
        assertTrue(fresh.exists());
    }

    @Test
    public void cameraOfflineSystemAndVersionRows() throws Exception {
        DalneTiaSettingActivity settings = openSettings();
        row(settings, R.id.rv_settings, R.string.camera_upload).performClick();
        AppRun.idle();
        // Turning camera upload on stores the pref and schedules the upload job; the cellular row
        // then becomes visible.
        row(settings, R.id.rv_common, R.string.camera_upload).findViewById(R.id.sw_compat).performClick();
        AppRun.idle();
        assertEquals("true", Prefs.getPreferren(settings, "cloudisk_auto_upload"));
        assertTrue(CameraUploadServiceV2.isScheduled(settings));
        View cellular = row(settings, R.id.rv_common, R.string.cellular_using);
        assertTrue(cellular.isShown());
        // on (nothing saved yet): photos upload over mobile data too; off: Wi-Fi only
        assertTrue(((SwitchCompat) cellular.findViewById(R.id.sw_compat)).isChecked());
        cellular.findViewById(R.id.sw_compat).performClick();
        // After the click, the switch is off and the Wi-Fi-only pref reads "true".
        assertEquals("true", Prefs.getPreferren(settings, "cloudisk_upload_wifi"));
        // Back returns from the detail list to the main settings list.
        settings.onBackPressed();
        AppRun.idle();

        row(settings, R.id.rv_settings, R.string.title_offline_access).performClick();
        AppRun.idle();
        // Turning on local access reveals the set-password row.
        row(settings, R.id.rv_common, R.string.local_access).findViewById(R.id.sw_compat).performClick();
        AppRun.idle();
        View password = row(settings, R.id.rv_common, R.string.local_set_password);
        assertTrue(password.isShown());
        password.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("1234");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertTrue(Prefs.isLocalAccess(settings));
        // The stored password must differ from what was typed, so it is not stored in plain form.
        assertNotEquals("1234", Prefs.getPreferren(settings, "local_pass"));
        settings.onBackPressed();
        AppRun.idle();

        row(settings, R.id.rv_settings, R.string.system_setting).performClick();
        Intent details = shadowOf(settings).getNextStartedActivity();
        // The system row opens the app's details screen, addressed by a package: URI.
        assertEquals("package:" + settings.getPackageName(), details.getDataString());
        // the store's page (here the stand-in server's) publishes 1.66, above the app's 1.65
        System.setProperty(VersionChecker.STORE_URL_PROPERTY, "https://" + TestServer.domain() + "/store/apps/details?id=");
        row(settings, R.id.rv_settings, R.string.version).performClick();
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals(settings.getString(R.string.update), ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        int closed;
        // Binds a free port and closes it at once, so nothing listens there and the version check
        // fails with the error toast.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty(VersionChecker.STORE_URL_PROPERTY, "https://localhost:" + closed + "/store/apps/details?id=");
        ShadowToast.reset();
        row(settings, R.id.rv_settings, R.string.version).performClick();
        AppRun.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(settings.getString(R.string.error_get_version_app), ShadowToast.getTextOfLatestToast());
        // Cleared so later tests in this JVM use the default store address.
        System.clearProperty(VersionChecker.STORE_URL_PROPERTY);
    }

    /** The rows DigitalProvider holds: "domain/id/token key" each. */
    static List<String> storedFingerprints() {
        List<String> rows = new ArrayList<>();
        // The cursor is closed by try-with-resources; each row is joined as domain/user id/token
        // key.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                DigitalProvider.CONTENT_DIGITAL_URI(RuntimeEnvironment.getApplication()), null, null, null, null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndex("r_domain")) + "/" + c.getString(c.getColumnIndex("r_user_id"))
                        + "/" + c.getString(c.getColumnIndex("r_token_key")));
            }
        }
        return rows;
    }

    @Test
    public void fingerprintSwitchRegistersAndRemovesTheFingerprint() throws Exception {
        DalneTiaSettingActivity settings = openSettings();
        row(settings, R.id.rv_settings, R.string.title_general).performClick();
        AppRun.idle();
        row(settings, R.id.rv_common, R.string.setting_extension_fingerprint).findViewById(R.id.sw_compat).performClick();
        AppRun.idle();
        // Turning the switch on opens a fingerprint dialog, which the simulated success then
        // closes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        finger().authenticationSucceeds();
        AppRun.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After registration, exactly one row holds the server domain, demo and demo123.
        assertEquals(Arrays.asList(TestServer.domain() + "/demo/demo123"), storedFingerprints());
        SwitchCompat on = row(settings, R.id.rv_common, R.string.setting_extension_fingerprint).findViewById(R.id.sw_compat);
        assertTrue(on.isChecked());

        // Turning the switch off also asks for a fingerprint before the row is removed.
        on.performClick();
        AppRun.idle();
        finger().authenticationSucceeds();
        AppRun.idle();
        assertEquals(0, storedFingerprints().size());
    }

    /** Logs in as demo with a registered fingerprint and offline access, then logs out through the drawer. */
    static LoginActivity logInAndOut(boolean withFingerprint) throws Exception {
        MainActivity main = LoginTest.logInAsDemo();
        if (withFingerprint) {
            // Registers directly through the controller, with no settings screen involved.
            CDDigitalController.getInstance(main).registerFingerPrint();
        }
        Prefs.setPreferren(main, "local_access", true);
        Prefs.setLocalPass(main, "1234");
        main.findViewById(R.id.vg_menu_left_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first screen started after logout is passed over; the second must be the login
        // screen.
        AppRun.idle();
        AppRun.startNext();
        return (LoginActivity) AppRun.startNext();
    }

    static String nextScreen() {
        // Peeks without consuming, so the caller can still start or drain that intent.
        Intent next = AppRun.peekNext();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void fingerprintOnTheLoginFormOpensOfflineFilesAndLogsIn() throws Exception {
        LoginActivity login = logInAndOut(true);
        // With a fingerprint registered, the offline button asks for the finger instead of a
        // password.
        login.findViewById(R.id.btlocal).performClick();
        finger().authenticationSucceeds();
        AppRun.idle();
        assertEquals(FileDownloadedActivity.class.getName(), nextScreen());
        // Consumes the offline-files start so the next check sees only the intent from the
        // fingerprint login.
        shadowOf(login).getNextStartedActivity();

        login.findViewById(R.id.vg_finger_print).performClick();
        finger().authenticationSucceeds();
        // The fingerprint login goes through the server, so the test waits for MainActivity to be
        // requested.
        AppRun.waitFor(() -> AppRun.peekNext() != null);
        assertEquals(MainActivity.class.getName(), nextScreen());
        assertTrue(Prefs.getPreferren(login, "logined", false));
    }

    @Test
    public void localPasswordOpensOfflineFilesOnlyWhenRight() throws Exception {
        LoginActivity login = logInAndOut(false);
        // Without a registered fingerprint, the offline button asks for the local password.
        login.findViewById(R.id.btlocal).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText password = find(dialog.getWindow().getDecorView(), EditText.class);
        password.setText("9999");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals(login.getString(R.string.popup_alert_input_local_message_error), ShadowToast.getTextOfLatestToast());
        // A wrong password shows the error toast and starts no screen.
        assertEquals(null, nextScreen());
        password.setText("1234");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals(FileDownloadedActivity.class.getName(), nextScreen());
    }

    /** Android creates the content providers the manifest declares when the process starts. */
    static void startProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each provider is created with its own ProviderInfo so that its authority is set as in a
        // started process.
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        }
    }

    /**
     * The user leaves the app with Home (the process stops 700 ms later) and comes back after MILLIS;
     * the screens that finished above or below the main screen are gone by then.
     */
    static void leaveAndComeBack(ActivityController<MainActivity> main, long millis) throws InterruptedException {
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        // Every other resumed activity is paused and stopped, as pressing Home would do.
        for (Activity finished : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (finished != main.get()) {
                device.callActivityOnPause(finished);
                device.callActivityOnStop(finished);
            }
        }
        main.pause().stop();
        // Advances the main looper by one second, past the 700 ms after which the process counts
        // as stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Real time passes between stop and restart, so MILLIS is measured against the lock time
        // on the wall clock.
        Thread.sleep(millis);
        main.restart().resume();
        AppRun.idle();
    }

    @Test
    public void backgroundPastTheLockTimeAsksForTheFingerprintAndCancelLeaves() throws Exception {
        // The manifest's providers are created before login, as they are when the process starts.
        startProviders();
        LoginActivity login = LoginTest.launch();
        ((EditText) login.findViewById(R.id.ed_domain)).setText(TestServer.domain());
        ((EditText) login.findViewById(R.id.ed_id)).setText("demo");
        ((EditText) login.findViewById(R.id.ed_pass)).setText("demo123");
        login.findViewById(R.id.btLogin).performClick();
        AppRun.waitFor(() -> AppRun.peekNext() != null);
        // MainActivity is built through a controller so the test can drive its pause, stop,
        // restart and resume; its start intent is then consumed.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, AppRun.peekNext()).setup();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CDDigitalController.getInstance(login).registerFingerPrint();
        CDDigitalController.getInstance(login).saveAutoLockAppTime(10000);
        // Zero ms away is below the 10000 ms lock time, so no screen is started.
        leaveAndComeBack(main, 0);
        assertEquals(null, nextScreen());
        CDDigitalController.getInstance(login).saveAutoLockAppTime(1000);
        // 1100 ms away exceeds the 1000 ms lock time, so the fingerprint lock screen is started on
        // return.
        leaveAndComeBack(main, 1100);
        Activity lock = AppRun.startNext();
        assertTrue(lock instanceof FingerAuthenticateActivity);
        // The dialog's bt_use button makes the lock screen start another activity for a result; an
        // OK result is expected to finish the lock.
        ShadowDialog.getLatestDialog().findViewById(com.garteno.digital_authentication.R.id.bt_use).performClick();
        ShadowActivity.IntentForResult pin = shadowOf(lock).getNextStartedActivityForResult();
        assertEquals(99, pin.requestCode);
        shadowOf(lock).receiveResult(pin.intent, Activity.RESULT_OK, null);
        assertTrue(lock.isFinishing());

        leaveAndComeBack(main, 1100);
        lock = AppRun.startNext();
        // A successful fingerprint finishes the lock screen directly.
        finger().authenticationSucceeds();
        assertTrue(lock.isFinishing());

        leaveAndComeBack(main, 1100);
        AppRun.startNext();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button on the lock dialog leaves the app through an ACTION_HOME_EXIT
        // intent.
        AppRun.idle();
        assertEquals("ACTION_HOME_EXIT", AppRun.peekNext().getAction());
    }

    /**
     * The device's key store (hardware, which Robolectric lacks): keys made by its AES KeyGenerator,
     * kept by alias for its KeyStore.
     */
    public static final class DeviceKeys extends Provider {
        /**
         * Shared by every Gen and Store instance and kept across tests in the same JVM, so a key
         * made in one test is still found in later ones.
         */
        static final Map<String, Key> KEYS = new HashMap<>();

        public DeviceKeys() {
            // Registered under the AndroidKeyStore name, so code that asks for that provider or
            // keystore type gets these classes.
            super("AndroidKeyStore", "1", "device key store");
            // JCA creates the classes named here by reflection, so they must be public static
            // classes with no-argument constructors.
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Gen.class.getName());
        }

        public static final class Gen extends KeyGeneratorSpi {
            private String alias;
            protected void engineInit(SecureRandom random) { }
            protected void engineInit(int size, SecureRandom random) { }
            /**
             * Only this form of init records an alias; the other two leave it null, and the
             * generated key is then stored under null.
             */
            protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
                alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
            }
            protected SecretKey engineGenerateKey() {
                // A 16-byte AES key is recorded under the alias so that Store can return it later.
                SecretKey key = new SecretKeySpec(new byte[16], "AES");
                KEYS.put(alias, key);
                return key;
            }
        }

        public static final class Store extends KeyStoreSpi {
            /**
             * Keys are read from and written to KEYS; certificate lookups return null, and
             * engineLoad and engineStore do nothing, so loading with a null stream succeeds.
             */
            public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
            public Certificate[] engineGetCertificateChain(String alias) { return null; }
            public Certificate engineGetCertificate(String alias) { return null; }
            public Date engineGetCreationDate(String alias) { return null; }
            public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
            public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
            public void engineSetCertificateEntry(String alias, Certificate cert) { }
            public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
            public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
            public int engineSize() { return KEYS.size(); }
            public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
            public boolean engineIsCertificateEntry(String alias) { return false; }
            public String engineGetCertificateAlias(Certificate cert) { return null; }
            public void engineStore(OutputStream stream, char[] password) { }
            public void engineLoad(InputStream stream, char[] password) { }
        }
    }
}
