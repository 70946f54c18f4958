/*
 * Turns an incoming push into a system notification and a popup activity. notify parses the JSON
 * passed as selectionAccount into a ModelReceivedPush, stamps it with the current time and uses
 * the message as its title. When notifications are enabled, it creates the channel through
 * C2DMReceiver, then posts a notification under the shared static notiID, so each new push
 * replaces the previous one. PopupWindowPush later cancels that same id. It then starts
 * PopupWindowPush with the model attached as a serializable extra.
 */
package com.pelnoria.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import dalnetia.v2.receiver.C2DMReceiver;

import com.pelnoria.R;
import com.pelnoria.base.BaseNotifier;

public class PopupNotice extends BaseNotifier {
	
	/**
	 * Shared with PopupWindowPush, which passes it to cancelNotification to remove the
	 * notification posted here.
	 */
	public static int notiID = 1;
	private Context mContext;
	
	public PopupNotice(Context _context) {
        super(_context);
        mContext = _context;
    }

    /**
     * implement this popup notify!
     */
    @Override
    public void notify(String notificationId, String title, String message, String selectionAccount, String extra) {
    	ModelReceivedPush _push = new ModelReceivedPush();
    	_push = UtilPush.parserJson(selectionAccount);
    	_push.set_time(System.currentTimeMillis());
    	_push.set_title(message);
    	
    	// make a notification.
        if( isNotificationEnabled() ) {

            // The channel is created before the builder uses the channel id, so the post succeeds
            // on systems that require channels.
            C2DMReceiver.createNotificationChannel(mContext);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(mContext, "DALNETIA_MIRARIA");
            mBuilder.setContentTitle(_push.get_title());
            mBuilder.setTicker(_push.get_title());
            mBuilder.setContentText(_push.get_sender() + "[" + _push.get_type() + "]");

            mBuilder.setSmallIcon(R.drawable.ic_launcher);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setSound(soundUri);

            Notification noti = mBuilder.build();
            // The notification is removed automatically once the user taps it.
            noti.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationManager mNotificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.notify(notiID, noti);

        }
    	
    	//set popup notification.
    	if( isNotificationEnabled() ) {
    		Intent _intent = new Intent(mContext, PopupWindowPush.class);
    		// The new-task flag is required because the popup is started from a context that may
    		// not be an activity.
    		_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		_intent.putExtra("PUSH_MODEL",_push);
    		mContext.startActivity(_intent);
    	}
    }
};
