/*
 * A color-picking view: each touch-down or move samples the background bitmap's pixel under the
 * finger, reports that color to the listener, and redraws a selector marker centered on the
 * finger. Lifting the finger sends an end event. curX and curY are written by onTouch and read by
 * onDraw. lastColor holds the latest sample and is returned again when a touch falls outside the
 * view or the bitmap. Every constructor runs init, which needs the background to already be a
 * BitmapDrawable.
 */
package com.garteno.android.painting.imageview.penstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.garteno.android.painting.R;

public class TouchView extends ImageView implements View.OnTouchListener{

    Bitmap bitmap, bitmapSelector;
    private float curX, curY;
    double bmWidth, bmHeight;
    TouchViewListener listener;
    int lastColor;

    /**
     * When true, onDraw skips the selector marker; any touch event clears it again.
     */
    private boolean disableArrow;
    public void setDisableArrow(boolean disableArrow){
        this.disableArrow = disableArrow;
        invalidate();
    }

    public interface TouchViewListener{
        void onSelectColor(int color);
        void onEndSelect(String colorInHex);
    }

    public void setListener(TouchViewListener listener){
        this.listener = listener;
    }

    public TouchView(Context context) {
        super(context);
        init();
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public TouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        setOnTouchListener(this);
        // The cast fails unless the view's background is a BitmapDrawable, so the background must
        // be set before init runs, for example from layout attributes.
        bitmap = ((BitmapDrawable)getBackground()).getBitmap();
        bmWidth = bitmap.getWidth();
        bmHeight = bitmap.getHeight();

       bitmapSelector = BitmapFactory.decodeResource(super.getContext().getResources(), R.drawable.color_selector);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // Takes the size offered by the parent on both axes, whatever the bitmap's own size.
        setMeasuredDimension( MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec) );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(disableArrow) return;

        // Offsets by half the marker size so the marker's center sits on the last touch point.
        if(bitmapSelector != null)
        canvas.drawBitmap(bitmapSelector, curX - (bitmapSelector.getWidth()/2), curY - (bitmapSelector.getHeight()/2), null);
    }

    private int getColor(float x, float y){
        int realX, realY;
        // Touches outside the view return the previous color, so dragging past an edge keeps the
        // last valid choice.
        if(x < 0 || y < 0 || x > getWidth() || y > getHeight()) return lastColor;

        // Scales view coordinates to bitmap pixels; for example, a 400 px wide view over a 200 px
        // bitmap maps x = 100 to realX = 50.
        realX = (int)(x * (bmWidth/getWidth()));
        realY = (int)(y * (bmHeight/getHeight()));
        // At x equal to the view width, realX equals the bitmap width, which this check rejects,
        // so it falls back to lastColor.
        if(realX < bitmap.getWidth() && realY < bitmap.getHeight())
            return bitmap.getPixel(realX, realY);
        else
            return lastColor;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch brings back the marker hidden by setDisableArrow.
        disableArrow = false;

        switch (event.getAction()){
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                curX = event.getX();
                curY = event.getY();
                int color = getColor(curX, curY);
                lastColor = color;
                if(listener != null)listener.onSelectColor(color);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Passes an empty string here rather than a color value.
                if(listener != null)listener.onEndSelect("");
                invalidate();
                break;
            default:
                invalidate();
                break;
        }
        // Returning true consumes the event, so the view keeps getting the move and up events of
        // the same gesture.
        return true;
    }

}
