/*
 * One queued request: caller id, target URL, body bytes, queue priority and, once executed, the
 * response stream. The callback is held only weakly.
 */
package dalnetia.v2.http;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

public class HTTPEntity {
    int id;
    String url;
    byte[] data;
    int priority;

    HTTPListener listener;
    private WeakReference<HTTPListener> weakRefere;
    InputStream response;
    HttpURLConnection connection;

    public HTTPListener getHttpListener() {
        if (weakRefere == null)
            return null;

        return weakRefere.get();
    }

    public HTTPEntity(int id, String url, byte[] data, HTTPListener callback, int priority) {
        this.id = id;
        this.url = url;
        this.data = data;

        // With only a weak reference, getHttpListener returns null once nothing else strongly
        // holds the callback.
        this.weakRefere = new WeakReference<HTTPListener>(callback);

        this.priority = priority;
    }
}
