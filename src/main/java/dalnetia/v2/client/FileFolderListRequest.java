/*
 * Requests a folder listing or a keyword search from the server's XML endpoint and turns the XML
 * reply into a ListFileFolderResponse of folder and file models. The session token lives in a
 * static field set through setSession, and both static body builders read it. setSession must
 * therefore run before createPostFileList or createPostFileSearch, or String.format writes the
 * text null into SESSION. The built body goes to the constructor, and Volley then calls getBody,
 * parseNetworkResponse and deliverResponse. Parsing takes listing totals from LIST, one
 * FolderItemModel per DIR and one FileItemModel per FILE, keeping the favourites folder apart.
 */
package dalnetia.v2.client;

import android.text.TextUtils;
import android.util.Xml;

import dalnetia.v2.model.FileItemModel;
import dalnetia.v2.model.FolderItemModel;
import dalnetia.v2.model.ListFileFolderResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garteno.android.painting.Log;
import com.garteno.utilities.utils.Debug;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FileFolderListRequest extends Request<ListFileFolderResponse> {
	private static final String REQUEST_TAG = "FileFolderListRequest";
	/**
	 * Shared by every instance and both builders, so the most recent setSession value applies to
	 * all later bodies.
	 */
	private static String mSession;
	
	private Response.Listener<ListFileFolderResponse> mListener;
	private String mPostData;
	
	
	public static void setSession (final String session) {
		mSession = session;
	}
	
	public FileFolderListRequest(final String domain, final String postData
			, Response.Listener<ListFileFolderResponse> mListener
			, Response.ErrorListener errorListener) {
		// Scheme, domain and CGI path are concatenated directly, so domain must be a bare host.
		super(Method.POST, String.format(Locale.ENGLISH, "%s%s/cgi-bin/cloudXml.cgi",
				"https://", domain), errorListener);
		mPostData = postData;
		this.mListener = mListener;
		// 60000 ms per attempt, with Volley's default retry count and backoff.
		this.setRetryPolicy(new DefaultRetryPolicy(60000, 
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}
	
	@Override
	public byte[] getBody() throws AuthFailureError {
		// A null or empty body defers to Volley's default; otherwise the string's
		// platform-default-charset bytes are sent.
		if (TextUtils.isEmpty(mPostData)) {
			return super.getBody();
		}
		
		return mPostData.getBytes();
	}
	
	
	@Override
	protected Response<ListFileFolderResponse> parseNetworkResponse (
			NetworkResponse response) {
		// Collects listing totals, the favourites folder and the item list during the parse.
		ListFileFolderResponse listFileFolderResponse = new ListFileFolderResponse();
		String parsed = "";
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			Log.v(REQUEST_TAG, "xml == " + parsed);
			
			// a bare number in the body is an HTTP-like status code
			try {
				// A body that is entirely a decimal integer returns at once with only statusHttp
				// set. Anything else throws, is logged and falls through to XML parsing.
				listFileFolderResponse.setStatusHttp(Integer.parseInt(parsed));
				return Response.success(listFileFolderResponse, HttpHeaderParser.parseCacheHeaders(response));
			} catch (Exception e) {
				Debug.d(REQUEST_TAG, e.toString());
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		//parse FileFolderListResponse
		
		StringReader reader = null;
		try {
			reader = new StringReader(parsed);
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(reader);
			
			boolean isEnd = false;
			// Stops at the closing LIST tag, so anything after it is ignored, or at document end.
			// DIR and FILE are read from attributes only, without nextText, so the LIST end tag is
			// reached normally.
			while (!isEnd) {
				int event = parser.next();
				switch (event) {
					case XmlPullParser.START_TAG:
						//start parse
						if (parser.getName().equals("LIST")) { //LIST
							// PRIV and COUNT describe the whole listing. A missing or non-numeric
							// COUNT is swallowed and leaves the default total.
							listFileFolderResponse.setPriv(parser.getAttributeValue(null, "PRIV"));
							try {
								listFileFolderResponse.setCountTotalItem(Integer.parseInt(parser.getAttributeValue(null,
										"COUNT")));
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						} else if (parser.getName().equals("DIR")) { //DIR
							FolderItemModel item = new FolderItemModel();
							item.mName = parser.getAttributeValue(null, "NAME");
							item.mTime = parser.getAttributeValue(null, "TIME");
							item.mSize = parser.getAttributeValue(null, "SIZE");
							item.mKey = parser.getAttributeValue(null, "KEY");
							item.mPKey = parser.getAttributeValue(null, "PKEY");
							item.mKind = parser.getAttributeValue(null, "KIND");
							// Only a missing or empty SYNC falls back to 0. Any other value goes
							// straight to parseInt with no catch around it here.
							String mSyncValue = parser.getAttributeValue(null, "SYNC");
							if (mSyncValue == null || mSyncValue.equals("")) {
								item.mSync = 0;
							} else {
								item.mSync = Integer.parseInt(mSyncValue);
							}
							item.mMemo = parser.getAttributeValue(null, "MEMO");
							item.mPriv = parser.getAttributeValue(null, "PRIV");
							item.mNotification = parser.getAttributeValue(null, "NOTIFICATION");
							// A missing or empty SHARE defaults to 1, unlike SYNC's 0.
							String mShareValue = parser.getAttributeValue(null, "SHARE");
							if(mShareValue == null || mShareValue.equals("")) {
								item.mShare = 1;
							} else {
								item.mShare = Integer.parseInt(mShareValue);
							}
							item.mInTrash = parser.getAttributeValue(null, "INTRASH");
							item.mStart = parser.getAttributeValue(null, "STAR");
							
							// A DIR with KIND FAVORITE is the favourites root. It is flagged and
							// handed to setFavorite instead of joining the item list.
							if ("FAVORITE".equals(item.mKind)) {
								item.isRootFav = true;//isRootFav = true
								listFileFolderResponse.setFavorite(item);
							} else {
								listFileFolderResponse.addItem(item);
							}
							
						} else if (parser.getName().equals("FILE")) { //FILE
							// FILE elements carry MD5 and HISTORY but no KIND, SYNC or SHARE, and
							// every one goes into the item list.
							FileItemModel item = new FileItemModel();
							item.mName = parser.getAttributeValue(null, "NAME");
							item.mTime = parser.getAttributeValue(null, "TIME");
							item.mSize = parser.getAttributeValue(null, "SIZE");
							item.mMd5 = parser.getAttributeValue(null, "MD5");
							item.mKey = parser.getAttributeValue(null, "KEY");
							item.mPKey = parser.getAttributeValue(null, "PKEY");
							item.mMemo = parser.getAttributeValue(null, "MEMO");
							item.mPriv = parser.getAttributeValue(null, "PRIV");
							item.mNotification = parser.getAttributeValue(null, "NOTIFICATION");
							item.mInTrash = parser.getAttributeValue(null, "INTRASH");
							item.mStart = parser.getAttributeValue(null, "STAR");
							item.mHistory = parser.getAttributeValue(null, "HISTORY");
							
							listFileFolderResponse.addItem(item);
						}
						break;
					case XmlPullParser.END_TAG:
						if(parser.getName().equals("LIST")) {
							isEnd = true;
						}
						break;
					case XmlPullParser.END_DOCUMENT:
						isEnd = true;
						break;
				}
			}
		} catch (XmlPullParserException e) {
			// Malformed XML becomes a Volley ParseError, so the error listener runs instead of the
			// success listener.
			e.printStackTrace();
			return Response.error(new ParseError(e));
		} catch (IOException e) {
			// Unlike a parse error, a read failure is only logged and the partial result is still
			// delivered.
			e.printStackTrace();
		} finally {
			if(reader != null) {
				reader.close();
			}
		}
		
		
		return Response.success(listFileFolderResponse, HttpHeaderParser.parseCacheHeaders(response));
	}
	
	@Override
	protected void deliverResponse(ListFileFolderResponse response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
	
	
	//POST creator

	public static String createPostFileList(final String lang, final String dirKey, final int offset, final int limit,
			final String sizeAsc, final String nameAsc, final String timeAsc){
		
		// The #SORTTYPE# placeholder is replaced right below; only the first non-empty of sizeAsc,
		// nameAsc, timeAsc is used. For example, sizeAsc empty and nameAsc "asc" give <SORT
		// ORDER="asc">name</SORT>. With all three empty the placeholder becomes empty and no SORT
		// element is sent.
		String xml = String.format("<XML><LIST SESSION =\"%s\" LANGUAGE=\"%s\"><DIRKEY OFFSET=\"%d\" LIMIT=\"%d\">%s</DIRKEY>#SORTTYPE#</LIST></XML>",
				mSession, lang, offset, limit, dirKey);
		
		// only the first non-empty sort order is used: size, then name, then time
		String xmlCreate = xml.replace("#SORTTYPE#", (!TextUtils.isEmpty(sizeAsc) ? "<SORT ORDER=\"" + sizeAsc + "\">size</SORT>" : 
			(!TextUtils.isEmpty(nameAsc) ? "<SORT ORDER=\"" + nameAsc + "\">name</SORT>" : 
				(!TextUtils.isEmpty(timeAsc) ? "<SORT ORDER=\"" + timeAsc + "\">time</SORT>" : ""))));
		
		android.util.Log.v(REQUEST_TAG, xmlCreate);

		return xmlCreate;
	}
	
	public static String createPostFileSearch(final String pPKey, final String query, final String inDir) {
		// Only the keyword is HTML-escaped, so quotes and angle brackets in it become entities
		// inside the attribute. A null query is formatted as the text null, and pPKey and inDir
		// are inserted unchanged.
		String xml = String.format("<XML><FIND SESSION=\"%s\" PKEY=\"%s\" KEYWORD=\"%s\" RANGE=\"%s\"></FIND></XML>",
				mSession, pPKey, query == null ? null : TextUtils.htmlEncode(query), inDir);
		android.util.Log.v(REQUEST_TAG, xml);

		return xml;
	}
}
