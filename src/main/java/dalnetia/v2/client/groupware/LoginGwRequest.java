package dalnetia.v2.client.groupware;

import android.content.Context;

import dalnetia.v2.client.DalneTiaAPI;
import dalnetia.v2.client.common.RSA;

import com.android.volley.Response;
import com.garteno.lib.httpclient.GsonRequest;
import com.garteno.utilities.utils.Debug;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LoginGwRequest extends GsonRequest<LoginGwResponse> {

	private final static String LOG = "LoginGwRequest";
	public LoginGwRequest(Context context, String domain, String deviceModel,
			String deviceId, String fcmRegistrationId, String groupwareId,
			String groupwarePassword, Response.Listener<LoginGwResponse> listener,
			Response.ErrorListener errorListener) {
		super(
				Method.POST,
				buildUrl(domain),
				LoginGwResponse.class,
				buildHeader(context),
				buildParam(deviceModel, deviceId, fcmRegistrationId,
						groupwareId, groupwarePassword), listener, errorListener);
	}

	private static final Map<String, String> buildParam(String deviceModel, String deviceId,
			String fcmRegistrationId, String groupwareId, String groupwarePassword) {
		Map<String, String> params = new HashMap<>();
		// When encryption fails, "" is sent as gw_id or gw_pass rather than stopping the request.
		String encrypedUserId = RSA.getInstance().encrypt(groupwareId);
		String encrypedPasswd = RSA.getInstance().encrypt(groupwarePassword);

		params.put("token", fcmRegistrationId);
		params.put("gw_id", encrypedUserId);
		params.put("gw_pass", encrypedPasswd);
		params.put("device_id", deviceId);
		params.put("model", deviceModel);
		// Logs only the parameter names, never their values.
		Debug.v(LOG, params.keySet().toString());
		return params;
	}

	private static Map<String, String> buildHeader(Context context) {
		// The cookie header comes from the stored groupware session in DalneTiaAPI.
		return  DalneTiaAPI.buildGwDefaultCookieHeader(context);
	}

	private static final String buildUrl(String domain) {
		String url = String.format(Locale.ENGLISH, "%s%s/lam/ngw/sign/auth",
				"https://", domain);
		Debug.v(LOG, url);
		return url;
	}

}
