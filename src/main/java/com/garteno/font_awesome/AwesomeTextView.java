/*
 * TextView that renders text in one of five font files, chosen by an integer mode from 0 to 4. The
 * mode is read from the font_type attribute at construction. Each setText overload that takes a
 * mode stores it, applies the matching Typeface, and then sets the text. The static helpers
 * getFontType and getFontFromMode are shared with the button and check box views: the first
 * returns a loaded Typeface and the second only the asset path.
 */
package com.garteno.font_awesome;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class AwesomeTextView extends TextView {
	/**
	 * These are the mode values accepted by the font_type attribute and the setText overloads; any
	 * other value falls back to the basic font.
	 */
	public static final int FONT_TYPE_BASIC = 0;
	public static final int FONT_TYPE_GLYPH = 1;
	public static final int FONT_TYPE_HAN = 2;
	public static final int FONT_ICON_HAN_VOL1 = 3;
	public static final int FONT_ICON_HAN_VOL2 = 4;
	
	private int mode = 0;
	
	public AwesomeTextView(Context context) {
		this(context, null);
	}

	public AwesomeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AwesomeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		
		if(attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.awesome_attrs, defStyle, 0);
			this.mode = a.getInt(R.styleable.awesome_attrs_font_type, 0);
			a.recycle();
		}
		
		Typeface font = getFontType(context, mode);
		setTypeface(font);
	}

	public void setText(int resId, int mode) {
		this.mode = mode;
		Typeface font = AwesomeTextView.getFontType(super.getContext(), this.mode);
		setTypeface(font);

		setText(resId);
	}

	public void setText(String text, int mode) {
		this.mode = mode;
		Typeface font = AwesomeTextView.getFontType(super.getContext(), this.mode);
		setTypeface(font);

		setText(text);
	}

	public void setText(FontAwesomeManager.AwesomeItem item) {
		setText(item.getResID(), item.getFontType());
	}

	/**
	 * 글꼴 타입을 반환한다.
	 * 
	 * @param mode
	 *            0 = font awesome, 1 = glyph font, 2 = han font, 3 = icon font vol1, 4 = icon font vol2
	 * @return Typeface
	 */
	public static Typeface getFontType(Context context, int mode) {
		// Starting with the basic font means modes outside 0 to 4 still yield a Typeface; for
		// example, mode 7 matches no branch and returns the fontawesome-webfont typeface.
		Typeface font = FontAwesomeManager.getTypeface(context, FontAwesomeManager.FONT_AWESOME);

		if(mode == FONT_TYPE_GLYPH) {
			font = FontAwesomeManager.getTypeface(context, FontAwesomeManager.FONT_GLYPH_AWESOME);
		} else if(mode == FONT_TYPE_HAN) {
			font = FontAwesomeManager.getTypeface(context, FontAwesomeManager.FONT_HAN_AWESOME);
		} else if(mode == FONT_ICON_HAN_VOL1) {
			font = FontAwesomeManager.getTypeface(context, FontAwesomeManager.FONT_MIRARIA_VOL1);
		} else if(mode == FONT_ICON_HAN_VOL2) {
			font = FontAwesomeManager.getTypeface(context, FontAwesomeManager.FONT_MIRARIA_VOL2);
		}

		return font;
	}

	/**
	 * Same mapping as getFontType, but it returns the path string for FontAwesomeManager's
	 * drawable builders, which load the font from that path; for example, mode 3 gives
	 * fonts/MirariaFont.ttf.
	 */
	public static String getFontFromMode(int mode) {
		if(mode == FONT_TYPE_HAN) {
			return FontAwesomeManager.FONT_HAN_AWESOME;
		} else if(mode == FONT_ICON_HAN_VOL1) {
			return FontAwesomeManager.FONT_MIRARIA_VOL1;
		} else if(mode == FONT_ICON_HAN_VOL2) {
			return FontAwesomeManager.FONT_MIRARIA_VOL2;
		} else if(mode == FONT_TYPE_BASIC) {
			return FontAwesomeManager.FONT_AWESOME;
		} else if(mode == FONT_TYPE_GLYPH) {
			return FontAwesomeManager.FONT_GLYPH_AWESOME;
		}

		return FontAwesomeManager.FONT_AWESOME;
	}
}
