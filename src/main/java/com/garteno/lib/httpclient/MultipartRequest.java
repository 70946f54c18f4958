/*
 * Sends a Volley POST whose body is a multipart form built from text fields and files. The
 * constructor fills the shared entity once. Volley then reads the header from getBodyContentType
 * and the bytes from getBody. The response is reduced to a fixed upload result that goes to the
 * listener.
 */
package com.garteno.lib.httpclient;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MultipartRequest<T> extends Request<T>{
	/**
	 * Its content type carries the boundary that getBodyContentType reports, so the header and the
	 * body must both come from this same entity.
	 */
	private MultipartEntity entity = new MultipartEntity ( HttpMultipartMode.BROWSER_COMPATIBLE );
    private final Response.Listener<T> mListener;
    
    @Override
    public String getBodyContentType() {
        return entity.getContentType().getValue();
    }
    // override getBody()
    @Override
    public byte[] getBody() throws AuthFailureError {          
        ByteArrayOutputStream bos = null;
        byte[] multipartBody = null;
		try {
			bos = new ByteArrayOutputStream();
			try {
				// The whole entity, file contents included, is serialized into memory on each
				// call, so a large attachment costs its full size in heap.
				entity.writeTo(bos);
				multipartBody = bos.toByteArray();
			} catch (IOException e) {
				// On a write failure the request fails instead of sending an empty body.
				VolleyLog.e("IOException writing to ByteArrayOutputStream");
				throw new AuthFailureError("IOException writing multipart body", e);
			}			
        } finally {
            try {
            	bos.close();
			} catch (Exception e) {
				// ignored
			}
            
        }
        return multipartBody;
    }
    /**
     * constructor for multipartRequest
     */
    public MultipartRequest (
        String url,
        Map<String,String> textParams,
        Map<String,AttachmentFileList.AttachmentFile> fileParams,
        Response.Listener<T> listener,
        Response.ErrorListener errorListener) {
        super ( Method.POST, url, errorListener );
        // initialize listener
        mListener = listener;
        // The entity is filled here, once. The retry policy below allows 60000 ms, then one retry
        // whose timeout doubles to 120000 ms under the 1.0 backoff multiplier.
        buildMultipartEntity ( textParams, fileParams );
        // increase socket timeout
        setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
    }
    @Override
    protected Response<T> parseNetworkResponse(final NetworkResponse response) {
    	// The response body is ignored. Every success status yields the same "Uploaded" result,
    	// paired with whatever cache entry this request already holds.
    	return Response.success((T)new MultiPartResponse("Uploaded"), getCacheEntry ());
      }    
    @Override
    protected void deliverResponse(T response) {
    	mListener.onResponse(response);
    }
    /**
     * helper to build multipart entity
     */
    private void buildMultipartEntity (
        Map<String,String> textParams,
        Map<String,AttachmentFileList.AttachmentFile> fileParams ) {
        Set<String> keys;
        try {
        	//add text params
			keys = textParams.keySet();
			// An encoding failure leaves this loop, so text fields after the failing one are not
			// added.
			for(String key : keys){
				entity.addPart(key, new StringBody(textParams.get(key), Charset.forName("UTF-8")));
			}
		} catch (UnsupportedEncodingException e1) {
			VolleyLog.e("UnsupportedEncodingException");
		}
		//add files
        keys = fileParams.keySet();
        FileBody fileBody;
		for(String key : keys){
			AttachmentFileList.AttachmentFile attachmentFile = fileParams.get(key);
			String name = attachmentFile.getFileName();
			try {
				// Only the sent file name is encoded, so "my file.txt" goes out as "my+file.txt";
				// the map key stays the part name.
				name = URLEncoder.encode(attachmentFile.getFileName(), "utf-8");
			} catch (Exception e) {
				// keep the unencoded name
			}
			fileBody = new FileBody(new File(attachmentFile.getFilePath()), name
					, attachmentFile.getContentType(), "utf-8");
			entity.addPart(key, fileBody);
		}
    }
}
