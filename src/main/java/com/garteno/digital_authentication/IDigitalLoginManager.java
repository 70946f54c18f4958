/*
 * Contract for a biometric login backend whose status checks and login attempts report back
 * through FingerCallback.
 */
package com.garteno.digital_authentication;

public interface IDigitalLoginManager {
    void loginWithCallBack(FingerCallback callback);
    boolean isSupportFingerPrint();
    void checkStatusWithCallBack(FingerCallback callback);
    void clearFinger();

    interface FingerCallback {
        void onCallback(boolean pass, ErrorObject error, ResultObject resultObject);
    }
}
