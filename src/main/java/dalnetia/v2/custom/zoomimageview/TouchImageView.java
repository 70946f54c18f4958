package dalnetia.v2.custom.zoomimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image to the view and lets the user zoom (pinch or double tap) and pan
 * the zoomed image. A single tap is reported as a click. Scale 1 is the fitted image. The image can
 * also be turned for preview in steps given to postRotateBitmap; a new image starts unturned.
 */
public class TouchImageView extends ImageView {
	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;
	/** Pixels of tolerance when deciding whether an image edge reaches the view edge. */
	private static final float EDGE_TOLERANCE = 1f;

	private Matrix mMatrix;
	private RectF mImageRect;
	private float mCurrentScale = MIN_SCALE;
	private float mRotation;
	private float mLastX, mLastY;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The super constructor may set an image before this runs, so the matrix is made here and
		// the image setters check for it.
		mMatrix = new Matrix();
		mImageRect = new RectF();
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		mGestureDetector = new GestureDetector(context, new GestureListener());
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mMatrix != null) {
			mRotation = 0;
			fitImage();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (mMatrix != null) {
			mRotation = 0;
			fitImage();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Zoom relative to the fitted image: 1 is fitted, up to MAX_SCALE.
	 */
	public float getCurrentScale() {
		return mCurrentScale;
	}

	/**
	 * True when the image's left or right edge lies on or inside the view, i.e. the image cannot
	 * be panned further at least one way sideways; always true when it is not wider than the view.
	 */
	public boolean isAtLimit() {
		RectF rect = getImageRect();
		if (rect == null) {
			return true;
		}
		return rect.left >= -EDGE_TOLERANCE || rect.right <= getViewWidth() + EDGE_TOLERANCE;
	}

	/**
	 * Lets a parent pager know whether a sideways drag still pans the zoomed image.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF rect = getImageRect();
		if (rect == null || mCurrentScale <= MIN_SCALE) {
			return false;
		}
		if (direction < 0) {
			return rect.left < -EDGE_TOLERANCE;
		}
		return rect.right > getViewWidth() + EDGE_TOLERANCE;
	}

	/**
	 * Goes back to the fitted image, keeping the current turn.
	 */
	public void refreshZoom() {
		fitImage();
	}

	/**
	 * Turns the shown image by degrees (clockwise) about its centre and fits it again. Only the view
	 * is turned; the bitmap is not changed.
	 */
	public void postRotateBitmap(float degrees) {
		mRotation = (mRotation + degrees) % 360;
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);

		// Panning follows the centre of the fingers still down.
		int action = event.getActionMasked();
		int skipIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		float sumX = 0, sumY = 0;
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i == skipIndex) {
				continue;
			}
			sumX += event.getX(i);
			sumY += event.getY(i);
			count++;
		}
		if (count == 0) {
			return true;
		}
		float focusX = sumX / count;
		float focusY = sumY / count;

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (!mScaleDetector.isInProgress() && mCurrentScale > MIN_SCALE) {
				mMatrix.postTranslate(focusX - mLastX, focusY - mLastY);
				fixTranslation();
				setImageMatrix(mMatrix);
			}
			break;
		default:
			break;
		}
		mLastX = focusX;
		mLastY = focusY;
		return true;
	}

	private void fitImage() {
		if (mMatrix == null) {
			return;
		}
		mMatrix.reset();
		mCurrentScale = MIN_SCALE;
		Drawable drawable = getDrawable();
		int viewWidth = getViewWidth();
		int viewHeight = getViewHeight();
		if (drawable == null || viewWidth <= 0 || viewHeight <= 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			setImageMatrix(mMatrix);
			return;
		}
		float drawableWidth = drawable.getIntrinsicWidth();
		float drawableHeight = drawable.getIntrinsicHeight();
		// A quarter or three-quarter turn swaps the sides that have to fit.
		boolean swapped = ((int) mRotation) % 180 != 0;
		float fitWidth = swapped ? drawableHeight : drawableWidth;
		float fitHeight = swapped ? drawableWidth : drawableHeight;
		float scale = Math.min(viewWidth / fitWidth, viewHeight / fitHeight);

		mMatrix.postTranslate(-drawableWidth / 2f, -drawableHeight / 2f);
		mMatrix.postRotate(mRotation);
		mMatrix.postScale(scale, scale);
		mMatrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
		setImageMatrix(mMatrix);
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float scale = Math.max(MIN_SCALE, Math.min(mCurrentScale * factor, MAX_SCALE));
		factor = scale / mCurrentScale;
		mCurrentScale = scale;
		mMatrix.postScale(factor, factor, focusX, focusY);
		fixTranslation();
		setImageMatrix(mMatrix);
	}

	/**
	 * Keeps the image over the view: a side smaller than the view is centred, a larger side may not
	 * leave a gap at either edge.
	 */
	private void fixTranslation() {
		RectF rect = getImageRect();
		if (rect == null) {
			return;
		}
		float dx = getFixTranslation(rect.left, rect.right, getViewWidth());
		float dy = getFixTranslation(rect.top, rect.bottom, getViewHeight());
		if (dx != 0 || dy != 0) {
			mMatrix.postTranslate(dx, dy);
		}
	}

	private float getFixTranslation(float start, float end, int viewSize) {
		float size = end - start;
		if (size <= viewSize) {
			return (viewSize - size) / 2f - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	/**
	 * The image's bounds in view coordinates, or null without an image.
	 */
	private RectF getImageRect() {
		Drawable drawable = getDrawable();
		if (drawable == null || mMatrix == null) {
			return null;
		}
		mImageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mMatrix.mapRect(mImageRect);
		return mImageRect;
	}

	private int getViewWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int getViewHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
			return true;
		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return performClick();
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// A zoomed image goes back to fitted, a fitted one zooms in at the tap.
			if (mCurrentScale > MIN_SCALE) {
				refreshZoom();
			} else {
				zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
			}
			return true;
		}
	}
}
