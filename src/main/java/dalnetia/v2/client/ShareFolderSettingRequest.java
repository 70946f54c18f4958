/*
 * Sends a caller-built XML body as a Volley POST to the domain's cloudXml.cgi and turns the reply
 * into a ListFolderContactResponse. The static createPostToSubmitPermission builds that body: a
 * SHARESET element for one session and folder, holding USER and GROUP elements with their
 * privileges. parseNetworkResponse first tries to read the whole reply as a bare integer status.
 * Otherwise it pull-parses the first SHARESET element for its FOLDER attribute and numeric text.
 * deliverResponse then passes the result to the listener.
 */
package dalnetia.v2.client;

import android.text.TextUtils;
import android.util.Xml;

import dalnetia.v2.model.ListFolderContactResponse;
import dalnetia.v2.sharefolder.model.BaseContact;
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
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShareFolderSettingRequest extends
		Request<ListFolderContactResponse> {
	private static final String REQUEST_TAG = "ShareFolderSettingRequest";
	private String mPostData;
	private Response.Listener<ListFolderContactResponse> mListener;

	public ShareFolderSettingRequest(String domain, String postData,
			Response.Listener<ListFolderContactResponse> listener, Response.ErrorListener errorListener) {
		super(Method.POST, String.format(Locale.ENGLISH, "%s%s/cgi-bin/cloudXml.cgi",
						"https://", domain),
				errorListener);
		mPostData = postData;
		mListener = listener;
		// 60-second timeout, one retry, and backoff multiplier 1, so the retry also waits up to 60
		// seconds.
		setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1));
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		byte[] postData;

		// Null or empty post data falls back to Volley's default body.
		if (TextUtils.isEmpty(mPostData)) {
			postData = super.getBody();
		} else {
			// getBytes() encodes with the platform default charset.
			postData = mPostData.getBytes();
		}
		return postData;
	}

	@Override
	protected Response<ListFolderContactResponse> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		ListFolderContactResponse resFData = new ListFolderContactResponse();

		try {
			// The charset comes from the Content-Type header; Volley's parser falls back to
			// ISO-8859-1 when none is given.
			parsed = new String(response.data, HttpHeaderParser
					.parseCharset(response.headers));
			Log.v(REQUEST_TAG, "xml == " + parsed);
			StringReader reader = null;
			// A plain numeric body is an HTTP-like status code instead of XML
			try {
				resFData.setStatusHttp(Integer.parseInt(parsed));
				return Response.success(resFData,
						HttpHeaderParser.parseCacheHeaders(response));
			} catch (Exception ex) {
				// Non-numeric bodies, which is the normal XML case, land here and parsing
				// continues below.
				ex.printStackTrace();
			}

			int eventType = 0;
			try {
				reader = new StringReader(parsed);
				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,
						false);
				parser.setInput(reader);

				boolean done = false;
				while (!done) {
					eventType = parser.next();
					if (eventType == XmlPullParser.START_TAG) {
						// Only the SHARESET start tag is read. Its FOLDER attribute becomes the
						// shared folder id and its text becomes the status.
						if (parser.getName().equals("SHARESET")) {
							final String folderId = parser.getAttributeValue(null, "FOLDER");
							int status = -1;
							try {
								// Non-integer text leaves status at -1, so <SHARESET
								// FOLDER="7">ok</SHARESET> gives status -1 and folder id "7". A
								// successful nextText consumes the closing SHARESET tag, so the
								// loop then usually runs on to END_DOCUMENT.
								status = Integer.parseInt(parser.nextText());
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							resFData.setStatus(status);
							resFData.setSharedFolderId(folderId);
						}
					} else if ((eventType == XmlPullParser.END_TAG)) {
						if (parser.getName().equals("SHARESET")) {
							done = true;
						}
					} else if (eventType == XmlPullParser.END_DOCUMENT) {
						// Input can end without any SHARESET, and the response is then returned
						// with its fields unset.
						done = true;
					}
				}
			} catch (XmlPullParserException ex) {
				// Malformed XML is reported as a parse error instead of the fields set before the
				// error.
				ex.printStackTrace();
				return Response.error(new ParseError(ex));
			} catch (IOException ex) {
				// An IOException falls through to the success return with whatever fields were
				// already set.
				ex.printStackTrace();
			} finally {
				if (reader != null) {
					reader.close();
					reader = null;
				}
			}

			return Response.success(resFData,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only when the charset is unsupported.
		return null;
	}

	@Override
	protected void deliverResponse(ListFolderContactResponse response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	/**
	 * Every contact in addContacts gets the same priv, while each contact in changeContacts keeps
	 * its own mPriv. addContacts must be non-null for the loop, but changeContacts may be null.
	 * Contacts that are neither User nor Group are skipped. A User with id "u1", name "A&B" and
	 * priv "R" becomes <USER ID ="u1" NAME ="A&amp;B" PRIV  ="R"></USER>.
	 */
	public static String createPostToSubmitPermission(String sessionId,
			final ArrayList<BaseContact> addContacts, String priv, String folderId,
			final ArrayList<BaseContact> changeContacts) {
		StringBuilder builder = new StringBuilder();
		for (BaseContact contact : addContacts) {
			if (contact instanceof User) {
				builder.append(String.format(
						"<USER ID =\"%s\" NAME =\"%s\" PRIV  =\"%s\"></USER>",
						contact.id, escapeXml(contact.name), priv));
			} else if (contact instanceof Group) {
				builder.append(String
						.format("<GROUP ID =\"%s\" NAME =\"%s\" SUB =\"%s\" PRIV  =\"%s\"></GROUP>",
								contact.id, escapeXml(contact.name),
								((Group) contact).sub, priv));
			}
		}

		if (changeContacts != null) {
			for (BaseContact contact : changeContacts) {
				if (contact instanceof User) {
					builder.append(String.format(
							"<USER ID =\"%s\" NAME =\"%s\" PRIV  =\"%s\"></USER>",
							contact.id, escapeXml(contact.name), contact.mPriv));
				} else if (contact instanceof Group) {
					builder.append(String
							.format("<GROUP ID =\"%s\" NAME =\"%s\" SUB =\"%s\" PRIV  =\"%s\"></GROUP>",
									contact.id, escapeXml(contact.name),
									((Group) contact).sub, contact.mPriv));
				}
			}
		}
		// The contact elements are wrapped as <XML><SHARESET SESSION="..."
		// FOLDER="...">contacts</SHARESET></XML>, with only names passed through escapeXml.
		String customXml = String.format("<XML>"
						+ "<SHARESET"
						+ " SESSION   =\"%s\" FOLDER =\"%s\">"
						+ "%s" + "</SHARESET>"
						+ "</XML>", sessionId,
				folderId, builder.toString());
		// Logs only the contact elements, not the session or folder.
		dalnetia.v2.log.Log.v(builder.toString());
		return customXml;
	}

	// Escapes characters that would break an XML attribute value
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// & must be replaced first, or the entities made by later replacements get escaped again:
		// "<" would become "&amp;lt;". A null name returns null, which String.format writes as
		// "null".
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}
}
