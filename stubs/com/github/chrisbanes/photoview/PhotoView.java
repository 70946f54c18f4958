/*
 * Stand-in of com.github.chrisbanes.photoview.PhotoView for running the app under Robolectric on the
 * JVM: an ImageView that fits its drawable to the view and lets the user zoom it with a pinch or a
 * double tap, up to the maximum scale, and pan it while zoomed.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private static final float MINIMUM_SCALE = 1.0f;
	private static final float DEFAULT_MAXIMUM_SCALE = 3.0f;

	private float maximumScale = DEFAULT_MAXIMUM_SCALE;

	/** Fits the drawable into the view (centred). */
	private final Matrix baseMatrix = new Matrix();
	/** The user's zoom and pan on top of baseMatrix. */
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final float[] values = new float[9];

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScale() > MINIMUM_SCALE) {
					suppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				// Steps from the fitted size to half way to the maximum, then to the maximum, then back.
				float middle = (MINIMUM_SCALE + maximumScale) / 2;
				float target = scale < middle ? middle : (scale < maximumScale ? maximumScale : MINIMUM_SCALE);
				zoomBy(target / scale, e.getX(), e.getY());
				return true;
			}
		});
	}

	public void setMaximumScale(float maximumScale) {
		if (maximumScale < MINIMUM_SCALE) {
			throw new IllegalArgumentException("Maximum scale must not be less than " + MINIMUM_SCALE);
		}
		this.maximumScale = maximumScale;
		if (getScale() > maximumScale) {
			zoomBy(maximumScale / getScale(), getWidth() / 2f, getHeight() / 2f);
		}
	}

	public float getMaximumScale() {
		return maximumScale;
	}

	/** The current zoom; 1 is the fitted size. */
	public float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		boolean handled = scaleDetector.onTouchEvent(event);
		handled |= gestureDetector.onTouchEvent(event);
		return handled || super.onTouchEvent(event);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor sets an android:src drawable before this class's fields exist.
		if (suppMatrix != null) {
			resetMatrix();
		}
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		if (changed) {
			resetMatrix();
		}
		return changed;
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float scale = getScale();
		float target = Math.max(MINIMUM_SCALE, Math.min(maximumScale, scale * factor));
		suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
		applyMatrix();
	}

	private void resetMatrix() {
		suppMatrix.reset();
		updateBaseMatrix();
		applyMatrix();
	}

	private void updateBaseMatrix() {
		baseMatrix.reset();
		Drawable d = getDrawable();
		float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (d == null || viewWidth <= 0 || viewHeight <= 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		RectF dst = new RectF(0, 0, viewWidth, viewHeight);
		baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
	}

	/** Keeps the zoomed image over the view (centred when smaller), then shows it. */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d != null) {
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
			suppMatrix.postTranslate(correction(rect.left, rect.right, viewWidth),
					correction(rect.top, rect.bottom, viewHeight));
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
	}

	private static float correction(float start, float end, float size) {
		float length = end - start;
		if (length <= size) {
			return (size - length) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
