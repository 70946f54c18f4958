/*
 * Holds a mail string and two int statuses, one being the HTTP status; unset ints read 0.
 */
package dalnetia.v2.model;

public class MailResponse {

	private String mMails;
	private int mStatus;

	// http status code
	private int statusHttp;

	/**
	 * Reads the value stored by setMails.
	 */
	public String getMail() {
		return mMails;
	}

	public void setMails(String mMails) {
		this.mMails = mMails;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	public int getStatusHttp() {
		return statusHttp;
	}

	public void setStatusHttp(int statusHttp) {
		this.statusHttp = statusHttp;
	}

}
