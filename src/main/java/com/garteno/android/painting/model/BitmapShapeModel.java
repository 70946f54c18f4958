/*
 * Records a bitmap as a string together with its position and float size.
 */
package com.garteno.android.painting.model;

public class BitmapShapeModel implements IShapeModel {

	public String bitmap;

	public float x;
	public float y;
	public float width;
	public float height;
}
