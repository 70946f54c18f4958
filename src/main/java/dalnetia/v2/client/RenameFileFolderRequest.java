/*
 * Posts a rename for one key to the cloudXml.cgi endpoint of the given host over HTTPS and turns
 * the reply into a CommonResponse. A caller builds the XML body with createRenamePostData and
 * passes it to the constructor. Volley then sends it through getBody, parses the reply in
 * parseNetworkResponse on its network thread, and hands the result to deliverResponse, which
 * passes it to the listener. The reply is either a bare number, stored as the HTTP status, or XML
 * whose RESULT elements each become one CommonModel in the response list.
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

public class RenameFileFolderRequest extends Request<CommonResponse>{

	private String mPostData;
	private Context mContext;
	private Response.Listener<CommonResponse> mListener;
	private final static String REQUEST_TAG = "DeleteFileFolderRequest";
	
	public RenameFileFolderRequest(Context context, String ip, String postData, Response.Listener<CommonResponse> listener, Response.ErrorListener errorListener) {
		super(Request.Method.POST, String.format(Locale.ENGLISH, "%s%s/cgi-bin/cloudXml.cgi", "https://", ip), errorListener);
		this.mPostData = postData;
		this.mListener = listener;
		this.mContext = context;
		// Each attempt may wait up to 60 000 ms before timing out, with Volley's default retry
		// count and backoff multiplier.
		setRetryPolicy(new DefaultRetryPolicy(60*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}
	
	@Override
	public byte[] getBody() throws AuthFailureError {
		// A null or empty body falls back to Volley's default body, built from getParams();
		// otherwise the XML is encoded with the platform default charset.
		if (TextUtils.isEmpty(mPostData)) {
			return super.getBody();
		}
		return mPostData.getBytes();
	};
	
	@Override
	protected Response<CommonResponse> parseNetworkResponse(
			NetworkResponse response) {
		CommonResponse commonResponse = new CommonResponse();
		try {
			// The charset is taken from the Content-Type header, or Volley's default when the
			// header names none.
			String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			Log.v(REQUEST_TAG, parsed);
			// A body that is only a number is a status code, not XML
			try {
				// Example: body "401" stores 401 and returns at once with an empty list. A body
				// with surrounding whitespace, or any XML, fails parseInt, prints a stack trace
				// and falls through to XML parsing.
				commonResponse.setStatusHttp(Integer.parseInt(parsed));
                return Response.success(commonResponse, HttpHeaderParser.parseCacheHeaders(response));
            } catch(Exception exception) {
            	exception.printStackTrace();
            }
			
			StringReader inputStream = null;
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
						if (name.equals("RESULT")) {
							CommonModel model = new CommonModel();
							// MSG and KEY must be read here, while the parser is on the start tag,
							// because nextText below moves it to the end tag.
							String msgerr = parser.getAttributeValue(null, "MSG");
							String fileKey = parser.getAttributeValue(null, "KEY");
						
							try {
								// A successful nextText leaves the parser on the RESULT end tag,
								// so the next() call skips it and the END_TAG check below does not
								// stop the loop. As a result every RESULT up to END_DOCUMENT is
								// collected. Non-numeric text keeps the model's default status,
								// while its message and key are still stored.
								int iStatus = Integer.parseInt(parser.nextText());
								dalnetia.v2.log.Log.v(REQUEST_TAG, "iStatus == " + iStatus);
								model.setStatus(iStatus);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							model.setMsgErr(msgerr);
							model.setFileKey(fileKey);
							commonResponse.getList().add(model);
						}
						break;
					case XmlPullParser.END_TAG:
						if(parser.getName().equals("RESULT")) {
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
				// Malformed XML goes to the error listener instead of the success listener.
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
			// Read errors still return success, so the listener gets the list built so far,
			// possibly empty, and the error listener is not called.
			return Response.success(commonResponse, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		// Reached only when the charset named in the headers is not supported.
		return null;
	}

	@Override
	protected void deliverResponse(CommonResponse response) {
		// With a null listener the parsed result is dropped without notice.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	public static String createRenamePostData(String sessionId, String keyName, String keyNewName){
		String xml;
		// Example: sessionId "s1", keyName "a&b", keyNewName "c" gives <XML><RENAME SESSION
		// ="s1"><KEY NAME="a&amp;b">c</KEY></RENAME></XML>. A null argument is written as the text
		// null.
		xml = String.format("<XML><RENAME SESSION =\"%s\"><KEY NAME=\"%s\">%s</KEY></RENAME></XML>", xmlEscape(sessionId), xmlEscape(keyName), xmlEscape(keyNewName));
		
		// Every occurrence of the escaped session id in the log line becomes ***, including any
		// inside the key names; the returned XML keeps the real id.
		dalnetia.v2.log.Log.v(TextUtils.isEmpty(sessionId) ? xml : xml.replace(xmlEscape(sessionId), "***"));
		return xml;
	}

	private static String xmlEscape(String value) {
		// htmlEncode turns <, >, &, double and single quotes into entities, so a value cannot
		// break out of the attribute or element it is placed in.
		return value == null ? null : TextUtils.htmlEncode(value);
	}
}
