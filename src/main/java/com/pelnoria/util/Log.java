/*
 * Sends messages to android.util.Log under one fixed tag, and the DEBUG constant switches all
 * output on or off. The two-argument v appends the title to the tag, separated by a space.
 */
package com.pelnoria.util;

public class Log {

    public static final String LOGTAG = "PUSH_MIRARIA_LIB_LOG";
    public static final boolean DEBUG = true;

    public static void v(String value) {
        if (DEBUG) android.util.Log.v(LOGTAG, value);
    }

    public static void v(String title, String message) {
        if (DEBUG) android.util.Log.v(LOGTAG+" "+title, message);
    }

    public static void e(String value) {
        if (DEBUG) android.util.Log.e(LOGTAG, value);
    }

    public static void d(String value) {
        if (DEBUG) android.util.Log.d(LOGTAG, value);
    }

    public static void i(String value) {
        if (DEBUG) android.util.Log.i(LOGTAG, value);
    }
}
