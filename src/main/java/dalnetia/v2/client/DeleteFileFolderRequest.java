/*
 * Sends a delete request for a list of file or folder keys as an XML POST to cloudXml.cgi on the
 * cloudId host, and parses the reply into a CommonResponse. createDeletePostData builds the body
 * and getBody sends it. parseNetworkResponse turns each RESULT element into a CommonModel, and
 * deliverResponse passes the result to the listener. Unlike the RESULT layout read by
 * CommonActionRequest, the message here comes from the MSG attribute and the status from the
 * element text.
 */
package dalnetia.v2.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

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

public class DeleteFileFolderRequest extends Request<CommonResponse> {

    private static final String REQUEST_TAG = "DeleteFileFolderRequest";
    private Response.Listener<CommonResponse> mListener;
    private String mPostData;
    private Context mContext;

    public DeleteFileFolderRequest(Context context, String cloudId, String postData,
                                   Response.Listener<CommonResponse> listener, Response.ErrorListener errorListener) {
        super(Method.POST, String.format(Locale.ENGLISH, "%s%s/cgi-bin/cloudXml.cgi", "https://", cloudId), errorListener);

        this.mPostData = postData;
        this.mListener = listener;
        this.mContext = context;

        // The timeout is 60 s with one retry and multiplier 1.0. Volley adds the timeout times the
        // multiplier after a failure, so the second attempt waits 120 s and the delete body can be
        // sent twice.
        setRetryPolicy(new DefaultRetryPolicy(
                60 * 1000,
                1,
                1.0f));
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Null or empty post data falls back to Volley's default body built from getParams;
        // otherwise the string's bytes are sent in the platform default charset.
        if (TextUtils.isEmpty(mPostData)) {
            return super.getBody();
        }
        return mPostData.getBytes();
    }

    @Override
    protected Response<CommonResponse> parseNetworkResponse(NetworkResponse response) {
        CommonResponse commonResponse = new CommonResponse();
        String responseString = null;
        try {
            // The charset comes from the Content-Type header, with ISO-8859-1 used when the header
            // names none.
            responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.v(REQUEST_TAG, responseString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        // A body that is only a number carries a status code instead of XML
        try {
            // An XML body makes parseInt throw NumberFormatException, which is printed before XML
            // parsing starts. A bare 0 returns status 0 with an empty list.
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

            // nextText in the RESULT branch leaves the parser on RESULT's end tag, and next() then
            // passes it. Every sibling RESULT is therefore read, and the loop usually stops at
            // END_DOCUMENT.
            boolean isLoop = false;
            while (!isLoop) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    // Start tags other than RESULT are passed over without effect.
                    if (!parser.getName().equals("RESULT")) {

                    } else {
                        CommonModel model = new CommonModel();

                        // For a RESULT with MSG gone, KEY k1 and text 0, the model gets message
                        // gone, key k1 and status 0; absent attributes are stored as null.
                        String errMsg = parser.getAttributeValue(null, "MSG");
                        model.setMsgErr(errMsg);

                        String fileKey = parser.getAttributeValue(null, "KEY");
                        model.setFileKey(fileKey);

                        try {
                            // A failure here, either non-numeric text or nextText throwing on
                            // child elements, is caught and printed. The model is still added,
                            // with CommonModel's default status.
                            String strStatus = parser.nextText();
                            int iStatus = Integer.parseInt(strStatus);
                            dalnetia.v2.log.Log.v(REQUEST_TAG, "iStatus == " + iStatus);

                            model.setStatus(iStatus);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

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

        // Parse errors are delivered as a ParseError; otherwise success returns the entries gathered.
        return Response.success(commonResponse,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(CommonResponse response) {
        // Without a listener the parsed response is dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    public static String createDeletePostData(String strSession, ArrayList<String> arrKeyMarkDelete, String strPermanent) {
        // Keys are wrapped one per KEY element inside DEL, and strPermanent is copied as given
        // into the PERMANENT attribute; an empty key list yields a DEL with no keys.
        StringBuffer buffKey = new StringBuffer();
        for (int i = 0; i < arrKeyMarkDelete.size(); i++) {
            buffKey.append("<KEY>" + arrKeyMarkDelete.get(i) + "</KEY>");
        }

        String res = String.format("<XML><DEL SESSION =\"%s\" PERMANENT=\"%s\">%s</DEL></XML>",
                strSession, strPermanent, buffKey.toString());

        Log.v(REQUEST_TAG, res);

        return res;
    }
}
