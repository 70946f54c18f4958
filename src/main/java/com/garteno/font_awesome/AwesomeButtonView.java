/*
 * Button that draws its label in one of the icon fonts. The mode comes from the font_type
 * attribute (0 when it is absent or when no attributes are given), AwesomeTextView.getFontType
 * maps it to a Typeface, and the constructor applies it once.
 */
package com.garteno.font_awesome;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class AwesomeButtonView extends Button {

	private int mode = 0;
	
    public AwesomeButtonView(Context context) {
        this(context, null);
    }

	public AwesomeButtonView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
    
    public AwesomeButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        
        if(attrs != null) {
        	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.awesome_attrs, defStyle, 0);
        	this.mode = a.getInt(R.styleable.awesome_attrs_font_type, 0);
        	a.recycle();
        }
        
        Typeface font = AwesomeTextView.getFontType(context, mode);
        setTypeface(font);
    }
    
    /**
     * The stored mode and typeface are switched before the resource text is set, so the new text
     * is shown in the matching font.
     */
    public void setText(int resId, int mode) {
    	this.mode = mode;
    	Typeface font = AwesomeTextView.getFontType(super.getContext(), this.mode);
        setTypeface(font);
        
    	setText(resId);
    }
}
