/*
 * Sends a FAVORITE command for a list of file keys to the server's XML endpoint as a Volley POST
 * and decodes the reply into a CommonResponse of per-key results. createPostFavorite builds the
 * body, and the constructor stores it with the listener. Volley then calls getBody,
 * parseNetworkResponse and deliverResponse in turn. A reply that is only a number is stored as
 * statusHttp; otherwise each RESULT element becomes a CommonModel holding its key, status and
 * message.
 */
package dalnetia.v2.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import dalnetia.v2.log.Log;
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
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FavoriteFileFolderRequest extends Request<CommonResponse>  {
	private static final String REQUEST_TAG = "FavoriteFileFolderRequest";
	
	private Response.Listener<CommonResponse> mListener;
	private String mPostData;
	private Context mContext;
	
	
	public FavoriteFileFolderRequest(final Context pContext, final String domain, final String postData
			, Response.Listener mListener
			, Response.ErrorListener errorListener) {
		// Scheme, domain and CGI path are concatenated directly, so domain must be a bare host.
		super(Method.POST, String.format(Locale.ENGLISH, "%s%s/cgi-bin/cloudXml.cgi",
				"https://", domain), errorListener);
		mContext = pContext;
		mPostData = postData;
		// The constructor parameter shares the field's name, so this is needed to reach the field.
		this.mListener = mListener;
		// 60000 ms per attempt, with default retry count and backoff.
		this.setRetryPolicy(new DefaultRetryPolicy(60000, 
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}
	
	
	@Override
	protected Response<CommonResponse> parseNetworkResponse (
			NetworkResponse response) {
		CommonResponse commonResponse = new CommonResponse();
		String parsed = "";
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			Log.v(REQUEST_TAG, parsed);
			
			// a bare number in the body is an HTTP-like status code
			try {
				// A body that is a whole decimal integer returns at once with only statusHttp set.
				// Anything else throws, is caught and falls through to XML parsing.
				commonResponse.setStatusHttp(Integer.parseInt(parsed));
				return Response.success(commonResponse, HttpHeaderParser.parseCacheHeaders(response));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		//parse FAVORITE results
		
		StringReader reader = null;
		try {
			reader = new StringReader(parsed);
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(reader);
			
			boolean isEnd = false;
			while (!isEnd) {
				int event = parser.next();
				switch (event) {
					case XmlPullParser.START_TAG:
						//start parse
						if (parser.getName().equals("RESULT")) {
							CommonModel item = new CommonModel();
							// KEY ties each result back to one of the requested file keys; it is
							// null when the attribute is absent.
							item.setFileKey(parser.getAttributeValue(null, "KEY"));
							try {
								// A missing or non-numeric status is swallowed, leaving the
								// model's default status.
								int iStatus = Integer.parseInt(parser.getAttributeValue(null, "RESULT"));
								Log.v(REQUEST_TAG, "iStatus == " + iStatus);
								item.setStatus(iStatus);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// nextText consumes the element's end tag, so the END_TAG branch does
							// not fire for this RESULT. Later RESULT elements are still collected
							// until the document ends.
							item.setMsgErr(parser.nextText());
							commonResponse.getList().add(item);
						}
						break;
					case XmlPullParser.END_TAG:
						if(parser.getName().equals("RESULT")) {
							isEnd = true;
						}
						break;
					case XmlPullParser.END_DOCUMENT:
						isEnd = true;
						break;
				}
			}
		} catch (XmlPullParserException e) {
			// Errors are only logged, and whatever was collected is still returned as a success.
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
		// A null or empty body defers to Volley's default; otherwise platform-default-charset
		// bytes are sent.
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

	public static String createPostFavorite(final String pSession, final ArrayList<String> pFileKeyList, final String pMode) {
		// Each key becomes its own KEY element in list order; for example, keys a and b give
		// <KEY>a</KEY><KEY>b</KEY>. An empty list yields a FAVORITE element with no children.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < pFileKeyList.size(); i++) {
			buffer.append("<KEY>" + pFileKeyList.get(i) + "</KEY>");
		}
		
		// pSession and pMode are written into the SESSION and MODE attributes unchanged.
		String xml = String.format("<XML><FAVORITE SESSION=\"%s\" MODE=\"%s\">%s</FAVORITE></XML>",
				pSession, pMode, buffer.toString());
		dalnetia.v2.log.Log.v(xml);

		return xml;
	}
}
