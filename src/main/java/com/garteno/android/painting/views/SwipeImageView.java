/*
 * An ImageView that turns horizontal swipes and double taps into calls on one listener.
 * onTouchEvent records x on each down and compares it with x on the following up, and the sign of
 * the change picks a left or right swipe. Every event is also passed to a GestureDetector, whose
 * listener reports double taps. The view returns true for all events, so it keeps receiving the
 * rest of each gesture.
 */
package com.garteno.android.painting.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class SwipeImageView extends ImageView {
    private float x1, x2;
    /**
     * Threshold in pixels, compared strictly, so a change of exactly 150 is not a swipe.
     */
    static final int MIN_DISTANCE = 150;
    GestureDetector gestureDetector;
    /**
     * May be null; every callback site checks it first, so an unset listener just drops the
     * gestures.
     */
    private SwipeImageViewDoubleTap listenerDoubleTap;

    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
    {
        // The detector calls this for the down, moves and up of the second tap; only the down
        // fires onDoubleTap, so it fires once per double tap.
        public boolean onDoubleTapEvent(MotionEvent e) {
            if (listenerDoubleTap != null && e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                listenerDoubleTap.onDoubleTap();
            }
            return super.onDoubleTapEvent(e);
        }
    };

    public void setDoubleTapListener(SwipeImageViewDoubleTap listenerDoubleTap) {
        this.listenerDoubleTap = listenerDoubleTap;
    }

    public interface SwipeImageViewDoubleTap {
        void onDoubleTap();
        void onSwipeLeft();
        void onSwipeRight();
    }

    public SwipeImageView(Context context) {
        super(context);

        init(context);
    }

    public SwipeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(super.getContext(), gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                x2 = event.getX();
                float deltaX = x2 - x1;

                // Example: a down at x=400 and an up at x=200 give deltaX -200, which is past 150
                // and negative, so onSwipeLeft runs.
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    if (deltaX <= 0) {
                        if (listenerDoubleTap != null) {
                            listenerDoubleTap.onSwipeLeft();
                        }
                    } else {
                        if (listenerDoubleTap != null) {
                            listenerDoubleTap.onSwipeRight();
                        }
                    }
                }
                break;
            default:
                break;
        }
        gestureDetector.onTouchEvent(event);
        // Claiming every event keeps the up and the second tap coming here, which the swipe and
        // double-tap detection both need.
        return true;
    }


}
