/*
 * Volley GET request that hands the whole response body to a listener as a byte array, bypassing
 * Volley's cache, with a 30-second timeout and one retry.
 */
package com.garteno.lib.httpclient;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class InputStreamRequest extends Request<byte[]> {

	private final Response.Listener<byte[]> mListener;
	private Map<String, String> mHeader;

	public InputStreamRequest(String url, Map<String, String> header, Response.Listener<byte[]> listener,
			Response.ErrorListener errorListener) {
		super(Request.Method.GET, url, errorListener);
		this.setShouldCache(false);
		mListener = listener;
		mHeader = header;
		// Allows one retry using the default backoff multiplier, which Volley applies to grow the
		// timeout for the retry.
		setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // time out 30 seconds
	}

	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A non-null header map replaces Volley's default headers entirely instead of being merged
		// with them.
		if (mHeader == null) return super.getHeaders();
		return mHeader;
	}
	
	@Override
	protected void deliverResponse(byte[] response) {
		mListener.onResponse(response);
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		// Passes the raw bytes through unchanged; a cache entry is still parsed from the headers
		// even though caching is turned off.
		return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
	}
}
