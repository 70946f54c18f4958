/*
 * Creates or deletes a memo on a server script and collects the result code of each memo element
 * in the reply. createPostWriteMemo or createPostRemoveMemo builds the XML body, the constructor
 * takes it together with the listeners, and a Volley queue sends it. Volley calls getBody, then
 * parseNetworkResponse, which yields either a bare HTTP status or a CommonResponse list with one
 * CommonModel per MEMOWRITE or MEMODEL start tag read, then deliverResponse. The same response
 * class handles both operations because the parser accepts either element name.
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

public class MemoCreateRemoveRequest extends Request<CommonResponse> {

	private static final String REQUEST_TAG = "MemoCreateRemoveRequest";
	
	private Context mContext;
	private String mPostData;
	private Response.Listener<CommonResponse> mListener;
	
	public MemoCreateRemoveRequest(Context context,String baseUrl,String postData,
			Response.Listener<CommonResponse> listener,Response.ErrorListener errorListener) {
		super(Method.POST, String.format(Locale.ENGLISH,
				"%s%s/cgi-bin/cloudXml.cgi", "https://",baseUrl), errorListener);
		mPostData = postData;
		mListener = listener;
		mContext = context;
		// 60 s timeout and no retry, so a write or delete is sent only once by Volley.
		setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// A null or empty body falls back to Volley's default body; otherwise the text is encoded
		// with the platform default charset.
		if(TextUtils.isEmpty(mPostData)){
			return super.getBody();
		}
		return mPostData.getBytes();
	}

	@Override
    protected Response<CommonResponse> parseNetworkResponse(NetworkResponse response) {
		CommonResponse bean = new CommonResponse();
		try {
            // The charset is read from the Content-Type header, with Volley's default used when
            // none is named.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            Log.v(REQUEST_TAG,jsonString);
            // A bare number is an HTTP status code; anything else is an XML body
            try{
            	// A body that is wholly an integer, such as "403", only sets statusHttp and leaves
            	// the list empty.
            	bean.setStatusHttp(Integer.parseInt(jsonString));
            }catch(Exception e){
            	e.printStackTrace();
            	StringReader sreader = null;
            	try {
        			sreader = new StringReader(jsonString);
        			XmlPullParser xmlPullParser = Xml.newPullParser();
        			xmlPullParser.setFeature(
        					XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        			xmlPullParser.setInput(sreader);

        			boolean isEnd = false;
        			do {
        				int eventType = xmlPullParser.next();
        				switch (eventType) {
        				case XmlPullParser.START_TAG:
        					String name = xmlPullParser.getName();
        					// Either element name counts, so one parser serves both write and
        					// delete replies.
        					if ("MEMODEL".equals(name)
        							|| "MEMOWRITE".equals(name)) {
        						// A model is added even when RESULT is missing or not a number;
        						// its status then keeps the default and the parse exception is
        						// only printed.
        						CommonModel model = new CommonModel();
        						try{
        							String strStatus = xmlPullParser.getAttributeValue(null, "RESULT");
        							int iStatus = Integer.parseInt(strStatus);
        							dalnetia.v2.log.Log.v(REQUEST_TAG, "iStatus == " + iStatus);
        							model.setStatus(iStatus);
        						}catch(Exception exception){
        							exception.printStackTrace();
        						}
        						// For <XML><MEMODEL RESULT="1"/></XML>, the list holds one model
        						// with status 1, and the self-closing tag's end event then stops
        						// the loop.
        						bean.getList().add(model);
        					}
        					break;
						case XmlPullParser.END_TAG:
							// Parsing stops at the first closing tag
							isEnd = true;
							break;
						case XmlPullParser.END_DOCUMENT:
							isEnd = true;
							break;
						}
					} while (!isEnd);
				} catch (XmlPullParserException e1) {
					// XML and IO errors are printed only, so a success response is still returned
					// with the models read before the failure.
					e1.printStackTrace();
				} catch (IOException e2) {
					e2.printStackTrace();
				} finally {
					if (sreader != null) {
						sreader.close();
					}
				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Reached when the header names a charset the platform lacks; null is returned instead
			// of a Response.
			return null;
		}

		return Response.success(bean,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(CommonResponse response) {
		// Delivery is skipped when no listener was given.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	/**
	 * 메모쓰기
	 * @param sessionId
	 * @param memoKey
	 * @param content
	 */
	public static String createPostWriteMemo(String sessionId,String memoKey,String content){
		// The memo text is element content, escaped, so < and & in it are sent as &lt; and &amp;.
		String postData = String.format("<XML>"
			+ "<MEMOWRITE SESSION=\"%s\" KEY=\"%s\">"
			+ "%s"
			+ "</MEMOWRITE >"
			+ "</XML>",xmlEscape(sessionId),xmlEscape(memoKey),xmlEscape(content));
		// The escaped session id is masked as *** before logging, unless it is null or empty.
		dalnetia.v2.log.Log.v(TextUtils.isEmpty(sessionId) ? postData : postData.replace(xmlEscape(sessionId), "***"));
		return postData;
	}
	
	/**
	 * 메모삭제
	 * @param sessionId
	 * @param memoKey
	 */
	public static String createPostRemoveMemo(String sessionId,String memoKey){
		// A delete body carries only the session and the memo key, with an empty MEMODEL element.
		String postData = String.format("<XML>"
			+ "<MEMODEL SESSION=\"%s\" KEY=\"%s\">"
			+ "</MEMODEL>"
			+ "</XML>",xmlEscape(sessionId),xmlEscape(memoKey));
		// The escaped session id is masked in the log the same way as for writes.
		dalnetia.v2.log.Log.v(TextUtils.isEmpty(sessionId) ? postData : postData.replace(xmlEscape(sessionId), "***"));
		return postData;
	}

	private static String xmlEscape(String value) {
		// Null passes through; otherwise htmlEncode escapes <, >, &, ' and " so the value fits in
		// a quoted attribute or as text.
		return value == null ? null : TextUtils.htmlEncode(value);
	}
}
