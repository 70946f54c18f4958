/*
 * Inflates an eraser settings panel that holds a size seek bar, a preview line and a clear-all
 * button, and keeps two paints at the same stroke width. mPaintErase uses PorterDuff CLEAR and is
 * the paint handed to the listener. mPaintPen is an ordinary stroke paint used only to draw the
 * preview, because a CLEAR paint would erase the preview instead of drawing on it. The seek bar
 * drives both widths through onProgressChanged, and the clear button is forwarded as onClearAll.
 */
package com.garteno.android.painting.imageview.erasestyle;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.garteno.android.painting.R;
import com.garteno.android.painting.imageview.penstyle.PreviewLineView;
import com.garteno.android.painting.utils.OSUtil;

public class EraseStyleContentView extends LinearLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public interface EraseStyleContentViewListener {
        void onExitErase();

        void onClearAll();

        void onSelectStyle(Paint paint);
    }

    private Paint mPaintPen;
    private SeekBar mSeekBar;
    private PreviewLineView mPreviewLineView;
    private View btClearAll;
    private EraseStyleContentViewListener listener;
    /**
     * Sent to the listener on every size change and returned by getDefaultPaint; its stroke width
     * is always set together with mPaintPen's.
     */
    private Paint mPaintErase;

    public void setListener(EraseStyleContentViewListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the field itself, so a caller holding it sees the width changes that later seek bar
     * moves make.
     */
    public Paint getDefaultPaint() {
        return mPaintErase;
    }

    public EraseStyleContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public EraseStyleContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EraseStyleContentView(Context context) {
        super(context);
        init();
    }

    private void initPaintPenErase() {
        mPaintErase = new Paint();
        mPaintErase.setAntiAlias(true);
        mPaintErase.setDither(true);
        // CLEAR makes each stroke turn the pixels it covers transparent instead of painting a
        // color over them.
        mPaintErase.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaintErase.setStyle(Paint.Style.STROKE);
        mPaintErase.setStrokeJoin(Paint.Join.ROUND);
        mPaintErase.setStrokeCap(Paint.Cap.ROUND);
    }

    private void initPaintPen() {
        mPaintPen = new Paint();
        mPaintPen.setAntiAlias(true);
        mPaintPen.setDither(true);
        mPaintPen.setStyle(Paint.Style.STROKE);
        mPaintPen.setStrokeJoin(Paint.Join.ROUND);
        mPaintPen.setStrokeCap(Paint.Cap.ROUND);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.erase_style_content_view, this, true);

        mSeekBar = (SeekBar) findViewById(R.id.seekBarSize);
        mPreviewLineView = (PreviewLineView) findViewById(R.id.previewLine);
        btClearAll = (Button) findViewById(R.id.btClearAll);
        btClearAll.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);

        initPaintPenErase();
        initPaintPen();

        // The same mPaintPen object is passed here before its width is set below;
        // onProgressChanged passes it again after each change.
        mPreviewLineView.setPainBrush(mPaintPen, 3);
        // The +1 keeps the stroke at least 1 pixel wide when progress is 0. Progress is converted
        // from dp, as in onProgressChanged.
        int initialPixels = OSUtil.convertDipToPixels(mSeekBar.getProgress(), getContext());
        mPaintErase.setStrokeWidth(initialPixels + 1);
        mPaintPen.setStrokeWidth(initialPixels + 1);
    }

    @Override
    public void onClick(View v) {
        // Only the clear button is registered for clicks; the seek bar reports through
        // onProgressChanged instead.
        if (v == btClearAll) {
            if (listener != null)
                listener.onClearAll();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // For example, if progress 10 converts to 20 px, both paints get a 21 px stroke; progress
        // 0 still gives 1 px.
        int convertDipToPixels = OSUtil.convertDipToPixels(progress,
                getContext());

        mPaintErase.setStrokeWidth(convertDipToPixels + 1);
        mPaintPen.setStrokeWidth(convertDipToPixels + 1);
        // Passing the pen again lets the preview pick up the new width.
        mPreviewLineView.setPainBrush(mPaintPen, 3);
        // The listener gets the erase paint, never the preview pen.
        if (listener != null)
            listener.onSelectStyle(mPaintErase);
    }

    /**
     * Nothing is needed here or in onStopTrackingTouch, since every progress step is already
     * applied in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
