/*
 * Provides a movable, resizable text box: a RelativeLayout holding one borderless EditText, four
 * colored border strips and a top arrow handle. Dragging the left or right strip changes the
 * view's width through its layout params; dragging the top, bottom or arrow moves it by changing
 * margins. Those params are cast to FrameLayout.LayoutParams, so the view must sit inside a
 * FrameLayout. Whenever the text's line count changes, the height is rebuilt from line count times
 * line height plus four border widths. getImageBitMap hands out the EditText's drawing cache.
 */
package com.garteno.android.painting.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garteno.android.painting.R;

public class EditTextMoverView extends RelativeLayout implements View.OnTouchListener, TextWatcher {

	/**
	 * These are fixed ids for the child views; onTouch dispatches on them, and the RelativeLayout
	 * BELOW rules anchor to ARROW_VIEW_ID.
	 */
	private static final int LEFT_VIEW_ID = 65793;
	private static final int RIGHT_VIEW_ID = 65794;
	private static final int TOP_VIEW_ID = 65795;
	private static final int BOTTOM_VIEW_ID = 65796;
	private static final int IMG_VIEW_ID = 65797;
	private static final int ARROW_VIEW_ID = 65798;

	/**
	 * Both are static, so they are shared by all instances; every init or getEditTextSize call
	 * overwrites them.
	 */
	private static int height, width;

	public static final int MIN_SIZE = 10;

	/**
	 * The border width is in pixels, read from a dimension resource. It also sets the EditText
	 * margins, the arrow size and the height padding.
	 */
	private final int BORDER_WIDTH;
	private static final int DEFAULT_BORDER_COLOR = 0xFFA29885;

	/**
	 * On ACTION_DOWN these take raw screen coordinates for the move handles, or coordinates local
	 * to the touched strip for the side strips.
	 */
	private int lastX;
	private int lastY;
	private int lastLineCount = 1;

	/**
	 * ACTION_MOVE mutates this object in place, so it relies on an earlier ACTION_DOWN or
	 * afterTextChanged having captured it.
	 */
	private FrameLayout.LayoutParams myLayoutParam;
	private EditText activeEditText;

	public interface OnImageTouchMove {
		public void onImageTouchMove(int newWidth, int newHeight);
	}

	public EditTextMoverView(Context context) {
		super(context);
		BORDER_WIDTH = (int) context.getResources().getDimension(R.dimen.mover_view_border_width);
		init(context);
	}

	public EditTextMoverView(Context context, AttributeSet attrs) {
		// This constructor and the next call init, which creates the EditText and border views.
		super(context, attrs);
		BORDER_WIDTH = (int) context.getResources().getDimension(R.dimen.mover_view_border_width);
		init(context);
	}

	public EditTextMoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		BORDER_WIDTH = (int) context.getResources().getDimension(R.dimen.mover_view_border_width);
		init(context);
	}

	private void setEdittextParams(EditText imageView) {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The top margin is 3 × BORDER_WIDTH. With a border of 4 that gives 12, which clears the 8
		// px arrow plus the 4 px top strip placed below it.
		params.setMargins(BORDER_WIDTH, (BORDER_WIDTH << 1) + BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH);
		imageView.setLayoutParams(params);

		imageView.addTextChangedListener(this);
		// The drawing cache must be enabled for getImageBitMap to return it.
		imageView.setDrawingCacheEnabled(true);
		imageView.setId(IMG_VIEW_ID);
		imageView.setHint(R.string.insert_text_hint);
		imageView.setBackgroundDrawable(null);
	}

	private void init(Context context) {
		activeEditText = new EditText(context);
		activeEditText.setPadding(0, 0, 0, 0);
		setEdittextParams(activeEditText);
		// measure(0, 0) passes UNSPECIFIED for both axes, which yields the natural size of the
		// empty, hinted EditText.
		activeEditText.measure(0, 0);
		height = activeEditText.getMeasuredHeight();
		width = activeEditText.getMeasuredWidth();
		setEdittextParams(activeEditText);

		addView(activeEditText);
		initBorder(context);
	}

	public Point getEditTextSize() {
		Point point = new Point();
		activeEditText.measure(0, 0);
		height = activeEditText.getMeasuredHeight();
		width = activeEditText.getMeasuredWidth();
		// Only the width is capped. For example, a measured width of 420 becomes 300, while the
		// height is returned as measured.
		if (width > 300)
			width = 300;
		point.y = height;
		point.x = width;
		return point;
	}

	public EditText getEditText() {
		return activeEditText;
	}

	public String getString() {
		return activeEditText.getText().toString();
	}

	public Bitmap getImageBitMap() {
		// The cursor and composing underline are removed before the cache is read so they don't
		// appear in the bitmap. The cursor stays hidden afterwards.
		activeEditText.setCursorVisible(false);
		activeEditText.clearComposingText();
		return activeEditText.getDrawingCache();
	}

	public void setTextColor(int color) {
		activeEditText.setTextColor(color);
	}

	public void setText(String text) {
		activeEditText.setText(text);
		activeEditText.setScroller(null);
	}

	public void setTextSize(float size) {
		activeEditText.setTextSize(size);
	}

	private void initBorder(Context context) {

		View topArrow = new View(context);
		LayoutParams params = new LayoutParams(BORDER_WIDTH<<1, BORDER_WIDTH<<1);
		params.addRule(ALIGN_PARENT_TOP);
		params.addRule(CENTER_HORIZONTAL);
		topArrow.setId(ARROW_VIEW_ID);
		topArrow.setBackgroundResource(R.drawable.mover_arrows_v2);
		topArrow.setLayoutParams(params);
		topArrow.setOnTouchListener(this);

		View leftBorder = new View(context);
		leftBorder.setId(LEFT_VIEW_ID);
		params = new LayoutParams(BORDER_WIDTH, LayoutParams.MATCH_PARENT);
		params.addRule(ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.BELOW, ARROW_VIEW_ID);
		leftBorder.setBackgroundColor(DEFAULT_BORDER_COLOR);
		leftBorder.setLayoutParams(params);
		leftBorder.setOnTouchListener(this);

		View rightBorder = new View(context);
		rightBorder.setId(RIGHT_VIEW_ID);
		params = new LayoutParams(BORDER_WIDTH, LayoutParams.MATCH_PARENT);
		params.addRule(ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.BELOW, ARROW_VIEW_ID);
		rightBorder.setBackgroundColor(DEFAULT_BORDER_COLOR);
		rightBorder.setLayoutParams(params);
		rightBorder.setOnTouchListener(this);

		View topBorder = new View(context);
		topBorder.setId(TOP_VIEW_ID);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, BORDER_WIDTH);
		params.addRule(RelativeLayout.BELOW, ARROW_VIEW_ID);
		topBorder.setBackgroundColor(DEFAULT_BORDER_COLOR);
		topBorder.setLayoutParams(params);
		topBorder.setOnTouchListener(this);

		View bottomBorder = new View(context);
		bottomBorder.setId(BOTTOM_VIEW_ID);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, BORDER_WIDTH);
		params.addRule(ALIGN_PARENT_BOTTOM);
		bottomBorder.setBackgroundColor(DEFAULT_BORDER_COLOR);
		bottomBorder.setLayoutParams(params);
		bottomBorder.setOnTouchListener(this);

		// Children draw in the order they are added, so the arrow, added last, draws over the
		// strips.
		addView(leftBorder);
		addView(topBorder);
		addView(rightBorder);
		addView(bottomBorder);

		addView(topArrow);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		int action = event.getAction();
		switch (action) {

			case MotionEvent.ACTION_UP:

				break;
			case MotionEvent.ACTION_DOWN:

				// Borders that move the whole view track raw screen coordinates
				switch (v.getId()) {
					case TOP_VIEW_ID:
					case BOTTOM_VIEW_ID:
					case ARROW_VIEW_ID:
						lastX = (int) event.getRawX();
						lastY = (int) event.getRawY();
						break;
					default:
						// The side strips keep lastX fixed during MOVE because the strip itself
						// moves with the edge, so the local offset from the grab point is how far
						// the edge still lags the finger. For example, grabbing at x = 5 and
						// dragging 20 px right gives getX 25, so dw is 20; the strip then shifts
						// 20 px and the next event reads near 5 again.
						lastX = (int) event.getX();
						lastY = (int) event.getY();

				}
				// This cast throws unless the parent is a FrameLayout.
				myLayoutParam = (FrameLayout.LayoutParams) getLayoutParams();
				break;
			case MotionEvent.ACTION_MOVE:

				switch (v.getId()) {

					case LEFT_VIEW_ID: {
						int curX = (int) event.getX();
						int dw = curX - lastX;
						// The width shrinks by dw as the left margin grows by dw, so the right
						// edge stays put. For example, width 200 at margin 50 with dw = 10 becomes
						// width 190 at margin 60, keeping the edge at 250.
						int dl = myLayoutParam.width - dw;
						int dmrgLeft = myLayoutParam.leftMargin + dw;
						// A resize that would leave the width under MIN_SIZE is ignored; nothing
						// changes for that event.
						if (dl >= MIN_SIZE) {
							myLayoutParam.width = dl;
							myLayoutParam.leftMargin = dmrgLeft;

							// Height is rebuilt only when the line count changes. With 3 lines, a
							// line height of 40 and a border of 4, it is 120 + 16 + 5 = 141.
							if (lastLineCount != activeEditText.getLineCount()) {
								int newHeight = activeEditText.getLineCount() *
										activeEditText.getLineHeight() +
										(BORDER_WIDTH << 2);
								myLayoutParam.height = newHeight + 5;

								lastLineCount = activeEditText.getLineCount();
							}

						}
					}
					break;
					case RIGHT_VIEW_ID:
						int curX = (int) event.getX();
						int dw = curX - lastX;
						int dr = myLayoutParam.width + dw;

						if (dr >= MIN_SIZE) {
							myLayoutParam.width = dr;

							if (lastLineCount != activeEditText.getLineCount()) {
								int newHeight = activeEditText.getLineCount() *
										activeEditText.getLineHeight() +
										(BORDER_WIDTH << 2);
								myLayoutParam.height = newHeight + 5;

								lastLineCount = activeEditText.getLineCount();
							}
						}
						break;

					case TOP_VIEW_ID:
					case BOTTOM_VIEW_ID:
					case ARROW_VIEW_ID:
						// Raw coordinates are used because the view moves under the finger. lastX
						// and lastY advance on every event, so each delta is incremental: a raw X
						// going from 300 to 310 adds 10 to leftMargin.
						int curRawX = (int) event.getRawX();
						int curRawY = (int) event.getRawY();

						int dmrgl = myLayoutParam.leftMargin;
						int dmrgt = myLayoutParam.topMargin;

						dmrgl += curRawX - lastX;
						dmrgt += curRawY - lastY;

						myLayoutParam.leftMargin = dmrgl;
						myLayoutParam.topMargin = dmrgt;

						lastX = curRawX;
						lastY = curRawY;

						break;
				}
				setLayoutParams(myLayoutParam);
				break;
		}
		// Returning true consumes every event, including UP, so the strip keeps receiving the rest
		// of the gesture.
		return true;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Empty text is skipped, so clearing all text leaves the height unchanged. Params are also
		// null until the view is attached, and that case is skipped too.
		if (s.toString() != null && !"".equals(s.toString()) &&
				lastLineCount != activeEditText.getLineCount()) {
			myLayoutParam = (FrameLayout.LayoutParams) getLayoutParams();
			if (myLayoutParam != null) {
				int newHeight = activeEditText.getLineCount() *
						activeEditText.getLineHeight() + (BORDER_WIDTH << 2);
				// Unlike the resize path, no extra 5 px is added here.
				myLayoutParam.height = newHeight;
				setLayoutParams(myLayoutParam);
				lastLineCount = activeEditText.getLineCount();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
