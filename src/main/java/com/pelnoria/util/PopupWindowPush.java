/*
 * Shows a received push in a title-less popup activity. onCreate inflates the layout, binds the
 * views through initView and reads the ModelReceivedPush from the "PUSH_MODEL" extra that
 * PopupNotice attaches. It then fills in the sender, the title and a time line. The time shown is
 * when the popup opens, not the push's stored time. One click listener serves all four clickable
 * views, and only the close icon acts: it cancels the notification under PopupNotice.notiID and
 * finishes the activity.
 */
package com.pelnoria.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import webdisk.globalgroupware.com.vn.hp.R;

public class PopupWindowPush extends Activity{
	private ImageView ivCancel, ivNotice, ivSetting;
	private TextView tvTitle, tvSender, tvTime;
	private LinearLayout layoutGr;


	@Override
	protected void onCreate(Bundle _state) {
		super.onCreate(_state);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//Requesting to turn off the title of activity 
		setContentView(R.layout.q_push_layout);

		initView();

        ModelReceivedPush _push = (ModelReceivedPush)getIntent().getSerializableExtra("PUSH_MODEL");

        // Uses the pattern year.month.day with 12-hour hours (hh), and the formatted date is
        // passed as the only argument to the time_send_format string resource.
        SimpleDateFormat date = new SimpleDateFormat("yyyy.MM.dd hh:mm:ss", Locale.getDefault());
        String _date = date.format(new Date(System.currentTimeMillis()));
        String time = String.format(getString(R.string.time_send_format), _date);

        tvTime.setText(time);
        tvSender.setText(_push.get_sender());
        tvTitle.setText(_push.get_title());
    }

    /**
     * A field initializer, so the listener exists before onCreate calls initView and attaches it.
     */
    View.OnClickListener btnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks on the alarm, setting and group views reach this switch but match no case, so
            // nothing happens.
            switch (v.getId()){
                case R.id.icon_close_push:
                    // remove the shown notification and close the popup
                    cancelNotification(PopupWindowPush.this,PopupNotice.notiID);
                    PopupWindowPush.this.finish();
                    break;
            }
        }
    };

    private void initView(){
        ivCancel = (ImageView) findViewById(R.id.icon_close_push);
        ivNotice = (ImageView) findViewById(R.id.icon_alarm_push);
        ivSetting = (ImageView) findViewById(R.id.icon_setting_push);
        tvTitle = (TextView) findViewById(R.id.tv_title_push);
        tvSender = (TextView) findViewById(R.id.tv_sender_push);
        tvTime = (TextView) findViewById(R.id.tv_time_push);
        layoutGr = (LinearLayout) findViewById(R.id.layout_groupware);

        ivCancel.setOnClickListener(btnListener);
        layoutGr.setOnClickListener(btnListener);
        ivSetting.setOnClickListener(btnListener);
        ivNotice.setOnClickListener(btnListener);
    }

    /**
     * Static, so any context can remove a notification by its id. Cancelling an id that is no
     * longer shown has no effect.
     */
    public static void cancelNotification(Context ctx, int notifyId) {
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        nMgr.cancel(notifyId); // cancel the notification that's been created and displayed.
    }
}
