/*
 * Logs a user in by POSTing a LOGIN XML element to the host's cloudXml.cgi endpoint and turns the
 * reply into a LoginResponse. createPostLogin builds the body with the password Base64-encoded and
 * the other values escaped, and the constructor stores it for getBody to send.
 * parseNetworkResponse accepts either a bare integer status or XML whose LOGIN attributes fill the
 * response. It maps that element's CODE to a message taken from the app's string resources through
 * the stored Context, and deliverResponse passes the result to the listener.
 */
package dalnetia.v2.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import dalnetia.v2.Constant;
import dalnetia.v2.model.LoginResponse;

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

import webdisk.globalgroupware.com.vn.hp.R;

public class LoginRequest extends Request<LoginResponse> {

	private Response.Listener<LoginResponse> mListener;
	private Context mContext;
	private String mPostData;
	private static final String REQUEST_TAG = "LoginRequest";

	public LoginRequest(Context context, String host, String postData, Response.Listener<LoginResponse> listener, Response.ErrorListener errorListener) {
		super(Method.POST, String.format(Locale.ENGLISH, "%s%s/cgi-bin/cloudXml.cgi", "https://", host), errorListener);
		mListener = listener;
		mContext = context;
		mPostData = postData;
		// This sets a 60 s timeout with one retry. With a multiplier of 1.0, the retry's timeout
		// doubles to 120 s.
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

	public static String createPostLogin(String username, String password, String deviceId, String token) {
		String postLogin = "<XML><LOGIN ID=\"%s\" PASSWORD=\"%s\" ENCODE=\"base64\" DEVICEID=\"%s\" TOKEN=\"%s\" VER=\"%s\" PCNAME=\"%s\" CLIENT=\"%s\" ></LOGIN></XML>";
		// Base64.DEFAULT appends line breaks, including a trailing newline, and the result is not
		// escaped because the Base64 alphabet holds no XML-special characters. A null password
		// throws NullPointerException here. VER and CLIENT are fixed values, and PCNAME is the
		// device model from Constant.
		String post = String.format(postLogin, xmlEscape(username), Base64.encodeToString(password.getBytes(), Base64.DEFAULT), xmlEscape(deviceId), xmlEscape(token), "20130128", xmlEscape(Constant.DEVICE_PHONE_MODEL), "ANDROID");
		return post;
	}

	private static String xmlEscape(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	@Override
	protected Response<LoginResponse> parseNetworkResponse(NetworkResponse response) {
		LoginResponse successResponse = new LoginResponse();
		String parsed;
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

			int statusHttp;
			try {
				// A body made only of digits returns a response holding just that status. Any
				// other text makes parseInt throw, and the body is read as XML.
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
							// Every attribute is read with a null namespace, and any that is
							// absent is stored as null.
							if (p.getName().equals("LOGIN")) {
								successResponse.setResult(p.getAttributeValue(null, "RESULT"));
								successResponse.setMail(p.getAttributeValue(null, "MAIL"));
								successResponse.setMailCert(p.getAttributeValue(null, "MAILCERT"));
								successResponse.setMailCheck(p.getAttributeValue(null, "MAILCHECK"));
								successResponse.setUserName(p.getAttributeValue(null, "ID"));
								successResponse.setPassword(p.getAttributeValue(null, "PW"));
								successResponse.setIdb64(p.getAttributeValue(null, "IDB64"));
								successResponse.setPasswordB64(p.getAttributeValue(null, "PWB64"));
								successResponse.setTimezone(p.getAttributeValue(null, "TIMEZONE"));									
								
								try
								{
									// A missing or non-numeric CODE throws here; the catch below
									// swallows it, so the message stays unset while the fields
									// above keep their values. For example, CODE="110" gives the
									// password error string, and any value not listed gives the
									// generic login error.
									int code = Integer.parseInt(p.getAttributeValue(null, "CODE"));
									String message = null;
									if (code == 102) {
										message = mContext.getString(R.string.error_user_domain);
									}
									else if (code == 110) {
										message = mContext.getString(R.string.error_password);
									}
									else if (code == -1) {
										// For -1 the message is the LOGIN element's own text.
										// nextText leaves the parser on LOGIN's end tag, so the
										// next p.next() moves past that tag and the loop ends at
										// END_DOCUMENT instead.
										message = p.nextText();
									}
									else {
										message = mContext.getString(R.string.login_error);
									}
			
									successResponse.setMessage(message);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								
								
							}
							break;
						case XmlPullParser.END_TAG:
							// Reading stops at the first LOGIN close, so at most one LOGIN element
							// is used.
							if (p.getName().equals("LOGIN")) {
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
				// A malformed reply does not produce an error here: whatever fields were set
				// before the fault are returned as a success below.
				e.printStackTrace();
			}
			catch (IOException e) {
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
	protected void deliverResponse(LoginResponse response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
