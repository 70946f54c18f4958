/*
 * Parse error that also carries the raw response text, so an error listener can read what failed
 * to parse.
 */
package com.garteno.lib.httpclient;

import com.android.volley.ParseError;

public class PlainTextParserError extends ParseError{
	private String jsonResponse;

	public PlainTextParserError(Throwable error, String jsonResponse){
		super(error);
		this.jsonResponse = jsonResponse;
	}

	public String getJsonResponse() {
		return jsonResponse;
	}

}
