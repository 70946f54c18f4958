package com.garteno.android.painting;

/**
 * Logging facility
 *
 * We keep this class for determining when we should log, so when building for release, set
 * DEBUG to false, compile and go.
 *
 * The static methods of this class should be used throughout the app, rather than the
 * standard android Log class.
 */

@SuppressWarnings("unused")
public class Log {
    /**
     * All output goes through android.util.Log and is emitted only while DEBUG is true.
     */
    public static final String LOGTAG = "NOTE";
    public static final boolean DEBUG = true;

    /**
     * Prints Log if DEBUG is true
     *
     * @param string Text to print to log
     */
    public static void v(String string) {
        if (DEBUG)
            android.util.Log.v(LOGTAG, string);
    }

    /**
     * Prints Log if DEBUG is true
     *
     * @param TAG tag to identify problematic class
     * @param string Text to print to log
     */
    public static void v(String TAG, String string) {
        if (DEBUG)
            android.util.Log.v(LOGTAG + " " + TAG, string);
    }

    public static void e(String string) {
        if (DEBUG)
            android.util.Log.e(LOGTAG, string);
    }

    /**
     * Logs long text in 4000-character chunks, e.g. 9000 characters go out as 4000, 4000 and 1000.
     * The last chunk uses the two-argument v, so its tag differs from the earlier chunks.
     */
    public static void longInfo(String str) {
        final int STRLEN = 4000;
        if (str.length() > STRLEN) {
            v(str.substring(0, STRLEN));
            longInfo(str.substring(STRLEN));
        } else
            v(LOGTAG, str);
    }
}
