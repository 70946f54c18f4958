package dalnetia.v2.util;

import android.content.Context;

import dalnetia.v2.base.BaseActivity;

/**
 * Network state checks for code that is not an activity.
 */
public class NetworkConnection {

    /**
     * True when the active network is connected.
     */
    public static boolean isConnectToInternet(Context context) {
        return BaseActivity.isNetworkConnectionAvailable(context);
    }
}
