/*
 * Asks the server's cloudXml.cgi endpoint to create a folder and reads the created DIR back into a
 * NewFolderResponse. The caller builds the XML body with createPostNewFolder, passes it to the
 * constructor, and queues the request; Volley sends it through getBody, parses the reply in
 * parseNetworkResponse and hands the result to deliverResponse. A reply that is only a number is
 * stored as an HTTP status. Otherwise the attributes and text of a DIR element fill the result,
 * and only a malformed document turns into a ParseError.
 */
package dalnetia.v2.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import dalnetia.v2.model.NewFolderResponse;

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

public class NewFolderRequest extends Request<NewFolderResponse> {
    /**
     * Log tag for the verbose dump of each reply body.
     */
    private static final String REQUEST_TAG = "NewFolderRequest";
    /**
     * Receives the result in deliverResponse; when null the result is dropped.
     */
    private Response.Listener<NewFolderResponse> mListener;
    /**
     * XML body to POST; null or empty makes getBody fall back to Volley's default body.
     */
    private String mPostData;
    private Context mContext;

    public NewFolderRequest(Context context, String subdomain,
            String postData,
            Response.Listener<NewFolderResponse> pListener, Response.ErrorListener pErrorListener) {
        super(Method.POST, String.format(Locale.ENGLISH, "%s%s/cgi-bin/cloudXml.cgi", "https://", subdomain), pErrorListener);
        this.mListener = pListener;
        this.mPostData = postData;
        this.mContext = context;
        // 60 s timeout and no retry, so the create request is posted only once.
        setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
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

    /**
     * htmlEncode turns a name like a&b into a&amp;b. A null name is formatted as the text "null",
     * and session and pkey are inserted as given. The space before "=" in SESSION is legal XML.
     */
    public static String createPostNewFolder(String session, String name, String pkey) {
        // The folder name is user input and is escaped for the XML attribute
        String safeName = name == null ? null : TextUtils.htmlEncode(name);
        // For session "s1", name "a&b" and pkey "p9" this gives <XML><PUT SESSION ="s1"><DIR
        // NAME="a&amp;b"  PKEY="p9"></DIR></PUT></XML>.
        String postData = String.format("<XML><PUT SESSION =\"%s\"><DIR NAME=\"%s\"  PKEY=\"%s\"></DIR></PUT></XML>", session, safeName,
                pkey);
        return postData;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.android.volley.Request#parseNetworkResponse(com.android.volley.
     * NetworkResponse)
     */
    @Override
    protected Response<NewFolderResponse> parseNetworkResponse(
            NetworkResponse response) {
        NewFolderResponse result = new NewFolderResponse();
        StringReader reader = null;
        String xml = null;
        try {
            // The charset comes from the Content-Type header, with Volley's default when none is
            // named.
            xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.v(REQUEST_TAG, xml);
            // A body that is only a number carries the HTTP status
            try {
                // A body of "500" yields a result with status 500 and no folder fields, returned
                // without any XML parsing.
                result.setStatusHttp(Integer.parseInt(xml));
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // Any non-numeric body lands here and falls through to the XML parse below.
                e.printStackTrace();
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
                        if (tag.equals("DIR")) {
                            // Missing attributes come back as null; a second DIR in the reply
                            // would overwrite these fields.
                            result.setKey(parser.getAttributeValue(null, "KEY"));
                            result.setName(parser.getAttributeValue(null, "NAME"));
                            result.setPKey(parser.getAttributeValue(null, "PKEY"));
                            result.setTime(parser.getAttributeValue(null, "TIME"));
                            result.setTimeZone(parser.getAttributeValue(null, "TIMEZONE"));
                            try {
                                // DIR text "0" sets status 0; text such as "OK" or empty makes
                                // parseInt throw, which is caught so the status stays unset. On
                                // success nextText leaves the parser on the DIR end tag, so the
                                // following next call steps past it and the loop usually ends at
                                // END_DOCUMENT.
                                result.setStatus(Integer.parseInt(parser.nextText()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String name = parser.getName();
                        // This end tag is reached only when nextText did not consume it, such as
                        // after a failed read of the DIR text.
                        if (name.equals("DIR"))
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
            // A malformed document becomes a ParseError and the error listener is called instead
            // of the listener.
            return Response.error(new ParseError(e));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }

        // IO errors are only logged, so success is returned with whatever fields were read.
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.android.volley.Request#deliverResponse(java.lang.Object)
     */
    @Override
    protected void deliverResponse(NewFolderResponse response) {
        // With no listener the result is silently discarded.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

}
