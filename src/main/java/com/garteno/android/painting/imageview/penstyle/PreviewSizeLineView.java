/*
 * Draws a circular swatch of a brush. Two offset dark discs form a border. On top goes either a
 * fixed-size disc over a tiled checkerboard, to show a translucent color, or a disc whose diameter
 * equals the stroke width. setPainBrush copies the color, width and alpha from the given Paint
 * into private state and invalidates; onDraw only reads that state.
 */
package com.garteno.android.painting.imageview.penstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.garteno.android.painting.R;

public class PreviewSizeLineView extends View {
	private Paint mPaintPen;
	private Paint mPaintBorder;
	private Paint mPaintTransparent;
	/**
	 * Diameter in pixels of the border discs, so their radius is 21.
	 */
	public static final int MAX_SIZE = 42;
	private float radius;
	private boolean isAlpha;
	/**
	 * Alpha applied in onDraw: the paint's alpha for translucent pens, 255 otherwise.
	 */
	private int alpha;
	public PreviewSizeLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PreviewSizeLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PreviewSizeLineView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		mPaintPen = new Paint();
		mPaintPen.setAntiAlias(true);
		mPaintPen.setStyle(Style.FILL);
		mPaintBorder = new Paint();
		mPaintBorder.setAntiAlias(true);
		mPaintBorder.setStyle(Style.FILL);
		
		// checkerboard background shown behind semi-transparent colors
		mPaintTransparent = new Paint();
		mPaintTransparent.setAntiAlias(true);
		mPaintTransparent.setStyle(Style.FILL);

        Bitmap bmpTransparent = BitmapFactory.decodeResource(super.getContext().getResources(), R.drawable.transparent);
        BitmapShader backShader = new BitmapShader(bmpTransparent, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mPaintTransparent.setShader(backShader);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth()/2;
		float cy = getHeight()/2;
		mPaintBorder.setColor(0xff050505);
		canvas.drawCircle(cx, cy, (float)MAX_SIZE/2, mPaintBorder);
		
		mPaintBorder.setColor(0xff2f2f2f);
		canvas.drawCircle(cx+1, cy+1, (float)MAX_SIZE/2, mPaintBorder);
		
		// Overrides the alpha that setColor took from the copied color, so the result follows
		// isAlpha. Non-translucent pens are drawn fully opaque even if their color carries an
		// alpha.
		mPaintPen.setAlpha(alpha);
		if(isAlpha){
			canvas.drawCircle(cx, cy, 18f, mPaintTransparent);
			canvas.drawCircle(cx, cy, 18f, mPaintPen);
		}else{
			// Stroke width is used as the diameter; a width of 21 gives a 10.5 radius.
			canvas.drawCircle(cx, cy, radius/2f, mPaintPen);
		}
		
	}
	
	public void setPainBrush(Paint paint, boolean isAlphaPen){
		mPaintPen.setColor(paint.getColor());
		radius = paint.getStrokeWidth();
		this.isAlpha = isAlphaPen;
		if(isAlphaPen){
			alpha = paint.getAlpha();
		}else{
			alpha = 255;
		}
		invalidate();
	}

}
