package dalnetia.v2.pushcontroller;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Base of the push registration controllers. A controller registers the device with its push
 * service and reports the outcome once to its delegate: 1 registered, 2 failed, 3 no Google
 * account on the device.
 */
public abstract class AbstractPushController {

    public interface PushControllerDelegate {
        void registerPushNotificationResponse(int result);
    }

    protected Context mContext;
    protected PushControllerDelegate listener;

    public AbstractPushController(Context context, PushControllerDelegate listener) {
        this.mContext = context;
        this.listener = listener;
    }

    public abstract void registerPushNotification();

    /**
     * Releases what the controller registered with the given context.
     */
    public abstract void destroy(Context context);

    /**
     * The Google accounts on the device, which push registration needs.
     */
    protected Account[] getGoogleAccounts(Context context) {
        return AccountManager.get(context).getAccountsByType("com.google");
    }
}
