/*
 * Extends BaseItem with an MD5 string plus item and HTTP status ints. It is made Parcelable by
 * letting the parent write and read first and then appending the MD5. Only mMd5 goes through the
 * Parcel and through copyData. mStatus and statusHttp are not carried, so after unparcelling they
 * are 0.
 */
package dalnetia.v2.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FileItemModel extends BaseItem implements Parcelable {
	public String mMd5;
	private int mStatus;
	
	private int statusHttp;
	public int getStatusHttp() {
		return statusHttp;
	}
	public void setStatusHttp(int statusHttp) {
		this.statusHttp = statusHttp;
	}
	public int getStatus() {
		return mStatus;
	}
	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}
	
	public FileItemModel(){
	}
	public void copyData( FileItemModel obj )
	{
		super.copyData(obj);
		this.mMd5 = obj.mMd5;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parent fields come first, then the MD5. The Parcel constructor reads in the same order.
		super.writeToParcel(dest, flags);
		dest.writeString(this.mMd5);
	}
	
	protected FileItemModel(Parcel in) {
		super(in);
		this.mMd5 = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Creator<FileItemModel> CREATOR = new Creator<FileItemModel>() {
		@Override
		public FileItemModel createFromParcel(Parcel in) {
			return new FileItemModel(in);
		}

		@Override
		public FileItemModel[] newArray(int size) {
			return new FileItemModel[size];
		}
	};
}
