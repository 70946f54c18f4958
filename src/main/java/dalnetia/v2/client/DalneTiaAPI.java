package dalnetia.v2.client;

import android.content.Context;
import android.os.Build;

import dalnetia.v2.pref.Prefs;

import com.garteno.utilities.utils.OSSetting;

import java.util.HashMap;
import java.util.Map;

public class DalneTiaAPI {
	private static final String TAG = "CLOUDDISKAPI";
	private static final String BRANCH = "lam/ngw";
	public static final String DEVICE_PHONE_MODEL = Build.MODEL;
	public static final String DEVICE_TYPE = "ANDROID";
	public static final String DEVICE_CLIENT_API_VER = "20160822";
	public static final String LOGIN_API = "%s%s/lam/ngw/sign/auth";
	public static final String BASE_CLOUD_DISK_API = "%s%s/cgi-bin/cloudXml.cgi";
	public static final String CONTACT_CLOUD_DISK_API = "%s%s/gw/?do=addrbook_tree";
	public static final String GET_CONTACT_PHOTO_API = "%s%s/eapproval/?m=user&req=photo";


	/**
	 * Each call returns a new map, so callers can add or change entries without affecting other
	 * requests.
	 */
	public static final HashMap<String, String> buildDefaultHeader(Context mContext) {
		HashMap<String, String> headers = buildDefaultUploadHeader(mContext);
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		return headers;
	}

	public static final HashMap<String, String> buildDefaultUploadHeader(Context mContext) {
		String session = Prefs.getPreferren(mContext, "cloudisk_gw_session");
		String language = Prefs.getPreferren(mContext, "cloudisk_current_GW_language");
		String hmailKey = Prefs.getPreferren(mContext, "pref_h_mail_key");
		HashMap<String, String> headers = new HashMap<String, String>();
		// Both values are concatenated as returned, so a null from Prefs becomes the text null
		// inside the cookie.
		headers.put("Cookie", "MIRARIA_GW=" + session + "; hmail_key=" + hmailKey );
		headers.put("User_Agent", "Android APP_MIRARIA_2.0.0.2");
		headers.put("X-REQUESTED-WITH", "XMLHttpRequest");
		headers.put("device", "phone");
		headers.put("mlang", language);
		return headers;
	}


	/**
	 * Sends no session cookie. DEVICE and device are separate keys because HashMap is
	 * case-sensitive, and both hold tablet or phone from OSSetting.isTablet.
	 */
	public static final Map<String, String> buildGwDefaultCookieHeader(Context context) {
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		headers.put("User_Agent", "Android APP_MIRARIA_2.0.0.2");
		headers.put("X-REQUESTED-WITH", "XMLHttpRequest");
		headers.put("APP_TYPE", "cloud_disk");
		headers.put("DEVICE_TYPE", "android");
		headers.put("DEVICE", OSSetting.isTablet(context) ? "tablet" : "phone");
		headers.put("device", OSSetting.isTablet(context) ? "tablet" : "phone");

		return headers;
	}
}
