/*
 * Draws a color swatch. A full-size rectangle is red when highlighted and white otherwise, the
 * chosen color is drawn inset by pad, and three fading dark lines run along the top and left
 * edges. setColor and setHighlight store their value and call invalidate so that draw runs again.
 */
package com.garteno.android.painting.imageview.penstyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.garteno.android.painting.GraphicsUtil;

public class ColorButton extends View {
    private int color;
	private Paint paint = new Paint();
    private boolean isHighlight;
	/**
	 * Border width of one dp in pixels; draw changes it while drawing and then restores it.
	 */
	int pad;

	public ColorButton(Context context) {
		super(context);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		pad = GraphicsUtil.dpToPixel(super.getContext(), 1.0F);
	}

    public void addBackgroundResId(int resId) {
        setBackgroundResource(resId);
    }

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	public void setHighlight(boolean highlight) {
        isHighlight = highlight;
        invalidate();
	}

	@Override
	public void draw(Canvas canvas) {

        if (isHighlight) {
            paint.setColor(Color.RED);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        } else {
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }

		// Saved because the loop below increments pad. It is restored afterwards so the next draw
		// starts from the same inset.
		int pad_old = pad;

		paint.setColor(color);
		canvas.drawRect(pad, pad, getWidth() - pad, getHeight() - pad, paint);

		// fading shadow lines along the top and left edges
		paint.setColor(0xff232323);
		// i takes 0, 40 and 80, giving alphas 165, 125 and 85. Each line is drawn one pixel
		// further inward.
		for (int i = 0; i < 120; i += 40) {
			paint.setAlpha(165 - i);
			canvas.drawLine(pad, pad, pad, getHeight() - pad_old, paint);
			canvas.drawLine(pad, pad, getWidth() - pad_old, pad, paint);
			pad++;
		}
		pad = pad_old;
		super.draw(canvas);
	}
}
