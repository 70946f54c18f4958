/*
 * Posts a prebuilt XML body to the cloud disk CGI endpoint and turns the XML reply into a
 * ListHistoryModel of history rows. Callers build the body with one of the static createPost
 * methods and pass it to the constructor. Volley parses the reply on its worker thread, then hands
 * the model to the listener through deliverResponse. A reply that is a bare integer becomes an
 * HTTP status on an empty model; any other reply is pull-parsed for the LOG or LOGRECENT total and
 * its ROW entries.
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

public class AllHistoryRequest extends Request<ListHistoryModel> {
	private static final String REQUEST_TAG = "AllHistoryRequest";
	private Response.Listener<ListHistoryModel> mListener;
	private String mPostData;

	public AllHistoryRequest(String host, String filePost, Response.Listener<ListHistoryModel> listener, Response.ErrorListener errorListener) {
		super(Method.POST, String.format(Locale.ENGLISH, DalneTiaAPI.BASE_CLOUD_DISK_API, "https://", host), errorListener);
		this.mPostData = filePost;
		mListener = listener;
		// Each attempt gets a 60000 ms timeout, with Volley's default retry count and backoff
		// multiplier.
		this.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// For null or empty post data, Volley builds its default body from getParams().
		if (TextUtils.isEmpty(mPostData)) {
			return super.getBody();
		}
		// getBytes() uses the platform default charset, which is UTF-8 on Android.
		return mPostData.getBytes();
	}

	@Override
	protected Response<ListHistoryModel> parseNetworkResponse(NetworkResponse response) {
		ListHistoryModel result = new ListHistoryModel();
		String xml = null;
		StringReader stringReader = null;
		try {
			// The charset comes from the Content-Type header, and Volley falls back to ISO-8859-1
			// when the header names none.
			xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			Log.v(REQUEST_TAG, "xml == " + xml);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		// A plain number in the body is an HTTP status code rather than XML
		try {
			// Example: a body of "401" gives a model with status 401 and no items. A non-numeric
			// body throws NumberFormatException here and goes on to XML parsing.
			int httpCode = Integer.parseInt(xml);
			result.setStatusHttp(httpCode);
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			stringReader = new StringReader(xml);
			XmlPullParser xmlPullParser = Xml.newPullParser();
			// With namespaces off, getName() returns the raw tag, and attributes are looked up
			// with a null namespace.
			xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			xmlPullParser.setInput(stringReader);
			boolean leave = false;
			while (!leave) {
				int eventType = xmlPullParser.next();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						// Either root element carries the total in ROWS; a missing or empty ROWS
						// sets the total to 0.
						if (xmlPullParser.getName().equals("LOG") || xmlPullParser.getName().equals("LOGRECENT")) {
							String rows = xmlPullParser.getAttributeValue(null, "ROWS");
							if (TextUtils.isEmpty(rows)) {
								result.setCurrentTotal(0);
							} else {
								result.setCurrentTotal(Integer.parseInt(rows));
							}
						} else if (xmlPullParser.getName().equals("ROW")) {
							HistoryItemModel item = new HistoryItemModel();
							item.mId = xmlPullParser.getAttributeValue(null, "ID");
							item.mUser = xmlPullParser.getAttributeValue(null, "USER");
							item.mTime = xmlPullParser.getAttributeValue(null, "TIME");
							item.mType = xmlPullParser.getAttributeValue(null, "TYPE");
							// nextText() reads the ROW's text content and leaves the parser on its
							// END_TAG, so the loop carries on with the next element.
							item.mMessage = xmlPullParser.nextText();
							result.addItem(item);
						}
						break;
					case XmlPullParser.END_TAG:
						// The loop ends at a closing LOG; a LOGRECENT reply is read until
						// END_DOCUMENT instead.
						if (xmlPullParser.getName().equals("LOG")) {
							leave = true;
						}
						break;
					case XmlPullParser.END_DOCUMENT:
						leave = true;
						break;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (stringReader != null) {
				stringReader.close();
			}
		}
		// After an XML parse error a ParseError is returned instead of the items read so far.
		return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(ListHistoryModel response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	/**
	 * pcName is sent as TYPE. String values are XML-escaped before insertion.
	 * Example: maxId 0, numMessage 20 gives ID="0" LIMIT="20".
	 */
	public static String createPostListAllHistoryFile(String session, String pcName, int maxId, int numMessage, String language) {
		String result = String.format("<XML><LOG SESSION=\"%s\" TYPE=\"%s\" LANGUAGE=\"%s\" ID=\"%d\" KEYWORD=\"\" LIMIT=\"%d\"></LOG></XML>",
				escapeXml(session), escapeXml(pcName), escapeXml(language), maxId, numMessage);
		// The body is logged with the escaped session replaced by ***; when the session is empty,
		// it is logged unchanged.
		Log.v(TextUtils.isEmpty(session) ? result : result.replace(escapeXml(session), "***"));
		return result;
	}

	private static String escapeXml(String value) {
		// Null passes through, and String.format then writes the text null into the attribute.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Values are inserted as given. pcName goes into KEY, TYPE is sent empty, and there is no
	 * KEYWORD attribute.
	 */
	public static String createPostListHistoryFile(String session, String pcName, int maxId, int numMessage, String language) {
		String result = String.format("<XML><LOG SESSION=\"%s\" KEY=\"%s\" TYPE=\"\" LANGUAGE=\"%s\" ID=\"%d\" LIMIT=\"%d\"></LOG></XML>",
				session, pcName, language, maxId, numMessage);
		Log.v(TextUtils.isEmpty(session) ? result : result.replace(session, "***"));
		return result;
	}

	/**
	 * Asks only for recent history by session and language; the parser reads a LOGRECENT root the
	 * same way as LOG.
	 */
	public static String createPostListAllHistoryForWidget(String session, String language) {
		String result = String.format("<XML><LOGRECENT SESSION=\"%s\" LANGUAGE=\"%s\"/></XML>",
				session, language);
		Log.v(TextUtils.isEmpty(session) ? result : result.replace(session, "***"));
		return result;
	}
}
