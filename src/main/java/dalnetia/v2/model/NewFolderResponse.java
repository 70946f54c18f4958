/*
 * Holds five string fields and two int statuses, one the HTTP status code, with plain getters and
 * setters and no logic.
 */
package dalnetia.v2.model;

public class NewFolderResponse {

	/**
	 * Fields have no access modifier, so other classes in dalnetia.v2.model can set them without
	 * the setters; unset ints read 0.
	 */
	String mName;
	String mKey;
	String mTime;
	String mPKey;
	String mTimeZone;
	int mStatus;

	// http status code
	int mStatusHttp;

	public int getStatusHttp() {
		return mStatusHttp;
	}

	public void setStatusHttp(int statusHttp) {
		this.mStatusHttp = statusHttp;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getKey() {
		return mKey;
	}

	public void setKey(String key) {
		this.mKey = key;
	}

	public String getTime() {
		return mTime;
	}

	public void setTime(String time) {
		this.mTime = time;
	}

	public String getPKey() {
		return mPKey;
	}

	public void setPKey(String pKey) {
		this.mPKey = pKey;
	}

	public String getTimeZone() {
		return mTimeZone;
	}

	public void setTimeZone(String timeZone) {
		this.mTimeZone = timeZone;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}
}
