/*
 * Text input field that, after each measure pass, reads its four compound drawables and sets them
 * again in left, top, right, bottom order.
 */
package dalnetia.v2.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;

public class PassInputEditText extends TextInputEditText {


    public PassInputEditText(Context context) {
        super(context);
    }

    public PassInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PassInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // From API 17 the relative getter returns start, top, end, bottom, so start and end
        // drawables are applied again as left and right; setCompoundDrawables keeps each
        // drawable's current bounds.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
            Drawable[] drawables = getCompoundDrawablesRelative();
            this.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }else{
            Drawable[] drawables = getCompoundDrawables();
            this.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }
}
