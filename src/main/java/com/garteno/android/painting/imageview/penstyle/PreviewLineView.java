/*
 * A View that renders a sample of a given Paint into an offscreen bitmap and copies it to the
 * screen in onDraw. setPainBrush stores the paint and redraws the bitmap if it already exists.
 * onLayout creates the bitmap at first layout and redraws from the stored paint, so a paint set
 * before layout still appears. DRAW_MODE draws a horizontal line that ends before a style icon
 * placed at the bottom right; TEXT_MODE draws a sample string whose size is the stroke width.
 */
package com.garteno.android.painting.imageview.penstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.util.AttributeSet;
import android.view.View;

import com.garteno.android.painting.R;

public class PreviewLineView extends View {
	 
	public static final String DEFAULT_TEXT = "Text Size";
	
	public static final int TEXT_MODE = 1;
	public static final int DRAW_MODE = 2;
	
	public static final int PEN_STYLE = 1;
	public static final int BRUSH_STYLE = 2;
	public static final int ERASE_STYLE = 3;
	
	private Paint mPaintBrush;
	private Paint mPaintBitmap;
	
	private Path mPath;
	/**
	 * Defaults to DRAW_MODE; setMode only takes effect on the next setPainBrush or layout.
	 */
	private int mode = DRAW_MODE;
	private int style;
	
	private Bitmap bmp;
	private Canvas canvasBmp;
	
	private Bitmap bmpDraw;
	private Bitmap bmpBrush;
	private Bitmap bmpErase;
	
	public PreviewLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PreviewLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PreviewLineView(Context context) {
		super(context);
		init();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(bmp!=null)
			canvas.drawBitmap(bmp, 0, 0, mPaintBitmap);
	}
	
	/**
	 * The paint belongs to the caller, so every field changed for the preview is saved first and
	 * restored at the end. A null paint returns early and also clears the stored paint, which
	 * makes later layouts skip drawing. Without a bitmap (before the first layout), only the
	 * square cap is briefly set and then restored.
	 */
	public void setPainBrush(Paint paint,int style){
		mPaintBrush = paint;
		if(mPaintBrush==null) return;
		this.style = style;
		int alpha = mPaintBrush.getAlpha();
		Style paintStyle = mPaintBrush.getStyle();
		Align align = mPaintBrush.getTextAlign();
		float textSize = mPaintBrush.getTextSize();
		Cap cap = mPaintBrush.getStrokeCap();
		mPaintBrush.setStrokeCap(Cap.SQUARE);
		if(bmp!=null){
			// Wipes the previous sample, because each call redraws from scratch.
			canvasBmp.drawColor(0, Mode.CLEAR);
			int x = 0;
			Bitmap symbol = null;
			
			switch (mode) {
			case TEXT_MODE:
				mPaintBrush.setStyle(Style.FILL);
				mPaintBrush.setTextAlign(Align.CENTER);
				mPaintBrush.setTextSize(mPaintBrush.getStrokeWidth());
				int wText = canvasBmp.getWidth() / 2;
				// Shifts the baseline so the text is centred vertically, since ascent is negative.
				// For example, ascent -30 and descent 8 move the baseline 11 px below the centre.
				int hText = (int) (canvasBmp.getHeight() / 2 - ((mPaintBrush.descent() + mPaintBrush.ascent()) / 2));
				canvasBmp.drawText(DEFAULT_TEXT, wText, hText, mPaintBrush);
				break;
			case DRAW_MODE:
				
				if(style==PEN_STYLE){
					x = bmpDraw.getWidth();
					symbol = bmpDraw;
				}else if(style==BRUSH_STYLE){
					x = bmpBrush.getWidth();
					symbol = bmpBrush;
				}else if(style==ERASE_STYLE){
					x = bmpErase.getWidth();
					symbol = bmpErase;
				}
				
				// Line from (30, 35) to width minus 10 minus the icon width. For example, a 300 px
				// view with a 40 px icon gives an end point of 250. If style matches no icon, the
				// line runs to width minus 10.
				mPath.reset();
				mPath.moveTo(30, 35);
				mPath.lineTo(getWidth() - 10-x, 35);
				canvasBmp.drawPath(mPath, mPaintBrush);
				// The icon sits 10 px from the right edge, aligned to the bottom.
				if(symbol!=null)
					canvasBmp.drawBitmap(symbol, getWidth()-10-symbol.getWidth(),
							getHeight()-symbol.getHeight(), null);
				break;
			default:
				break;
			}
			invalidate();
		}
		mPaintBrush.setAlpha(alpha);
		mPaintBrush.setStrokeCap(cap);
		mPaintBrush.setStyle(paintStyle);
		mPaintBrush.setTextAlign(align);
		mPaintBrush.setTextSize(textSize);
	}
	private void init(){
			mPaintBitmap = new Paint();
			mPath = new Path();
			bmpDraw = BitmapFactory.decodeResource(getResources(), R.drawable.ic_color_picker_mode_pen);
			bmpBrush = BitmapFactory.decodeResource(getResources(), R.drawable.ic_color_picker_mode_brush);
			bmpErase = BitmapFactory.decodeResource(getResources(), R.drawable.color_picker_mode_erase);
	}

	/**
	 * The bitmap is created only on the first layout, sized to the bounds at that time; later
	 * layouts just clear it and redraw. Unlike setPainBrush, this path does not touch or restore
	 * alpha, because it never changes alpha.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(bmp==null){
			bmp =Bitmap.createBitmap(right - left, bottom - top
	           , Bitmap.Config.ARGB_8888);
			canvasBmp = new Canvas(bmp);
			canvasBmp.drawColor(0, Mode.CLEAR);
		}
		canvasBmp.drawColor(0, Mode.CLEAR);
		
		if(mPaintBrush==null) return;
		
		Cap cap = mPaintBrush.getStrokeCap();
		mPaintBrush.setStrokeCap(Cap.SQUARE);
		
		int x = 0;
		Bitmap symbol = null;
		
		Style paintStyle = mPaintBrush.getStyle();
		Align align = mPaintBrush.getTextAlign();
		float textSize = mPaintBrush.getTextSize();
		switch (mode) {
		case TEXT_MODE:
			mPaintBrush.setStyle(Style.FILL);
			mPaintBrush.setTextAlign(Align.CENTER);
			mPaintBrush.setTextSize(mPaintBrush.getStrokeWidth());
			int wText = canvasBmp.getWidth() / 2;
			int hText = (int) (canvasBmp.getHeight() / 2 - ((mPaintBrush.descent() + mPaintBrush.ascent()) / 2));
			canvasBmp.drawText(DEFAULT_TEXT, wText, hText, mPaintBrush);
			break;
		case DRAW_MODE:
			
			if(style==PEN_STYLE){
				x = bmpDraw.getWidth();
				symbol = bmpDraw;
			}else if(style==BRUSH_STYLE){
				x = bmpBrush.getWidth();
				symbol = bmpBrush;
			}else if(style==ERASE_STYLE){
				x = bmpErase.getWidth();
				symbol = bmpErase;
			}
			
			mPath.reset();
			mPath.moveTo(30, 35);
			mPath.lineTo(getWidth() - 10-x, 35);
			canvasBmp.drawPath(mPath, mPaintBrush);
			if(symbol!=null)
				canvasBmp.drawBitmap(symbol, getWidth()-10-symbol.getWidth(),
						getHeight()-symbol.getHeight(), null);
			break;
		default:
			break;
		}
		mPaintBrush.setStrokeCap(cap);
		mPaintBrush.setStyle(paintStyle);
		mPaintBrush.setTextAlign(align);
		mPaintBrush.setTextSize(textSize);
	}
	
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
