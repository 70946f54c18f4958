/*
 * Holds a message string, which is empty unless given to the constructor.
 */
package com.garteno.lib.httpclient;

public class MultiPartResponse {
	private String message = "";

	public MultiPartResponse() {
		super();
	}

	public MultiPartResponse(String message) {
		this.message = message;
	}
}
