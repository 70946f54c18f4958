/*
 * Posts a notification setting for one key to the cloudXml.cgi endpoint of the given host over
 * HTTPS and turns the reply into a CommonResponse. createPostSetNotification builds the XML body
 * that the caller passes to the constructor. Volley sends it through getBody and parses the reply
 * in parseNetworkResponse, and deliverResponse then passes the result to the listener. A bare
 * numeric reply is stored as the HTTP status. Otherwise each SETNOTIFICATION element becomes a
 * CommonModel whose status comes from its RESULT attribute, its message from its text and its key
 * from its KEY attribute.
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

public class SetNotificationRequest extends Request<CommonResponse> {
	private Context mContext;
	private String mPostData;
	private Response.Listener<CommonResponse> mListener;
	private final static String REQUEST_TAG = "SetNotificationRequest";
	
	public SetNotificationRequest(Context context, String ip, String postData, Response.Listener listener, Response.ErrorListener errorListener) {
		super(Request.Method.POST, String.format(Locale.ENGLISH, "%s%s/cgi-bin/cloudXml.cgi", "https://", ip), errorListener);
		this.mContext = context;
		this.mPostData = postData;
		this.mListener = listener;
		// Each attempt may wait up to 60 000 ms before timing out, using Volley's default retry
		// count and backoff multiplier.
		setRetryPolicy(new DefaultRetryPolicy(60*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}
	
	@Override
	protected Response<CommonResponse> parseNetworkResponse(
			NetworkResponse response) {
		StringReader inputStream = null;
		CommonResponse commonResponse = new CommonResponse();
		try {
			String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			Log.v(REQUEST_TAG, parsed);
			// A body that is only a number is a status code, not XML
			try {
				// Example: body "0" stores 0 and returns with an empty list; any body that is not
				// just an integer, such as XML or "0\n", prints a stack trace and goes on to XML
				// parsing.
				commonResponse.setStatusHttp(Integer.parseInt(parsed));
                return Response.success(commonResponse, HttpHeaderParser.parseCacheHeaders(response));
            } catch(Exception exception) {
            	exception.printStackTrace();
            }
			try {
				inputStream = new StringReader(parsed);
				XmlPullParser parser = Xml.newPullParser();
				
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				parser.setInput(inputStream);
				
				boolean fileNewAciting = false;
				int state = XmlPullParser.START_DOCUMENT;
				while (!fileNewAciting) {
					state = parser.next();
					switch (state) {
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equals("SETNOTIFICATION")) {
							CommonModel model = new CommonModel();
							// KEY and RESULT must be read while the parser is still on the start
							// tag, because nextText below moves it to the end tag where attributes
							// are gone.
							String fileKey = parser.getAttributeValue(null, "KEY");
							
							try {
								String iResultTag = parser.getAttributeValue(null, "RESULT");
								// A missing RESULT attribute passes null to parseInt, which throws
								// NumberFormatException; it is caught, so the model keeps its
								// default status and is still added with message and key.
								int iStatus = Integer.parseInt(iResultTag);
								dalnetia.v2.log.Log.v(REQUEST_TAG, "iStatus == " + iStatus);
								model.setStatus(iStatus);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// nextText() leaves the parser on this element's end tag, so next()
							// skips it and every SETNOTIFICATION up to END_DOCUMENT is collected.
							// A child element inside makes it throw and the request fails with a
							// parse error.
							String msgErr = parser.nextText();
							model.setMsgErr(msgErr);
							model.setFileKey(fileKey);
							commonResponse.getList().add(model);
						}
						break;
					case XmlPullParser.END_TAG:
						if(parser.getName().equals("SETNOTIFICATION")) {
							fileNewAciting = true;
						}
						break;
					case XmlPullParser.END_DOCUMENT:
						fileNewAciting = true;
						break;
					}
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				// Malformed XML reaches the error listener as a ParseError instead of the success
				// listener.
				return Response.error(new ParseError(e));
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (Exception e) {
				}
			}
			
			// XML parse errors are delivered as a ParseError; otherwise success with the list built, possibly empty.
			return Response.success(commonResponse, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only when the charset named in the response headers is not supported.
		return null;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		if (!TextUtils.isEmpty(mPostData)) {
			// The XML is encoded with the platform default charset; a null or empty body falls
			// back to Volley's default, built from getParams().
			return mPostData.getBytes();
		}
		return super.getBody();
	}
	
	@Override
	protected void deliverResponse(CommonResponse response) {
		// With a null listener the result is dropped without notice.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
	
	public static String createPostSetNotification(String sessionId, String acl, int type) {
		String xml;
		// Example: sessionId "s1", acl "k", type 2 gives <XML><SETNOTIFICATION SESSION="s1"
		// KEY="k">2</SETNOTIFICATION ></XML>. The int prints as plain decimal and needs no
		// escaping, while a null sessionId or acl is written as the text null.
		xml = String.format("<XML><SETNOTIFICATION SESSION=\"%s\" KEY=\"%s\">%s</SETNOTIFICATION ></XML>", xmlEscape(sessionId), xmlEscape(acl), type);
		// Only the log copy has the escaped session id replaced by ***; the returned XML carries
		// the real id.
		dalnetia.v2.log.Log.v(TextUtils.isEmpty(sessionId) ? xml : xml.replace(xmlEscape(sessionId), "***"));
		return xml;
	}

	private static String xmlEscape(String value) {
		// htmlEncode turns <, >, &, double and single quotes into entities so values stay inside
		// their attribute or element.
		return value == null ? null : TextUtils.htmlEncode(value);
	}
}
