/*
 * Base Volley request that sends a string body as application/xml. It turns the UTF-8 response
 * text into a result through the subclass's fromXML. Headers and body come from the constructor
 * values, and parse failures become Volley errors.
 */
package com.garteno.lib.httpclient;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public abstract class XMLRequest<T> extends Request<T> {
	private final Response.Listener<T> listener;
	private final String params;
	private final Map<String, String> headers;

	public XMLRequest(int method, String url, Map<String, String> headers, String params,
			Response.Listener<T> reponseListener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.params = params;
		this.headers = headers;
		this.listener = reponseListener;
        // The timeout is 60000 ms with one retry, and the 1.0 multiplier doubles the timeout of
        // that retry.
        setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
	}

	/*
	 * Отдаём заголовки, переданные в конструкторе, если они заданы
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers == null ? super.getHeaders() : headers;
	}

	@Override
	public String getBodyContentType() {
		return "application/xml";
	}

	/*
	 * Тело запроса с параметрами
	 */
	@Override
	public byte[] getBody() throws com.android.volley.AuthFailureError {
		byte[] body = null;
		try {
			// Any failure here, including a null params, leaves the body null.
			body = params.getBytes("utf-8");
		} catch (Exception e) {
			// тело остаётся null
		}
		return body;
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}

	/*
	 * В ответе приходит массив data с байтами, его переводим в строку
	 */
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		String json = "";

		try {
			// The response is decoded as UTF-8 whatever charset its headers name.
			json = new String(response.data, "utf-8");
			Log.v("XMLRequest", getUrl() + " :" + json);
			// приводим полученную строку к объекту
			return Response.success(fromXML(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException json_exception) {
			// A JsonSyntaxException thrown by fromXML keeps the raw text in the error. Other
			// runtime exceptions from fromXML are not caught here.
			return Response.error(new PlainTextParserError(json_exception, json));
		}
	}

	/**
	 * Subclasses convert the decoded response text into the result type.
	 */
	protected abstract T fromXML(String json);
}
