package com.garteno.font_awesome;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Drawable that draws a text (here an icon glyph of an icon font). Its intrinsic size is the size
 * of the laid out text; in larger bounds the text is centred vertically and placed horizontally by
 * the text alignment.
 */
public class TextDrawable extends Drawable {

	private Resources mResources;
	private TextPaint mTextPaint;
	private StaticLayout mTextLayout;
	private Layout.Alignment mTextAlignment = Layout.Alignment.ALIGN_NORMAL;
	private CharSequence mText = "";
	private Rect mTextBounds = new Rect();

	public TextDrawable(Context context) {
		super();
		mResources = context.getResources();
		mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.density = mResources.getDisplayMetrics().density;
		mTextPaint.setDither(true);
		measureContent();
	}

	public void setText(CharSequence text) {
		// null is shown as an empty text
		mText = text == null ? "" : text;
		measureContent();
	}

	/**
	 * @param unit a TypedValue.COMPLEX_UNIT_* constant, e.g. COMPLEX_UNIT_PX or COMPLEX_UNIT_SP
	 */
	public void setTextSize(int unit, float size) {
		float dimension = TypedValue.applyDimension(unit, size, mResources.getDisplayMetrics());
		if (dimension != mTextPaint.getTextSize()) {
			mTextPaint.setTextSize(dimension);
			measureContent();
		}
	}

	public void setTextAlign(Layout.Alignment align) {
		if (mTextAlignment != align) {
			mTextAlignment = align;
			measureContent();
		}
	}

	public void setTypeface(Typeface tf) {
		if (mTextPaint.getTypeface() != tf) {
			mTextPaint.setTypeface(tf);
			measureContent();
		}
	}

	public void setTextColor(int color) {
		mTextPaint.setColor(color);
		invalidateSelf();
	}

	/**
	 * Lays the text out on one line as wide as the text itself and records its size.
	 */
	private void measureContent() {
		int desired = (int) Math.ceil(Layout.getDesiredWidth(mText, mTextPaint));
		mTextLayout = new StaticLayout(mText, mTextPaint, desired, mTextAlignment, 1.0f, 0.0f, false);
		mTextBounds.set(0, 0, mTextLayout.getWidth(), mTextLayout.getHeight());
		invalidateSelf();
	}

	protected Rect getTextBounds() {
		return mTextBounds;
	}

	@Override
	public void draw(Canvas canvas) {
		final Rect bounds = getBounds();
		final int freeWidth = bounds.width() - mTextBounds.width();
		int dx = bounds.left;
		if (mTextAlignment == Layout.Alignment.ALIGN_CENTER) {
			dx += freeWidth / 2;
		} else if (mTextAlignment == Layout.Alignment.ALIGN_OPPOSITE) {
			dx += freeWidth;
		}
		final int dy = bounds.top + (bounds.height() - mTextBounds.height()) / 2;

		final int count = canvas.save();
		canvas.translate(dx, dy);
		mTextLayout.draw(canvas);
		canvas.restoreToCount(count);
	}

	@Override
	public int getIntrinsicWidth() {
		// -1 tells the view there is no intrinsic size
		return mTextBounds.isEmpty() ? -1 : mTextBounds.width();
	}

	@Override
	public int getIntrinsicHeight() {
		return mTextBounds.isEmpty() ? -1 : mTextBounds.height();
	}

	@Override
	public void setAlpha(int alpha) {
		if (mTextPaint.getAlpha() != alpha) {
			mTextPaint.setAlpha(alpha);
			invalidateSelf();
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		if (mTextPaint.getColorFilter() != cf) {
			mTextPaint.setColorFilter(cf);
			invalidateSelf();
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
