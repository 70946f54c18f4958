/*
 * Fetches the details of one file by POSTing an INFO request to cloudXml.cgi on the cloudId host,
 * and returns them as a single FileItemModel. createPostOneFileDownloadInfo builds the body for
 * one key and getBody sends it. parseNetworkResponse copies the attributes of the first RESULT
 * element into the model's fields, and deliverResponse hands the model to the listener. A reply
 * that is a bare integer is returned as an HTTP-style status on an otherwise empty model.
 */
package dalnetia.v2.client;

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

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DownLoadOneFileRequest extends Request<FileItemModel> {

    private static final String REQUEST_TAG = "DownLoadOneFileRequest";
    private Response.Listener<FileItemModel> mListener;
    private String mPostData;

    public DownLoadOneFileRequest(String cloudId, String mPostData,
                                  Response.Listener<FileItemModel> listener, Response.ErrorListener errorListener) {
        // This uses the same endpoint as the other cloud requests: cloudId is the host of an HTTPS
        // URL ending in cgi-bin/cloudXml.cgi, formatted with Locale.ENGLISH.
        super(Method.POST, String.format(Locale.ENGLISH, "%s%s/cgi-bin/cloudXml.cgi", "https://", cloudId), errorListener);
        this.mListener = listener;
        this.mPostData = mPostData;

        // This allows up to two attempts: one retry, and with multiplier 1.0 the retry's timeout
        // grows from 60 s to 120 s.
        setRetryPolicy(new DefaultRetryPolicy(
                60 * 1000,
                1,
                1.0f));
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // An empty or null body string falls back to Volley's default body from getParams.
        if (!TextUtils.isEmpty(mPostData))
            return mPostData.getBytes();

        return super.getBody();
    }

    @Override
    protected Response<FileItemModel> parseNetworkResponse(NetworkResponse response) {
        FileItemModel model = new FileItemModel();

        String responseString = null;
        try {
            // The charset comes from Content-Type, with ISO-8859-1 used when the header names
            // none.
            responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.v(REQUEST_TAG, responseString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        // A body that is only a number carries a status code instead of XML
        try {
            // Only a body that is purely an integer, such as 3, takes this path; the model then
            // carries nothing but that status.
            model.setStatusHttp(Integer.parseInt(responseString));
            return Response.success(model,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringReader sr = null;
        try {
            sr = new StringReader(responseString);

            // Create a new instance of XmlPullParser
            XmlPullParser parser = Xml.newPullParser();

            // Disable XML namespace processing
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // Set reader
            parser.setInput(sr);

            // No nextText is called, so the END_TAG of the first RESULT is reached after its start
            // tag and stops the loop. Any later RESULT elements are never read.
            boolean isLoop = false;
            while (!isLoop) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    // Start tags other than RESULT are ignored and leave the model untouched.
                    if (!parser.getName().equals("RESULT")) {

                    } else {

                        // Each attribute is copied as a string, and an attribute missing from the
                        // reply leaves its field null. STAR goes into mStart and PATH into
                        // fullPath.
                        model.mName = parser.getAttributeValue(null, "NAME");
                        model.mTime = parser.getAttributeValue(null, "TIME");
                        model.mSize = parser.getAttributeValue(null, "SIZE");
                        model.mMd5 = parser.getAttributeValue(null, "MD5");
                        model.mKey = parser.getAttributeValue(null, "KEY");
                        model.mPKey = parser.getAttributeValue(null, "PKEY");
                        model.mMemo = parser.getAttributeValue(null, "MEMO");
                        model.mPriv = parser.getAttributeValue(null, "PRIV");
                        model.mInTrash = parser.getAttributeValue(null, "INTRASH");
                        model.mStart = parser.getAttributeValue(null, "STAR");
                        model.fullPath = parser.getAttributeValue(null, "PATH");

                        try {
                            // The status is read from the RESULT attribute. When it is missing or
                            // not a number, parseInt throws, the error is printed, and the model
                            // keeps its default status.
                            String strStatus = parser.getAttributeValue(null, "RESULT");
                            int iStatus = Integer.parseInt(strStatus);

                            dalnetia.v2.log.Log.v(REQUEST_TAG, "iStatus == " + iStatus);

                            model.setStatus(iStatus);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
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
        } finally {
            if (sr != null)
                sr.close();
        }
        // After an XML parse error a ParseError is returned instead of the model. A reply
        // without any RESULT yields a model with every field unset.
        return Response.success(model,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(FileItemModel response) {
        // Without a listener the model is dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    public static String createPostOneFileDownloadInfo(String sessionKey, String language, String fileKey) {
        // Asks for INFO on exactly one key. For session s, language en and key k1, the body is an
        // INFO element with those SESSION and LANGUAGE values wrapping a single KEY holding k1.
        String res = String.format("<XML><INFO SESSION=\"%s\" LANGUAGE =\"%s\"><KEY>%s</KEY></INFO></XML>",
                sessionKey, language, fileKey);

        dalnetia.v2.log.Log.v(res);
        return res;
    }
}
