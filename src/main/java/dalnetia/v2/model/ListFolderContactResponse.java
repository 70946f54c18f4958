/*
 * Carries a shared folder's contact list together with a result string, the folder id, an HTTP
 * status and a separate status code, and passes them through a Parcel. writeToParcel and the
 * Parcel constructor use the same order: result, folder id, HTTP status, status, then the contact
 * list.
 */
package dalnetia.v2.model;

import android.os.Parcel;
import android.os.Parcelable;

import dalnetia.v2.sharefolder.model.BaseContact;

import java.util.ArrayList;

public class ListFolderContactResponse implements Parcelable {

	/**
	 * getListContact returns this list itself and setListContact replaces the reference, so
	 * changes made through either are seen here.
	 */
	private ArrayList<BaseContact> mListContact;
	private String mResult;
	private String mSharedFolderId;
	/**
	 * Kept separate from mStatus; both are 0 until set.
	 */
	private int statusHttp;
	private int mStatus;

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}

	public String getSharedFolderId() {
		return mSharedFolderId;
	}

	public void setSharedFolderId(String pSharedFolderId) {
		this.mSharedFolderId = pSharedFolderId;
	}

	public int getStatusHttp() {
		return statusHttp;
	}

	public void setStatusHttp(int statusHttp) {
		this.statusHttp = statusHttp;
	}

	public String getResult() {
		return mResult;
	}

	public void setResult(String mResult) {
		this.mResult = mResult;
	}

	public ArrayList<BaseContact> getListContact() {
		return mListContact;
	}

	public void setListContact(ArrayList<BaseContact> mListContact) {
		this.mListContact = mListContact;
	}

	/**
	 * Strings start empty and the contact list starts empty rather than null.
	 */
	public ListFolderContactResponse() {
		mListContact = new ArrayList<BaseContact>();
		mResult = "";
		mSharedFolderId = "";
	}

	protected ListFolderContactResponse(Parcel in) {

		mResult = in.readString();

		// The list is created early but filled last, matching the write order in which the list
		// comes after the status fields.
		mListContact = new ArrayList<BaseContact>();
		mSharedFolderId = in.readString();
		statusHttp = in.readInt();
		mStatus = in.readInt();
		in.readList(mListContact, BaseContact.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {

		out.writeString(mResult);
		out.writeString(mSharedFolderId);
		out.writeInt(statusHttp);
		out.writeInt(mStatus);
		out.writeList(mListContact);
	}

	public static final Parcelable.Creator<ListFolderContactResponse> CREATOR = new Parcelable.Creator<ListFolderContactResponse>() {
		@Override
		public ListFolderContactResponse createFromParcel(Parcel in) {
			return new ListFolderContactResponse(in);
		}

		@Override
		public ListFolderContactResponse[] newArray(int size) {
			return new ListFolderContactResponse[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
