/*
 * Holds a key and a Base64 thumbnail string with its HTTP status, and decodes the thumbnail to
 * bytes on request.
 */
package dalnetia.v2.model;

import android.util.Base64;

public class ThumbnailResponse {
	private String mKey;
	private String mThumb;

	// http status code
	private int statusHttp;

	public int getStatusHttp() {
		return statusHttp;
	}

	public void setStatusHttp(int statusHttp) {
		this.statusHttp = statusHttp;
	}

	public String getKey() {
		return mKey;
	}

	public void setKey(String key) {
		this.mKey = key;
	}

	public String getThumb() {
		return mThumb;
	}

	public void setThumb(String thumb) {
		this.mThumb = thumb;
	}

	/**
	 * Needs a non-null thumb, and decodes again on every call with no caching.
	 */
	public byte[] getThumbData() {
		return Base64.decode(getThumb().toString(), Base64.DEFAULT);
	}
}
