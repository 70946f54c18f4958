/*
 * A text shape with position, size, color, text size and text, converted to and from JSON objects
 * keyed by single letters. listFromJson and getJsonFromList turn a list of these into a JSON array
 * string and back, and FileSaveValue stores that string as its first block. The bitmap field is
 * not written to JSON, so it does not survive a round trip.
 */
package com.garteno.android.painting.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemoShapeModel implements IShapeModel {
	public static final String TAG = "MemoShapeModel";

	public String bitmap;

	public int x;
	public int y;
	public int width;
	public int height;
	
	public int color;
	public int textSize;
	public String text;

	/**
	 * Every key must be present, since getInt or getString throws JSONException on a missing key,
	 * and that aborts the whole list in listFromJson.
	 */
	public MemoShapeModel(JSONObject jsonObject) throws JSONException {
		super();
		x = jsonObject.getInt(KEY_X);
		y = jsonObject.getInt(KEY_Y);
		width = jsonObject.getInt(KEY_WIDTH);
		height = jsonObject.getInt(KEY_HEIGHT);
		color = jsonObject.getInt(KEY_COLOR);
		textSize = jsonObject.getInt(KEY_TEXT_SIZE);
		text = jsonObject.getString(KEY_TEXT);
	}

	public MemoShapeModel() {
	}

	public static final String KEY_X = "x";
	public static final String KEY_Y = "y";
	public static final String KEY_WIDTH = "w";
	public static final String KEY_HEIGHT = "h";
	public static final String KEY_TEXT_SIZE = "s";
	public static final String KEY_COLOR = "c";
	public static final String KEY_TEXT = "t";

	public JSONObject toJsonObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(KEY_X, x);
		jsonObject.put(KEY_Y, y);
		jsonObject.put(KEY_WIDTH, width);
		jsonObject.put(KEY_HEIGHT, height);
		jsonObject.put(KEY_TEXT_SIZE, textSize);
		jsonObject.put(KEY_COLOR, color);
		jsonObject.put(KEY_TEXT, text);
		return jsonObject;
	}

	public static List<MemoShapeModel> listFromJson(String json)
			throws JSONException {
		// A null or empty string returns null, while "[]" returns an empty list.
		if (json != null && !"".equals(json)) {
			Log.v(TAG, "json : "+ json);
			JSONArray jsonArray = new JSONArray(json);
			List<MemoShapeModel> listTexts = new ArrayList<MemoShapeModel>();
			for (int j = 0; j < jsonArray.length(); j++) {
				JSONObject textObject = jsonArray.getJSONObject(j);
				MemoShapeModel shapeText = new MemoShapeModel(textObject);
				listTexts.add(shapeText);
			}
			return listTexts;
		}
		return null;
	}

	/**
	 * A null list gives "[]", so the output always parses back as an array.
	 */
	public static String getJsonFromList( List<MemoShapeModel> texts) throws JSONException {
		final JSONArray jsonArray = new JSONArray();
		if (texts != null) {
			for (MemoShapeModel text : texts) {
				jsonArray.put(text.toJsonObject());
			}
		}
		Log.v(TAG, "saveJson : " + jsonArray.toString());
		return jsonArray.toString();
	}
	/**
	 * Joins each text with a comma and then removes the trailing one; for example, texts "a" and
	 * "b" give "a,b", and a null or empty list gives "".
	 */
	public static String getTexts( List<MemoShapeModel> texts){
		final StringBuilder builder = new StringBuilder();
		if (texts != null) {
			for (MemoShapeModel text : texts) {
				builder.append(text.text + ",");
			}
		}
		if (builder.length() > 0) builder.delete(builder.length() - 1, builder.length());
		return builder.toString();
	}
	
}
