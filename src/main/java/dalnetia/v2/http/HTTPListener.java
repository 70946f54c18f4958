/*
 * Callback receiving a finished queued request's id, URL, body and response stream.
 */
package dalnetia.v2.http;

import java.io.InputStream;

public interface HTTPListener {
    void doneHTTPRequest(int id, String url, byte[] data, InputStream response);
}
