/*
 * Hosts a TextStyleContentView in a focusable popup below an anchor view and sizes it within the
 * screen. show and the content view's expand/collapse callback set a requested height of 270dp or
 * 350dp. onSizeChanged applies that request after capping the width at the shorter screen side and
 * the height at the space left below the anchor less 40px. Chosen text styles go to an
 * OnTextStyleWindowsListener when one is set, and exit dismisses the popup.
 */
package com.garteno.android.painting.popup;

import android.content.Context;
import android.graphics.Paint;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.garteno.android.painting.GraphicsUtil;
import com.garteno.android.painting.R;
import com.garteno.android.painting.imageview.textstyle.TextStyleContentView;

public class TextStyleWindows extends CustomPopupWindow implements
        TextStyleContentView.OnTextStyleContentViewListener {

    public interface OnTextStyleWindowsListener {

        public void onSelectTextStyle(Paint mPaint);
    }

    private OnTextStyleWindowsListener listener;
    private Context context;
    private TextStyleContentView mPenStyle;
    private static final int WIDTH = 300;
    private static final int HEIGHT = 270;
    private static final int HEIGHT_FULL = 350;
    private int measureHeight;
    private int measureWidth;
    private WindowManager mWindowManager;
    /**
     * Shorter display side in pixels, taken once at construction and used as the width cap.
     */
    private int screenWidthPT;
    private View activeView;

    public void setListener(OnTextStyleWindowsListener listener) {
        this.listener = listener;
    }

    public Paint getDefaultPaint() {
        return mPenStyle.getDefaultPaint();
    }

    @SuppressWarnings("static-access")
    public TextStyleWindows(Context context) {
        super(context);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.style_window_bg));
        this.context = context;
        setFocusable(true);
        mPenStyle = new TextStyleContentView(context);
        mPenStyle.setListener(this);
        setContentView(mPenStyle);
        // size
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = mWindowManager.getDefaultDisplay();
        screenWidthPT = Math.min(mDisplay.getWidth(), mDisplay.getHeight());

    }

    public void show(View activeViewT) {
        activeView = activeViewT;
        // The color picker is reset on every show, so each opening starts from its default.
        mPenStyle.getColorPicker().goToDefault();
        showAsDropDown(activeView, 0, 10);
        measureHeight = GraphicsUtil.dpToPixel(context, HEIGHT);
        measureWidth = GraphicsUtil.dpToPixel(context, WIDTH);
        onSizeChanged();
    }

    /**
     * Does nothing before show has set activeView. Example: with screen height 800, anchor height
     * 100 and a 1050px request, the height becomes 660, since 1050 > 800 - 100 - 40.
     */
    public void onSizeChanged() {
        if (activeView == null) {
            return;
        }
        int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
        int mWidth = measureWidth;
        mWidth = measureWidth > screenWidthPT ? screenWidthPT : measureWidth;
        int mHeight = 0;
        if (measureHeight > (screenHeight - activeView.getHeight() - 40)) {
            mHeight = screenHeight - activeView.getHeight() - 40;
        } else {
            mHeight = measureHeight;
        }
        update(mWidth, mHeight);
    }

    @Override
    public void onSelectStyle(Paint mPaint) {
        if (listener != null) {
            listener.onSelectTextStyle(mPaint);
        }
    }

    @Override
    public void onExpandCollapse(boolean full) {
        // Width keeps the value set by show; only the requested height changes before the size is
        // clamped again.
        if (full) {
            measureHeight = GraphicsUtil.dpToPixel(context, HEIGHT_FULL);
        } else {
            measureHeight = GraphicsUtil.dpToPixel(context, HEIGHT);
        }
        onSizeChanged();
    }

    @Override
    public void onExit() {
        dismiss();
    }
}
