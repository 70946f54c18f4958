/*
 * Small helpers that need a Context or Activity: copying plain text to the system clipboard, and
 * classifying the screen size from its configuration.
 */
package com.garteno.utilities.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;

public class Utils {


    /**
     * 복사하기
     */
    public static boolean startCopy(Context context, String strText) {
        // Returns false without copying below Honeycomb, so callers can tell whether the text
        // reached the clipboard.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        //클립보드 복사는 허니콤 이상에서만 지원
        if (Compatible.isCompatible(android.os.Build.VERSION_CODES.HONEYCOMB)) {
            ClipData clip = ClipData.newPlainText("TEXT", strText);
            clipboard.setPrimaryClip(clip);
            return true;
        }
        return false;
    }

    /**
     * Masks the size bits from screenLayout, so large and xlarge screens both count as tablets.
     */
    public static boolean isTabletDevice(Activity context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
