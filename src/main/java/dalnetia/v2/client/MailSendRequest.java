/*
 * Sends a mail request to a server script and reads back either a bare HTTP status code or the
 * result code in the reply's MAIL element. createPostSendEmail builds the XML body with the
 * subject, file key, addresses, download count, expiry and text. The request is added to a Volley
 * queue, which calls getBody, then parseNetworkResponse on a worker thread, then deliverResponse
 * to pass the MailResponse to the listener. Unlike the contact request, XML failures here are only
 * printed and still end in a success response.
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MailSendRequest extends Request<MailResponse> {

	private static final String REQUEST_TAG = "CommonActionRequest";
	
	private Context mContext;
	private String mPostData;
	private Response.Listener<MailResponse> mListener;

	public MailSendRequest(Context context,String baseUrl,String postData,
			Response.Listener<MailResponse> listener,Response.ErrorListener errorListener) {
		super(Method.POST, String.format(Locale.ENGLISH,
				"%s%s/cgi-bin/cloudXml.cgi", "https://",baseUrl), errorListener);
		mContext = context;
		mPostData = postData;
		mListener = listener;
		// 60 s timeout and no retry, so the mail is sent only once.
		setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	protected Response<MailResponse> parseNetworkResponse(
			NetworkResponse response) {
		MailResponse bean = new MailResponse();
		try {
        	 // The charset comes from the Content-Type header, with Volley's default used when
        	 // none is named.
        	 String jsonString = new String(response.data,
                     HttpHeaderParser.parseCharset(response.headers));
        	 Log.v(REQUEST_TAG,jsonString);
        	 // A bare number is an HTTP status code; anything else is an XML body
        	 try{
             	// Only a body that is wholly an integer, such as "500", takes this path; the
             	// status from the XML then stays unset.
             	bean.setStatusHttp(Integer.parseInt(jsonString));
             }catch(Exception e){
             	e.printStackTrace();
             	StringReader sreader = null;
             	try {
     				sreader = new StringReader(jsonString);
     				XmlPullParser xmlPullParser = Xml.newPullParser();
     				xmlPullParser
     						.setFeature(
     								XmlPullParser.FEATURE_PROCESS_NAMESPACES,
     								false);
     				xmlPullParser.setInput(sreader);

     				boolean isEnd = false;
     				do {
     					int eventType = xmlPullParser.next();
     					switch (eventType) {
     					case XmlPullParser.START_TAG:
     						String name = xmlPullParser.getName();
     						if ("MAIL".equals(name)) {
     							try{
     								// A missing or non-numeric RESULT attribute makes parseInt
     								// throw; that exception is caught here, so the status keeps
     								// its default and parsing goes on.
     								String strStatus = xmlPullParser.getAttributeValue(null, "RESULT");
     								int iStatus = Integer.parseInt(strStatus);
     								dalnetia.v2.log.Log.v(REQUEST_TAG, "iStatus == " + iStatus);
     								// For a reply like <MAIL RESULT="0"/>, the status is set to 0.
     								bean.setStatus(iStatus);
     							}catch(Exception exception){
     								exception.printStackTrace();
     							}
     						}
							break;
						case XmlPullParser.END_TAG:
							if ("MAIL".equals(xmlPullParser.getName())) {
								// Parsing stops at the first </MAIL>, so any later elements in the
								// reply are ignored.
								isEnd = true;
							}
							break;
						case XmlPullParser.END_DOCUMENT:
							isEnd = true;
							break;
						}
					} while (!isEnd);
				} catch (XmlPullParserException e1) {
					// XML and IO errors are only printed, so the bean is still returned as a
					// success with whatever was parsed before the error.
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
            // Reached when the header names a charset the platform lacks; null is returned in
            // place of a Response.
            return null;
        }
		return Response.success(bean, HttpHeaderParser.parseCacheHeaders(response));
	}
	
	@Override
	public byte[] getBody() throws AuthFailureError {
		if(!TextUtils.isEmpty(mPostData)){ 
            // Uses the platform default charset; an empty body falls back to Volley's default.
            return mPostData.getBytes();
        }
		return super.getBody();
	}

	@Override
	protected void deliverResponse(MailResponse response) {
		// A null listener is ignored.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
	
	/**
	 * 이메일보내기
	 * @param sessionId
	 * @param subject
	 * @param fileKey
	 * @param mails
	 * @param downloadcount
	 * @param remaintime
	 * @param content
	 */
	public static String createPostSendEmail(String sessionId,String subject,String fileKey,
			String mails,String downloadcount,String remaintime,String content){
		// Every value goes through htmlEncode, so quotes and angle brackets in the subject,
		// addresses or content cannot break the markup; e.g. a"b becomes a&quot;b.
		String postData = String.format("<XML>"
			+ "<MAIL SESSION=\"%s\" "
			+ "TITLE=\"%s\" "
			+ "FILEKEY=\"%s\" "
			+ "ADDRESS=\"%s\" "
			+ "COUNT=\"%s\" "
			+ "EXPIRE=\"%s\">\"%s\""
			+ "</MAIL>"
			+ "</XML>",
			xmlEscape(sessionId),xmlEscape(subject),xmlEscape(fileKey),xmlEscape(mails),
			xmlEscape(downloadcount),xmlEscape(remaintime),xmlEscape(content));
		// The escaped session id is masked as *** in the log; a null or empty id leaves the text
		// unmasked.
		dalnetia.v2.log.Log.v(TextUtils.isEmpty(sessionId) ? postData : postData.replace(xmlEscape(sessionId), "***"));
		return postData;
	}

	private static String xmlEscape(String value) {
		// A null value stays null; otherwise <, >, &, ' and " become entities.
		return value == null ? null : TextUtils.htmlEncode(value);
	}
}
