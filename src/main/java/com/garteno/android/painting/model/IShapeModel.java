package com.garteno.android.painting.model;

/**
 * Base interface of all shape models.
 *
 */
public interface IShapeModel {
	
}
