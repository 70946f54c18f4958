/*
 * Fetches a list of memos from the server's cloudXml.cgi endpoint with a Volley POST and turns the
 * reply into a ListMemoModel. A caller builds the XML body with createPostListMemo, passes it to
 * the constructor, and adds the request to a Volley queue. Volley then calls getBody to send it,
 * parseNetworkResponse on its network thread to read the reply, and deliverResponse to hand the
 * model to the listener. A reply that is only a number is kept as an HTTP status; otherwise each
 * ROW element becomes one MemoItemModel.
 */
package dalnetia.v2.client;

import android.text.TextUtils;
import android.util.Xml;

import dalnetia.v2.model.ListMemoModel;
import dalnetia.v2.model.MemoItemModel;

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

public class MemoListRequest extends Request<ListMemoModel> {
    /**
     * Log tag for the verbose dump of each reply body.
     */
    private static final String REQUEST_TAG = "MemoListRequest";
    /**
     * Receives the parsed model in deliverResponse; when null the result is dropped.
     */
    private Response.Listener<ListMemoModel> mListener;
    /**
     * Raw XML body to POST; null or empty makes getBody fall back to Volley's default body.
     */
    private String mPostData;

    public MemoListRequest(String subDomain, String postData,
            Response.Listener<ListMemoModel> pListener, Response.ErrorListener pErErrorListener) {
        super(Method.POST, String.format(Locale.ENGLISH, "%s%s/cgi-bin/cloudXml.cgi", "https://", subDomain), pErErrorListener);
        this.mPostData = postData;
        this.mListener = pListener;

        // 60 s timeout with one retry; Volley adds the current timeout times the 1.0 multiplier,
        // so the retry waits up to 120 s.
        setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (TextUtils.isEmpty(mPostData)) {
            return super.getBody();
        } else {
            // String.getBytes encodes with the platform default charset.
            return mPostData.getBytes();
        }
    }

    public static String createPostListMemo(String session, String key, int id, int limit) {
        // For session "s1", key "k", id 5 and limit 20 this gives <XML><MEMO SESSION="s1" KEY="k"
        // ID="5" LIMIT="20"></MEMO></XML>; values are inserted as given.
        String postData = String.format(
                "<XML><MEMO SESSION=\"%s\" KEY=\"%s\" ID=\"%d\" LIMIT=\"%d\"></MEMO></XML>", session, 
                key, id, limit);
        return postData;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.android.volley.Request#parseNetworkResponse(com.android.volley.
     * NetworkResponse)
     */
    @Override
    protected Response<ListMemoModel> parseNetworkResponse(NetworkResponse response) {
        ListMemoModel model = new ListMemoModel();
        StringReader reader = null;
        String xml = null;
        try {
            // The charset comes from the Content-Type header, with Volley's default when none is
            // named.
            xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            com.garteno.android.painting.Log.v(REQUEST_TAG, "xml == " + xml);
            // A body that is only a number carries the HTTP status
            try {
                // A body of "401" yields a model with status 401 and no items, returned without
                // any XML parsing.
                model.setStatusHttp(Integer.parseInt(xml));
                return Response.success(model, HttpHeaderParser.parseCacheHeaders(response));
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
                MemoItemModel item;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if (tag.equals("ROW")) {
                            item = new MemoItemModel();
                            // getAttributeValue returns null for a missing attribute, so each
                            // field may be null.
                            item.mId = parser.getAttributeValue(null, "ID");
                            item.mUserName = parser.getAttributeValue(null, "USER");
                            item.mTime = parser.getAttributeValue(null, "TIME");
                            item.mPriv = parser.getAttributeValue(null, "PRIV");
                            // nextText needs the ROW to hold only text; a child element throws,
                            // which fails the request.
                            item.mMemoText = parser.nextText();
                            // Items are added in the order their ROW elements appear.
                            model.addItem(item);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String name = parser.getName();
                        // Parsing stops at the MEMO end tag, so anything after it is ignored;
                        // other end tags just continue the loop.
                        if (name.equals("MEMO"))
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
            e.printStackTrace();
            return Response.error(new ParseError(e));
        } finally {
            if (reader != null) {
                reader.close();
            }
        }

        // Parse errors are logged and delivered as a ParseError, so only a fully parsed body
        // succeeds.
        return Response.success(model, HttpHeaderParser.parseCacheHeaders(response));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.android.volley.Request#deliverResponse(java.lang.Object)
     */
    @Override
    protected void deliverResponse(ListMemoModel response) {
        // With no listener the parsed model is silently discarded.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

}
