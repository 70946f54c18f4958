/*
 * Lazily creates one shared controller and feeds its superclass the domain, user name and password
 * stored in preferences, reading them afresh on each call.
 */
package dalnetia.v2.controller;

import android.content.Context;

import dalnetia.v2.pref.Prefs;

import com.garteno.digital_authentication.toolbox.DigitalController;

public class CDDigitalController extends DigitalController {
    private static CDDigitalController instance;

    private CDDigitalController(Context context) {
        super(context);
    }

    public static CDDigitalController getInstance(Context context) {
        if(instance == null){
            // The application context is kept so the shared instance never holds on to an
            // Activity.
            instance = new CDDigitalController(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    protected String domain() {
        return Prefs.getPreferren(mContext, "cloudisk_domain");
    }

    @Override
    protected String userName() {
        return Prefs.getPreferren(mContext, "cloudisk_id");
    }

    @Override
    protected String password() {
        return Prefs.getPreferren(mContext, "cloudisk_pass");
    }
}
