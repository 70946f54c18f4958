/*
 * Fetches the user's profile photo as a Bitmap from the domain's /eapproval/?m=user&req=photo
 * endpoint. Volley scales it to fit maxWidth by maxHeight using FIT_CENTER, and the stored Context
 * is used to build the request headers.
 */
package dalnetia.v2.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.garteno.utilities.utils.Debug;

import java.util.Locale;
import java.util.Map;

/**
 * Request image for user profile
 */
public class UserProfilePhotoRequest extends ImageRequest {
	private Context context;
	
	public UserProfilePhotoRequest(Context context, String domain,
			Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
			Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
		// buildUrl is static so it can run before the superclass constructor.
		super(buildUrl(domain), listener, maxWidth, maxHeight, ImageView.ScaleType.FIT_CENTER, decodeConfig,
				errorListener);
		this.context = context;
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Sends the upload header set from DalneTiaAPI instead of Volley's empty default headers.
		return DalneTiaAPI.buildDefaultUploadHeader(context);
	}
	
	private static final String buildUrl(String domain){
		String url = String.format(Locale.ENGLISH, "%s%s/eapproval/?m=user&req=photo", "https://", domain);
		Debug.v("VKD", "Photo link : "+ url);
		return url;
	}
}
