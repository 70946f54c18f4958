package dalnetia.v2.listener;

import android.view.MotionEvent;

/**
 * Reads a stream of touch events (e.g. from dispatchTouchEvent) and reports swipes. Once the
 * finger has moved SWIPING_THRESHOLD pixels, the larger axis fixes the direction and every further
 * move is reported as swiping that way. On release, a travel of at least SWIPED_MIN_DISTANCE pixels
 * in that direction is reported as swiped.
 */
public class SwipeDetector {
	private static final int SWIPING_THRESHOLD = 30;
	private static final int SWIPED_MIN_DISTANCE = 120;

	private static final int DIRECTION_NONE = 0;
	private static final int DIRECTION_LEFT = 1;
	private static final int DIRECTION_RIGHT = 2;
	private static final int DIRECTION_UP = 3;
	private static final int DIRECTION_DOWN = 4;

	private SwipeListener mListener;
	private float mDownX, mDownY;
	private int mDirection = DIRECTION_NONE;

	public interface SwipeListener {
		void onSwipingRight(MotionEvent event);

		void onSwipingLeft(MotionEvent event);

		void onSwipingDown(MotionEvent event);

		void onSwipingUp(MotionEvent event);

		void onSwipedUp(MotionEvent event);

		void onSwipedRight(MotionEvent event);

		void onSwipedLeft(MotionEvent event);

		void onSwipedDown(MotionEvent event);
	}

	public SwipeDetector(SwipeListener listener) {
		mListener = listener;
	}

	public void onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mDirection = DIRECTION_NONE;
			break;
		case MotionEvent.ACTION_MOVE: {
			float dx = event.getX() - mDownX;
			float dy = event.getY() - mDownY;
			if (mDirection == DIRECTION_NONE) {
				if (Math.max(Math.abs(dx), Math.abs(dy)) < SWIPING_THRESHOLD) {
					break;
				}
				if (Math.abs(dx) > Math.abs(dy)) {
					mDirection = dx > 0 ? DIRECTION_RIGHT : DIRECTION_LEFT;
				} else {
					mDirection = dy > 0 ? DIRECTION_DOWN : DIRECTION_UP;
				}
			}
			if (mListener != null) {
				switch (mDirection) {
				case DIRECTION_LEFT:
					mListener.onSwipingLeft(event);
					break;
				case DIRECTION_RIGHT:
					mListener.onSwipingRight(event);
					break;
				case DIRECTION_UP:
					mListener.onSwipingUp(event);
					break;
				case DIRECTION_DOWN:
					mListener.onSwipingDown(event);
					break;
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			float dx = event.getX() - mDownX;
			float dy = event.getY() - mDownY;
			if (mListener != null) {
				switch (mDirection) {
				case DIRECTION_LEFT:
					if (-dx >= SWIPED_MIN_DISTANCE) {
						mListener.onSwipedLeft(event);
					}
					break;
				case DIRECTION_RIGHT:
					if (dx >= SWIPED_MIN_DISTANCE) {
						mListener.onSwipedRight(event);
					}
					break;
				case DIRECTION_UP:
					if (-dy >= SWIPED_MIN_DISTANCE) {
						mListener.onSwipedUp(event);
					}
					break;
				case DIRECTION_DOWN:
					if (dy >= SWIPED_MIN_DISTANCE) {
						mListener.onSwipedDown(event);
					}
					break;
				}
			}
			mDirection = DIRECTION_NONE;
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			mDirection = DIRECTION_NONE;
			break;
		default:
			break;
		}
	}
}
