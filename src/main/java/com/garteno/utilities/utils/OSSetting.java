package com.garteno.utilities.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 단말 설정 정보
 */
public class OSSetting {

    /**
     * 태블릿 여부
     *
     * True for large and xlarge screens (screen layout size at least SCREENLAYOUT_SIZE_LARGE).
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
