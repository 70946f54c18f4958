/*
 * Stroke record with public fields: its points in order, its Paint and an int style code.
 */
package com.garteno.android.painting.model;

import android.graphics.Paint;
import android.graphics.PointF;

import java.util.Vector;

public class BaseShapeModel implements IShapeModel {
	
	public Vector<PointF> points = new Vector<PointF>();
	public Paint mPaint;
	public int style;

}
