/*
 * Wraps a bitmap in a frame that can be moved, resized and rotated. The frame has a row of two
 * rotate buttons on top, four coloured border strips, and the image view filling the space inside
 * them. Dragging the frame itself (onTouchEvent) shifts its margins, and a pinch scales it around
 * its centre through the scale listener. Dragging a border strip (onTouch) changes the width or
 * height from that side. All of these edit the FrameLayout.LayoutParams the view gets from its
 * parent, so the view must sit in a FrameLayout. The rotate buttons turn the image's drawing cache
 * by 90 degrees and swap the image area's width and height.
 */
package com.garteno.android.painting.imageview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garteno.android.painting.Log;
import com.garteno.android.painting.R;

public class ImageMoverView extends RelativeLayout implements View.OnTouchListener, View.OnClickListener {
	private static final String TAG = "ImageMoverView";
	/**
	 * Fixed ids for the child views; the touch and click handlers switch on them, and the layout
	 * rules use them for relative placement.
	 */
	private static final int LEFT_VIEW_ID = 65793;
	private static final int RIGHT_VIEW_ID = 65794;
	private static final int TOP_VIEW_ID = 65795;
	private static final int BOTTOM_VIEW_ID = 65796;
	private static final int IMG_VIEW_ID = 65797;
	private static final int ROTATE_VIEW_ID = 65798;
	private static final int ROTATE_LEFT_VIEW_ID = 65799;
	private static final int ROTATE_RIGHT_VIEW_ID = 65800;
	private static final int DEFAULT_BORDER_COLOR = Color.argb(255,	155, 245, 253);
	/**
	 * Smallest width or height in pixels that border drags and pinch scaling may produce; a step
	 * that would go below it is ignored.
	 */
	public static final int MIN_SIZE = 10;
	/**
	 * Thickness of the border strips and of the image margins, read from a dimension resource and
	 * truncated to whole pixels.
	 */
	private final int BORDER_WIDTH;
	private View leftView;
	private View rightView;
	private View topView;
	private View bottomView;
	private View activeImageView;
	private FrameLayout rotationContainer;
	/**
	 * Last pointer position; onTouch stores it in the touched strip's own coordinates and
	 * onTouchEvent in screen coordinates, each from its own down event.
	 */
	private int lastX;
	private int lastY;
	/**
	 * Layout params shared by border resizing, pinch scaling and rotation; each refreshes it from
	 * getLayoutParams at the start of its gesture before editing it.
	 */
	private FrameLayout.LayoutParams myLayoutParam;

	private ScaleGestureDetector mScaleDetector;

	public ImageMoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources r = context.getResources();
		BORDER_WIDTH = (int) r.getDimension(R.dimen.mover_view_border_width);
	}

	public ImageMoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources r = context.getResources();
		BORDER_WIDTH = (int) r.getDimension(R.dimen.mover_view_border_width);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
	}

	/**
	 * Measuring with a zero spec (unspecified mode) gives the rotation row's natural height,
	 * usable before the view has been laid out.
	 */
	public int getRotationPartHeight() {
		rotationContainer.measure(0, 0);
		return rotationContainer.getMeasuredHeight();
	}

	/**
	 * Same natural-size measure as above, for the width.
	 */
	public int getRotationPartWidth() {
		rotationContainer.measure(0, 0);
		return rotationContainer.getMeasuredWidth();
	}

	/**
	 * Returns the image view's drawing cache, which reflects the current displayed size and
	 * rotation; when the cache can't be built, a warning toast is shown and null is returned.
	 */
	public Bitmap getImageBitMap() {
		Bitmap b = activeImageView.getDrawingCache();
		if (b == null) {
			Toast.makeText(getContext(),
					R.string.warning_scale_image_too_big, Toast.LENGTH_LONG)
					.show();
			return null;
		}

		return b;
	}

	private void initImageView(Bitmap b) {
		activeImageView = new View(getContext());
		
		/*
		 *  the drawing cache of the view is used to get the current image
		 */
		activeImageView.setDrawingCacheEnabled(true);
		LayoutParams imgParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		//add margin for image
		imgParams.setMargins(BORDER_WIDTH, 0, BORDER_WIDTH, BORDER_WIDTH);
		imgParams.addRule(RelativeLayout.BELOW, TOP_VIEW_ID);
		activeImageView.setLayoutParams(imgParams);
		activeImageView.setId(IMG_VIEW_ID);
		// The bitmap is set as the background, so it stretches to whatever size the view is given.
		BitmapDrawable activeImageDrawable = new BitmapDrawable(b);
		activeImageView.setBackgroundDrawable(activeImageDrawable);
		addView(activeImageView);
	}

	/**
	 * Builds the centred row holding the rotate-left and rotate-right buttons; both send clicks to
	 * onClick, which tells them apart by id.
	 */
	private void initRotationPart() {

		rotationContainer = new FrameLayout(getContext());
		LayoutParams rotationParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rotationParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rotationContainer.setLayoutParams(rotationParams);
		rotationContainer
				.setBackgroundResource(R.drawable.view_mover_rotate_bottom);
		rotationContainer.setId(ROTATE_VIEW_ID);
		LinearLayout child = new LinearLayout(getContext());
		child.setOrientation(LinearLayout.HORIZONTAL);
		child.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		child.setBackgroundResource(R.drawable.image_mover_rotate_bg);
		ImageButton buttonRotateLeft = new ImageButton(getContext());
		buttonRotateLeft.setImageResource(R.drawable.view_mover_rotate_left);
		buttonRotateLeft.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		buttonRotateLeft.setBackgroundColor(Color.TRANSPARENT);
		buttonRotateLeft.setOnClickListener(this);
		buttonRotateLeft.setId(ROTATE_LEFT_VIEW_ID);
		ImageButton buttonRotateRight = new ImageButton(getContext());
		buttonRotateRight.setImageResource(R.drawable.view_mover_rotate_right);
		LinearLayout.LayoutParams rightLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the right button take any spare width in the row.
		rightLayoutParam.weight = 1;
		buttonRotateRight.setLayoutParams(rightLayoutParam);
		buttonRotateRight.setBackgroundColor(Color.TRANSPARENT);
		buttonRotateRight.setOnClickListener(this);
		buttonRotateRight.setId(ROTATE_RIGHT_VIEW_ID);
		child.addView(buttonRotateLeft);
		child.addView(buttonRotateRight);
		rotationContainer.addView(child);

		addView(rotationContainer);
	}

	private void init(Context c) {
		/*
		 * the rotation part is added first, the top border is placed below it
		 */
		initRotationPart();

		/*
		 * border views around the image, dragged to resize the view
		 */
		topView = new View(c);
		topView.setId(TOP_VIEW_ID);
		LayoutParams topParam = new LayoutParams(LayoutParams.MATCH_PARENT,
				BORDER_WIDTH);
		// The top strip sits under the rotation row; the left and right strips and the image sit
		// under the top strip.
		topParam.addRule(RelativeLayout.BELOW, ROTATE_VIEW_ID);
		topView.setBackgroundColor(DEFAULT_BORDER_COLOR);
		topView.setLayoutParams(topParam);
		topView.setOnTouchListener(this);
		addView(topView);

		leftView = new View(c);
		leftView.setId(LEFT_VIEW_ID);
		LayoutParams leftParam = new LayoutParams(BORDER_WIDTH,
				LayoutParams.MATCH_PARENT);
		leftView.setBackgroundColor(DEFAULT_BORDER_COLOR);
		leftView.setLayoutParams(leftParam);
		// The rule is added after the params are set, which takes effect because the same params
		// object is edited in place before layout.
		leftParam.addRule(RelativeLayout.BELOW, TOP_VIEW_ID);
		leftView.setOnTouchListener(this);
		addView(leftView);

		rightView = new View(c);
		rightView.setId(RIGHT_VIEW_ID);
		LayoutParams rightParam = new LayoutParams(BORDER_WIDTH,
				LayoutParams.MATCH_PARENT);
		rightParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightParam.addRule(RelativeLayout.BELOW, TOP_VIEW_ID);
		rightView.setBackgroundColor(DEFAULT_BORDER_COLOR);
		rightView.setLayoutParams(rightParam);
		rightView.setOnTouchListener(this);
		addView(rightView);

		bottomView = new View(c);
		bottomView.setId(BOTTOM_VIEW_ID);
		LayoutParams bottomParam = new LayoutParams(LayoutParams.MATCH_PARENT,
				BORDER_WIDTH);
		// The bottom strip is pinned to the parent's bottom edge; the image's bottom margin ends
		// it just above this strip.
		bottomParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		bottomView.setBackgroundColor(DEFAULT_BORDER_COLOR);
		bottomView.setLayoutParams(bottomParam);
		bottomView.setOnTouchListener(this);
		addView(bottomView);

	}

	public ImageMoverView(Context context, Bitmap b) {
		super(context);

		Resources r = context.getResources();
		BORDER_WIDTH = (int) r.getDimension(R.dimen.mover_view_border_width);
		// The detector receives every event in onTouchEvent, so pinches and single-finger drags
		// come from the same stream.
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleListener());

		init(context);
		// The image view is added last, after the rotation row and the borders.
		initImageView(b);
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) ev.getX();
			lastY = (int) ev.getY();

			// The cast requires the parent to be a FrameLayout.
			myLayoutParam = (FrameLayout.LayoutParams) getLayoutParams();
			break;
		case MotionEvent.ACTION_MOVE:
			switch (v.getId()) {
			case LEFT_VIEW_ID: {
				int moveXLeft = (int) ev.getX();
				int deltaX = moveXLeft - lastX;
				int originWidth = myLayoutParam.width;
				int leftMargin = myLayoutParam.leftMargin;
				int newWidth = originWidth - deltaX;
				int newLeftMargin = leftMargin + deltaX;
				if (newWidth < MIN_SIZE) {
					break;
				}
				myLayoutParam.width = newWidth;
				myLayoutParam.leftMargin = newLeftMargin;
			}
				break;
			case RIGHT_VIEW_ID: {
				int moveXRight = (int) ev.getX();
				int deltaX = moveXRight - lastX;
				int originWidth = myLayoutParam.width;
				int newWidth = originWidth + deltaX;
				if (newWidth < MIN_SIZE) {
					break;
				}
				myLayoutParam.width = newWidth;
			}
				break;
			case TOP_VIEW_ID: {
				int moveYTop = (int) ev.getY();
				int deltaY = moveYTop - lastY;
				int originHeight = myLayoutParam.height;
				int newHeight = originHeight - deltaY;
				int topMargin = myLayoutParam.topMargin;
				int newTopMargin = topMargin + deltaY;
				if (newHeight < MIN_SIZE) {
					break;
				}
				myLayoutParam.height = newHeight;
				myLayoutParam.topMargin = newTopMargin;
			}
				break;
			case BOTTOM_VIEW_ID: {
				int moveYBottom = (int) ev.getY();
				int deltaY = moveYBottom - lastY;
				int originHeight = myLayoutParam.height;
				int newHeight = originHeight + deltaY;
				if (newHeight < MIN_SIZE) {
					break;
				}
				myLayoutParam.height = newHeight;
			}
				break;
			default:
				break;
			}
			setLayoutParams(myLayoutParam);
			break;

		}
		// Returning true consumes every event on the strips, so they never reach onTouchEvent.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mScaleDetector.onTouchEvent(ev);

		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) ev.getRawX();
			lastY = (int) ev.getRawY();

			break;
		case MotionEvent.ACTION_MOVE:
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
			int moveX = (int) ev.getRawX();
			int moveY = (int) ev.getRawY();
			int deltaX = moveX - lastX;
			int deltaY = moveY - lastY;
			int oldX = layoutParams.leftMargin;
			int oldY = layoutParams.topMargin;

			layoutParams.leftMargin = oldX + deltaX;
			layoutParams.topMargin = oldY + deltaY;
			lastX = moveX;
			lastY = moveY;
			setLayoutParams(layoutParams);
			break;
		}
		return true;
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			myLayoutParam = (FrameLayout.LayoutParams) getLayoutParams();
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float mScaleFactor = detector.getScaleFactor();
			Log.v(TAG, "mScaleFactor : " + mScaleFactor);

			// Scales both sides by the gesture's factor and moves the margins back by half the
			// growth so the frame stays centred; for width 200 and factor 1.1 the width becomes
			// 220 and leftMargin drops by 10.
			int newWidth = (int) (myLayoutParam.width * mScaleFactor);
			int newHeight = (int) (myLayoutParam.height * mScaleFactor);

			int deltaWidth = newWidth - myLayoutParam.width;
			int deltaHeight = newHeight - myLayoutParam.height;

			// Sizes below MIN_SIZE are refused; returning false leaves the event unconsumed, so
			// the next factor is measured from the last accepted span.
			if (newHeight < MIN_SIZE || newWidth < MIN_SIZE) {
				return false;
			}

			myLayoutParam.leftMargin = myLayoutParam.leftMargin - deltaWidth
					/ 2;
			myLayoutParam.topMargin = myLayoutParam.topMargin - deltaHeight / 2;
			myLayoutParam.width = newWidth;
			myLayoutParam.height = newHeight;
			setLayoutParams(myLayoutParam);

			return true;
		}
	}

	/*
	 * create rotation image with an angle
	 */
	public static Bitmap rotate(Bitmap b, float degrees) {
		int w = b.getWidth();
		int h = b.getHeight();
		Matrix mat = new Matrix();
		mat.postRotate(degrees);
		// The filtered createBitmap applies the rotation and sizes the result to the rotated
		// bounds, so a 90-degree turn swaps width and height.
		return Bitmap.createBitmap(b, 0, 0, w, h, mat, true);
	}

	/*
	 * handle the rotate event
	 */
	@Override
	public void onClick(View v) {

		/*
		 * rotate the cached bitmap of the image view
		 */
		Bitmap b = activeImageView.getDrawingCache();
		// Same null-cache case as getImageBitMap: warn and leave the image untouched.
		if (b == null) {
			Toast.makeText(getContext(),
					R.string.warning_scale_image_too_big, Toast.LENGTH_LONG)
					.show();
			return;
		}

		// A click from any other id keeps 0 degrees, which rebuilds the image without turning it.
		float degrees = 0f;

		switch (v.getId()) {
		case ROTATE_LEFT_VIEW_ID:
			degrees = -90f;
			break;
		case ROTATE_RIGHT_VIEW_ID:
			degrees = 90f;
			break;
		default:
			break;
		}

		Bitmap newImage = rotate(b, degrees);
		// The old cache is dropped and caching is re-enabled so the next getDrawingCache call
		// renders the new background.
		activeImageView.destroyDrawingCache();
		activeImageView.setBackgroundDrawable(new BitmapDrawable(newImage));

		activeImageView.setDrawingCacheEnabled(true);

		// swap width and height, keeping the view centered
		myLayoutParam = (FrameLayout.LayoutParams) getLayoutParams();
		// The params are corrected by the image's width minus its height, which swaps the image
		// area's sides while keeping its centre. For a 300 by 100 image, diff is 200 and offset
		// 100, so the frame becomes 200 narrower and 200 taller and moves 100 right and 100 up.
		int width = activeImageView.getWidth();
		int height = activeImageView.getHeight();
		int diff = width - height;
		int offset = diff / 2;

		myLayoutParam.topMargin -= offset;
		myLayoutParam.leftMargin += offset;
		myLayoutParam.width -= diff;
		myLayoutParam.height += diff;
		setLayoutParams(myLayoutParam);
	}

	public interface OnImageTouchMove {
		public void onImageTouchMove(int index, int imageResouce);
	}
}
