/*
 * A progress overlay that is a LinearLayout rather than a Dialog. It inflates the progress layout
 * into itself, shows a message text and consumes every touch while visible. show and dismiss only
 * toggle visibility, so the view must already be placed in a layout by its parent.
 */
package dalnetia.v2.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import webdisk.globalgroupware.com.vn.hp.R;

public class MyProgressDialog extends LinearLayout {
    private TextView tvMessage;

    public MyProgressDialog(Context context) {
        super(context);
        init();
    }

    public MyProgressDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) super.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children are added to this layout and findViewById
        // can reach tvMessage.
        inflater.inflate(R.layout.custom_progress_bar, this, true);

        tvMessage = (TextView) findViewById(R.id.tvMessage);

        // Do not pass touch events to underlying view
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public boolean isShowing() {
        // Returns false for both INVISIBLE and GONE.
        return (this.getVisibility() == VISIBLE);
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }

    public void dismiss() {
        // INVISIBLE keeps the view's space in the parent layout, and an invisible view no longer
        // receives the touches it otherwise consumes.
        this.setVisibility(INVISIBLE);

    }
}
