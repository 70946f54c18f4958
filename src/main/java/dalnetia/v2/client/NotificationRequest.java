/*
 * Loads a page of notification log entries from the server's cloudXml.cgi endpoint and reads the
 * row count from the reply. The caller builds the XML body with createPostLoadNofication, passes
 * it to the constructor, and queues the request; Volley sends it through getBody, parses the reply
 * in parseNetworkResponse and hands the result to deliverResponse. A reply that is only a number
 * is stored as an HTTP status; otherwise the ROWS attribute of the LOG element becomes the count.
 */
package dalnetia.v2.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import dalnetia.v2.model.LoadNotificationResponse;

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

public class NotificationRequest extends Request<LoadNotificationResponse> {
    /**
     * Log tag for the reply dump and for the debug line written when the body is not a number.
     */
    private static final String REQUEST_TAG = "NotificationRequest";
    /**
     * Receives the result in deliverResponse; when null the result is dropped.
     */
    private Response.Listener<LoadNotificationResponse> mListener;
    /**
     * XML body to POST; null or empty makes getBody fall back to Volley's default body.
     */
    private String mPostData;
    private Context mContext;

    public NotificationRequest(Context context, String subdomain, String postData,
            Response.Listener<LoadNotificationResponse> pListener,
            Response.ErrorListener pErrorListener) {
        super(Method.POST, String.format(Locale.ENGLISH, "%s%s/cgi-bin/cloudXml.cgi", "https://", subdomain),
                pErrorListener);
        mContext = context;
        mPostData = postData;
        this.mListener = pListener;
        // 60 s timeout with one retry; Volley adds the current timeout times the 1.0 multiplier,
        // so the retry waits up to 120 s.
        setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (!TextUtils.isEmpty(mPostData)) {
            // String.getBytes encodes with the platform default charset.
            return mPostData.getBytes();
        } else {
            return super.getBody();
        }
    }

    public static String createPostLoadNofication(String session, String startTime, String endTime,
            String language, int index, int limit) {
        // index goes to OFFSET and language to LANGUAGE; with index 0 and limit 20 the body holds
        // OFFSET="0" LIMIT="20". The remaining attributes are fixed text, and %s prints the ints
        // in decimal.
        String postData = String.format("<XML><LOG SESSION=\"%s\" STARTTIME=\"%s\" ENDTIME=\"%s\" OFFSET=\"%s\" LIMIT=\"%s\" REVTYPE=\"DATE\" LANGUAGE=\"%s\" COUNT=\"N\" TYPE=\"\" KEYWORD=\"\" NOTI=\"Y\"></LOG></XML>", session,
                startTime, endTime, index, limit, language);
        return postData;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.android.volley.Request#parseNetworkResponse(com.android.volley.
     * NetworkResponse)
     */
    @Override
    protected Response<LoadNotificationResponse> parseNetworkResponse(
            NetworkResponse response) {
        LoadNotificationResponse result = new LoadNotificationResponse();
        StringReader reader = null;
        String xml = null;
        try {
            // The charset comes from the Content-Type header, with Volley's default when none is
            // named.
            xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.v(REQUEST_TAG, xml);
            // A body that is only a number carries the HTTP status
            try {
                // A body of "403" yields a result with status 403 and no count, returned without
                // any XML parsing.
                result.setStatusHttp(Integer.parseInt(xml));
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // Any non-numeric body is noted through Debug and falls through to the XML parse
                // below.
                Debug.d(REQUEST_TAG, e.toString());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        try {
            reader = new StringReader(xml);
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(reader);

            int eventType = -1;
            boolean finish = false;
            while (!finish) {
                eventType = parser.next();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if (tag.equals("LOG")) {
                            // The count is kept as the raw attribute string; without ROWS it is
                            // set to null.
                            result.setCount(parser.getAttributeValue(null, "ROWS"));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String name = parser.getName();
                        // The pull parser reports an end tag even for a self-closing LOG, so
                        // parsing stops right after the LOG element.
                        if (name.equals("LOG"))
                            finish = true;
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        finish = true;
                        break;
                    default:
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        } catch (IOException e) {
            // IO errors are only logged, and the method still returns success with whatever was
            // read.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }

        // A malformed body is reported as a ParseError; a reply without ROWS succeeds with the count unset.
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.android.volley.Request#deliverResponse(java.lang.Object)
     */
    @Override
    protected void deliverResponse(LoadNotificationResponse response) {
        if (mListener != null) {
            // With no listener the result is silently discarded.
            mListener.onResponse(response);
        }
    }
}
