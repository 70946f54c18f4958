package com.garteno.android.painting.imageview;

/**
 * Receives the stroke style, color and width chosen by the user.
 */
public interface IStylePaintingListener {
    /**
     * @param style painting style
     * @param color painting color
     * @param width painting stroke width
     */
    void onSelectedStyle(int style, int color, int width);
}
