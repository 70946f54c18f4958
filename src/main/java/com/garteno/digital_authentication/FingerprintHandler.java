/*
 * Fingerprint login built on the support library's FingerprintManagerCompat. getFingerprintStatus
 * runs the device checks, and both checkStatusWithCallBack and loginWithCallBack start from its
 * result. Only the available state goes on to an encrypt cipher from FingerprintUtils and a call
 * to authenticate. Every outcome, whether a status or an attempt result, reaches the caller
 * through FingerCallback, tagged ResultObject.fingerPrint. The signal field is shared state:
 * doAuth replaces it for each attempt, the attempt's callbacks read it to mark results canceled,
 * and clearFinger cancels it.
 */
package com.garteno.digital_authentication;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import javax.crypto.Cipher;

public class FingerprintHandler implements IDigitalLoginManager{
    private FingerprintManagerCompat fingerprintManager;
    private KeyguardManager keyguardManager;
    private Context context;
    /**
     * Cancels the current authenticate call. The constructor's instance is replaced on every
     * doAuth, so clearFinger reaches only the latest attempt.
     */
    private CancellationSignal signal;

    /**
     * Package-private, so outside this package instances come from AuthenticationFactory.
     */
    FingerprintHandler(Context context) {
        this.context = context;
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        fingerprintManager = FingerprintManagerCompat.from(context);
        signal = new CancellationSignal();
    }

    @Override
    public void loginWithCallBack(final FingerCallback callback) {
        checkStatusAndDoAuth(callback);
    }

    @Override
    public boolean isSupportFingerPrint() {
        // Any state other than 999 counts as supported, including a missing permission, no
        // enrolled finger or no secure lock screen.
        return getFingerprintStatus() != ErrorObject.FINGER_STATE_NOT_SUPPORT;
    }

    @Override
    public void checkStatusWithCallBack(FingerCallback callback) {
        int state = getFingerprintStatus();
        // Each state maps to a localized message, and only the available state reports pass as
        // true, with an empty message. All of these error objects have canceled and showHelpCode
        // set to true.
        switch (state) {
            case ErrorObject.FINGER_STATE_NOT_SUPPORT:
                callback.onCallback(false,
                                    new ErrorObject(state, true, true, context.getString(R.string.fingermodule_finger_not_support)), ResultObject.fingerPrint);
                break;
            case ErrorObject.FINGER_STATE_PERMISSION_REQUIRED:
                callback.onCallback(false,
                                    new ErrorObject(state, true, true, context.getString(R.string.fingermodule_finger_permission_required)), ResultObject.fingerPrint);
                break;
            case ErrorObject.FINGER_STATE_REGISTER_REQUIRED:
                callback.onCallback(false,
                                    new ErrorObject(state, true, true, context.getString(R.string.fingermodule_finger_register_required)), ResultObject.fingerPrint);
                break;
            case ErrorObject.FINGER_STATE_LOCK_SCREEN:
                callback.onCallback(false,
                                    new ErrorObject(state, true, true, context.getString(R.string.fingermodule_finger_lock_screen_required)), ResultObject.fingerPrint);
                break;
            case ErrorObject.FINGER_STATE_AVAILABLE:
                callback.onCallback(true,
                                    new ErrorObject(state, true, true, ""), ResultObject.fingerPrint);
                break;
        }
    }

    /**
     * When the state is available this builds the cipher and starts authentication. Any other
     * state is reported with the same messages as checkStatusWithCallBack.
     */
    private void checkStatusAndDoAuth(final FingerCallback callback) {
        try {
            int state = getFingerprintStatus();
            if (state == ErrorObject.FINGER_STATE_AVAILABLE) {
                Cipher cipher = FingerprintUtils.initCipher();
                FingerprintManagerCompat.CryptoObject crypto = new FingerprintManagerCompat.CryptoObject(cipher);
                doAuth(fingerprintManager, crypto, callback);
            } else {
                state = getFingerprintStatus();
                switch (state) {
                    case ErrorObject.FINGER_STATE_NOT_SUPPORT:
                        callback.onCallback(false,
                                            new ErrorObject(state, true, true, context.getString(R.string.fingermodule_finger_not_support)), ResultObject.fingerPrint);
                        break;
                    case ErrorObject.FINGER_STATE_PERMISSION_REQUIRED:
                        callback.onCallback(false,
                                            new ErrorObject(state, true, true, context.getString(R.string.fingermodule_finger_permission_required)), ResultObject.fingerPrint);
                        break;
                    case ErrorObject.FINGER_STATE_REGISTER_REQUIRED:
                        callback.onCallback(false,
                                            new ErrorObject(state, true, true, context.getString(R.string.fingermodule_finger_register_required)), ResultObject.fingerPrint);
                        break;
                    case ErrorObject.FINGER_STATE_LOCK_SCREEN:
                        callback.onCallback(false,
                                            new ErrorObject(state, true, true, context.getString(R.string.fingermodule_finger_lock_screen_required)), ResultObject.fingerPrint);
                        break;
                }
            }
        } catch (FingerprintUtils.FingerprintException e) {
            callback.onCallback(false, new ErrorObject(ErrorObject.FINGER_STATE_NOT_SUPPORT, true, true, context.getString(R.string.fingermodule_finger_not_support)),
                    ResultObject.fingerPrint);
            e.printStackTrace();
        }
    }

    private void doAuth(FingerprintManagerCompat fingerprintManager,
                             FingerprintManagerCompat.CryptoObject crypto,
                             final FingerCallback callback) {
        // Each attempt gets a fresh signal, because a signal that has been canceled stays canceled
        // and would mark every later result as canceled.
        signal = new CancellationSignal();
        try {
            fingerprintManager.authenticate(crypto, 0, signal, new FingerprintManagerCompat.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errMsgId, CharSequence errString) {
                            super.onAuthenticationError(errMsgId, errString);
                            if (callback != null) {
                                // showHelpCode is false only when the platform reports the cancel
                                // error.
                                boolean showHelpCode = errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED;
                                boolean canceled = false;
                                // Lockout ends the attempt, so canceled is set so callers can stop
                                // waiting. The permanent lockout constant is read only from API
                                // 24.
                                if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                                    canceled = true;
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                                        errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
                                    canceled = true;
                                }

                                // Once clearFinger has canceled the signal, any error that arrives
                                // afterwards is marked canceled too.
                                if (signal.isCanceled()) {
                                    canceled = true;
                                }
                                callback.onCallback(false,
                                                    new ErrorObject(errMsgId, canceled, showHelpCode, errString.toString()), ResultObject.fingerPrint);
                            }
                        }

                        @Override
                        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                            super.onAuthenticationHelp(helpMsgId, helpString);
                            if (callback != null) {
                                // A help message, such as a finger moved too fast, is passed
                                // through as a non-passing result with the platform help id as its
                                // code; the attempt goes on.
                                callback.onCallback(false,
                                                    new ErrorObject(helpMsgId, signal.isCanceled(), true, helpString.toString()), ResultObject.fingerPrint);
                            }
                        }

                        @Override
                        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            if (callback != null) {
                                // Success sends a null error object, so callers must check pass
                                // before they read the error.
                                callback.onCallback(true, null, ResultObject.fingerPrint);
                            }
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                            if (callback != null) {
                                // Fired for a finger that was read but not matched. The sensor
                                // keeps listening, and the caller gets the fixed code 100 with a
                                // localized message.
                                callback.onCallback(false,
                                                    new ErrorObject(100, signal.isCanceled(), true, context.getString(R.string.fingermodule_authenticate_failed)), ResultObject.fingerPrint);
                            }
                        }
                    }, null);
        } catch (SecurityException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCallback(false, new ErrorObject(101, signal.isCanceled(), true, e.getMessage()), ResultObject.fingerPrint);
            }

        }
    }

    private int getFingerprintStatus() {
        // The checks run in order and the first one that fails decides the result. Example: a
        // device with hardware and the permission but no enrolled finger returns 1001 even without
        // a secure lock screen. Below API 23 the result is always 999.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!fingerprintManager.isHardwareDetected()) {
                return ErrorObject.FINGER_STATE_NOT_SUPPORT;
            }

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) !=
                    PackageManager.PERMISSION_GRANTED) {
                return ErrorObject.FINGER_STATE_PERMISSION_REQUIRED;
            }

            if (!fingerprintManager.hasEnrolledFingerprints()) {
                return ErrorObject.FINGER_STATE_REGISTER_REQUIRED;
            }

            if (!keyguardManager.isKeyguardSecure()) {
                return ErrorObject.FINGER_STATE_LOCK_SCREEN;
            }

            return ErrorObject.FINGER_STATE_AVAILABLE;
        }

        return ErrorObject.FINGER_STATE_NOT_SUPPORT;
    }

    @Override
    public void clearFinger() {
        if (signal != null) {
            signal.cancel();
        }
    }
}
