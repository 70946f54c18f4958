/*
 * Memo entry that Android can pass between components as a Parcelable, written and read as one
 * array of five strings.
 */
package dalnetia.v2.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MemoItemModel implements Parcelable {

	public static final String PRIV_D = "D";

	public String mId;

	public String mUserName;

	public String mTime;

	public String mPriv;

	public String mMemoText;

	public MemoItemModel() {
		mId = "";
		mUserName = "";
		mTime = "";
		mPriv = "";
		mMemoText = "";
	}

	/**
	 * Reads the five strings in the order writeToParcel writes them, so the array length and order
	 * here must stay in step with it.
	 */
	public MemoItemModel(Parcel in) {
		String[] data = new String[5];

		in.readStringArray(data);
		mId = data[0];
		mUserName = data[1];
		mTime = data[2];
		mPriv = data[3];
		mMemoText = data[4];
	}

	/**
	 * Copies all five fields from item, replacing this one's.
	 */
	public void copyData(MemoItemModel item) {
		mId = item.mId;
		mUserName = item.mUserName;
		mTime = item.mTime;
		mPriv = item.mPriv;
		mMemoText = item.mMemoText;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(new String[] { mId, mUserName, mTime, mPriv,
				mMemoText });
	}

	public static final Parcelable.Creator<MemoItemModel> CREATOR = new Parcelable.Creator<MemoItemModel>() {
		public MemoItemModel createFromParcel(Parcel in) {
			return new MemoItemModel(in);
		}

		public MemoItemModel[] newArray(int size) {
			return new MemoItemModel[size];
		}
	};
	
	/**
	 * True only when mPriv contains "D" anywhere. For example, "RD" gives true, while null or ""
	 * gives false.
	 */
	public static boolean canDelete(MemoItemModel item) {
		if (item.mPriv != null && !item.mPriv.equals("")) {
			return (item.mPriv.contains(MemoItemModel.PRIV_D));
		} else {
			return false;
		}
	}
}
