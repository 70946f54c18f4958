/*
 * Plain holder for the fields of a login reply, with no logic of its own. Every getter and setter
 * only reads or writes the matching field. All fields but mStatusHttp are public, so direct field
 * access and the accessors are interchangeable. String fields stay null and mStatusHttp stays 0
 * until set.
 */
package dalnetia.v2.model;

public class LoginResponse {
	public String mResult;

	public String mMail;

	public String mMailCert;

	public String mMailCheck;

	public String mUserName;

	public String mPassword;

	public String mIdb64;

	public String mPasswordB64;

	public String mTimezone;
	/**
	 * Package-private, unlike the other fields. Code outside dalnetia.v2.model must go through
	 * getStatusHttp and setStatusHttp.
	 */
	int mStatusHttp;
	public String mMessage;

	/**
	 * Returns the raw field with no default applied, so an unset result is null.
	 */
	public String getResult() {
		return mResult;
	}

	public void setResult(String result) {
		this.mResult = result;
	}

	public String getMail() {
		return mMail;
	}

	public void setMail(String mail) {
		this.mMail = mail;
	}

	public String getMailCert() {
		return mMailCert;
	}

	public void setMailCert(String mailCert) {
		this.mMailCert = mailCert;
	}

	public String getMailCheck() {
		return mMailCheck;
	}

	public void setMailCheck(String mailCheck) {
		this.mMailCheck = mailCheck;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		this.mPassword = password;
	}

	public String getIdb64() {
		return mIdb64;
	}

	public void setIdb64(String idb64) {
		this.mIdb64 = idb64;
	}

	public String getPasswordB64() {
		return mPasswordB64;
	}

	public void setPasswordB64(String passwordB64) {
		this.mPasswordB64 = passwordB64;
	}

	public String getTimezone() {
		return mTimezone;
	}

	public void setTimezone(String timezone) {
		this.mTimezone = timezone;
	}

	/**
	 * Returns 0 when setStatusHttp was never called, since int fields default to zero.
	 */
	public int getStatusHttp() {
		return mStatusHttp;
	}

	public void setStatusHttp(int statusHttp) {
		this.mStatusHttp = statusHttp;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}
}
