/*
 * An image view that holds a checked flag for Checkable and switches its picture to match it: the
 * play drawable when unchecked and the stop drawable when checked. The recorder screen uses it as
 * its record button.
 */
package com.bririto;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckableImageView extends ImageView implements Checkable {
    private boolean isCheck;

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return isCheck;
    }

    @Override
    public void toggle() {
    }

    @Override
    public void setChecked(boolean checked) {
        isCheck = checked;
        if(!isCheck){
        	setImageResource(R.drawable.record_play);
        }else{
        	setImageResource(R.drawable.record_stop);
        }
          
    }

}
