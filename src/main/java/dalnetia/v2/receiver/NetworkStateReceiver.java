/*
 * Turns connectivity broadcasts into a start or stop decision and, on stop, sends a local
 * ACTION_OFFLINE_MODE broadcast. A background-data change maps straight to the setting's value. A
 * connectivity change means stop when there is no active network or the active one is not
 * connected. A start decision sends nothing.
 */
package dalnetia.v2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

public class NetworkStateReceiver extends BroadcastReceiver {

	private final static int ACTION_START = 1;
	private final static int ACTION_STOP = 2;
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Stays 0 for any other action, which matches neither case below, so nothing is sent.
        int action_code = 0;

        if (ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED.equals(action)) {
            final boolean state = cm.getBackgroundDataSetting();
            action_code = state ? ACTION_START : ACTION_STOP;
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

            final NetworkInfo active_net = cm.getActiveNetworkInfo();


            if (active_net == null) {
                action_code = ACTION_STOP;

            } else {

	            if (active_net.getType() == ConnectivityManager.TYPE_MOBILE) {
		            // shouldReconnect returns true, so mobile networks also go on to the state
		            // check.
		            if(!shouldReconnect(context)){
			            return;
		            }
	            }


                final NetworkInfo.State state = active_net.getState();

                // Only CONNECTED counts as start; CONNECTING, SUSPENDED, DISCONNECTING,
                // DISCONNECTED and UNKNOWN all count as stop.
                switch (state) {

                    case CONNECTED:

                        action_code = ACTION_START;
                        break;

                    default:

                        action_code = ACTION_STOP;
                        break;
                }
            }

        }

        switch (action_code) {
            case ACTION_START: {

            	break;
            }
            case ACTION_STOP: {
                // The broadcast stays within this app's process and reaches receivers registered
                // with LocalBroadcastManager for this action.
                LocalBroadcastManager.getInstance(context).sendBroadcast( new Intent( "ACTION_OFFLINE_MODE" ) );
            }
        }


    }

	private boolean shouldReconnect(final Context context) {
		return true;
	}
}
