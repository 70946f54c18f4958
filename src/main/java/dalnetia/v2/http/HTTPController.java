/*
 * Lazily created singleton front end that owns one HTTPControllerImpl and the worker thread that
 * runs it. Queued requests go into the impl's queue and run one at a time on that thread, which
 * init or setRunning must start first. The requestDirectly methods instead block the caller's
 * thread and return the response body stream.
 */
package dalnetia.v2.http;

import java.io.InputStream;

import org.apache.http.client.methods.HttpPost;

public class HTTPController {
    protected static HTTPController instance;
    public HTTPControllerImpl impl;
    protected Thread thread;

    public static HTTPController getInstance() {
        if (instance == null)
            instance = new HTTPController();

        return instance;
    }

    public HTTPController() {
        getImpl();
    }

    /**
     * Starts the worker only while thread is null, so repeated calls start one thread; after
     * destroy it starts a fresh impl.
     */
    public void init() {
        if (thread == null) {
            getImpl().running = true;
            thread = new Thread(getImpl());
            thread.start();
        }
    }

    /**
     * Clearing running ends the worker loop once its current request returns, and dropping impl
     * discards any still-queued requests with it.
     */
    public void destroy() {
        getImpl().running = false;
        impl = null;
        thread = null;
    }

    /**
     * Unlike init, this checks the running flag rather than the thread field, so it restarts a
     * stopped worker on the current impl.
     */
    public void setRunning() {
        if (!getImpl().running) {
            getImpl().running = true;
            thread = new Thread(getImpl());
            thread.start();
        }
    }

    public HTTPControllerImpl getImpl() {
        if (impl == null) {
            impl = new HTTPControllerImpl();
        }
        return impl;
    }

    public void setToken(String key, String value) {
        getImpl().setToken(key, value);
    }

    /**
     * Priority 0 goes through addRequest, so it is appended behind everything already queued.
     */
    public void request(int id, String url, byte[] data, HTTPListener callback) {
        getImpl().addRequest(new HTTPEntity(id, url, data, callback, 0));
    }

    public void requestPriority(int id, String url, byte[] data,
                                HTTPListener callback, int priority) {
        getImpl().addRequestPriority(
                new HTTPEntity(id, url, data, callback, priority));
    }

    public InputStream requestDirectly(String url) {
        return (getImpl().executeDirectly(url, null));
    }

    public InputStream requestDirectly(String url, byte[] data) {
        return (getImpl().executeDirectly(url, data));
    }

    public InputStream requestDirectlyWithHttpPost(HttpPost httppost,
                                                   byte[] data) {
        return (getImpl().executeDirectly(httppost, data));
    }

    public void removeAllRequests() {
        getImpl().removeAllRequests();
    }
}
