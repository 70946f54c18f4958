/*
 * Volley POST request whose body is a PUT XML document describing one file, built by
 * createPostCameraUpload and sent as UTF-8 to the cloud disk CGI endpoint. Each attempt gets a
 * 60000 ms timeout, with Volley's default retry count and backoff.
 */
package dalnetia.v2.client;

import android.content.Context;
import android.text.TextUtils;

import dalnetia.v2.log.Log;
import dalnetia.v2.model.CameraModel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.Charset;
import java.util.Locale;

public class CameraRequest  extends Request<CameraModel> {
	private static final String REQUEST_TAG = "CameraRequest";
	private Context mContext;
	private  Response.Listener<CameraModel> mListener;
	private String mPostData;
	public CameraRequest(Context context, String host, String filePost,  Response.Listener listener, Response.ErrorListener errorListener) {
		super(Method.POST, String.format(Locale.ENGLISH, DalneTiaAPI.BASE_CLOUD_DISK_API, "https://", host), errorListener);
		this.mContext = context;
		this.mPostData = filePost;
		this.mListener = listener;
		setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	public static String createPostCameraUpload(String session,String pcName,String fileName,String fileSize,String content){
		// The content sits inside FILE wrapped in literal double quotes, and KIND is always SYNC.
		// Example: fileName "a.jpg" and fileSize "1024" give NAME="a.jpg" SIZE="1024". All values
		// are inserted as given.
		String result = String.format("<XML><PUT SESSION =\"%s\" PCNAME=\"%s\" ><FILE NAME=\"%s\" SIZE=\"%s\" KIND=\"SYNC\">\"%s\"</FILE></PUT></XML>",
				session, pcName,fileName,fileSize,content);
		Log.v(TextUtils.isEmpty(session) ? result : result.replace(session, "***"));
		return result;
	}

	@Override
	public byte[] getBody() {
		// Null post data gives a null body; otherwise the body is encoded as UTF-8 whatever the
		// platform charset.
		return mPostData == null ? null : mPostData.getBytes(Charset.forName("UTF-8"));
	}

	@Override
	protected Response<CameraModel> parseNetworkResponse(NetworkResponse response) {
		return null;
	}

	@Override
	protected void deliverResponse(CameraModel response) {

	}
}
