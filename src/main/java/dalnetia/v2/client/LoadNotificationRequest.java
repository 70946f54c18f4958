/*
 * Fetches notification log rows for a session and time window from the host's cloudXml.cgi
 * endpoint and builds a ListHistoryModel from the reply. createPostLoadNofication builds the POST
 * body, and getBody sends it. parseNetworkResponse reads the reply in one of two forms: a bare
 * integer is taken as a status, and anything else is scanned as XML for a total count and ROW
 * entries. deliverResponse hands the model to the listener on Volley's delivery thread.
 */
package dalnetia.v2.client;

import android.text.TextUtils;
import android.util.Xml;

import dalnetia.v2.log.Log;
import dalnetia.v2.model.HistoryItemModel;
import dalnetia.v2.model.ListHistoryModel;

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

public class LoadNotificationRequest extends Request<ListHistoryModel> {

	private String mPostData;
	private Response.Listener<ListHistoryModel> mListener;
	private static final String REQUEST_TAG = "AllHistoryRequest";

	public LoadNotificationRequest(String host, String postData, Response.Listener<ListHistoryModel> listener, Response.ErrorListener errorListener) {
		super(Method.POST, String.format(Locale.ENGLISH, "%s%s/cgi-bin/cloudXml.cgi", "https://", host), errorListener);
		mPostData = postData;
		mListener = listener;
		// This sets a 60 s timeout with one retry. Because the backoff multiplier is 1.0, the
		// retry's timeout grows by 100% to 120 s, so the error listener can fire about three
		// minutes after the request starts.
		setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		if (TextUtils.isEmpty(mPostData)) {
			return super.getBody();
		}
		else {
			return mPostData.getBytes();
		}
	}

	@Override
	protected Response<ListHistoryModel> parseNetworkResponse(NetworkResponse response) {
		ListHistoryModel successResponse = new ListHistoryModel();
		String parsed;
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			Log.v(REQUEST_TAG, "xml == " + parsed);
			int statusHttp;
			try {
				// A body made only of digits, such as "401", returns a model holding just that
				// status and no rows. Any other text, including digits with surrounding
				// whitespace, makes parseInt throw, and parsing continues as XML.
				statusHttp = Integer.parseInt(parsed);
				successResponse.setStatusHttp(statusHttp);
				return Response.success(successResponse, HttpHeaderParser.parseCacheHeaders(response));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			StringReader xml = null;
			try {
				xml = new StringReader(parsed);
				XmlPullParser p = Xml.newPullParser();
				p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				p.setInput(xml);
				boolean end = false;
				while (!end) {
					int eventType = p.next();
					switch (eventType) {

						case XmlPullParser.START_TAG:
							// LOG and LOGRECENT both carry the total in ROWS, and a missing or
							// empty ROWS counts as 0. A non-numeric value throws
							// NumberFormatException out of this method.
							if (p.getName().equals("LOG") || p.getName().equals("LOGRECENT")) {
								String rows = p.getAttributeValue(null, "ROWS");
								if (TextUtils.isEmpty(rows)) {
									successResponse.setCurrentTotal(0);
								}
								else {
									successResponse.setCurrentTotal(Integer.parseInt(rows));
								}
							}
							else if (p.getName().equals("ROW")) {
								// Each ROW becomes one item in document order, and any missing
								// attribute stays null.
								HistoryItemModel item = new HistoryItemModel();
								item.mId = p.getAttributeValue(null, "ID");
								item.mUser = p.getAttributeValue(null, "USER");
								item.mTime = p.getAttributeValue(null, "TIME");
								item.mType = p.getAttributeValue(null, "TYPE");
								// nextText() reads the ROW's text and leaves the parser on ROW's
								// end tag, so ROW must hold text only. A child element raises an
								// exception that is caught below, and the request fails.
								item.mMessage = p.nextText();
								successResponse.addItem(item);
							}
							break;
						case XmlPullParser.END_TAG:
							// Only the close of LOG ends the loop, so a LOGRECENT reply is read
							// until END_DOCUMENT.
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
				// Malformed XML is reported as a parse error instead of the rows read so far.
				e.printStackTrace();
				return Response.error(new ParseError(e));
			}
			catch (IOException e) {
				// After an IOException, the count and rows read so far are returned as a success
				// below.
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
	protected void deliverResponse(ListHistoryModel response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}


	public static String createPostLoadNofication(String sessionId, String startTime, String endTime, String language, int offset, int limit) {
		String postLoadPostNofication = "<XML><LOG SESSION=\"%s\" STARTTIME=\"%s\" ENDTIME=\"%s\" OFFSET=\"%s\" LIMIT=\"%s\" REVTYPE=\"DATE\" LANGUAGE=\"%s\" COUNT=\"N\" TYPE=\"\" KEYWORD=\"\" NOTI=\"Y\"></LOG></XML>";
		// The offset and limit ints are written through %s, so 20 becomes "20". REVTYPE, COUNT,
		// TYPE, KEYWORD and NOTI are fixed in the template.
		String post = String.format(postLoadPostNofication, xmlEscape(sessionId), xmlEscape(startTime), xmlEscape(endTime), offset, limit, xmlEscape(language));
		// The session is masked by replacing its escaped form with ***. An empty or null session
		// skips masking, because replace with an empty target would insert *** between every
		// character.
		Log.v(TextUtils.isEmpty(sessionId) ? post : post.replace(xmlEscape(sessionId), "***"));
		return post;
	}

	private static String xmlEscape(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
}
