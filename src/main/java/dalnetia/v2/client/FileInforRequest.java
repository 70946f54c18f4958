/*
 * Fetches metadata for one file from the server's XML CGI endpoint as a Volley POST request and
 * turns the reply into a FileItemModel. The caller builds the XML body with createPostFileInfo and
 * passes it to the constructor. Volley then calls getBody to send it, parseNetworkResponse on a
 * worker thread to build the model, and deliverResponse to hand the model to the listener. A reply
 * that is only a number is stored as a status code and no XML is parsed; otherwise parsing stops
 * at the first closing RESULT tag.
 */
package dalnetia.v2.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import dalnetia.v2.model.FileItemModel;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garteno.utilities.utils.Debug;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FileInforRequest extends Request<FileItemModel> {


    private static final String REQUEST_TAG = "FileInforRequest";
    private static final String RESPONSE_TAG = "FileInforResponse";
    private Response.Listener<FileItemModel> mListener;
    private String mPostData;
    private Context mContext;

    public FileInforRequest(Context context, String domain, String postData, Response.Listener<FileItemModel> listener, Response.ErrorListener errorListener) {
        // The domain is concatenated directly after the scheme and before the fixed path, so it
        // must be a bare host name without a scheme or a trailing slash.
        super(Method.POST, String.format(Locale.ENGLISH, "%s%s/cgi-bin/cloudXml.cgi", "https://", domain), errorListener);
        this.mListener = listener;
        this.mPostData = postData;
        this.mContext = context;
        // Each attempt has a 60-second timeout and one retry is allowed; the default backoff
        // multiplier lengthens the timeout for that retry.
        setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null or empty body falls back to Volley's default, which encodes getParams and gives
        // null when there are none; otherwise the text is encoded with the platform default
        // charset.
        if (!TextUtils.isEmpty(mPostData)) {
            return mPostData.getBytes();
        }
        return super.getBody();
    }

    @Override
    protected Response<FileItemModel> parseNetworkResponse(NetworkResponse response) {
        FileItemModel item = new FileItemModel();
        String xml;
        StringReader strReader = null;

        try {
            // The charset comes from the Content-Type header, and Volley's parser falls back to
            // ISO-8859-1 when the header names none.
            xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.v(RESPONSE_TAG, xml);

            // a plain number in the body is an HTTP-like status code instead of XML
            try {
                // For example, a body of "401" sets statusHttp to 401 and returns an item with no
                // other fields filled; any non-numeric body throws NumberFormatException, which is
                // only logged, and parsing falls through to XML.
                item.setStatusHttp(Integer.parseInt(xml));
                return Response.success(item, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                Debug.d(REQUEST_TAG, e.toString());
            }

            strReader = new StringReader(xml);

            XmlPullParser xpp = Xml.newPullParser();
            // With namespaces off, getName returns the raw tag name, and attributes are looked up
            // with a null namespace.
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xpp.setInput(strReader);

            boolean isEnd = false;
            int eventType;

            // Events are read until the closing RESULT tag or the end of the document; any start
            // tag other than RESULT is skipped.
            while (!isEnd) {
                eventType = xpp.next();
                if (eventType == XmlPullParser.START_TAG) {
                    if (xpp.getName().equals("RESULT")) {
                        // A missing attribute comes back as null, so any of these model fields may
                        // be null.
                        item.mName = xpp.getAttributeValue(null, "NAME");
                        item.mTime = xpp.getAttributeValue(null, "TIME");
                        item.mSize = xpp.getAttributeValue(null, "SIZE");
                        item.mMd5 = xpp.getAttributeValue(null, "MD5");
                        item.mKey = xpp.getAttributeValue(null, "KEY");
                        item.mPKey = xpp.getAttributeValue(null, "PKEY");
                        item.mMemo = xpp.getAttributeValue(null, "MEMO");
                        item.mPriv = xpp.getAttributeValue(null, "PRIV");
                        item.mInTrash = xpp.getAttributeValue(null, "INTRASH");
                        item.mStart = xpp.getAttributeValue(null, "STAR");
                        item.fullPath = xpp.getAttributeValue(null, "PATH");

                    }

                } else if ((eventType == XmlPullParser.END_TAG && xpp.getName().equals("RESULT"))
                        || eventType == XmlPullParser.END_DOCUMENT) {
                    isEnd = true;
                }
            }
        } catch (UnsupportedEncodingException e) {
            // This is thrown when the header names a charset the platform does not support.
            e.printStackTrace();
            return null;
        } catch (XmlPullParserException e) {
            // Malformed XML is reported as a parse error instead of a partial item.
            e.printStackTrace();
            return Response.error(new ParseError(e));
        } catch (IOException e) {
            // An IOException falls through to the success return below, delivering whatever fields
            // were filled before the failure.
            e.printStackTrace();
        } finally {
            // StringReader.close declares no checked exception, so no try block is needed here.
            if (strReader != null) {
                strReader.close();
            }
        }
        return Response.success(item, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(FileItemModel response) {
        // With no listener, the parsed item is dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    public static String createPostFileInfo(String sessionKey, String key, String language) {
        // The session, language and key are inserted as-is with no XML escaping, so callers must
        // pass text free of quotes and markup characters.
        String body = String.format("<XML><INFO SESSION=\"%s\" LANGUAGE =\"%s\"><KEY>%s</KEY></INFO></XML>", sessionKey, language, key);
        // the session is masked so it does not reach the log
        dalnetia.v2.log.Log.v(TextUtils.isEmpty(sessionKey) ? body : body.replace(sessionKey, "***"));
        return body;
    }
}
