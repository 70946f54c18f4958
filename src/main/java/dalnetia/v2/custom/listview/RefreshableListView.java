package dalnetia.v2.custom.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/*
Add pull to refresh function to load more list view
Pulling down while the list is at its top opens a space above the rows with a progress ring;
releasing once the ring is full calls onRefresh and keeps the ring spinning until completeRefreshing
*/

public class RefreshableListView extends LoadMoreListView {
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_REFRESHING = 2;
    /** The opened space grows by half of the finger's travel. */
    private static final float PULL_RESISTANCE = 0.5f;
    private static final int REFRESH_HEIGHT_DP = 64;
    private static final int INDICATOR_SIZE_DP = 28;
    private static final int INDICATOR_STROKE_DP = 3;
    private static final int INDICATOR_COLOR = Color.GRAY;

    private OnRefreshListener mOnRefreshListener;
    private int mState = STATE_IDLE;
    /**
     * The space is made with the top padding, not with a header view, so adapter positions in
     * item click callbacks stay the positions of the rows.
     */
    private int mBasePaddingTop;
    private int mPullOffset;
    private float mStartY;
    private int mTouchSlop;
    private int mRefreshHeight;
    private float mIndicatorSize;
    private Paint mIndicatorPaint;
    private final RectF mIndicatorRect = new RectF();

    public RefreshableListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshHeight = (int) (REFRESH_HEIGHT_DP * density);
        mIndicatorSize = INDICATOR_SIZE_DP * density;
        mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndicatorPaint.setStyle(Paint.Style.STROKE);
        mIndicatorPaint.setStrokeWidth(INDICATOR_STROKE_DP * density);
        mIndicatorPaint.setColor(INDICATOR_COLOR);
        mBasePaddingTop = getPaddingTop();
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    /**
     * Closes the space opened by a pull once its refresh is done. Callers invoke this after every
     * load, so outside of a pull refresh it does nothing.
     */
    public void completeRefreshing() {
        if (mState == STATE_REFRESHING) {
            mState = STATE_IDLE;
            setPullOffset(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A row's child can take the down event, so the start of the gesture is also taken here.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mStartY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A disabled list (while loading) or a running refresh keeps the plain list behaviour.
        if (!isEnabled() || mOnRefreshListener == null || mState == STATE_REFRESHING) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - mStartY;
                if (mState == STATE_PULLING) {
                    if (dy <= 0) {
                        // Back above the start: the list scrolls again from here.
                        mState = STATE_IDLE;
                        setPullOffset(0);
                        mStartY = ev.getY();
                        MotionEvent down = MotionEvent.obtain(ev);
                        down.setAction(MotionEvent.ACTION_DOWN);
                        super.onTouchEvent(down);
                        down.recycle();
                    } else {
                        setPullOffset(Math.min((int) (dy * PULL_RESISTANCE), mRefreshHeight * 2));
                    }
                    return true;
                }
                if (dy > mTouchSlop && isAtTop()) {
                    mState = STATE_PULLING;
                    mStartY = ev.getY();
                    // The list stops tracking this gesture, so it neither scrolls nor clicks a row.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == STATE_PULLING) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && mPullOffset >= mRefreshHeight) {
                        mState = STATE_REFRESHING;
                        setPullOffset(mRefreshHeight);
                        // The ring in the list shows the refresh, so no progress dialog is asked for.
                        mOnRefreshListener.onRefresh(false);
                    } else {
                        mState = STATE_IDLE;
                        setPullOffset(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        return getChildCount() == 0 || getChildAt(0).getTop() >= mBasePaddingTop;
    }

    private void setPullOffset(int offset) {
        if (offset == mPullOffset) {
            return;
        }
        mPullOffset = offset;
        setPadding(getPaddingLeft(), mBasePaddingTop + offset, getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mPullOffset <= 0) {
            return;
        }
        float radius = (Math.min(mIndicatorSize, mPullOffset) - mIndicatorPaint.getStrokeWidth()) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = mBasePaddingTop + mPullOffset / 2f;
        mIndicatorRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        if (mState == STATE_REFRESHING) {
            // One turn per second while the refresh runs.
            float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000f;
            canvas.drawArc(mIndicatorRect, start, 270, false, mIndicatorPaint);
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // The ring closes when a release would refresh.
            float progress = Math.min(1f, mPullOffset / (float) mRefreshHeight);
            canvas.drawArc(mIndicatorRect, -90, 360 * progress, false, mIndicatorPaint);
        }
    }

    public interface OnRefreshListener {
        /**
         * hasShowProgress is false for a pull, whose ring already shows that a refresh runs.
         */
        void onRefresh(boolean hasShowProgress);
    }
}
