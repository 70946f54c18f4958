/*
 * Shows a palette of six fixed-color buttons and a toggle button that shows or hides a TouchView
 * for free color picking. A color chosen with a button or by touching the TouchView is forwarded
 * to ColorPickerListener.onSelectedColor, and the toggle reports its new state through
 * onCollapseExpandArrow. The panel also records whether a touch on the color area is in progress:
 * TouchView's onSelectColor sets the flag and onEndSelect clears it.
 */
package com.garteno.android.painting.imageview.penstyle;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.garteno.android.painting.R;

public class ColorPickerView extends LinearLayout implements View.OnClickListener,
        TouchView.TouchViewListener {

    public interface ColorPickerListener {
        void onSelectedColor(int color);

        void onCollapseExpandArrow(boolean isExpand);
    }

    private TouchView touchView;
    private ImageButton btYellow;
    private ImageButton btRed;
    private ImageButton btBlue;
    private ImageButton btGreen;
    private ImageButton btPink;
    private ImageButton btBlack;
    /**
     * Toggle for touchView rather than a color; getColorByView has no case for it.
     */
    private ImageButton btBlock;
    /**
     * True between TouchView's onSelectColor and onEndSelect callbacks.
     */
    private boolean touchingColorArea;

    private ColorPickerListener listener;

    public void setListener(ColorPickerListener listener) {
        this.listener = listener;
    }

    public ColorPickerView(Context context) {
        super(context);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.color_picker_view, this, true);

        touchView = (TouchView) findViewById(R.id.touchView);
        touchView.setListener(this);

        btYellow = (ImageButton) findViewById(R.id.bt_yellow);
        btRed = (ImageButton) findViewById(R.id.bt_red);
        btBlue = (ImageButton) findViewById(R.id.bt_blue);
        btGreen = (ImageButton) findViewById(R.id.bt_green);
        btPink = (ImageButton) findViewById(R.id.bt_pink);
        btBlack = (ImageButton) findViewById(R.id.bt_black);
        btBlock = (ImageButton) findViewById(R.id.bt_block);

        btYellow.setOnClickListener(this);
        btRed.setOnClickListener(this);
        btBlue.setOnClickListener(this);
        btGreen.setOnClickListener(this);
        btPink.setOnClickListener(this);
        btBlack.setOnClickListener(this);
        btBlock.setOnClickListener(this);
    }


    /**
     * Only VISIBLE counts as expanded; both GONE and INVISIBLE count as collapsed.
     */
    public boolean isExpandColor() {
        return touchView.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the touch area without calling onCollapseExpandArrow, unlike the toggle button.
     */
    public void goToDefault() {
        touchView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == btBlock) {
            // The listener is told the state after the change: false after hiding, true after
            // showing.
            if (touchView.getVisibility() == View.VISIBLE) {
                touchView.setVisibility(View.GONE);
                if (listener != null)
                    listener.onCollapseExpandArrow(false);
            } else {
                touchView.setVisibility(View.VISIBLE);
                if (listener != null)
                    listener.onCollapseExpandArrow(true);
            }
        } else {
            // Any clicked view other than the toggle is treated as a color button; an unknown view
            // gives 0, which is still forwarded.
            int color = getColorByView(v);
            if (listener != null)
                listener.onSelectedColor(color);
            // After a fixed color is picked, the TouchView's arrow is disabled.
            touchView.setDisableArrow(true);
        }
    }

    @Override
    public void onSelectColor(int color) {
        // The flag is set before the listener is notified, so the listener already sees
        // isTouchingColorArea as true.
        setTouchingColorArea(true);
        if (listener != null)
            listener.onSelectedColor(color);
    }

    @Override
    public void onEndSelect(String color) {
        setTouchingColorArea(false);
    }

    public void setInitColor(int color) {
        touchView.setDisableArrow(true);
    }

    public boolean isTouchingColorArea() {
        return touchingColorArea;
    }

    public void setTouchingColorArea(boolean touchingColorArea) {
        this.touchingColorArea = touchingColorArea;
    }

    /**
     * Maps each color button to a fully opaque ARGB constant, and returns 0 for any view not
     * listed.
     */
    private int getColorByView(View v) {
        if (v == btYellow) {
            return 0xfffcff2c;
        } else if (v == btRed) {
            return 0xfffa072f;
        } else if (v == btBlue) {
            return 0xff3d519d;
        } else if (v == btGreen) {
            return 0xff035c29;
        } else if (v == btPink) {
            return 0xffe109b6;
        } else if (v == btBlack) {
            return Color.BLACK;
        }
        return 0;
    }
}
