/*
 * Converts strings to and from uppercase hex around native crypt functions from the "crypt"
 * library. encString encodes the text as UTF-8, passes it to crypt in ENCRYPT mode with the
 * current time in milliseconds as delta, and hex-encodes the output. decString reverses this
 * through cryptdecode. Both return "" for empty input or when any exception is caught.
 */
package com.miraria.encryptutils.aes;

import android.text.TextUtils;

/**
 * Hex-string wrapper around the native "crypt" library.
 */
public class AES {
    static {
        // Loads the library when the class is first used; a missing library throws
        // UnsatisfiedLinkError, which is not caught.
        System.loadLibrary("crypt");
    }

    public native static byte[] read(String dumpModule, long delta);

    public static native byte[] crypt(byte[] msg, long delta, int mode);

    public static native byte[] cryptdecode(byte[] msg, long delta);

    public static String encString(final String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            // If crypt returns null, toHexString returns null too, so callers can get null rather
            // than "".
            return toHexString(crypt(content.getBytes("UTF-8"), System.currentTimeMillis(), ENCRYPT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String decString(final String hexStrValue) {
        if (TextUtils.isEmpty(hexStrValue)) {
            return "";
        }
        try {
            // Bad hex, such as an odd length or non-hex characters, throws in toBytesFromHexString
            // and ends in the catch below with "".
            byte[] data = cryptdecode(toBytesFromHexString(hexStrValue), System.currentTimeMillis());
            return new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static final String HEX = "0123456789ABCDEF";
    private static final int ENCRYPT = 0;
    private static final int DECRYPT = 1;

    private static String toHexString(final byte[] buf) {
        if (buf == null)
            return null;
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            // The & 0x0f mask is needed because >> sign-extends negative bytes. For example, byte
            // -1 (0xFF) gives 15 and 15, which is "FF".
            result.append(HEX.charAt((buf[i] >> 4) & 0x0f)).append(HEX.charAt(buf[i] & 0x0f));
        }
        return result.toString();
    }

    private static byte[] toBytesFromHexString(final String hexString) throws IllegalArgumentException, NumberFormatException {
        if (hexString == null) {
            return null;
        }
        int endIndex = hexString.length();
        if (endIndex % 2 == 1) {
            throw new IllegalArgumentException("For input string: \"" + hexString + "\"");
        }
        byte[] data = new byte[endIndex / 2];
        for (int i = 0; i < data.length; i++) {
            String hex = hexString.substring(i * 2, (i + 1) * 2);
            // Each two-character pair is parsed as a short and then narrowed. For example, "FF"
            // gives 255, which is cast to byte -1.
            data[i] = (byte) Short.parseShort(hex, 16);
        }
        return data;
    }

}
