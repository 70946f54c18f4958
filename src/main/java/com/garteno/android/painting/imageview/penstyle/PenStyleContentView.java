/*
 * A LinearLayout panel for choosing among three drawing paints: a solid pen, a translucent pen and
 * an eraser. It has a size seek bar, an alpha seek bar shown only for the translucent pen, and a
 * color picker. Tab clicks switch mCurrentStyle and restore that style's remembered size. Seek bar
 * and color callbacks change the current style's Paint, redraw the PreviewLineView sample and hand
 * that same Paint to the OnPenStyleContentViewListener. The three paints are built once in init
 * and handed out by reference, never replaced.
 */
package com.garteno.android.painting.imageview.penstyle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.garteno.android.painting.R;
import com.garteno.android.painting.utils.OSUtil;
import com.garteno.android.painting.views.MyScrollView;

public class PenStyleContentView extends LinearLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener
	, ColorPickerView.ColorPickerListener {
	
	/**
	 * Style codes kept in mCurrentStyle and passed to the listener. They are mapped explicitly to
	 * PreviewLineView's own style constants wherever the preview is updated.
	 */
	public static final int STYLE_PEN = 1;
	public static final int STYLE_ALPHA = 2;
	public static final int STYLE_ERASE = 3;
	
	private static final int DEFAULT_COLOR = Color.BLACK;
	
	private View  tabPen;
	private View  tabPenAlpha;
	private View  tabPenErase;
	private ImageButton  btPen;
	private ImageButton  btBrush;
	private ImageButton  btErase;
	
	private Paint mPaintPen;//paint when pen style
	private Paint mPaintPenAlpha;//paint when pen alpha style
	private Paint mPaintErase;//paint when style erase
	/**
	 * Plain stroke used only to preview the eraser. Drawing with mPaintErase's CLEAR mode would
	 * wipe the preview bitmap instead of showing a line, so this paint gets the same width without
	 * the xfermode.
	 */
	private Paint mPaintPenErasePreview;
	private SeekBar mSeekBar;
	private SeekBar mSeekBarAlpha;
	private ColorPickerView mColorPickerView;
	private PreviewLineView mPreviewLineView;
	private LinearLayout mlinearSeekBarAlpha;
	private int mCurrentStyle;
	/**
	 * Seek bar progress in dp, remembered separately for each style. onClick writes it back into
	 * mSeekBar so each tab keeps its own size.
	 */
	private int currentDPPen;
	private int currentDPAlpha;
	private int currentDPErase;
	private OnPenStyleContentViewListener listener;
	private MyScrollView mScroller;
	
	
	public Paint getDefaultPaint(){
		return mPaintPen;
	}
	public int getCurrentStyle(){
		return mCurrentStyle;
	}
	public ColorPickerView getColorPicker(){
		return mColorPickerView;
	}
	public void setListener(OnPenStyleContentViewListener listener){
		this.listener = listener;
	}
	
	public PenStyleContentView(Context context){
		super(context);
		init();
	}

	public PenStyleContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PenStyleContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The layout must be inflated before any findViewById call. The alpha bar starts hidden
	 * because the initial style is the pen. All paints are created before widths are applied to
	 * them.
	 */
	private void init(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.pen_style_content_view, this, true);
		mScroller = (MyScrollView) this.findViewById(R.id.mScroller);
		mColorPickerView = (ColorPickerView) this.findViewById(R.id.colorPickerView);
		mColorPickerView.setListener(this);
		mScroller.setColorPickerView(mColorPickerView);
		initPenStylePicker();
		mPreviewLineView = (PreviewLineView) this.findViewById(R.id.previewLine);
		
		mSeekBar = (SeekBar) this.findViewById(R.id.seekBarSize);
		mSeekBar.setOnSeekBarChangeListener(this);
		
		mSeekBarAlpha = (SeekBar) this.findViewById(R.id.seekBarAlpha);
		mSeekBarAlpha.setOnSeekBarChangeListener(this);
		mlinearSeekBarAlpha = (LinearLayout) this.findViewById(R.id.lnSeekBarAlpha);
		mCurrentStyle = STYLE_PEN;
		mlinearSeekBarAlpha.setVisibility(View.GONE);
		
		initPaintPen();
		initPaintPenAlpha();
		initPaintPenErase();
		initPaintPenErasePreview();
		
		mColorPickerView.setInitColor(DEFAULT_COLOR);
		
		int width =  mSeekBar.getProgress();
		// The converted pixel size gets one extra pixel; onProgressChanged applies the same +1, so
		// initial and later widths agree.
		width =  OSUtil.convertDipToPixels(width,getContext())+1;
		mPaintPen.setColor(DEFAULT_COLOR);
		mPaintPen.setStrokeWidth((float)width);
		mPreviewLineView.setPainBrush(mPaintPen,PreviewLineView.PEN_STYLE);
		
		mPaintPenAlpha.setColor(DEFAULT_COLOR);
		mPaintPenAlpha.setStrokeWidth(width);
		// The alpha seek bar's progress is used directly as the 0–255 Paint alpha.
		mPaintPenAlpha.setAlpha(mSeekBarAlpha.getProgress());
		
		mPaintErase.setStrokeWidth(width);
		mPaintPenErasePreview.setStrokeWidth(width);

		mPaintPen.setStrokeWidth(width);
		// All three styles start from the same size, so the first tab switch does not change the
		// width.
		currentDPPen = currentDPAlpha = currentDPErase = mSeekBar.getProgress();
	}
	private void initPenStylePicker(){
		tabPen = this.findViewById(R.id.tabPen);
		tabPenAlpha = this.findViewById(R.id.tabPenAlpha);
		tabPenErase = this.findViewById(R.id.tabPenErase);
		btPen = (ImageButton) this.findViewById(R.id.btPen);
		btBrush = (ImageButton) this.findViewById(R.id.btPenAlpha);
		btErase = (ImageButton) this.findViewById(R.id.btPenErase);
		
		// Highlights the pen tab to match the STYLE_PEN that init assigns afterwards.
		btPen.setImageResource(R.drawable.ic_pen_selected);
		tabPen.setBackgroundResource(R.color.tabbar_color);
		
		btPen.setOnClickListener(this);
		btBrush.setOnClickListener(this);
		btErase.setOnClickListener(this);
	}
	private void initPaintPen(){
		mPaintPen = new Paint();
		mPaintPen.setAntiAlias(true);
		mPaintPen.setDither(true);
		mPaintPen.setStyle(Style.STROKE);
		mPaintPen.setStrokeJoin(Join.ROUND);
		mPaintPen.setStrokeCap(Cap.ROUND);
	}
	/**
	 * Unlike the pen and eraser paints, no cap is set here, so this paint keeps Paint's default
	 * cap.
	 */
	private void initPaintPenAlpha(){
		this.mPaintPenAlpha = new Paint();
		mPaintPenAlpha.setAntiAlias(true);
		mPaintPenAlpha.setDither(true);
		mPaintPenAlpha.setStyle(Style.STROKE);
		mPaintPenAlpha.setStrokeJoin(Join.ROUND);
	}
	private void initPaintPenErase(){
		mPaintErase = new Paint();
		mPaintErase.setAntiAlias(true);
		mPaintErase.setDither(true);
		// CLEAR makes strokes turn target pixels fully transparent, so this paint's color has no
		// effect.
		mPaintErase.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mPaintErase.setStyle(Style.STROKE);
		mPaintErase.setStrokeJoin(Join.ROUND);
		mPaintErase.setStrokeCap(Cap.ROUND);
	}
	private void initPaintPenErasePreview(){
		mPaintPenErasePreview = new Paint();
		mPaintPenErasePreview.setAntiAlias(true);
		mPaintPenErasePreview.setDither(true);
		mPaintPenErasePreview.setStyle(Style.STROKE);
		mPaintPenErasePreview.setStrokeJoin(Join.ROUND);
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int dpSize, boolean fromUser) {
		int pxSize = OSUtil.convertDipToPixels(dpSize,getContext());
		Paint selectedPaint = null;
		if(seekBar==mSeekBar){
			switch (mCurrentStyle) {
			case STYLE_PEN:
				selectedPaint = mPaintPen;
				mPaintPen.setStrokeWidth((float)(pxSize+1));
				mPreviewLineView.setPainBrush(mPaintPen, PreviewLineView.PEN_STYLE);
				currentDPPen = dpSize;
				
				break;
			case STYLE_ALPHA:
				selectedPaint = mPaintPenAlpha;
				mPaintPenAlpha.setStrokeWidth((float)pxSize+1);
				mPreviewLineView.setPainBrush(mPaintPenAlpha, PreviewLineView.BRUSH_STYLE);
				currentDPAlpha = dpSize;
				
				break;
			case STYLE_ERASE:
				selectedPaint = mPaintErase;
				mPaintErase.setStrokeWidth((float)pxSize+1);
				mPaintPenErasePreview.setStrokeWidth((float)pxSize+1);
				mPreviewLineView.setPainBrush(mPaintPenErasePreview, PreviewLineView.ERASE_STYLE);
				currentDPErase = dpSize;
				
				break;
			}
		}else{
			if(STYLE_ALPHA == mCurrentStyle){
				selectedPaint = mPaintPenAlpha;
				// For the alpha bar, dpSize carries the bar's progress, used as the alpha value.
				mPaintPenAlpha.setAlpha(dpSize);
				mPreviewLineView.setPainBrush(mPaintPenAlpha, PreviewLineView.BRUSH_STYLE);
			}
		}
		
		if(listener!=null)
			listener.onSelectStyle(selectedPaint, mCurrentStyle);
		
		}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
	
	
	/**
	 * onSelectStyle receives the active paint (possibly null) and a STYLE_* code. onExpandCollapse
	 * reports whether the color picker is expanded, whether the alpha bar is showing, and whether
	 * the eraser is active.
	 */
	public interface OnPenStyleContentViewListener{
		void onSelectStyle(Paint paint,int currentStyle);
		void onExpandCollapse(boolean isExpand, boolean isShowBottom, boolean isErase);
		void onExit();
	}

	@Override
	public void onClick(View v) {
		Paint selectedPaint = null;
		int id = v.getId();
		if (id == R.id.btPen) {
			btPen.setImageResource(R.drawable.ic_pen_selected);
			tabPen.setBackgroundColor(getResources().getColor(R.color.tabbar_color));
			btBrush.setImageResource(R.drawable.ic_pen_alpha_normal);
			tabPenAlpha.setBackgroundColor(0x00000000);
			btErase.setImageResource(R.drawable.ic_eraser_normal);
			tabPenErase.setBackgroundColor(0x00000000);
			
			selectedPaint = mPaintPen;
			mCurrentStyle = STYLE_PEN;
			mlinearSeekBarAlpha.setVisibility(View.GONE);
			mColorPickerView.setVisibility(View.VISIBLE);
			// Re-seeds the picker with this style's own color, so each tab shows its last chosen
			// color.
			mColorPickerView.setInitColor(mPaintPen.getColor());
			mPreviewLineView.setPainBrush(mPaintPen,PreviewLineView.PEN_STYLE);
			mSeekBar.setProgress(currentDPPen);
		} else if (id == R.id.btPenAlpha) {
			btPen.setImageResource(R.drawable.ic_pen_brush_normal);
			tabPen.setBackgroundColor(0x00000000);
			btBrush.setImageResource(R.drawable.ic_pen_alpha_selected);
			tabPenAlpha.setBackgroundColor(getResources().getColor(R.color.tabbar_color));
			btErase.setImageResource(R.drawable.ic_eraser_normal);
			tabPenErase.setBackgroundColor(0x00000000);
			
			selectedPaint = mPaintPenAlpha;
			mCurrentStyle = STYLE_ALPHA;
			mlinearSeekBarAlpha.setVisibility(View.VISIBLE);
			mColorPickerView.setVisibility(View.VISIBLE);
			mColorPickerView.setInitColor(mPaintPenAlpha.getColor());
			mPreviewLineView.setPainBrush(mPaintPenAlpha,PreviewLineView.BRUSH_STYLE);
			mSeekBar.setProgress(currentDPAlpha);
			// Syncs the alpha bar to the paint's current alpha, which onSelectedColor may have
			// set.
			mSeekBarAlpha.setProgress(mPaintPenAlpha.getAlpha());
		} else if (id == R.id.btPenErase) {
			btPen.setImageResource(R.drawable.ic_pen_brush_normal);
			tabPen.setBackgroundColor(0x00000000);
			btBrush.setImageResource(R.drawable.ic_pen_alpha_normal);
			tabPenAlpha.setBackgroundColor(0x00000000);
			btErase.setImageResource(R.drawable.ic_eraser_selected);
			tabPenErase.setBackgroundColor(getResources().getColor(R.color.tabbar_color));

			selectedPaint = mPaintErase;
			mCurrentStyle = STYLE_ERASE;
			mlinearSeekBarAlpha.setVisibility(View.GONE);
			mColorPickerView.setVisibility(View.GONE);
			mPreviewLineView.setPainBrush(mPaintPenErasePreview,PreviewLineView.ERASE_STYLE);
			mSeekBar.setProgress(currentDPErase);
		}
		if(listener!=null){
			listener.onSelectStyle(selectedPaint, mCurrentStyle);
			// isAlphaStyle fills the isShowBottom argument: the alpha bar is the extra bottom
			// control.
			listener.onExpandCollapse(mColorPickerView.isExpandColor(), isAlphaStyle()
					,mCurrentStyle == STYLE_ERASE);
		}
	}
	private boolean isAlphaStyle(){
		if(mCurrentStyle == STYLE_ALPHA){
			return true;
		}
		return false;
	}
	@Override
	public void onCollapseExpandArrow(boolean isExpand) {
		if(listener!=null){
			listener.onExpandCollapse(isExpand
					, isAlphaStyle(),mCurrentStyle == STYLE_ERASE);
		}
	}
	@Override
	public void onSelectedColor(int color) {
		int red = Color.red(color);
		int blue = Color.blue(color);
		int green = Color.green(color);
		Paint selectedPaint = null;
		switch (mCurrentStyle) {
		case STYLE_PEN:
			selectedPaint = mPaintPen;
			mPaintPen.setColor(Color.rgb(red, green, blue));
			mPreviewLineView.setPainBrush(mPaintPen, PreviewLineView.PEN_STYLE);
			break;
		case STYLE_ALPHA:
			selectedPaint = mPaintPenAlpha;
			mPaintPenAlpha.setColor(Color.argb(mSeekBarAlpha.getProgress(), red, green, blue));
			mPreviewLineView.setPainBrush(mPaintPenAlpha, PreviewLineView.BRUSH_STYLE);
			break;
		default:
			break;
		}
		if(listener!=null)
			listener.onSelectStyle(selectedPaint, mCurrentStyle);
		
	}
}
