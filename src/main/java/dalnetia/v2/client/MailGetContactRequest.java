/*
 * Sends a POST to a server script and reads back the mail addresses it lists, or a bare HTTP
 * status code. The caller builds the XML body with createPostGetEmailContacts, passes it to the
 * constructor, and adds the request to a Volley queue. Volley then calls getBody to send it,
 * parseNetworkResponse on a worker thread to build a MailResponse, and deliverResponse to hand
 * that result to the listener. XML parse failures go to the error listener instead.
 */
package dalnetia.v2.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import dalnetia.v2.model.MailResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MailGetContactRequest extends Request<MailResponse> {

	private static final String REQUEST_TAG = "MailGetContactRequest";
	
	private Context mContext;
	private String mPostData;
	private Response.Listener<MailResponse> mListener;
	
	public MailGetContactRequest(Context context,String baseUrl,String postData,
			Response.Listener<MailResponse> listener,Response.ErrorListener errorListener) {
		super(Method.POST, String.format(Locale.ENGLISH,
				"%s%s/cgi-bin/cloudXml.cgi", "https://",baseUrl), errorListener);
		mContext = context;
		mPostData = postData;
		mListener = listener;
		// 60 s timeout and one retry; a retry sends the same body again.
		setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
	}

	@Override
	protected Response<MailResponse> parseNetworkResponse(
			NetworkResponse response) {
		MailResponse bean = new MailResponse();
		try {
            // The charset is taken from the Content-Type header, and Volley's default is used when
            // the header names none.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            Log.v(REQUEST_TAG,jsonString);
            // A bare number is an HTTP status code; anything else is an XML body
            try{
            	// parseInt succeeds only if the whole body is an integer, so "404" sets statusHttp
            	// to 404 and leaves mails unset; any surrounding space or markup fails it and
            	// falls through to the XML branch.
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
        			StringBuilder sb = new StringBuilder();
        			do {
        				int eventType = xmlPullParser.next();
        				switch (eventType) {
        				case XmlPullParser.START_TAG:{
        					String name = xmlPullParser.getName();
        					if("MAIL".equals(name)){
        						// nextText returns the element's text and leaves the parser on its
        						// end tag, so <MAIL>a</MAIL><MAIL>b</MAIL> builds "a;b;" with a
        						// trailing separator.
        						sb.append(xmlPullParser.nextText()).append(";");
        					}
        					break;
        				}
        				case XmlPullParser.END_TAG:{
        					String name = xmlPullParser.getName();
        					if("RECENTMAIL".equals(name)){
        						// mails is set only when </RECENTMAIL> is reached; a body that
        						// ends without it still returns success with mails unset.
        						bean.setMails(sb.toString());
        						isEnd = true;
        					}
        					break;
        				}
        				case XmlPullParser.END_DOCUMENT:
        					isEnd = true;
        					break;
        				}
        			} while (!isEnd);
        		} catch (XmlPullParserException e1) {
        			e1.printStackTrace();
        			// Malformed XML is returned as a ParseError, which Volley hands to the error
        			// listener rather than the success listener.
        			return Response.error(new ParseError(e1));
        		} catch (IOException e2) {
        			e2.printStackTrace();
        			return Response.error(new ParseError(e2));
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
		return Response.success(bean, HttpHeaderParser.parseCacheHeaders(response));
	}
	
	@Override
	public byte[] getBody() throws AuthFailureError {
		if(!TextUtils.isEmpty(mPostData)){ 
            // getBytes() uses the platform default charset; an empty or null body falls back to
            // Volley's default body.
            return mPostData.getBytes();
        }
		return super.getBody();
	}

	@Override
	protected void deliverResponse(MailResponse response) {
		// A null listener makes delivery a no-op.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
	
	/**
	 * 1. 이메일연락처얻기요청---------------------------------------------------------------
	 * @param sessionId
	 */
	public static String createPostGetEmailContacts(String sessionId){
		String postData = String.format("<XML>"
			+ "<RECENTMAIL SESSION=\"%s\">"
			+ "</RECENTMAIL>"
			+ "</XML>",xmlEscape(sessionId));
		// Every occurrence of the escaped session id is replaced with *** before logging; a null
		// or empty id is logged as is.
		dalnetia.v2.log.Log.v(TextUtils.isEmpty(sessionId) ? postData : postData.replace(xmlEscape(sessionId), "***"));
		return postData;
	}

	private static String xmlEscape(String value) {
		// htmlEncode escapes <, >, &, ' and " so values fit inside quoted attributes; null is
		// passed through unchanged.
		return value == null ? null : TextUtils.htmlEncode(value);
	}
}
