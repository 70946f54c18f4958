/*
 * Handles Firebase Cloud Messaging callbacks: a new push token is saved in preferences under
 * "PushRegistrationID", and a local broadcast then reports that registration completed. An
 * incoming message is turned into a notification built from its "msg" data value. Messages are
 * dropped while no token is stored, so onNewToken must have stored one, in this process or an
 * earlier one, before onMessageReceived shows anything.
 */
package dalnetia.v2.fcm;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import dalnetia.v2.log.Log;
import dalnetia.v2.pref.Prefs;
import dalnetia.v2.receiver.C2DMReceiver;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garteno.utilities.utils.Debug;
import com.pelnoria.R;

public class DalneTiaFCMListenerService extends FirebaseMessagingService {

    private static final String TAG = "DalneTiaFCMListenerService";

    public static final String FCM_ACTION_REGISTRATION_COMPLETE = "registrationComplete";
    public static final int FCM_REGISTERED_STATUS = 1;
    public static final String FCM_STATUS_EXTRA = "status";

    private Handler handler;

    /**
     * Strips one character from each end only when both ends equal the given string. For example
     * ("\"abc\"", "\"") gives "abc", while ("\"abc", "\"") comes back unchanged. Null, empty and
     * one-character inputs are returned as is, which also keeps substring from running on a string
     * shorter than 2.
     */
    private static String validateStringWithString(
            String _validate_string, String _validate_with_string) {
        if (TextUtils.isEmpty(_validate_string) || _validate_string.length() < 2)
            return _validate_string;

        String firstCharacter = _validate_string.substring(0, 1);
        String lastCharacter = _validate_string.substring(_validate_string.length() - 1,
                _validate_string.length());

        if (firstCharacter.equals(_validate_with_string) && lastCharacter
                .equals(_validate_with_string))
            return _validate_string.substring(1, _validate_string.length() - 1);
        else
            return _validate_string;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onNewToken(String pushToken) {
        super.onNewToken(pushToken);

        Debug.d(TAG, "onNewToken = " + pushToken);
        // The token is stored before the broadcast, so a receiver of that broadcast can already
        // read it from preferences.
        Prefs.setPreferren(this, "PushRegistrationID", pushToken);
        onRegistrationCompleted(FCM_ACTION_REGISTRATION_COMPLETE, FCM_REGISTERED_STATUS);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message == null)
            return;

        String registrtionId = Prefs.getPreferren(this, "PushRegistrationID");

        // Without a stored token, for example before the first onNewToken call, incoming messages
        // are ignored and no notification is shown.
        if (registrtionId == null || registrtionId.equals("")) {
            return;
        }

        // If the data payload has no "msg" key this is null, and it is passed on to the log and
        // the notification as is.
        String msg = message.getData().get("msg");
        Log.v("onMessage", msg);

        C2DMReceiver.showNotification(this, getString(R.string.app_name), msg);
    }

    private void onRegistrationCompleted(String intentAction, int registerStatus) {
        Intent androidRegistrationComplete = new Intent(intentAction);
        // Listeners read the result under FCM_STATUS_EXTRA; onNewToken always sends
        // FCM_REGISTERED_STATUS (1). LocalBroadcastManager keeps the intent inside this app's
        // process.
        androidRegistrationComplete.putExtra(FCM_STATUS_EXTRA, registerStatus);
        LocalBroadcastManager.getInstance(this).sendBroadcast(androidRegistrationComplete);
    }
}
