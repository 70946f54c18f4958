/*
 * Holds an HTTP status code and a count kept as a string, both read and set through plain
 * accessors.
 */
package dalnetia.v2.model;

public class LoadNotificationResponse {

	int mStatusHttp;
	public String mCount;

	public int getStatusHttp() {
		return mStatusHttp;
	}

	public void setStatusHttp(int mStatusHttp) {
		this.mStatusHttp = mStatusHttp;
	}

	public String getCount() {
		return mCount;
	}

	public void setCount(String mCount) {
		this.mCount = mCount;
	}
}
