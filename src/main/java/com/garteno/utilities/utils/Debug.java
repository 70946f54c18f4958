package com.garteno.utilities.utils;

/**
 * 디버그 로그
 *
 * Thin wrapper over android.util.Log. Every method checks DEBUG, so setting it false silences all
 * of them.
 */
public class Debug {
    public static final boolean DEBUG = true;

    public static void v(String tag, String msg) {
        if (DEBUG) android.util.Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) android.util.Log.e(tag, msg);
    }

    /**
     * The throwable's stack trace is appended to the message by android.util.Log.
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (DEBUG) android.util.Log.e(tag, msg, tr);
    }
}
