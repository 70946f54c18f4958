/*
 * Fetches contact lists from the cloudXml.cgi endpoint of the given host over HTTPS and turns the
 * reply into a ListFolderContactResponse. Two builders produce the body: createPostToGetContact
 * asks for an ORG listing, and createPostShareFolderContact asks for the sharing entries of one
 * folder. Either string is passed to the constructor, sent by getBody and parsed by
 * parseNetworkResponse, and deliverResponse then hands the result to the listener. While parsing,
 * the FOLDER of a SHAREGET element is kept in a local and given to every later USER or GROUP that
 * carries a PRIV attribute, so element order in the reply matters.
 */
package dalnetia.v2.client;

import android.text.TextUtils;
import android.util.Xml;

import dalnetia.v2.model.ListFolderContactResponse;
import dalnetia.v2.sharefolder.model.Group;
import dalnetia.v2.sharefolder.model.User;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garteno.android.painting.Log;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShareFolderContactRequest extends Request<ListFolderContactResponse>{
	private final static String REQUEST_TAG = "ShareFolderContactRequest";
	private String mPostData;
	private Response.Listener<ListFolderContactResponse> mListener;
	public ShareFolderContactRequest(String ip, String postData, Response.Listener<ListFolderContactResponse> listener, Response.ErrorListener errorListener) {
		super(Request.Method.POST, String.format(Locale.ENGLISH, "%s%s/cgi-bin/cloudXml.cgi", "https://", ip), errorListener);
		this.mPostData = postData;
		this.mListener = listener;
		// Each attempt may wait up to 60 000 ms, with Volley's default retry count and backoff
		// multiplier.
		setRetryPolicy(new DefaultRetryPolicy(60*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}
	
	@Override
	public byte[] getBody() throws AuthFailureError {
		// A null or empty body falls back to Volley's default, built from getParams(); otherwise
		// the XML is sent in the platform default charset.
		if (TextUtils.isEmpty(mPostData)) {
			return super.getBody();
		}
		return mPostData.getBytes();
	};
	
	@Override
	protected Response<ListFolderContactResponse> parseNetworkResponse(
			NetworkResponse response) {
		ListFolderContactResponse listContactResponse = new ListFolderContactResponse();
		try {
			String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// The whole reply text is logged, whatever its size.
			Log.v(REQUEST_TAG, "xml == " + parsed);
			// A body that is only a number is a status code, not XML
			try {
				// Example: body "403" stores 403 and returns with an empty contact list; XML fails
				// parseInt, prints a stack trace and is parsed below.
				listContactResponse.setStatusHttp(Integer.parseInt(parsed));
                return Response.success(listContactResponse, HttpHeaderParser.parseCacheHeaders(response));
            } catch(Exception exception) {
            	exception.printStackTrace();
            }
			
			StringReader readerStream = null;
			try {
				readerStream = new StringReader(parsed);
				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				parser.setInput(readerStream);
				
				boolean fileNewAciting = false;
				int state = XmlPullParser.START_DOCUMENT;
				String folderName = null;
				while (!fileNewAciting) {
					state = parser.next();
					switch (state) {
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equals("SHAREGET")) {
							// folderName keeps this value for the rest of the parse; a USER or
							// GROUP with PRIV that comes before any SHAREGET gets a null folder.
							folderName = parser.getAttributeValue(null, "FOLDER");
							listContactResponse.setResult(folderName);
						} else if(name.equals("USER")) {
							String prive = parser.getAttributeValue(null, "PRIV");
							String userName = parser.getAttributeValue(null, "NAME");
							String userID = parser.getAttributeValue(null, "ID");
							String mailAddress = parser.getAttributeValue(null, "EMAIL");
							// Without PRIV only name, id and email are kept; with PRIV the folder
							// and privilege are kept as well. Example: <SHAREGET
							// FOLDER="docs"><USER NAME="a" ID="1" PRIV="x"/></SHAREGET> sets the
							// result to "docs" and adds one User built from "docs", "a", "1", "x"
							// and a null email.
							if (prive == null) {
								User user = new User(userName, userID, mailAddress);
								listContactResponse.getListContact().add(user);
							} else {
								User user = new User(folderName, userName, userID, prive, mailAddress);
								listContactResponse.getListContact().add(user);
							}
						} else if(name.equals("GROUP")) {
							String prive = parser.getAttributeValue(null, "PRIV");
							String groupName = parser.getAttributeValue(null, "NAME");
							String groupId = parser.getAttributeValue(null, "ID");
							String sub = parser.getAttributeValue(null, "SUB");
							// A GROUP without PRIV keeps only name and id, and its SUB attribute
							// is not used; with PRIV the folder, privilege and SUB are kept.
							if (prive == null) {
								Group group = new Group(groupName, groupId);
								listContactResponse.getListContact().add(group);
							} else {
								Group group = new Group(folderName, groupName, groupId, prive, sub);
								listContactResponse.getListContact().add(group);
							}
						}
						break;
					case XmlPullParser.END_TAG:
						// The loop stops at the first closing ORG or SHAREGET, so nothing after it
						// is read; if neither closes, it runs to END_DOCUMENT.
						if(parser.getName().equals("ORG") || parser.getName().equals("SHAREGET")) {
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
				// Malformed XML reaches the error listener as a ParseError.
				return Response.error(new ParseError(e));
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (readerStream != null) {
						readerStream.close();
					}
				} catch (Exception e) {
				}
			}
			
			// XML parse errors are delivered as a ParseError; otherwise success with the list built, possibly empty.
			return Response.success(listContactResponse, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Reached only when the charset named in the headers is not supported.
		return null;
	}

	@Override
	protected void deliverResponse(ListFolderContactResponse response) {
		// With a null listener the parsed contacts are dropped without notice.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
	
	public static String createPostToGetContact(String sessionId, String mailAddress) {
		String xml;
		xml = String.format("<XML><ORG SESSION =\"%s\" TYPE =\"ALL|GROUP|USER\" ID =\"%s\"></ORG></XML>", xmlEscape(sessionId), xmlEscape(mailAddress));
		// Only the log copy has the escaped session id replaced by ***; the returned XML keeps the
		// real id.
		dalnetia.v2.log.Log.v(TextUtils.isEmpty(sessionId) ? xml : xml.replace(xmlEscape(sessionId), "***"));
		return xml;
	}
	
	public static String createPostShareFolderContact(String sessionId, String dirName) {
		String xml;
		// Example: sessionId "s1", dirName "A<B" gives FOLDER="A&lt;B".
		xml = String.format("<XML><SHAREGET SESSION =\"%s\" FOLDER=\"%s\" ></SHAREGET></XML>", xmlEscape(sessionId), xmlEscape(dirName));
		// An empty session id skips the replace, because replacing an empty string would insert
		// *** between every character of the logged XML.
		dalnetia.v2.log.Log.v(TextUtils.isEmpty(sessionId) ? xml : xml.replace(xmlEscape(sessionId), "***"));
		return xml;
	}

	private static String xmlEscape(String value) {
		// htmlEncode turns <, >, &, double and single quotes into entities; null stays null, and
		// String.format then writes the text null.
		return value == null ? null : TextUtils.htmlEncode(value);
	}
}
