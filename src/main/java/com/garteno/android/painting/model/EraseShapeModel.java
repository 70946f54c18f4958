/*
 * Adds nothing to BaseShapeModel; only its type sets it apart.
 */
package com.garteno.android.painting.model;

public class EraseShapeModel extends BaseShapeModel {

}
