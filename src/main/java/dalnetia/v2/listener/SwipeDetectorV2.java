package dalnetia.v2.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that only watches: it marks a gesture as a swipe once the finger has moved more
 * than HORIZONTAL_MIN_DISTANCE pixels sideways, more than it moved up or down. The mark stays until
 * the next touch starts, so an item click that ends the gesture can ask swipeDetected(). Events are
 * never consumed, so the view keeps scrolling and clicking as usual.
 */
public class SwipeDetectorV2 implements View.OnTouchListener {
	private static final int HORIZONTAL_MIN_DISTANCE = 100;

	private float mDownX, mDownY;
	private boolean mSwipeDetected;

	public boolean swipeDetected() {
		return mSwipeDetected;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mSwipeDetected = false;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			float dx = Math.abs(event.getX() - mDownX);
			float dy = Math.abs(event.getY() - mDownY);
			if (dx > HORIZONTAL_MIN_DISTANCE && dx > dy) {
				mSwipeDetected = true;
			}
			break;
		default:
			break;
		}
		return false;
	}
}
