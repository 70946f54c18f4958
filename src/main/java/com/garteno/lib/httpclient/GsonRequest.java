package com.garteno.lib.httpclient;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Request that sends the given params as a form body and turns the JSON response into an object
 * of clazz with Gson.
 */
public class GsonRequest<T> extends Request<T> {
	private final Gson gson = new Gson();
	private final Class<T> clazz;
	private final Map<String, String> headers;
	private final Map<String, String> params;
	private final Response.Listener<T> listener;

	public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
			Map<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.clazz = clazz;
		this.headers = headers;
		this.params = params;
		this.listener = listener;
		setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
	}

	/*
	 * Supplied headers replace the defaults entirely rather than adding to them.
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers == null ? super.getHeaders() : headers;
	}

	/*
	 * Volley encodes these as the application/x-www-form-urlencoded body of a POST or PUT.
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		String json = "";

		try {
			json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException json_exception) {
			// The raw text goes with the error, so the error listener can see what the server sent.
			return Response.error(new PlainTextParserError(json_exception, json));
		}
	}
}
