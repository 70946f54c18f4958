/*
 * Parses push JSON into a ReceivedPushModel and checks whether NotificationService is running.
 * parserJson reads the sender, datatype and new keys and URL-decodes the sender as UTF-8. It trims
 * all three values before storing them. isMyServiceRunning asks ActivityManager for running
 * services with no limit and compares each class name with NotificationService.
 */
package com.pelnoria.util;

import android.app.ActivityManager;
import android.content.Context;

import com.pelnoria.base.NotificationService;
import com.pelnoria.model.ReceivedPushModel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    private static final String TAG_SENDER = "sender";
    private static final String TAG_TYPE = "datatype";
    private static final String TAG_NEW = "new";

    public static boolean isMyServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Returns true at the first matching class name, and false if none matches.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            if (NotificationService.class.getName().equals(service.service.getClassName()))
                return true;

        return false;
    }

    public static ReceivedPushModel parserJson(String _data){
        ReceivedPushModel _push = new ReceivedPushModel();

        try {
            // All three values are read before any setter runs. A missing key therefore throws
            // JSONException before anything is stored, and an empty model is returned.
            JSONObject jsobj = new JSONObject(_data);
            String sender = jsobj.getString(TAG_SENDER);
            try {
                // For example, "a%20b+c" decodes to "a b c", since URLDecoder turns both %20 and +
                // into spaces.
                sender = URLDecoder.decode(sender.toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String type = jsobj.getString(TAG_TYPE);
            String _new = jsobj.getString(TAG_NEW);

            _push.set_sender(sender.trim());
            _push.set_type(type.trim());
            _push.set_new(_new.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return _push;
    }
}
