/*
 * Starts C2DM registration for push notifications and reports the result through the delegate
 * inherited from AbstractPushController. The constructor registers a receiver for the registered
 * action, registerPushNotification asks C2DMessaging to register, and the receiver turns the
 * status broadcast from C2DMReceiver into a response code. After the first broadcast the delegate
 * is cleared, so each controller reports one result, and destroy must be called to unregister the
 * receiver.
 */
package dalnetia.v2.pushcontroller;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import dalnetia.v2.receiver.C2DMReceiver;

import com.google.android.c2dm.C2DMessaging;

public class GMC2DMController extends AbstractPushController {

	public static final String TAG = GMC2DMController.class.getSimpleName();

	GMC2DMController(Context context, PushControllerDelegate listener) {
		super(context, listener);
		// mUpdateUIReceiver is already set here, because field initializers run right after super
		// returns.
		context.registerReceiver(mUpdateUIReceiver, new IntentFilter(C2DMReceiver.C2DM_ACTION_REGISTERED));
	}

	private final BroadcastReceiver mUpdateUIReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// C2DMReceiver.onError sends this same action with AUTH_ERROR_STATUS, and a missing
			// extra falls back to UNREGISTERED_STATUS, so both go to the default branch.
			switch (intent.getIntExtra(C2DMReceiver.STATUS_EXTRA, C2DMReceiver.UNREGISTERED_STATUS)) {
			case C2DMReceiver.REGISTERED_STATUS:
				if (listener != null) {
					listener.registerPushNotificationResponse(1);
				}
				
				break;
			default:
				// Any status other than registered is reported as an error
				if (listener != null) {
					listener.registerPushNotificationResponse(2);
				}
				
				break;
			}
			// Any later broadcast, such as a second registration, then reaches no delegate.
			listener = null;
		}
	};

	@Override
	public void registerPushNotification() {
		Account[] accts = getGoogleAccounts(mContext);
		
		// With no accounts, C2DM registration is skipped and code 3 is reported at once, with no
		// broadcast involved.
		if(accts.length == 0){
			if (listener != null) {
				listener.registerPushNotificationResponse(3);
			}
		} else {
			Log.d(TAG, "register c2dm"); 
			C2DMessaging.register(mContext, C2DMReceiver.SENDER_ID);
		}	
	}
	
	@Override
	public void destroy(Context context){
		context.unregisterReceiver(mUpdateUIReceiver);
	}
}
