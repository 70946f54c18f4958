/*
 * Uploads multipart form data in one POST and reports the result through an HttpUploadListener.
 * uploadFileNameWithUrl stores the headers, parts and listener in fields. prepareURLUpload turns
 * those fields into a POST carrying a ProgressMultipartEntity, and execute sends it through an
 * Apache client built on first use and reused afterwards. A 200 response yields upload_completed
 * with the body text, any other status yields upload_error with that status, and I/O failures
 * yield -1 unless abort() was called.
 */
package com.garteno.lib.httpclient;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpUploader implements IUploader {
	private static final String TAG = "HttpUploader";

	/**
	 * Created lazily by execute with a thread-safe connection manager and reused for later
	 * uploads.
	 */
	private HttpClient mConnection;
    private HttpRequestBase mCurrentRequest;

    /**
     * Set by abort() and never cleared here, so later I/O failures on this instance are not
     * reported.
     */
    private boolean aborted = false;
    private Map<String, String> header;
    private Map<String, ContentBody> body;
    private HttpUploadListener listener;
    private Context context;

    public HttpUploader(Context context) {
        this.context = context;
    }
    
    @Override
	@SuppressWarnings("deprecation")
	public synchronized void abort() {
		// Set before the abort thread starts, so the failing upload is not reported as an error.
		aborted = true;
		// Aborting runs on its own thread, so abort() returns at once.
		new Thread (new Runnable () {
			@Override
            public void run () {
				if (mCurrentRequest != null) {
					mCurrentRequest.abort();
					mCurrentRequest = null;
				}
			}
		}).start();
	}
    
    @Override
    public void uploadFileNameWithUrl(String remotePath, Map<String, String> mHeader,
									  Map<String, ContentBody> mBody, HttpUploadListener listener) {
        this.header = mHeader;
        this.body = mBody;
        // The listener is stored before prepareURLUpload runs because that method passes it to
        // ProgressMultipartEntity.
        this.listener = listener;
 
        try {
        	mCurrentRequest = prepareURLUpload(remotePath);
            HttpResponse response = execute(mCurrentRequest);
 
            int status = response.getStatusLine().getStatusCode();
            if(status != HttpStatus.SC_OK){
                // Consuming the body releases the connection before the error is reported.
                if (response.getEntity() != null)
                    response.getEntity().consumeContent();
                // The HttpException carries the status line's reason phrase as its message.
                if (listener != null)
					listener.upload_error(status, new HttpException(response.getStatusLine().getReasonPhrase()));
            }else{
            	// On 200 the whole response body is read into a string and passed to
            	// upload_completed.
            	if (listener != null)
					listener.upload_completed(this, EntityUtils.toString(response.getEntity()));
            }
        } catch (IOException e) {
            // -1 marks an I/O failure rather than an HTTP status.
            if (listener != null && !aborted)
				listener.upload_error(-1, e);
        }
    }

    private HttpResponse execute (HttpRequestBase request) throws IOException {
        try {
            if (mConnection == null) {
                SchemeRegistry supportedSchemes = new SchemeRegistry();
                
                //support 2 schemes http and https
                try {
                    supportedSchemes.register(new
                            Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                    supportedSchemes.register(new
                            Scheme("https", HttpUtil.setupSSLSocketFactory(context), 443));
                } catch (Exception e) {
                    IOException e2 = new IOException("unable to create keystore");
                    e2.initCause(e);
                    throw e2;
                }
                
                //create http params
                final HttpParams httpParams = new BasicHttpParams();
                HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
                // Expect: 100-continue is disabled, so the body is sent without waiting for an
                // interim response from the server.
                HttpProtocolParams.setUseExpectContinue(httpParams, false);

                // ThreadSafeClientConnManager pools connections, unlike the single-connection
                // manager that HttpDownloader uses.
                ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParams, supportedSchemes);
                mConnection = new DefaultHttpClient(ccm, httpParams);
            }

            return mConnection.execute(request);
        } catch (ClientProtocolException e) {
            IOException e2 = new IOException("client protocol error");
            e2.initCause(e);
            throw e2;
        }
    }
    
    private HttpRequestBase prepareURLUpload (String remotePath) throws IOException {
    	HttpPost post = new HttpPost(remotePath);
    	
    	if (header != null) {
            for (Map.Entry<String, String> entr : header.entrySet()) {
            	post.setHeader(entr.getKey(), entr.getValue());
            }
        }

		// The entity receives this uploader and the listener. Each map entry becomes one part,
		// with the key as the field name, added in the map's iteration order.
		ProgressMultipartEntity progressMultipartEntity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, this, listener);
		if (body != null) {
			for (Map.Entry<String, ContentBody> entr : body.entrySet()) {
				progressMultipartEntity.addPart(entr.getKey(), entr.getValue());
			}
		}
		// The request is always a POST; a null body still sends a multipart entity with no parts.
		post.setEntity(progressMultipartEntity);

    	return post;
   }
}
