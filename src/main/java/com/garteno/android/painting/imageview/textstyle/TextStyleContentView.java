/*
 * A panel for choosing a text style: it inflates its own layout, owns one stroke Paint, and
 * updates that Paint from a size seek bar and a color picker. Each change refreshes the preview
 * line and passes the same Paint object to the listener through onSelectStyle, so callers share
 * one mutable instance. Expand and collapse events from the picker are forwarded as
 * onExpandCollapse. Every constructor runs init, which starts the color at black and takes the
 * starting width from the seek bar's initial progress.
 */
package com.garteno.android.painting.imageview.textstyle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.garteno.android.painting.R;
import com.garteno.android.painting.imageview.penstyle.ColorPickerView;
import com.garteno.android.painting.imageview.penstyle.PreviewLineView;
import com.garteno.android.painting.utils.OSUtil;
import com.garteno.android.painting.views.MyScrollView;

public class TextStyleContentView extends LinearLayout implements SeekBar.OnSeekBarChangeListener, ColorPickerView.ColorPickerListener{
	/**
	 * Opaque black, used both as the picker's starting color and as the Paint's color.
	 */
	private static final int DEFAULT_COLOR = 0xff000000;
	
	/**
	 * Style codes for the preview line; init uses only STYLE_PEN.
	 */
	public static final int STYLE_PEN 	 	 = 1;
	public static final int STYLE_BLUR 	 	 = 2;
	public static final int STYLE_PENCIL 	 = 3;
	public static final int STYLE_PATTERN 	 = 4;
	public static final int STYLE_ALPHA		 = 5;
	
	private SeekBar mSeekBar;
	private PreviewLineView mPreviewLineView;
	private ColorPickerView mColorPickerView;
	private Paint mPaintPen;
	
	
	private OnTextStyleContentViewListener listener;
	/**
	 * Returns the live Paint that this view keeps changing, not a snapshot.
	 */
	public Paint getDefaultPaint(){
		return mPaintPen;
	}
	public ColorPickerView getColorPicker(){
		
		return this.mColorPickerView;
	}
	public void setListener(OnTextStyleContentViewListener l){
		this.listener = l;
	}
	public TextStyleContentView(Context context) {
		super(context);
		init();
	}
	
	public TextStyleContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TextStyleContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated children to this layout, so the findViewById calls below find them
		// inside it.
		inflater.inflate(R.layout.text_style_content_view, this,true);
		mColorPickerView=(ColorPickerView)findViewById(R.id.colorPickerView);
		mColorPickerView.setListener(TextStyleContentView.this);
		
		MyScrollView mScroller=(MyScrollView)findViewById(R.id.mScroller);
		mScroller.setColorPickerView(mColorPickerView);
		
		mSeekBar=(SeekBar)findViewById(R.id.seekBarSize);
		
		mSeekBar.setOnSeekBarChangeListener(this);
		
		// Must run before the color and width are set below, because it creates mPaintPen.
		initPaintPen();
		
		mColorPickerView.setInitColor(DEFAULT_COLOR);
		mPaintPen.setColor(DEFAULT_COLOR);
		
		// Adds one pixel to the converted size, as onProgressChanged does, so both give the same
		// width for a given progress.
		int defaultSize = OSUtil.convertDipToPixels(mSeekBar.getProgress(),getContext())+1;
		mPaintPen.setStrokeWidth(defaultSize);
		
		mPreviewLineView=(PreviewLineView)findViewById(R.id.previewLine);
		mPreviewLineView.setMode(STYLE_PEN);
		// The preview gets the same Paint object, so each later change to it shows once
		// setPainBrush is called again.
		mPreviewLineView.setPainBrush(mPaintPen, 0);
		
	}
	
	private void initPaintPen(){
		mPaintPen = new Paint();
		mPaintPen.setAntiAlias(true);
		mPaintPen.setDither(true);
		mPaintPen.setStyle(Paint.Style.STROKE);
		mPaintPen.setStrokeJoin(Paint.Join.ROUND);
		mPaintPen.setStrokeCap(Paint.Cap.ROUND);
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
		// Runs for user drags and programmatic changes alike, since fromUser is not checked.
		int size = OSUtil.convertDipToPixels(progress,getContext());
	
		mPaintPen.setStrokeWidth(size+1);
		mPreviewLineView.setPainBrush(mPaintPen, 0);
		
		if(listener!=null)listener.onSelectStyle(mPaintPen);
		
	}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}


	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		
	}

	@Override
	public void onCollapseExpandArrow(boolean isExpand) {
		if(listener!=null)listener.onExpandCollapse(isExpand);
	}
	@Override
	public void onSelectedColor(int color) {
		// Rebuilding the color with Color.rgb drops the alpha channel, so the Paint is always
		// opaque; for example, 0x80FF0000 becomes 0xFFFF0000.
		int r=Color.red(color);
		int b=Color.blue(color);
		int g=Color.green(color);
		mPaintPen.setColor(Color.rgb(r, g, b));
		mPreviewLineView.setPainBrush(mPaintPen, 0);
		
		
		
		if(listener!=null)listener.onSelectStyle(mPaintPen);
		
	}
	
	public interface OnTextStyleContentViewListener{
		public void onExpandCollapse(boolean isExpand);
		public void onExit();
		public void onSelectStyle(Paint paintPen);
	}
	
	
}
