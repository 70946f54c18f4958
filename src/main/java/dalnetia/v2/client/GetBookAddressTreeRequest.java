/*
 * Requests an address book tree from the server's groupware gateway as a POST and has the
 * GsonRequest base map the reply onto ContactTreeObject. Static helpers run before the super
 * constructor: they read the domain from preferences, take default headers from DalneTiaAPI, and
 * build one fixed form parameter.
 */
package dalnetia.v2.client;

import android.content.Context;

import dalnetia.v2.model.ContactTreeObject;
import dalnetia.v2.pref.Prefs;

import com.android.volley.Request;
import com.android.volley.Response;
import com.garteno.lib.httpclient.GsonRequest;
import com.garteno.utilities.utils.Debug;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GetBookAddressTreeRequest extends GsonRequest<ContactTreeObject> {

    public GetBookAddressTreeRequest(Context context, Response.Listener<ContactTreeObject> listener, Response.ErrorListener errorListener) {
        // The helpers are static because they are evaluated before the superclass constructor
        // runs.
        super(Request.Method.POST, buildUrl(context), ContactTreeObject.class,
                buildHeader(context), buildParam(), listener, errorListener);
    }

    private final static String buildUrl(Context context) {
        String domain = Prefs.getPreferren(context, "cloudisk_domain");
        return String.format(Locale.ENGLISH, "%s%s/gw/?do=addrbook_tree", "https://", domain);
    }

    private final static Map<String, String> buildHeader(Context context) {
        return DalneTiaAPI.buildDefaultHeader(context);
    }

    private final static Map<String, String> buildParam() {
        Map<String, String> params = new HashMap<String, String>();
        // The same category value is sent on every call, in a new map for each request.
        params.put("cate", "o^s^p");
        Debug.v("Groupware_Request", "param: " + params.toString());
        return params;
    }

}
