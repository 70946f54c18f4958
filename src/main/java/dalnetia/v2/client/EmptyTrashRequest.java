/*
 * Sends an empty-trash command to the server's XML endpoint as a Volley POST and turns the reply
 * into a CommonResponse. A caller builds the body with createPostEmptyTrash and passes it to the
 * constructor. Volley then calls getBody to send it, parseNetworkResponse on a worker thread to
 * decode the reply, and deliverResponse to hand the result to the listener. The reply is read
 * either as a bare numeric status or as XML whose EMPTYTRASH elements each yield one CommonModel.
 */
package dalnetia.v2.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import dalnetia.v2.model.CommonModel;
import dalnetia.v2.model.CommonResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EmptyTrashRequest extends Request<CommonResponse>  {
	private static final String REQUEST_TAG = "EmptyTrashRequest";
	
	private Response.Listener<CommonResponse> mListener;
	private String mPostData;
	private Context mContext;
	
	
	public EmptyTrashRequest(final Context pContext, final String domain, final String postData
			, Response.Listener<CommonResponse> listener
			, Response.ErrorListener errorListener) {
		// Scheme, domain and CGI path are joined with nothing between them, so the domain is
		// expected as a bare host without scheme or trailing slash.
		super(Method.POST, String.format(Locale.ENGLISH, "%s%s/cgi-bin/cloudXml.cgi",
				"https://", domain), errorListener);
		mContext = pContext;
		mPostData = postData;
		mListener = listener;
		// Raises the per-attempt timeout to 60000 ms while keeping Volley's default retry count
		// and backoff multiplier.
		setRetryPolicy(new DefaultRetryPolicy(60000, 
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}
	
	
	@Override
	protected Response<CommonResponse> parseNetworkResponse (
			NetworkResponse response) {
		CommonResponse commonResponse = new CommonResponse();
		String parsed = "";
		try {
			// The charset comes from the Content-Type header; HttpHeaderParser falls back to
			// ISO-8859-1 when the header names none.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			Log.v(REQUEST_TAG, parsed);
			
			// a bare number in the body is an HTTP-like status code
			try {
				// parseInt succeeds only when the whole body is a decimal integer such as "401".
				// The response then carries just statusHttp with an empty list, and XML parsing is
				// skipped. Any other body throws NumberFormatException, which is caught so control
				// falls through to the XML parse.
				commonResponse.setStatusHttp(Integer.parseInt(parsed));
				return Response.success(commonResponse, HttpHeaderParser.parseCacheHeaders(response));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		//parse EMPTYTRASH result
		
		StringReader reader = null;
		try {
			reader = new StringReader(parsed);
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(reader);
			
			boolean isEnd = false;
			// Ends at a closing EMPTYTRASH tag seen by the switch or at document end.
			while (!isEnd) {
				int event = parser.next();
				switch (event) {
					case XmlPullParser.START_TAG:
						//start parse
						if (parser.getName().equals("EMPTYTRASH")) {
							CommonModel item = new CommonModel();
							try {
								// If RESULT is missing or non-numeric, the exception is swallowed
								// and the model keeps its default status.
								int iStatus = Integer.parseInt(parser.getAttributeValue(null, "RESULT"));
								item.setStatus(iStatus);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// nextText returns the element's text as the message and consumes its
							// end tag. The END_TAG branch therefore does not see this element
							// close, and the loop goes on to later elements or the document end.
							item.setMsgErr(parser.nextText());
							commonResponse.getList().add(item);
						}
						
						break;
					case XmlPullParser.END_TAG:
						if(parser.getName().equals("EMPTYTRASH")) {
							isEnd = true;
						}
						break;
					case XmlPullParser.END_DOCUMENT:
						isEnd = true;
						break;
				}
			}
		} catch (XmlPullParserException e) {
			// Parse and read errors are only logged. Items added before the error are still
			// returned as a success.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(reader != null) {
				reader.close();
			}
		}
		
		
		return Response.success(commonResponse, HttpHeaderParser.parseCacheHeaders(response));
	}
	
	@Override
	public byte[] getBody() throws AuthFailureError {
		// A null or empty body falls back to Volley's default body, which encodes getParams.
		// Otherwise the string is encoded with the platform default charset.
		if(!TextUtils.isEmpty(mPostData)) {
			return mPostData.getBytes();
		}
		return super.getBody();
	}
	
	@Override
	protected void deliverResponse(CommonResponse response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
	
	
	//POST creator

	public static String createPostEmptyTrash(final String pSession) {
		String xml = String.format("<XML><EMPTYTRASH SESSION =\"%s\"></EMPTYTRASH></XML>",
				pSession);
		// The logged copy replaces the session with ***. An empty session is logged as is, because
		// replace with an empty target would insert *** between characters and a null target would
		// throw.
		dalnetia.v2.log.Log.v(TextUtils.isEmpty(pSession) ? xml : xml.replace(pSession, "***"));

		return xml;
	}
}
