/*
 * Plain holder for the values of one file entry, plus an HTTP status and a selection flag. Every
 * value is set and read only through the paired accessors, and nothing is computed or checked.
 */
package dalnetia.v2.model;

public class HistoryRevertFileResponse {

	/**
	 * Package-private strings that stay null until their setters run; each is stored exactly as
	 * given, with no parsing of size, time or flags.
	 */
	String mHistory;
	String mName;
	String mTime;
	String mTimeZone;
	String mMD5;
	String mCrypt;
	String mSize;
	String mKey;
	String mLinkKey;
	String mMemo;
	String mPriv;
	String mSync;
	String mStar;
	String mNotification;

	/**
	 * Selection flag, false until setChecked(true) is called.
	 */
	boolean isChecked;

	/**
	 * HTTP status of the request that filled this object; it is 0 until setStatusHttp is called.
	 */
	private int statusHttp;

	public int getStatusHttp() {
		return statusHttp;
	}

	public void setStatusHttp(int statusHttp) {
		this.statusHttp = statusHttp;
	}

	public String getMD5() {
		return mMD5;
	}

	public void setMD5(String mMD5) {
		this.mMD5 = mMD5;
	}

	public String getCrypt() {
		return mCrypt;
	}

	public void setCrypt(String mCrypt) {
		this.mCrypt = mCrypt;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getTime() {
		return mTime;
	}

	public void setTime(String mTime) {
		this.mTime = mTime;
	}

	public String getTimeZone() {
		return mTimeZone;
	}

	public void setTimeZone(String mTimeZone) {
		this.mTimeZone = mTimeZone;
	}

	public String getSize() {
		return mSize;
	}

	public void setSize(String mSize) {
		this.mSize = mSize;
	}

	public String getKey() {
		return mKey;
	}

	public void setKey(String mKey) {
		this.mKey = mKey;
	}

	public String getLinkKey() {
		return mLinkKey;
	}

	public void setLinkKey(String mLinkKey) {
		this.mLinkKey = mLinkKey;
	}

	public String getMemo() {
		return mMemo;
	}

	public void setMemo(String mMemo) {
		this.mMemo = mMemo;
	}

	public String getHistory() {
		return mHistory;
	}

	public void setHistory(String mHistory) {
		this.mHistory = mHistory;
	}

	/**
	 * The getter is named getmPriv while the setter is setPriv, and callers must use the names as
	 * they stand.
	 */
	public String getmPriv() {
		return mPriv;
	}

	public void setPriv(String mPriv) {
		this.mPriv = mPriv;
	}

	public String getSync() {
		return mSync;
	}

	public void setSync(String mSync) {
		this.mSync = mSync;
	}

	public String getStar() {
		return mStar;
	}

	public void setStar(String mStar) {
		this.mStar = mStar;
	}

	public String getNotification() {
		return mNotification;
	}

	public void setNotification(String mNotification) {
		this.mNotification = mNotification;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

}
