package dalnetia.v2.util;

import com.garteno.lib.httpclient.HttpUtil;

import java.io.InputStream;

/**
 * Helpers for the replies read through the Apache client.
 */
public class HTTPUtils {

    /**
     * Reads the whole reply as text and closes the stream. A null or unreadable stream gives "".
     */
    public static String stringFromInputStream(InputStream inputStream) {
        return HttpUtil.convertStreamToString(inputStream);
    }
}
