package dalnetia.v2.model;

import java.io.Serializable;

/**
 * Holds the status, error message, file key and mode. Until they are set, the strings stay null
 * and the status stays 0.
 */
public class CommonModel implements Serializable {
	private String mMsgErr;
	private int mStatus;
	private String mFileKey;
	private String mMode;
	
	/**
	 * @return the mStatus
	 */
	public int getStatus() {
		return mStatus;
	}
	/**
	 * @param mStatus the mStatus to set
	 */
	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}
	/**
	 * @return the mMsgErr
	 */
	public String getMsgErr() {
		return mMsgErr;
	}
	/**
	 * @param mMsgErr the mMsgErr to set
	 */
	public void setMsgErr(String mMsgErr) {
		this.mMsgErr = mMsgErr;
	}
	/**
	 * @return the mFileKey
	 */
	public String getFileKey() {
		return mFileKey;
	}
	/**
	 * @param mFileKey the mFileKey to set
	 */
	public void setFileKey(String mFileKey) {
		this.mFileKey = mFileKey;
	}
	/**
	 * @return the mMode
	 */
	public String getMode() {
		return mMode;
	}
	/**
	 * @param mMode the mMode to set
	 */
	public void setMode(String mMode) {
		this.mMode = mMode;
	}
	
	
}
