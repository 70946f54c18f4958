package com.garteno.utilities.utils;

import android.os.Build;

/**
 * 플랫폼 버전 호환성 확인
 */
public class Compatible {

    /**
     * True when the running platform is at apiLevel or newer, e.g.
     * isCompatible(Build.VERSION_CODES.HONEYCOMB) is true from API 11 on.
     *
     * @param apiLevel Build.VERSION_CODES 값
     */
    public static boolean isCompatible(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
