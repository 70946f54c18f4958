package com.garteno.font_awesome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * TextDrawable drawn over a filled circle of the given colour (a floating icon button). The circle
 * fills the smaller side of the bounds, centred; its intrinsic size is the diagonal of the text,
 * so the circle encloses the whole glyph.
 */
public class CircleBackgroundDrawable extends TextDrawable {

	private Paint mBackPaint;
	private final int mBackAlpha;

	public CircleBackgroundDrawable(Context context, int backColor) {
		super(context);
		mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBackPaint.setStyle(Paint.Style.FILL);
		mBackPaint.setColor(backColor);
		mBackAlpha = mBackPaint.getAlpha();
	}

	@Override
	public void setAlpha(int alpha) {
		super.setAlpha(alpha);
		mBackPaint.setAlpha(mBackAlpha * alpha / 255);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		super.setColorFilter(cf);
		mBackPaint.setColorFilter(cf);
	}

	@Override
	public void draw(Canvas canvas) {
		final Rect bounds = getBounds();
		final float radius = Math.min(bounds.width(), bounds.height()) / 2f;
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, mBackPaint);
		super.draw(canvas);
	}

	@Override
	public int getIntrinsicWidth() {
		return getDiameter();
	}

	@Override
	public int getIntrinsicHeight() {
		return getDiameter();
	}

	private int getDiameter() {
		final Rect text = getTextBounds();
		if (text.isEmpty()) {
			return -1;
		}
		return (int) Math.ceil(Math.hypot(text.width(), text.height()));
	}
}
