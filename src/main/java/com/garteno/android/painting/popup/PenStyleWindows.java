/*
 * Shows a PenStyleContentView in a focusable popup under an anchor view and keeps its size within
 * the screen. show, or the content view's expand/collapse callback, stores a requested size in
 * measureWidth and measureHeight. onSizeChanged then clamps that size to the shorter screen side
 * and the space below the anchor before calling update. Style picks are forwarded with their
 * position to an OnPenStyleWindowsListener, and exit dismisses the window. onSizeChanged does
 * nothing until show has recorded an anchor.
 */
package com.garteno.android.painting.popup;

import android.content.Context;
import android.graphics.Paint;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.garteno.android.painting.GraphicsUtil;
import com.garteno.android.painting.R;
import com.garteno.android.painting.imageview.penstyle.PenStyleContentView;

public class PenStyleWindows extends CustomPopupWindow implements
        PenStyleContentView.OnPenStyleContentViewListener {

    public interface OnPenStyleWindowsListener {

        public void onSelectStyle(Paint mPenStyle, int position);
    }

    private OnPenStyleWindowsListener listener;
    private Context context;
    private PenStyleContentView mPenStyle;
    private static final int WIDTH = 300;
    private static final int HEIGHT = 280;
    private static final int HEIGHT_FULL = 360;
    private static final int HEIGHT_ERASE = 200;
    private static final int HEIGHT_ALPHA = 340;
    private static final int HEIGHT_ALPHA_FULL = 400;
    /**
     * Requested size in pixels, set before each onSizeChanged call; the size actually applied may
     * be smaller.
     */
    private int measureHeight;
    private int measureWidth;
    private WindowManager mWindowManager;
    /**
     * Shorter display side, fixed at construction, so the width cap holds in either orientation.
     */
    private int screenWidthPT;
    private View activeView;

    public void setListener(OnPenStyleWindowsListener listener) {
        this.listener = listener;
    }

    public Paint getDefaultPaint() {
        return mPenStyle.getDefaultPaint();
    }

    /**
     * Returns the content view's current style index; show compares it with 2 to pick the starting
     * height.
     */
    public int getDefaultStyle() {
        return mPenStyle.getCurrentStyle();
    }

    public PenStyleWindows(Context context) {
        super(context);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.style_window_bg));
        this.context = context;
        mPenStyle = new PenStyleContentView(context);
        mPenStyle.setListener(this);
        setContentView(mPenStyle);
        setFocusable(true);
        // size
        mWindowManager = (WindowManager) (context
                .getSystemService(Context.WINDOW_SERVICE));
        Display mDisplay = mWindowManager.getDefaultDisplay();
        screenWidthPT = Math.min(mDisplay.getWidth(), mDisplay.getHeight());
    }

    public void show(View activeViewT) {
        activeView = activeViewT;
        mPenStyle.getColorPicker().goToDefault();
        showAsDropDown(activeView, 0, 10);
        // Style 2 starts at the 340dp height instead of 280dp.
        if (mPenStyle.getCurrentStyle() == 2) {
            measureHeight = GraphicsUtil.dpToPixel(context, HEIGHT_ALPHA);
        } else {
            measureHeight = GraphicsUtil.dpToPixel(context, HEIGHT);
        }
        measureWidth = GraphicsUtil.dpToPixel(context, WIDTH);
        onSizeChanged();
    }

    public void onSizeChanged() {
        // Guard for calls made before show, when there is no anchor to measure against.
        if (activeView == null) {
            return;
        }
        // Screen height is read on each call, unlike the width cap, so it follows the current
        // orientation.
        int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
        int mWidth = measureWidth;
        mWidth = measureWidth > screenWidthPT ? screenWidthPT : measureWidth;
        int mHeight = 0;
        // Capped when the request exceeds the space below the anchor minus a 40px margin.
        // Example: screen 1280, anchor 120, request 1200. Since 1200 > 1120, the
        // height becomes 1120.
        if (measureHeight > screenHeight - activeView.getHeight() - 40) {
            mHeight = screenHeight - activeView.getHeight() - 40;
        } else {
            mHeight = measureHeight;
        }
        update(mWidth, mHeight);
    }

    @Override
    public void onSelectStyle(Paint mPenStyle, int position) {
        if (listener != null) {
            listener.onSelectStyle(mPenStyle, position);
        }
    }

    @Override
    public void onExpandCollapse(boolean full, boolean alpha, boolean erase) {
        if (full) {
            if (alpha) {
                measureHeight = GraphicsUtil.dpToPixel(context, HEIGHT_ALPHA_FULL);
            } else {
                measureHeight = GraphicsUtil.dpToPixel(context, HEIGHT_FULL);
            }

        } else {
            if (alpha) {
                measureHeight = GraphicsUtil.dpToPixel(context, HEIGHT_ALPHA);
            } else {
                measureHeight = GraphicsUtil.dpToPixel(context, HEIGHT);
            }
        }
        // The erase case overrides the full and alpha choice; for example, full, alpha and erase
        // all true gives 200dp, not 400dp.
        if (erase) {
            measureHeight = GraphicsUtil.dpToPixel(context, HEIGHT_ERASE);
        }
        measureWidth = GraphicsUtil.dpToPixel(context, WIDTH);
        onSizeChanged();
    }

    @Override
    public void onExit() {
        dismiss();
    }

}
