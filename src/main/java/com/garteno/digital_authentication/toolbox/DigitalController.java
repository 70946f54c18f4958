/*
 * Abstract base that decides whether to ask for a fingerprint again after the app comes back from
 * the background, and keeps the stored fingerprint record for the domain, user and password a
 * subclass supplies. enterBackground records a timestamp, isShowFingerPrint compares the time
 * elapsed since then with the auto-lock duration kept in the default SharedPreferences, and
 * loginSuccess resets the timestamp. The login flag and the timestamp are static, so every
 * instance shares them. Registering first clears all stored items and then inserts one for the
 * current credentials. A password can also be kept in preferences after passing through AesCrypt.
 */
package com.garteno.digital_authentication.toolbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garteno.digital_authentication.AuthenticationFactory;
import com.garteno.digital_authentication.IDigitalLoginManager;
import com.garteno.digital_authentication.provider.AesCrypt;
import com.garteno.digital_authentication.provider.DigitalHelper;
import com.garteno.digital_authentication.provider.DigitalItem;

public abstract class DigitalController {

    /**
     * Static, so it is shared by all controllers. It is set by loginSuccess() and cleared when a
     * fingerprint prompt is decided on.
     */
    private static boolean loginSuccess;
    /**
     * -1 means keep the current state without prompting, 0 means no time was ever recorded (the
     * next check prompts), and any other value is the wall-clock millisecond time the app went to
     * the background.
     */
    private static long enterBackgroundTime;

    protected Context mContext;
    private IDigitalLoginManager fingerLoginManager;
    private boolean scheduleBackground;
    private SharedPreferences sharedPreferences;

    /**
     * Need to provide domain, username, password in implementation
     */
    protected DigitalController(Context context) {
        mContext = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        scheduleBackground = true;
        fingerLoginManager = AuthenticationFactory.creator(context.getApplicationContext(), 1);
    }

    public IDigitalLoginManager getFingerLoginManager() {
        return fingerLoginManager;
    }

    protected abstract String domain();

    protected abstract String userName();

    protected abstract String password();

    /**
     * Call when you need to use timer for showing finger dialog if in enterBackground state.
     * Default value is {@code true};
     */
    public void allowScheduleBackground(boolean scheduleBackground) {
        this.scheduleBackground = scheduleBackground;
    }

    public void enterBackground() {
        // With scheduling on, the time is recorded only if a login succeeded since the last
        // prompt. With scheduling off, -1 makes the next check keep the state.
        if (scheduleBackground) {
            if (loginSuccess) {
                enterBackgroundTime = System.currentTimeMillis();
            }
        } else {
            enterBackgroundTime = -1;
        }
    }

    public boolean isShowFingerPrint() {
        boolean showFingerPrint;
        long autoLockAppTime = getAutoLockAppTime();
        // The stored default is -1, so with no saved duration the prompt is never shown.
        if (autoLockAppTime < 0) {
            return false;
        }

        boolean hasFingerPrintDevice = fingerLoginManager.isSupportFingerPrint();

        boolean isMaintainState;
        if (enterBackgroundTime == -1) {
            isMaintainState = true;
        } else {
            long currentTime = System.currentTimeMillis();
            // Example: the auto-lock is 60000 ms and the app left at time 1000. Back at 30000,
            // 29000 < 60000, so the state is kept. Back at 70000, 69000 >= 60000, so the prompt is
            // shown. A timestamp of 0 always leads to a prompt.
            if (enterBackgroundTime != 0 && currentTime - enterBackgroundTime < autoLockAppTime) {
                isMaintainState = true;
            } else {
                isMaintainState = false;
            }

            if (isMaintainState) {
                // Keeps later checks in the same foreground session from prompting until
                // enterBackground records a new time.
                enterBackgroundTime = -1;
            }
        }

        showFingerPrint = hasFingerPrintDevice && isRegisterFingerPrint(domain(), userName()) && !isMaintainState;
        if (showFingerPrint) {
            // Clearing the flag stops enterBackground from recording a time until loginSuccess()
            // is called again.
            loginSuccess = false;
        }
        return showFingerPrint;
    }

    public void loginSuccess() {
        enterBackgroundTime = -1;
        loginSuccess = true;
    }

    public DigitalItem getFingerPrintItem() {
        return getFingerPrintItem(domain(), userName());
    }

    public DigitalItem getFingerPrintItem(String domain, String userName) {
        return DigitalHelper.getDigital(mContext, domain, userName, 1);
    }

    public boolean isRegisterFingerPrint() {
        return getFingerPrintItem() != null;
    }

    public boolean isRegisterFingerPrint(String domain, String userName) {
        return getFingerPrintItem(domain, userName) != null;
    }

    public void registerFingerPrint() {
        // Clears every stored item first, so only the current domain and user stay registered.
        DigitalHelper.clearAllDigital(mContext);
        DigitalItem item = new DigitalItem(domain(), userName(), 1, password(), true);
        DigitalHelper.insertOrUpdateDigital(mContext, item);
    }

    public void clearFingerPrint(boolean isLogout) {
        // The finger manager is cleared every time. Stored items are removed only on logout.
        getFingerLoginManager().clearFinger();
        if (isLogout) {
            DigitalHelper.clearAllDigital(mContext);
        }
    }

    public void saveAutoLockAppTime(long autoLockAppTime) {
        sharedPreferences
                .edit()
                .putLong("finger_module_pref_auto_lock_app_time", autoLockAppTime)
                .apply();
    }

    public long getAutoLockAppTime() {
        // -1 when never saved, which makes isShowFingerPrint return false.
        return sharedPreferences.getLong("finger_module_pref_auto_lock_app_time", -1);
    }

    public void updateTokenAfterChanged(String newTokenKet) {
        DigitalItem fingerprintItem = getFingerPrintItem();
        // Does nothing when no item is registered for the current domain and user.
        if (fingerprintItem != null) {
            fingerprintItem.setTokenKey(newTokenKet);
            DigitalHelper.insertOrUpdateDigital(mContext, fingerprintItem);
        }
    }

    public void savePass(String password) {
        AesCrypt crypt = new AesCrypt();
        sharedPreferences
                .edit()
                .putString("finger_module_pref_save_pass", crypt.encrypt(password))
                .apply();
    }

    public String getPass() {
        AesCrypt crypt = new AesCrypt();
        // Reads "" when nothing was saved, and trims surrounding whitespace from the decrypted
        // text.
        return crypt.decrypt(sharedPreferences.getString("finger_module_pref_save_pass", "")).trim();
    }
}
