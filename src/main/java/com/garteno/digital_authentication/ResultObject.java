/*
 * Tags a callback result with the biometric method that produced it. The constructor is private,
 * so the three shared constants are the only instances, and callers can compare them by reference
 * or by getDigitalType.
 */
package com.garteno.digital_authentication;

public class ResultObject {
    public static final int TYPE_FINGERPRINT = 1;
    public static final int TYPE_FACE_DETECT = 2;
    public static final int TYPE_EYE_DETECT = 3;

    public static final ResultObject fingerPrint = new ResultObject(TYPE_FINGERPRINT);
    public static final ResultObject faceDetect = new ResultObject(TYPE_FACE_DETECT);
    public static final ResultObject eyeDetect = new ResultObject(TYPE_EYE_DETECT);
    private int digitalType;

    private ResultObject(int digitalType) {
        this.digitalType = digitalType;
    }

    public int getDigitalType() {
        return digitalType;
    }
}
