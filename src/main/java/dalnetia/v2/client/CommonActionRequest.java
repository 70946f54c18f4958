/*
 * Sends an XML POST to cloudXml.cgi on the host named by cloudId and turns the reply into a
 * CommonResponse holding one CommonModel per RESULT element. The static create* helpers build the
 * XML bodies for favorite, copy, move, trash-restore and history-restore actions. A caller passes
 * one of these as mPostData, getBody sends it, Volley runs parseNetworkResponse off the main
 * thread, and deliverResponse hands the result to the listener on the main thread. A reply that is
 * a bare integer skips XML parsing and comes back as an HTTP-style status with an empty list.
 */
package dalnetia.v2.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import dalnetia.v2.Constant;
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
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CommonActionRequest extends Request<CommonResponse> {

	private static final String REQUEST_TAG = "CommonActionRequest";

	private Response.Listener<CommonResponse> mListener;
	private String mPostData;
	private Context mContext;

	public CommonActionRequest(Context context, String cloudId, String mPostData, Response.Listener listener, Response.ErrorListener errorListener) {
		// cloudId is used as the host name, so the target is cloudXml.cgi under cgi-bin on that
		// host over HTTPS; Locale.ENGLISH keeps the formatting independent of the device locale.
		super(Method.POST, String.format(Locale.ENGLISH, "%s%s/cgi-bin/cloudXml.cgi", "https://", cloudId), errorListener);
		this.mContext = context;
		this.mPostData = mPostData;
		this.mListener = listener;
		// The attempt times out after 60 s and there is no retry, so the POST body is sent only
		// once.
		setRetryPolicy(new DefaultRetryPolicy(
				60 * 1000,
				0,
				1.0f));
	}

	@Override
	protected Response<CommonResponse> parseNetworkResponse(NetworkResponse response) {
		CommonResponse commonResponse = new CommonResponse();
		String responseString  = null;
		try {
			// The charset comes from the Content-Type header, and HttpHeaderParser falls back to
			// ISO-8859-1 when the header names none.
			responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			Log.v(REQUEST_TAG, responseString);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		// A body that is only a number carries a status code instead of XML
		try {
			// For an XML body, parseInt throws NumberFormatException, which is only printed. A
			// number with surrounding whitespace, such as 200 followed by a newline, also fails
			// here and goes on to the XML parser.
			commonResponse.setStatusHttp(Integer.parseInt(responseString));
			return Response.success(commonResponse,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringReader sr = null;

		try {
			// Create a new instance of XmlPullParser
			XmlPullParser parser = Xml.newPullParser();
			sr = new StringReader(responseString);

			// Disable XML namespace processing
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// Set reader
			parser.setInput(sr);

			// nextText below leaves the parser on RESULT's end tag, and the next call to next()
			// steps past it. Each sibling RESULT element is therefore collected, and the loop
			// normally ends at END_DOCUMENT.
			boolean isLoop = false;
			while (!isLoop) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					// Start tags other than RESULT, such as the enclosing XML element, are
					// skipped.
					if (!parser.getName().equals("RESULT")) {

					} else {
						CommonModel model = new CommonModel();

						// For example, a RESULT with KEY k1, RESULT attribute 0 and text done
						// yields a model with file key k1, status 0 and message done; a missing
						// attribute gives null.
						String fileKey = parser.getAttributeValue(null, "KEY");
						model.setFileKey(fileKey);

						try {
							// If the RESULT attribute is missing or not a number, parseInt throws;
							// the model keeps CommonModel's default status and parsing goes on.
							String strStatus = parser.getAttributeValue(null, "RESULT");
							int iStatus = Integer.parseInt(strStatus);

							dalnetia.v2.log.Log.v(REQUEST_TAG, "iStatus == " + iStatus);
							model.setStatus(iStatus);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						// nextText throws if RESULT holds child elements. That ends the whole loop
						// before this model is added, and the request fails with a parse
						// error.
						String errMsg = parser.nextText();
						model.setMsgErr(errMsg);

						commonResponse.getList().add(model);
					}

				} else if (eventType == XmlPullParser.END_TAG) {
					if (parser.getName().equals("RESULT"))
						isLoop = true;
				} else if (eventType == XmlPullParser.END_DOCUMENT) {
					isLoop = true;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		} catch (IOException e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		} finally {
			if (sr != null)
				sr.close();
		}

		// Parse errors are delivered as a ParseError; otherwise the caller gets the list built,
		// possibly empty.
		return Response.success(commonResponse,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// Null or empty post data falls back to Volley's default body built from getParams;
		// otherwise the string is encoded with the platform default charset.
		if(!TextUtils.isEmpty(mPostData)){
			return mPostData.getBytes();
		}
		return super.getBody();
	}

	@Override
	protected void deliverResponse(CommonResponse response) {
		// Without a listener the parsed response is dropped.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	public static String createPostFavorite(String strSession, ArrayList<String> arrData, String action) {
		// Each list entry becomes its own KEY element, so keys k1 and k2 give two KEY elements
		// inside FAVORITE, with MODE set to action. An empty list gives a FAVORITE with no keys.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < arrData.size(); i++) {
			sb.append("<KEY>" + arrData.get(i) + "</KEY>");
		}

		String sRes = String.format("<XML><FAVORITE SESSION=\"%s\" MODE=\"%s\">%s</FAVORITE></XML>",
				strSession, action, sb.toString());

		dalnetia.v2.log.Log.v(sRes);
		return sRes;
	}

	public static String createPostCopyFile(String strSession, ArrayList<String> arrData, String strDestFolderKey) {
		// Every source key gets its own KEY element carrying the same DEST folder and FORCE value,
		// so two sources produce two entries into one folder.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < arrData.size(); i++) {
			sb.append(String.format("<KEY DEST=\"%s\" SRC=\"%s\" FORCE=\"2\"></KEY>", strDestFolderKey, arrData.get(i)));
		}

		String sRes = String.format("<XML><COPY SESSION =\"%s\">%s</COPY></XML>", strSession, sb.toString());

		dalnetia.v2.log.Log.v(sRes);
		return sRes;
	}

	public static String createPostMoveFile(String strSession, ArrayList<String> arrData, String strDestFolderKey) {
		// Same layout as the copy body, but wrapped in MOVE instead of COPY.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < arrData.size(); i++) {
			sb.append(String.format("<KEY DEST=\"%s\" SRC=\"%s\" FORCE=\"2\"></KEY>", strDestFolderKey, arrData.get(i)));
		}

		String sRes = String.format("<XML><MOVE SESSION =\"%s\">%s</MOVE></XML>", strSession, sb.toString());

		dalnetia.v2.log.Log.v(sRes);
		return sRes;
	}

	public static String createPostRecoverTrash(String strSession, String destKey, String fileKey) {
		// Restores a single key: PCNAME is filled from Constant.DEVICE_PHONE_MODEL rather than
		// from a parameter, destKey goes into DSTKEY, and fileKey becomes the element text.
		String sRes = String.format("<XML><RESTORE SESSION =\"%s\" PCNAME=\"%s\"><KEY DSTKEY=\"%s\">%s</KEY></RESTORE></XML>",
				strSession, Constant.DEVICE_PHONE_MODEL, destKey, fileKey);

		dalnetia.v2.log.Log.v(sRes);
		return sRes;
	}

	public static String createPostFileChange(String strSession, String strLang, String fileKey) {
		// Builds a HISTORYRESTORE request for exactly one file key in the given language.
		String sRes = String.format("<XML><HISTORYRESTORE SESSION=\"%s\" LANGUAGE=\"%s\"><KEY>%s</KEY></HISTORYRESTORE></XML>",
				strSession, strLang, fileKey);

		dalnetia.v2.log.Log.v(sRes);
		return sRes;
	}

}
