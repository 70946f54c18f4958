/*
 * Holds one history entry as five strings (id, user, time, type, message) and turns a type code
 * into a display label. An entry can be passed between Android components as a Parcelable or
 * stored through Java serialization. The string constants are the type codes that getTypeString
 * recognises, compared case-sensitively, with the all-files label as the fallback. Parcel writing
 * and reading share one fixed field order, so writeToParcel and the Parcel constructor must be
 * changed together.
 */
package dalnetia.v2.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import webdisk.globalgroupware.com.vn.hp.R;

public class HistoryItemModel implements Parcelable, Serializable {

	/**
	 * Type codes matched exactly, letter case included, by getTypeString; a code not listed here
	 * is shown with the all-files label.
	 */
	public static final String HISTORY_TYPE_NOTIFICATION = "NOTIFICATION";
	public static final String HISTORY_TYPE_UPLOAD = "UPLOAD";
	public static final String HISTORY_TYPE_DOWNLOAD = "DOWNLOAD";
	public static final String HISTORY_TYPE_EDIT = "EDIT";
	public static final String HISTORY_TYPE_DELETE = "DELETE";
	public static final String HISTORY_TYPE_MOVE = "MOVE";
	public static final String HISTORY_TYPE_COPY = "COPY";
	public static final String HISTORY_TYPE_RENAME = "RENAME";
	public static final String HISTORY_TYPE_SHARE = "SHARE";
	public static final String HISTORY_TYPE_GUEST = "GUEST";
	public static final String HISTORY_TYPE_ENCRYPT = "ENCRYPT";
	public static final String HISTORY_TYPE_DECRYPT = "DECRYPT";
	public static final String HISTORY_TYPE_COMMENT = "COMMENT";
	public static final String HISTORY_TYPE_RECOVER = "RECOVER";
	public static final String HISTORY_TYPE_PREVIEW = "PREVIEW";
	public static final String HISTORY_TYPE_IMAGE = "IMAGE";
	public static final String HISTORY_TYPE_FOLDER = "FOLDER";
	public static final String HISTORY_TYPE_LOCK = "LOCK";
	public static final String HISTORY_TYPE_LINK = "LINK";

	private static final long serialVersionUID = 1L;
	public String mId;
	public String mUser;
	public String mTime;
	public String mType;
	public String mMessage;

	/**
	 * Every field starts as an empty string rather than null, so a default entry has no null
	 * fields.
	 */
	public HistoryItemModel() {
		mId = "";
		mUser = "";
		mTime = "";
		mType = "";
		mMessage = "";
	}

	/**
	 * Parameters arrive as id, time, user, type, message, which differs from the parcel order;
	 * each is stored in the field of the same meaning.
	 */
	public HistoryItemModel(String pId, String pTime, String pUser, String pType, String pMessage) {
		this.mId = pId;
		this.mTime = pTime;
		this.mUser = pUser;
		this.mType = pType;
		this.mMessage = pMessage;
	}

	public HistoryItemModel(Parcel in) {
		// readStringArray needs an array of the same length as the one written, so the size 5 must
		// match the five values in writeToParcel; the index order is id, user, time, type,
		// message.
		String[] individualValues = new String[5];
		in.readStringArray(individualValues);
		mId = individualValues[0];
		mUser = individualValues[1];
		mTime = individualValues[2];
		mType = individualValues[3];
		mMessage = individualValues[4];
	}

	/**
	 * Copies the five field references from pData, so an existing instance can be updated in
	 * place; pData must not be null.
	 */
	public void copyData(HistoryItemModel pData) {
		mId = pData.mId;
		mUser = pData.mUser;
		mTime = pData.mTime;
		mType = pData.mType;
		mMessage = pData.mMessage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Writes the fields as one string array in the order the Parcel constructor reads them
		// back.
		out.writeStringArray(new String[] { mId, mUser, mTime, mType, mMessage });
	}

	/**
	 * Android uses this to rebuild single entries and arrays of entries from a Parcel.
	 */
	public static final Creator<HistoryItemModel> CREATOR = new Creator<HistoryItemModel>() {
		@Override
		public HistoryItemModel createFromParcel(Parcel in) {
			return new HistoryItemModel(in);
		}

		@Override
		public HistoryItemModel[] newArray(int size) {
			return new HistoryItemModel[size];
		}
	};

	/**
	 * Returns a localized label by trying each known code in turn. For example, "MOVE" gives
	 * history_type_move, while "move" matches nothing and gives all_file.
	 */
	public static String getTypeString(Context pContext, String pType) {

		// Null is tested before equals, so a missing type returns the all-files label instead of
		// throwing.
		if (pType == null || pType.equals(""))
			return pContext.getString(R.string.all_file);

		else if (pType.equals(HISTORY_TYPE_COMMENT))
			return pContext.getString(R.string.history_type_memo);

		else if (pType.equals(HISTORY_TYPE_COPY))
			return pContext.getString(R.string.history_type_copy);

		else if (pType.equals(HISTORY_TYPE_DECRYPT))
			return pContext.getString(R.string.history_type_decrypt);

		else if (pType.equals(HISTORY_TYPE_DELETE))
			return pContext.getString(R.string.history_type_delete);

		else if (pType.equals(HISTORY_TYPE_DOWNLOAD))
			return pContext.getString(R.string.history_type_download);

		else if (pType.equals(HISTORY_TYPE_EDIT))
			return pContext.getString(R.string.history_type_edit);

		else if (pType.equals(HISTORY_TYPE_ENCRYPT))
			return pContext.getString(R.string.history_type_encrypt);

		else if (pType.equals(HISTORY_TYPE_FOLDER))
			return pContext.getString(R.string.history_type_new_folder);

		else if (pType.equals(HISTORY_TYPE_GUEST))
			return pContext.getString(R.string.history_type_guest);

		else if (pType.equals(HISTORY_TYPE_IMAGE))
			return pContext.getString(R.string.history_type_edit_image);

		else if (pType.equals(HISTORY_TYPE_LINK))
			return pContext.getString(R.string.history_type_weblink);

		else if (pType.equals(HISTORY_TYPE_LOCK))
			return pContext.getString(R.string.history_type_file_lock);

		else if (pType.equals(HISTORY_TYPE_MOVE))
			return pContext.getString(R.string.history_type_move);

		else if (pType.equals(HISTORY_TYPE_PREVIEW))
			return pContext.getString(R.string.history_type_preview);

		else if (pType.equals(HISTORY_TYPE_RECOVER))
			return pContext.getString(R.string.history_type_restore);

		else if (pType.equals(HISTORY_TYPE_RENAME))
			return pContext.getString(R.string.history_type_rename);

		else if (pType.equals(HISTORY_TYPE_SHARE))
			return pContext.getString(R.string.history_type_share);

		else if (pType.equals(HISTORY_TYPE_UPLOAD))
			return pContext.getString(R.string.history_type_file_upload);

		else if (pType.equals(HISTORY_TYPE_NOTIFICATION))
			return pContext.getString(R.string.history_type_notification);

		// Reached by any code not listed above, including a known code in different letter case.
		return pContext.getString(R.string.all_file);
	}
}
