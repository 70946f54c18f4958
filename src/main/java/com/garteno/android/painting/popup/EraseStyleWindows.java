/*
 * Hosts an EraseStyleContentView in a transparent, focusable popup dropped below an anchor view.
 * The content view's listener calls are relayed: a chosen eraser Paint and a clear-all request go
 * to an OnEraseStyleWindowsListener if one is set. Exit dismisses the popup.
 */
package com.garteno.android.painting.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.garteno.android.painting.GraphicsUtil;
import com.garteno.android.painting.imageview.erasestyle.EraseStyleContentView;

public class EraseStyleWindows extends CustomPopupWindow implements
        EraseStyleContentView.EraseStyleContentViewListener {

    public interface OnEraseStyleWindowsListener {

        public void onSelectEraseStyle(Paint mEraseStyle);

        public void onClearAll();
    }

    private static final int WIDTH = 320;
    private static final int HEIGHT = 250;
    private OnEraseStyleWindowsListener listener;
    private EraseStyleContentView mEraseStyle;
    private Context context;
    /**
     * Shorter side of the display in pixels, read once at construction and used as a width cap
     * that fits either orientation.
     */
    private int screenWidthPT;

    public void setListener(OnEraseStyleWindowsListener onEraseStyleWindowsListener) {
        this.listener = onEraseStyleWindowsListener;
    }

    public Paint getDefaultPaint() {
        return mEraseStyle.getDefaultPaint();
    }

    public EraseStyleWindows(Context context) {
        super(context);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.context = context;
        setFocusable(true);
        // content view
        mEraseStyle = new EraseStyleContentView(context);
        mEraseStyle.setListener(this);
        setContentView(mEraseStyle);
        // size
        Display mDisplay = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenWidthPT = Math.min(mDisplay.getWidth(), mDisplay.getHeight());
    }

    public void showPopup(View activeView) {
        showAsDropDown(activeView, 0, 1);
        int mHeight = GraphicsUtil.dpToPixel(context, HEIGHT);
        int mWidth = GraphicsUtil.dpToPixel(context, WIDTH);
        // Caps the width so the popup is never wider than the shorter screen side; the 250dp
        // height is applied without a cap.
        mWidth = mWidth > screenWidthPT ? screenWidthPT : mWidth;
        update(mWidth, mHeight);
    }

    @Override
    public void onClearAll() {
        // Without a listener the clear-all request is dropped.
        if (listener != null) {
            listener.onClearAll();
        }

    }

    @Override
    public void onSelectStyle(Paint mPenStyle) {
        if (listener != null) {
            listener.onSelectEraseStyle(mPenStyle);
        }
    }

    @Override
    public void onExitErase() {
        dismiss();
    }

}
