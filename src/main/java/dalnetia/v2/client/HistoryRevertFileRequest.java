/*
 * Sends a history-revert request for one file key as an XML POST to the host's cloudXml.cgi
 * endpoint and turns the reply into a list of file records. createPostHistoryRevertFile builds the
 * body, the constructor stores it, and getBody sends it. Volley then calls parseNetworkResponse on
 * a worker thread, and deliverResponse passes that result to the listener. Each FILE start tag in
 * the reply yields one HistoryRevertFileResponse filled from its attributes, and reading stops at
 * the close of a LOG element or at the end of the document.
 */
package dalnetia.v2.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import dalnetia.v2.log.Log;
import dalnetia.v2.model.HistoryRevertFileResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HistoryRevertFileRequest extends Request<List<HistoryRevertFileResponse>> {

	private Context mContext;
	private String mPostData;
	private Response.Listener<List<HistoryRevertFileResponse>> mListener;
	private static final String REQUEST_TAG = "HistoryRevertFileRequest";

	public HistoryRevertFileRequest(Context context, String host, String postData, Response.Listener<List<HistoryRevertFileResponse>> listener, Response.ErrorListener errorListener) {
		super(Method.POST, String.format(Locale.ENGLISH, "%s%s/cgi-bin/cloudXml.cgi", "https://", host), errorListener);
		mContext = context;
		mPostData = postData;
		mListener = listener;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// With no body set, this falls back to Request's default body, which is built from
		// getParams(). Otherwise the XML is sent as bytes in the platform's default charset.
		if (TextUtils.isEmpty(mPostData)) {
			return super.getBody();
		}
		else {
			return mPostData.getBytes();
		}
	}

	@Override
	protected Response<List<HistoryRevertFileResponse>> parseNetworkResponse(NetworkResponse response) {
		List<HistoryRevertFileResponse> successResponse = new ArrayList<HistoryRevertFileResponse>();
		String parsed;
		try {
			// The charset comes from the Content-Type header, and Volley's HttpHeaderParser uses
			// ISO-8859-1 when the header names none.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			Log.v(REQUEST_TAG, "xml == " + parsed);
			StringReader xml = null;
			int eventType = -1;
			try {
				xml = new StringReader(parsed);
				XmlPullParser p = Xml.newPullParser();
				// Namespace processing is off, so getName() returns the raw tag name that the
				// plain names below are matched against.
				p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				p.setInput(xml);
				boolean end = false;
				while (!end) {
					eventType = p.next();
					switch (eventType) {

						case XmlPullParser.START_TAG:
							// Attributes are looked up with a null namespace, and any that is
							// absent sets its field to null. A reply with no FILE tags yields an
							// empty list, which is still delivered as a success.
							if (p.getName().equals("FILE")) {
								HistoryRevertFileResponse item = new HistoryRevertFileResponse();
								item.setMD5(p.getAttributeValue(null, "MD5"));
								item.setCrypt(p.getAttributeValue(null, "CRYPT"));
								item.setName(p.getAttributeValue(null, "NAME"));
								item.setTime(p.getAttributeValue(null, "TIME"));								
								item.setTimeZone(p.getAttributeValue(null, "TIMEZONE"));
								item.setSize(p.getAttributeValue(null, "SIZE"));
								item.setKey(p.getAttributeValue(null, "KEY"));
								item.setLinkKey(p.getAttributeValue(null, "LINKKEY"));
								item.setMemo(p.getAttributeValue(null, "MEMO"));
								item.setHistory(p.getAttributeValue(null, "HISTORY"));
								item.setPriv(p.getAttributeValue(null, "PRIV"));
								item.setSync(p.getAttributeValue(null, "SYNC"));
								item.setStar(p.getAttributeValue(null, "STAR"));
								item.setNotification(p.getAttributeValue(null, "NOTIFICATION"));
								successResponse.add(item);
							}
							break;
						case XmlPullParser.END_TAG:
							// Ending at LOG's close leaves anything after it unread.
							if (p.getName().equals("LOG")) {
								end = true;
							}
							break;
						case XmlPullParser.END_DOCUMENT:
							end = true;
							break;
						default:
							break;
					}

				}
			}
			catch (XmlPullParserException e) {
				// A malformed reply is reported as a parse error; FILE items read before the fault
				// are not delivered.
				e.printStackTrace();
				return Response.error(new ParseError(e));
			}
			catch (IOException e) {
				// After an IOException the loop is left, and the items gathered so far are
				// returned as a success below.
				e.printStackTrace();
			}
			finally {
				if (xml != null) {
					xml.close();
				}
			}
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		// The cache entry is derived from the reply's HTTP headers.
		return Response.success(successResponse, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(List<HistoryRevertFileResponse> response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	public static String createPostHistoryRevertFile(String sessionId, String language, String key) {
		String postLoadPostNofication = "<XML><HISTORY SESSION=\"%s\" LANGUAGE=\"%s\"><KEY>%s</KEY></HISTORY></XML>";
		// The session and language go in as attributes and the key as element text. Each is passed
		// through htmlEncode, so quotes, <, > and & cannot break the XML.
		String post = String.format(postLoadPostNofication, xmlEscape(sessionId), xmlEscape(language), xmlEscape(key));
		// The logged copy puts *** in place of the session, so the session value never reaches the
		// log.
		Log.v(String.format(postLoadPostNofication, "***", xmlEscape(language), xmlEscape(key)));
		return post;
	}

	private static String xmlEscape(String value) {
		// Null passes through unchanged, and String.format then writes the text "null" into the
		// XML.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

}
