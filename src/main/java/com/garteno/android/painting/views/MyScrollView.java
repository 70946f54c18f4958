/*
 * A ScrollView that stops taking over the touch stream while the user is touching the colour area
 * of the attached ColorPickerView, so a drag on that area reaches the picker instead of scrolling
 * the page. setColorPickerView has to be called before the first touch, because the intercept
 * check reads that field directly.
 */
package com.garteno.android.painting.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.garteno.android.painting.imageview.penstyle.ColorPickerView;

public class MyScrollView extends ScrollView {

    private ColorPickerView colorPickerView;

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets the event pass on to the child; in any other case normal scroll
        // interception applies.
        if (colorPickerView.isTouchingColorArea()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public ColorPickerView getColorPickerView() {
        return colorPickerView;
    }

    public void setColorPickerView(ColorPickerView colorPickerView) {
        this.colorPickerView = colorPickerView;
    }
}
