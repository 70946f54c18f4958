/*
 * Lists the subfolders of one directory from the server's XML endpoint as a Volley POST request
 * and produces a ListFileFolderResponse. createPostFileList builds the body, with paging and an
 * optional sort, and the constructor stores it. Volley calls getBody to send the body,
 * parseNetworkResponse to build the result, and deliverResponse to pass it on. Parsing reads the
 * PRIV attribute of LIST and turns each DIR element into a FolderItemModel; a DIR of kind FAVORITE
 * goes to a separate favorite slot instead of the list. A body that is only a number is stored as
 * a status code and no XML is parsed.
 */
package dalnetia.v2.client;

import android.text.TextUtils;
import android.util.Xml;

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

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FolderListRequest extends Request<ListFileFolderResponse> {

    private final static String REQUEST_TAG = "FileFolderListRequest";
    private Response.Listener<ListFileFolderResponse> mListener;
    private String mPostData;

    public FolderListRequest(String domain, String postData, Response.Listener<ListFileFolderResponse> listener, Response.ErrorListener errorListener) {
        // The domain must be a bare host name, because it is placed directly between the scheme
        // and the fixed CGI path.
        super(Method.POST, String.format(Locale.ENGLISH, "%s%s/cgi-bin/cloudXml.cgi", "https://", domain), errorListener);
        this.mPostData = postData;
        this.mListener = listener;
        // Each attempt has a 60-second timeout and one retry is allowed, with the default backoff
        // multiplier.
        setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null or empty body falls back to Volley's default, which is built from getParams.
        if (TextUtils.isEmpty(mPostData)) {
            return super.getBody();
        }
        return mPostData.getBytes();
    }

    @Override
    protected Response<ListFileFolderResponse> parseNetworkResponse(NetworkResponse response) {
        ListFileFolderResponse item = new ListFileFolderResponse();
        StringReader strReader = null;
        String xml;

        try {
            // The charset is taken from the Content-Type header, with Volley's ISO-8859-1 default
            // when none is given.
            xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.v(REQUEST_TAG, "xml == " + xml);

            // a plain number in the body is an HTTP-like status code instead of XML
            try {
                // For example, a body of "403" gives status 403 and an empty listing; an XML body
                // throws NumberFormatException here, which is printed before normal parsing
                // continues.
                item.setStatusHttp(Integer.parseInt(xml));
                return Response.success(item, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                e.printStackTrace();
            }

            strReader = new StringReader(xml);

            XmlPullParser xpp = Xml.newPullParser();
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xpp.setInput(strReader);

            boolean isEnd = false;
            int eventType;
            // Each DIR element is handled as its start tag is read, and the loop stops at the
            // closing LIST tag or at the end of the document.
            while (!isEnd) {
                eventType = xpp.next();
                if (eventType == XmlPullParser.START_TAG) {
                    if (xpp.getName().equals("LIST")) {
                        item.setPriv(xpp.getAttributeValue(null, "PRIV"));
                    } else if (xpp.getName().equals("DIR")) {
                        FolderItemModel folderItem = new FolderItemModel();
                        folderItem.mName = xpp.getAttributeValue(null, "NAME");
                        folderItem.mTime = xpp.getAttributeValue(null, "TIME");
                        folderItem.mSize = xpp.getAttributeValue(null, "SIZE");
                        folderItem.mKey = xpp.getAttributeValue(null, "KEY");
                        folderItem.mPKey = xpp.getAttributeValue(null, "PKEY");
                        folderItem.mKind = xpp.getAttributeValue(null, "KIND");

                        String attr = xpp.getAttributeValue(null, "SYNC");

                        // A missing or empty SYNC gives 0; a non-numeric value throws
                        // NumberFormatException, which none of the catches below handle, so it
                        // propagates out of this method.
                        if (attr != null && !attr.equals("")) {
                            folderItem.mSync = Integer.parseInt(attr);
                        } else {
                            folderItem.mSync = 0;
                        }

                        folderItem.mMemo = xpp.getAttributeValue(null, "MEMO");
                        folderItem.mPriv = xpp.getAttributeValue(null, "PRIV");
                        folderItem.mNotification = xpp.getAttributeValue(null, "NOTIFICATION");

                        attr = xpp.getAttributeValue(null, "SHARE");
                        // SHARE defaults to 1 when missing or empty, unlike SYNC, which defaults
                        // to 0; a non-numeric value throws NumberFormatException, as with SYNC.
                        if (attr != null && !attr.equals("")) {
                            folderItem.mShare = Integer.parseInt(attr);
                        } else {
                            folderItem.mShare = 1;
                        }

                        folderItem.mInTrash = xpp.getAttributeValue(null, "INTRASH");
                        folderItem.mStart = xpp.getAttributeValue(null, "STAR");

                        // The favorite entry is flagged as the root favorite and kept apart from
                        // the regular folder items.
                        if ("FAVORITE".equals(folderItem.mKind)) {
                            folderItem.isRootFav = true;
                            item.setFavorite(folderItem);
                        } else {
                            item.addItem(folderItem);
                        }
                    }
                } else if ((eventType == XmlPullParser.END_TAG && xpp.getName().equals("LIST"))
                        || eventType == XmlPullParser.END_DOCUMENT) {
                    isEnd = true;
                }
            }
        } catch (UnsupportedEncodingException e) {
            // This is thrown when the response header names a charset the platform does not
            // support.
            e.printStackTrace();
            return null;
        } catch (XmlPullParserException e) {
            // Malformed XML is reported as a parse error instead of a partial listing.
            e.printStackTrace();
            return Response.error(new ParseError(e));
        } catch (IOException e) {
            // An IOException falls through to the success return, delivering the folders collected
            // so far.
            e.printStackTrace();
        } finally {
            if (strReader != null) {
                strReader.close();
            }
        }
        return Response.success(item, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(ListFileFolderResponse response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /**
     * Builds the LIST request body, where the offset and limit select one page of the directory
     * given by dirKey. At most one SORT element is added: size wins over name, and name over time.
     * For example, with an empty sortBySize, sortByName "ASC" and sortByTime "DESC", the element
     * is <SORT ORDER="ASC">name</SORT>. When all three are empty, the placeholder is removed and
     * no SORT element is sent. No value is XML-escaped.
     */
    public static String createPostFileList(String sessionKey, String language, String dirKey, int offset, int limit,
                                            String sortBySize, String sortByName, String sortByTime) {
        final String sizeMapping = "#SORTTYPE#";
        // The literal #SORTTYPE# in the format string is the placeholder that the replace call
        // below fills in.
        String body = String.format("<XML><LIST SESSION =\"%s\" LANGUAGE=\"%s\"><DIRKEY OFFSET=\"%d\" LIMIT=\"%d\">%s</DIRKEY>#SORTTYPE#</LIST></XML>",
                sessionKey, language, offset, limit, dirKey)
                .replace(sizeMapping, !TextUtils.isEmpty(sortBySize) ? "<SORT ORDER=\"" + sortBySize + "\">size</SORT>"
                        : !TextUtils.isEmpty(sortByName) ? "<SORT ORDER=\"" + sortByName + "\">name</SORT>"
                        : !TextUtils.isEmpty(sortByTime) ? "<SORT ORDER=\"" + sortByTime + "\">time</SORT>" : "");

        // the session is masked so it does not reach the log
        android.util.Log.v(REQUEST_TAG, TextUtils.isEmpty(sessionKey) ? body : body.replace(sessionKey, "***"));
        return body;
    }
}
