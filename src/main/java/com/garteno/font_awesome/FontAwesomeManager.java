/*
 * Static helpers that turn icon glyph strings into fonts and drawables. A font is chosen by a path
 * under fonts/ and resolved through Typefaces.get. The drawable builders create a TextDrawable or
 * CircleBackgroundDrawable, then set a centered size, the typeface, the text and the color. The
 * float-icon builders pair a translucent pressed circle with the normal background circle in a
 * StateListDrawable. AwesomeItem carries a resource id or unicode string together with a font mode
 * for AwesomeTextView.setText.
 */
package com.garteno.font_awesome;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.text.Layout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontAwesomeManager {
	public static final String ROOT = "fonts/";
	public static final String FONT_AWESOME = ROOT + "fontawesome-webfont.ttf";
	public static final String FONT_GLYPH_AWESOME = ROOT + "glyph_font.ttf";
	public static final String FONT_HAN_AWESOME = ROOT + "miraria_font.ttf";
	public static final String FONT_MIRARIA_VOL1 = ROOT + "MirariaFont.ttf";
	public static final String FONT_MIRARIA_VOL2 = ROOT + "miraria-vol2.ttf";

	/**
	 * Holds either a string resource id or a unicode string, paired with a mode from
	 * AwesomeTextView; the resource-id constructor sets unicode to an empty string.
	 */
	public static final class AwesomeItem {
		public int fontType;
		private int resID;
		private String unicode;

		public AwesomeItem(int resID, int fontType) {
			this.resID = resID;
			this.fontType = fontType;
			this.unicode = "";
		}

		public AwesomeItem(String unicode, int fontType) {
			this.unicode = unicode;
			this.fontType = fontType;
		}

		public int getResID() {
			return resID;
		}

		public int getFontType() {
			return fontType;
		}

		public String getUnicode() {
			return unicode;
		}
	}

	public static Typeface getTypeface(Context context, String path) {
		return Typefaces.get(context, path);
	}

	/**
	 * Recursively sets a {@link Typeface} to all {@link TextView}s in a {@link ViewGroup}.
	 */
	public static void markAsIconContainer(View v, Typeface typeface) {
		// ViewGroups are walked depth-first, and only TextViews that are not groups (including
		// subclasses such as Button) get the typeface; all other views are left unchanged.
		if(v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for(int i = 0; i < vg.getChildCount(); i++) {
				View child = vg.getChildAt(i);
				markAsIconContainer(child, typeface);
			}
		} else if(v instanceof TextView) {
			((TextView) v).setTypeface(typeface);
		}
	}

	/**
	 * sizeUnit is a TypedValue unit such as COMPLEX_UNIT_PX or COMPLEX_UNIT_SP, and it is applied
	 * to size.
	 */
	public static TextDrawable getAwesomeIconWithString(Context context, String res, float size, int color, String fontPath, int sizeUnit) {
		TextDrawable ret = new TextDrawable(context);
		ret.setTextSize(sizeUnit, size);
		ret.setTextAlign(Layout.Alignment.ALIGN_CENTER);
		ret.setTypeface(getTypeface(context, fontPath));
		ret.setText(res);
		ret.setTextColor(color);
		return ret;
	}

	// The icon is given as a hexadecimal code point.
	public static TextDrawable getAwesomeIconWithStringV2(Context context, String uni, float size, int color, String fontPath) {
		// The string is parsed as base 16 and cast to a single char; for example, "f004" gives
		// 61444, which becomes the one-character text. A string that is not hex throws
		// NumberFormatException.
		final long code = Long.parseLong(uni, 16);

		TextDrawable ret = new TextDrawable(context);
		ret.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		ret.setTextAlign(Layout.Alignment.ALIGN_CENTER);
		ret.setTypeface(getTypeface(context, fontPath));
		ret.setText(String.format("%s", (char) code));
		ret.setTextColor(color);
		return ret;
	}

	public static TextDrawable getAwesomeIconWithString(Context context, String res, float size, int color, String fontPath) {
		return getAwesomeIconWithString(context, res, size, color, fontPath, TypedValue.COMPLEX_UNIT_PX);
	}

	public static TextDrawable getAwesomeIconWithString(Context context, int resources, float size, int color, String fontPath) {
		return getAwesomeIconWithString(context, context.getString(resources), size, color, fontPath);
	}

	public static StateListDrawable getAwesomeFloatIconWithString(Context context, int res, float size, int color, int backColor, String fontPath) {
		return getAwesomeFloatIconWithString(context, context.getString(res), size, color, backColor, fontPath);
	}

	public static StateListDrawable getAwesomeFloatIconWithString(Context context, String res, float size, int color, int backColor, String fontPath) {
		StateListDrawable ret = new StateListDrawable();

		// The pressed color keeps the background's red, green and blue but uses alpha 80 of 255;
		// for example, 0xFF3366CC gives argb(80, 51, 102, 204).
		final int alpha = 80;
		final int r = (backColor >> 16) & 0xFF;
		final int g = (backColor >> 8) & 0xFF;
		final int b = (backColor >> 0) & 0xFF;
		final int pressedColor = Color.argb(alpha, r, g, b);
		// The pressed state is added first because StateListDrawable picks the first matching
		// entry, and the empty set below matches every state.
		ret.addState(new int[] { android.R.attr.state_pressed }, createCircleDrawable(context, res, size, color, pressedColor, fontPath));
		ret.addState(new int[] {}, createCircleDrawable(context, res, size, color, backColor, fontPath));

		return ret;
	}

	private static CircleBackgroundDrawable createCircleDrawable(Context context, String res, float size, int color, int backColor, String fontPath) {
		CircleBackgroundDrawable ret = new CircleBackgroundDrawable(context, backColor);
		ret.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		ret.setTextAlign(Layout.Alignment.ALIGN_CENTER);
		ret.setTypeface(getTypeface(context, fontPath));
		ret.setText(res);
		ret.setTextColor(color);
		return ret;
	}
}
