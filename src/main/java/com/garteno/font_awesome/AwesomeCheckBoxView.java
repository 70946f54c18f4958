/*
 * CheckBox whose check mark is drawn as icon glyphs rather than an image. The constructor reads
 * the mode and the normal and checked icon strings from attributes. It builds a text drawable for
 * each, using the view's current text size and color, and installs them as a state list button
 * drawable.
 */
package com.garteno.font_awesome;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class AwesomeCheckBoxView extends CheckBox {

	private int mode = 0;
	private String resNormal;
	private String resChecked;
	
	public AwesomeCheckBoxView(Context context) {
		this(context, null);
	}

	public AwesomeCheckBoxView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public AwesomeCheckBoxView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		
		if(attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.awesome_attrs, defStyle, 0);
			this.mode = a.getInt(R.styleable.awesome_attrs_font_type, 0);
			this.resNormal = a.getString(R.styleable.awesome_attrs_ic_src_normal);
			this.resChecked = a.getString(R.styleable.awesome_attrs_ic_src_checked);
			a.recycle();
		}
		
		// StateListDrawable uses the first state set that matches, so the checked entry must come
		// before the empty-set entry, which matches every state; in the reverse order the checked
		// icon would never show.
		StateListDrawable stateDrawable = new StateListDrawable();
		
		// getTextSize returns pixels, which matches the pixel unit this overload uses; size and
		// color are read once here, so later text style changes do not restyle the icons.
		Drawable drawable = FontAwesomeManager.getAwesomeIconWithString(context, resChecked, getTextSize(), getCurrentTextColor(), AwesomeTextView.getFontFromMode(mode));
		stateDrawable.addState(new int[] {
				android.R.attr.state_checked
				}, drawable);
		
		drawable = FontAwesomeManager.getAwesomeIconWithString(context, resNormal, getTextSize(), getCurrentTextColor(), AwesomeTextView.getFontFromMode(mode));
		stateDrawable.addState(new int[] {
				}, drawable);
		
		setButtonDrawable(stateDrawable);
	}
}
