/*
 * Stores a background id next to an earlier id, oldBgId, as a plain shape record with only getters
 * and setters.
 */
package com.garteno.android.painting.model;

public class BGShapeModel implements IShapeModel {
	public static final String TAG = "MemoShapeModel";
	
	private int backgroudId;
	private int oldBgId;
	
	public int getBackgroudId() {
		return backgroudId;
	}
	public void setBackgroudId(int backgroudId) {
		this.backgroudId = backgroudId;
	}
	public int getOldBgId() {
		return oldBgId;
	}
	public void setOldBgId(int oldBgId) {
		this.oldBgId = oldBgId;
	}

}
