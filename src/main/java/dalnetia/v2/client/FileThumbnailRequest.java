/*
 * Loads a thumbnail image for a file key by posting a THUMBNAIL request synchronously to the
 * server's XML endpoint, using the domain and session stored in preferences. The reply's THUMBNAIL
 * element carries Base64 image data. getHttpFile decodes this data, writes it to the given disk
 * cache file through storeFile, and then decodes that file into a Bitmap. When the reply has no
 * usable data, the cache file is overwritten with a short marker instead, and each failure path
 * returns null.
 */
package dalnetia.v2.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import dalnetia.v2.pref.Prefs;

import com.garteno.lib.httpclient.HttpUtil;
import com.garteno.lib.httpclient.toolbox.AbstractKey;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FileThumbnailRequest extends AbstractKey<Bitmap> {
    private Context mContext;

    /**
     * The key is kept by the base class and read back through getKey when the request body is
     * built.
     */
    public FileThumbnailRequest(Context context, final String key) {
        super(key);
        this.mContext = context;
    }

    @Override
    public Bitmap getHttpFile(File diskCacheFile) {
        String response = null;
        InputStream in = null;
        XmlPullParser xpp = null;

        try {
            // Both values are read on each call, so a changed domain or session takes effect on
            // the next fetch.
            String domain = Prefs.getPreferren(mContext, "cloudisk_domain");
            String session = Prefs.getPreferren(mContext, "cloudisk_session");

            // The session and key are inserted without XML escaping.
            String body = String.format("<XML><THUMBNAIL SESSION =\"%s\" ><KEY>%s</KEY></THUMBNAIL></XML>", session, getKey());

            String targetUrl = String.format(Locale.ENGLISH, "%s%s/cgi-bin/cloudXml.cgi", "https://", domain);
            in = HttpUtil.syncPostRequestWithURl(mContext, targetUrl, body);

            // A null stream means no reply was obtained; nothing is written to the cache file in
            // that case.
            if (in == null) {
                return null;
            }

            boolean isEnd = false;
            int eventType;
            InputStreamReader streamReader = new InputStreamReader(in);

            xpp = Xml.newPullParser();
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xpp.setInput(streamReader);

            // Every event is skipped until a THUMBNAIL start tag is reached, and reaching the end
            // of the document ends the loop with a null result.
            while (!isEnd) {
                eventType = xpp.next();

                if (eventType == XmlPullParser.END_DOCUMENT) {
                    isEnd = true;
                    continue;
                }
                if (eventType != XmlPullParser.START_TAG || !"THUMBNAIL".equals(xpp.getName())) {
                    continue;
                }

                // A THUMBNAIL tag whose KEY attribute is missing or empty is treated as having no
                // image data.
                String attrValue = xpp.getAttributeValue(null, "KEY");
                boolean isNullData = TextUtils.isEmpty(attrValue);

                if (!isNullData) {
                    // nextText returns the element's text and leaves the parser on its end tag.
                    response = xpp.nextText();
                    if (!TextUtils.isEmpty(response)) {
                        // Malformed Base64 throws IllegalArgumentException, which the generic
                        // catch below turns into a null result.
                        byte[] b = Base64.decode(response, Base64.DEFAULT);
                        storeFile(diskCacheFile, new ByteArrayInputStream(b));
                        // A decoded payload of 5 bytes has the same length as the "empty" marker
                        // written below and is treated as no thumbnail; any other payload is
                        // decoded from the file just written, so the cached copy and the returned
                        // Bitmap match.
                        if (b == null || b.length == 5) {
                            return null;
                        } else {
                            return BitmapFactory.decodeFile(diskCacheFile.getAbsolutePath());
                        }
                    }
                }
                // marks the cache entry as having no thumbnail
                isEnd = true;
                // This is reached for an empty KEY or empty text; the loop then ends and the
                // method returns null.
                storeFile(diskCacheFile, new ByteArrayInputStream("empty".getBytes()));
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // close failures are ignored
                }
            }
        }
        return null;
    }

    /**
     * Overwrites target in 1 KB chunks and closes both streams; a failed write deletes the file.
     */
    private void storeFile(File target, InputStream in) {
        FileOutputStream out = null;
        try {
            // Opening the stream truncates any existing file, so earlier cached content is
            // replaced.
            out = new FileOutputStream(target);
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, and only len bytes of each chunk are
            // written, so a short final chunk is copied exactly.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            // a failed write leaves no file behind; the streams are closed below
            target.delete();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                // close failures are ignored
            }
        }
    }
}
