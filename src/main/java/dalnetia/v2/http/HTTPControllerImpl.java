/*
 * Keeps a queue of HTTPEntity requests and, as a Runnable, drains it on a worker thread while
 * running is true. Each request is sent as an HTTP/1.0 POST through a new MyHttpClient, with the
 * optional token header and byte body, and the response stream is handed to the entity's listener.
 * The executeDirectly variants build the POST the same way but run it on the caller's thread and
 * return the stream. The token fields are shared by queued and direct requests, so setToken
 * affects both.
 */
package dalnetia.v2.http;

import dalnetia.v2.log.Log;

import java.io.InputStream;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class HTTPControllerImpl implements Runnable {
    /**
     * A Vector synchronizes each single call, which lets HTTPController's callers add requests
     * while the worker reads and removes them.
     */
    protected Vector<HTTPEntity> requests = new Vector<HTTPEntity>();
    /**
     * Volatile so the worker thread sees destroy clearing this flag without any locking.
     */
    public volatile boolean running = false;
    protected String tokenname;
    protected String tokenvalue;

    void setToken(String key, String value) {
        tokenname = key;
        tokenvalue = value;
    }

    HTTPControllerImpl() {
    }

    protected Vector<HTTPEntity> getRequests() {
        if (requests == null)
            requests = new Vector<HTTPEntity>();
        return requests;
    }

    /**
     * Locks the vector so isEmpty and firstElement see the same state; returns null if the queue
     * was emptied after run checked its size.
     */
    protected HTTPEntity peek() {
        Vector<HTTPEntity> r = getRequests();
        synchronized (r) {
            return r.isEmpty() ? null : r.firstElement();
        }
    }

    /**
     * Removes by element, not by index, because priority inserts may have moved the in-flight
     * entity off the head; if removeAllRequests already cleared it, nothing is removed.
     */
    protected void pop(HTTPEntity entity) {
        getRequests().removeElement(entity);
    }

    public void addRequest(HTTPEntity entity) {
        getRequests().add(entity);
    }

    /**
     * Priority 2 goes to the head, priority 1 goes just before the first priority 0 entry, and any
     * other value is appended. Example: queue priorities [2,1,0,0] plus a new 1 gives idx 2 and
     * [2,1,1,0,0].
     */
    public void addRequestPriority(HTTPEntity entity) {
        if (entity.priority == 2) {

            getRequests().insertElementAt(entity, 0);

        } else if (entity.priority == 1) {

            // insert before the first normal-priority request
            int idx = -1;
            for (int i = 0; i < getRequests().size(); i++)
                if (getRequests().get(i).priority == 0) {
                    idx = i;
                    break;
                }

            if (idx >= 0)
                getRequests().insertElementAt(entity, idx);
            else
                getRequests().add(entity);
        } else {
            getRequests().add(entity);
        }
    }

    public void removeAllRequests() {
        getRequests().removeAllElements();
    }

    /**
     * Handles one request at a time and polls every 100 ms while empty; the entity stays queued
     * during execution and is popped only afterwards.
     */
    public void run() {
        while (running) {
            if (getRequests().size() <= 0) {
                sleep();
            } else {
                Log.v("size = " + getRequests().size() + " thread ="
                        + Thread.currentThread().getName());
                HTTPEntity entity = peek();
                if (entity == null)
                    continue;
                executeNremoveFirstOne(entity);
                pop(entity);
            }
        }
    }

    /**
     * An interrupt is swallowed, so only clearing running stops the loop.
     */
    private void sleep() {
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null for a null URL or on any exception, so callers must handle null; the caller
     * owns and must close the returned stream.
     */
    public InputStream executeDirectly(String url, byte[] data) {
        InputStream resp = null;
        try {
            if (url == null)
                return null;

            MyHttpClient client = new MyHttpClient();
            HttpPost post = new HttpPost(url);

            HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                    HttpVersion.HTTP_1_0);
            post.setParams(params);
            // The header is added only for a non-empty name; its value is sent as stored.
            if (tokenname != null && tokenname.length() > 0)
                post.addHeader(tokenname, tokenvalue);
            if (data != null)
                post.setEntity(new ByteArrayEntity(data));
            HttpResponse response = client.execute(post);

            HttpEntity entity = response.getEntity();
            resp = entity.getContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    /**
     * Uses the caller's HttpPost as given: its params are replaced, the token header is added to
     * any headers already set, and the body is replaced only when data is non-null.
     */
    public InputStream executeDirectly(HttpPost postRequest, byte[] data) {
        InputStream resp = null;
        try {

            MyHttpClient client = new MyHttpClient();


            HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                    HttpVersion.HTTP_1_0);
            postRequest.setParams(params);

            if (tokenname != null && tokenname.length() > 0)
                postRequest.addHeader(tokenname, tokenvalue);
            if (data != null)
                postRequest.setEntity(new ByteArrayEntity(data));
            HttpResponse response = client.execute(postRequest);


            HttpEntity entity = response.getEntity();
            resp = entity.getContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    /**
     * Sends the queued entity and hands the response to its listener; when the listener is absent
     * or already collected, the stream is closed here instead.
     */
    private void executeNremoveFirstOne(HTTPEntity entity) {
        if (entity.url != null) {
            Log.e("url:" + entity.url);
        }
        try {

            MyHttpClient client = new MyHttpClient();
            HttpPost post = new HttpPost(entity.url);

            HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                    HttpVersion.HTTP_1_0);
            post.setParams(params);

            if (tokenname != null && tokenname.length() > 0)
                post.addHeader(tokenname, tokenvalue);
            if (entity.data != null)
                post.setEntity(new ByteArrayEntity(entity.data));
            HttpResponse response = client.execute(post);

            HttpEntity httpEntity = response.getEntity();
            entity.response = httpEntity.getContent();
            // The listener receives the open stream and is then responsible for closing it.
            if (entity.getHttpListener() != null) {
                entity.getHttpListener().doneHTTPRequest(
                        entity.id,
                        entity.url,
                        entity.data,
                        entity.response);
            } else if (entity.response != null) {
                entity.response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the listener is still called, with entity.response null if the error came
            // before getContent, so listeners must accept a null stream.
            if (entity.getHttpListener() != null) {
                entity.getHttpListener().doneHTTPRequest(
                        entity.id,
                        entity.url,
                        entity.data,
                        entity.response);
            }
        }

    }

}
