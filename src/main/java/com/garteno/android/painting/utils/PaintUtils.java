package com.garteno.android.painting.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class PaintUtils {

	/**
	 * Builds the paint that fills the page background. The id is a drawable resource whose image is
	 * repeated over the whole page in both directions; 0 means a blank page, painted white.
	 */
	public static Paint generatePaint(int backgroundId, Context context) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		if (backgroundId == 0)
			return paint;
		Bitmap pattern = getBitmap(ContextCompat.getDrawable(context, backgroundId));
		if (pattern != null)
			paint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT,
					Shader.TileMode.REPEAT));
		return paint;
	}

	/**
	 * A bitmap drawable gives its own bitmap; any other drawable is drawn once at its intrinsic
	 * size. A drawable without a size gives null.
	 */
	private static Bitmap getBitmap(Drawable drawable) {
		if (drawable == null)
			return null;
		if (drawable instanceof BitmapDrawable
				&& ((BitmapDrawable) drawable).getBitmap() != null)
			return ((BitmapDrawable) drawable).getBitmap();
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (width <= 0 || height <= 0)
			return null;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
