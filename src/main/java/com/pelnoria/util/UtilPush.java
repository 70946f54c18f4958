/*
 * Parses push JSON into a serializable ModelReceivedPush and checks whether NotificationService is
 * running. PopupNotice calls parserJson, which URL-decodes the sender as UTF-8 and trims the
 * sender, datatype and new values. isMyServiceRunning scans every running service and matches on
 * the service class name.
 */
package com.pelnoria.util;

import android.app.ActivityManager;
import android.content.Context;

import com.pelnoria.base.NotificationService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilPush {
    private static final String TAG_SENDER = "sender";
    private static final String TAG_TYPE = "datatype";
    private static final String TAG_NEW = "new";

    public static boolean isMyServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            if (NotificationService.class.getName().equals(service.service.getClassName()))
                return true;

        return false;
    }

    public static ModelReceivedPush parserJson(String _data){
        ModelReceivedPush _push = new ModelReceivedPush();

        try {
            // Invalid JSON or any missing key is caught below, and the returned model then has no
            // fields set, because the setters run only after all three reads succeed.
            JSONObject jsobj = new JSONObject(_data);
            String sender = jsobj.getString(TAG_SENDER);
            try {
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
