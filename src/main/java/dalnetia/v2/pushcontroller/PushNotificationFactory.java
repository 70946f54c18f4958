/*
 * Builds the push controller for a provider name. Both branches construct GMC2DMController, so
 * PROVIDER_C2DM, PROVIDER_GCM, null or any other string all give the same controller type.
 */
package dalnetia.v2.pushcontroller;

import android.content.Context;

public final class PushNotificationFactory {

	public final static String PROVIDER_C2DM  = "provider_c2dm";
	public final static String PROVIDER_GCM   = "provider_gcm";
	
	public final static AbstractPushController createPushNotificationController(String provider, Context context ,AbstractPushController.PushControllerDelegate listener){
		
		AbstractPushController t = null;
		
		if(PROVIDER_C2DM.equals(provider)){
			t = new GMC2DMController(context, listener);
		} else {
			t = new GMC2DMController(context, listener);
		}
		
		return t;
	}
	

}
