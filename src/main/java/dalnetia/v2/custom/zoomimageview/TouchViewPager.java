package dalnetia.v2.custom.zoomimageview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class TouchViewPager extends ViewPager {

	private GestureDetector tapGestureDetector;

	private boolean enable;

	public interface OnTouchViewPagerListener {
		public void onSingleTapConfirm(MotionEvent e);
	}

	OnTouchViewPagerListener listener;

	public void setOnTouchViewPagerListener(OnTouchViewPagerListener listener) {
		this.listener = listener;
	}

	public TouchViewPager(Context context) {
		super(context);
		init();
	}

	public TouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Leaves touches to the current image while it is zoomed in and not at
	 * its left or right edge, so the pager only scrolls once the image has
	 * been dragged to its limit. Confirmed single taps are not intercepted
	 * either.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (enable) {
			if (getCurrentCell() != null) {
				TouchImageView cutView = getCurrentCell().getTouchImageView();
				if (cutView != null) {
					if (!cutView.isAtLimit()
							&& cutView.getCurrentScale() > 1.0f) {
						return false;
					}
				}
			}

			if (tapGestureDetector.onTouchEvent(event)) {
				return false;
			} else {
				return super.onInterceptTouchEvent(event);
			}
		}
		// While paging is disabled the pager never intercepts, so it never takes touches away from
		// its child views.
		return false;
	}

	private void init() {
		tapGestureDetector = new GestureDetector(super.getContext(),
				new TapGestureListener());
		enable = true;
	}

	class TapGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A tap is reported as handled even when no listener is set.
			if (listener != null)
				listener.onSingleTapConfirm(e);
			return true;
		}

	}

	public ViewPagerCell getCurrentCell() {
		// Pages are found by a tag equal to their position as a string, e.g. item 3 must carry the
		// tag "3". A page without that tag, or not yet created, gives null.
		return (ViewPagerCell) findViewWithTag("" + this.getCurrentItem());
	}

	public ViewPagerCell getCellAtPosition(int position) {
		return (ViewPagerCell) findViewWithTag("" + position);
	}

	public void setPageEnable(boolean bn) {
		enable = bn;
	}

	public boolean isPageEnable() {
		return enable;
	}

}
