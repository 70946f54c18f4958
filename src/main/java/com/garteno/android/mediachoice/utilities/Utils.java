package com.garteno.android.mediachoice.utilities;

import android.content.Context;
import android.util.TypedValue;
import android.widget.Toast;

/**
 * Small helpers shared by the media chooser screens.
 */
public class Utils {

    /**
     * Side of a grid thumbnail in dp, before conversion to pixels.
     */
    private static final int DEFAULT_THUMBNAIL_SIZE_DP = 150;

    public static void makeToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rounds to the nearest pixel: 2 dp at density 1.5 gives 3.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Pixel size thumbnails are decoded at, the same on every screen width.
     */
    public static int GET_DEFAULT_THUMBNAIL_SIZE(Context context) {
        return dpToPx(context, DEFAULT_THUMBNAIL_SIZE_DP);
    }
}
