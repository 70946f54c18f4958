/*
 * Carries the outcome of a fingerprint status check or attempt to a callback, as a code, a message
 * and two flags. Codes 999 to 1003 are this module's own status values. Lower codes are platform
 * error or help ids, or the handler's fixed codes 100 and 101.
 */
package com.garteno.digital_authentication;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

public class ErrorObject {
    public static final int FINGER_STATE_NOT_SUPPORT = 999;
    public static final int FINGER_STATE_PERMISSION_REQUIRED = 1000;
    public static final int FINGER_STATE_REGISTER_REQUIRED = 1001;
    public static final int FINGER_STATE_LOCK_SCREEN = 1002;
    public static final int FINGER_STATE_AVAILABLE = 1003;

    private int errorCode;
    private String errorString;
    private boolean showHelpCode, canceled;

    public ErrorObject(int errorCode, boolean canceled, boolean showHelpCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
        this.showHelpCode = showHelpCode;
        this.canceled = canceled;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    public boolean isShowHelpCode() {
        return showHelpCode;
    }

    /**
     * True for 999 and above, so platform ids and the codes 100 and 101 return false.
     */
    public boolean isCustomErrorCode() {
        return errorCode >= FINGER_STATE_NOT_SUPPORT;
    }

    public boolean isCanceled() {
        return this.canceled;
    }

    public boolean isUserCanceled() {
        // The platform cancel constant is compared only from API 23; on earlier versions this
        // returns false.
        if (Build.VERSION.SDK_INT >= 23) {
            return errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED;
        }
        return false;
    }
}
