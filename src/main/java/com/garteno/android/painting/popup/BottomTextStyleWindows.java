/*
 * Wraps a TextStyleContentView in a transparent, focusable popup shown below an anchor view. The
 * content view drives the popup through its listener. Style picks are forwarded to an
 * OnTextStyleWindowsListener, expand/collapse switches the window between two fixed heights, and
 * exit dismisses it. The color picker is reset each time the popup is shown.
 */
package com.garteno.android.painting.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.garteno.android.painting.GraphicsUtil;
import com.garteno.android.painting.imageview.textstyle.TextStyleContentView;

public class BottomTextStyleWindows extends CustomPopupWindow implements
        TextStyleContentView.OnTextStyleContentViewListener {

    public interface OnTextStyleWindowsListener {

        public void onSelectTextStyle(Paint mPaint);
    }

    private OnTextStyleWindowsListener listener;
    private Context context;
    private TextStyleContentView mPenStyle;
    private static final int WIDTH = 330;
    private static final int HEIGHT = 320;
    private static final int HEIGHT_FULL = 440;
    private static final int HEIGHT_ALPHA = 420;
    private static final int HEIGHT_ALPHA_FULL = 500;

    public void setListener(OnTextStyleWindowsListener listener) {
        this.listener = listener;
    }

    /**
     * Delegates to the content view, so it works from construction on, before any show.
     */
    public Paint getDefaultPaint() {
        return mPenStyle.getDefaultPaint();
    }

    public BottomTextStyleWindows(Context context) {
        super(context);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.context = context;
        setFocusable(true);
        mPenStyle = new TextStyleContentView(context);
        mPenStyle.setListener(this);
        setContentView(mPenStyle);
    }

    public void showPopup(View activeView) {
        mPenStyle.getColorPicker().goToDefault();
        showAsDropDown(activeView, 0, 20);
        int mHeight = GraphicsUtil.dpToPixel(context, HEIGHT);
        int mWidth = GraphicsUtil.dpToPixel(context, WIDTH);
        // In PopupWindow.update, -1 for width and height keeps the current size, so this call
        // changes no dimensions.
        update(-1, -1);
    }

    @Override
    public void onSelectStyle(Paint mPaint) {
        if (listener != null) {
            listener.onSelectTextStyle(mPaint);
        }
    }

    @Override
    public void onExpandCollapse(boolean full) {
        int mHeight;
        // Width stays at 330dp; only the height switches, 440dp when expanded and 320dp otherwise,
        // converted to pixels before update.
        if (full) {
            mHeight = GraphicsUtil.dpToPixel(context, HEIGHT_FULL);
        } else {
            mHeight = GraphicsUtil.dpToPixel(context, HEIGHT);
        }
        int mWidth = GraphicsUtil.dpToPixel(context, WIDTH);
        update(mWidth, mHeight);
    }

    @Override
    public void onExit() {
        dismiss();
    }
}
