/*
 * Holds a list of file and folder items with a favorite entry, a privilege string, a selected
 * position, a total count and two root flags, and can be passed through a Parcel. Items are shared
 * by reference: add, copy and the filtering methods put the same BaseItem objects into new lists.
 * A flag changed through one list therefore shows in every list that holds the item. The
 * checked-item methods differ in whether they reset the items they return.
 */
package dalnetia.v2.model;

import android.os.Parcel;
import android.os.Parcelable;

import dalnetia.v2.controller.ExtMapping;

import java.util.Vector;

public class ListFileFolderResponse implements Parcelable {

	/**
	 * HTTP status of the request that filled this list; add and copy do not carry it over.
	 */
	private int statusHttp;
	private Vector<BaseItem> mListFolderFile;
	private FolderItemModel mFavorite;
	private String mPriv;
	/**
	 * Stored position, 0 by default; add overwrites it with the incoming value.
	 */
	private int selection = 0;
	/**
	 * Total kept apart from the item list, so it can differ from getCount(); add replaces it
	 * rather than summing.
	 */
	private int mCountTotalItem;
	private boolean mIsRootFavorite;
	private boolean mIsRootSearch;

	/**
	 * The favorite starts as an empty FolderItemModel, so getFavorite does not return null for a
	 * list built here.
	 */
	public ListFileFolderResponse() {
		super();
		mListFolderFile = new Vector<BaseItem>();
		mFavorite = new FolderItemModel();
		mPriv = "";
	}

	public int getSelection() {
		return selection;
	}

	public void setSelection(int selection) {
		this.selection = selection;
	}

	public boolean isRootFavorite() {
		return mIsRootFavorite;
	}

	public void setIsRootFavorite(boolean pIsRootFavorite) {
		this.mIsRootFavorite = pIsRootFavorite;
	}

	public boolean isRootSearch() {
		return mIsRootSearch;
	}

	public void setIsRootSearch(boolean pIsRootSearch) {
		this.mIsRootSearch = pIsRootSearch;
	}

	public int getCountTotalItem() {
		return mCountTotalItem;
	}

	public void setCountTotalItem(int pCountTotalItem) {
		this.mCountTotalItem = pCountTotalItem;
	}

	public int getStatusHttp() {
		return statusHttp;
	}

	public void setStatusHttp(int statusHttp) {
		this.statusHttp = statusHttp;
	}

	public Vector<BaseItem> getList() {
		return mListFolderFile;
	}

	/**
	 * Copies into the existing favorite object, so a reference obtained earlier from getFavorite
	 * sees the new values.
	 */
	public void setFavorite(FolderItemModel pFavorite) {
		this.mFavorite.copyData(pFavorite);
	}

	public FolderItemModel getFavorite() {
		return mFavorite;
	}

	public void setPriv(String pPriv) {
		this.mPriv = pPriv;
	}

	public String getPriv() {
		return mPriv;
	}

	/**
	 * Returns null only when the list is empty; on a non-empty list, an out-of-range position
	 * makes Vector.get throw.
	 */
	public BaseItem getItem(int position) {
		if (mListFolderFile != null && mListFolderFile.size() > 0)
			return mListFolderFile.get(position);
		else
			return null;
	}

	public void addItem(BaseItem pBaseItem) {
		mListFolderFile.add(pBaseItem);
	}

	/**
	 * insertElementAt shifts later items up, and an index above getCount() throws.
	 */
	public void addItem(BaseItem pBaseItem, int pIndex) {
		mListFolderFile.insertElementAt(pBaseItem, pIndex);
	}

	public void clear() {
		mListFolderFile.clear();
	}

	public void removeAllElements() {
		mListFolderFile.removeAllElements();
	}

	public BaseItem remove(int index) {
		return mListFolderFile.remove(index);
	}

	public boolean removeObject(BaseItem pBaseItem) {
		return mListFolderFile.remove(pBaseItem);
	}

	public int getCount() {
		return mListFolderFile.size();
	}

	/**
	 * Merges pList into this list. The favorite is replaced only when the incoming favorite key is
	 * non-empty; privilege, selection and total are overwritten, and items are appended.
	 * statusHttp and the root flags keep their current values.
	 */
	public void add(ListFileFolderResponse pList) {

		if (pList.mFavorite.mKey != null && !pList.mFavorite.mKey.equals("")) {
			// add new favorite
			setFavorite(pList.getFavorite());
		}

		setPriv(pList.getPriv());
		setSelection(pList.getSelection());
		setCountTotalItem(pList.getCountTotalItem());

		for (int i = 0; i < pList.getCount(); i++)
			addItem(pList.getItem(i));
	}

	public void clearCheckList() {
		for (int i = 0; i < getCount(); i++)
			getItem(i).isChecked = false;
	}

	/**
	 * Shallow copy built through add: a new item vector holding the same items, with status and
	 * root flags left at their defaults.
	 */
	public ListFileFolderResponse copy() {
		ListFileFolderResponse list = new ListFileFolderResponse();
		list.add(this);
		return list;
	}

	/**
	 * Returns the checked items and prepares each one for download by clearing fullPath, removing
	 * the check and setting mWaitingDownloadToSDCard. The changes are made on the shared items, so
	 * they also show in this list.
	 */
	public ListFileFolderResponse getCheckedListObject(BackStackList backStackList) {

		ListFileFolderResponse checkList = new ListFileFolderResponse();

		for (int i = 0; i < getCount(); i++) {
			BaseItem iFile = getItem(i);
			if (iFile.isChecked) {

				checkList.addItem(iFile);

				iFile.fullPath = "";
				iFile.isChecked = false;
				iFile.mWaitingDownloadToSDCard = true;
			}
		}

		return checkList;
	}

	/**
	 * Returns the keys of checked items in list order and unchecks those items.
	 */
	public Vector<String> getCheckedListString() {
		Vector<String> list = new Vector<String>();

		for (int i = 0; i < getCount(); i++) {
			BaseItem iFile = getItem(i);
			if (iFile.isChecked) {
				list.add(iFile.mKey);
				iFile.isChecked = false;
			}
		}

		return list;
	}

	/**
	 * With isDownload true, items are reset the same way as in the BackStackList variant; with
	 * false, the items and their checks are left unchanged.
	 */
	public ListFileFolderResponse getCheckedListObject(boolean isDownload) {
		ListFileFolderResponse list = new ListFileFolderResponse();
		for (int i = 0; i < getCount(); i++) {
			BaseItem iFile = getItem(i);
			if (iFile.isChecked) {
				list.addItem(iFile);

				if (isDownload) {
					iFile.fullPath = "";
					iFile.isChecked = false;
					iFile.mWaitingDownloadToSDCard = true;
				}
			}
		}
		return list;
	}

	/**
	 * Collects the checked items without changing any of them.
	 */
	public ListFileFolderResponse getCheckedListObject() {
		ListFileFolderResponse list = new ListFileFolderResponse();
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).isChecked)
				list.addItem(getItem(i));
		}
		return list;
	}

	/**
	 * Keeps items whose name ExtMapping treats as graphics and that BaseItem.canDownload accepts;
	 * both tests must pass.
	 */
	public ListFileFolderResponse getGraphicsListObject() {
		ListFileFolderResponse list = new ListFileFolderResponse();
		for (int i = 0; i < getCount(); i++) {
			if (ExtMapping.isGraphics(getItem(i).mName) && BaseItem.canDownload(getItem(i)))
				list.addItem(getItem(i));
		}
		return list;
	}

	/**
	 * Returns the index of the first item whose key equals pKey, or -1 when none does; a null pKey
	 * never matches.
	 */
	public int findPositionByKey(String pKey) {
		for (int i = 0; i < getCount(); i++)
			if (getItem(i).mKey.equals(pKey))
				return i;
		return -1;
	}

	/**
	 * Delegates to Object, so two lists are equal only when they are the same instance.
	 */
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; booleans travel as ints, and
	 * any non-zero value means true.
	 */
	protected ListFileFolderResponse(Parcel in) {
		statusHttp = in.readInt();
		mCountTotalItem = in.readInt();
		mFavorite = in.readParcelable(FolderItemModel.class.getClassLoader());
		mPriv = in.readString();
		selection = in.readInt();
		mListFolderFile = new Vector<BaseItem>();
		// Items are restored into a fresh vector using BaseItem's class loader.
		in.readList(mListFolderFile, BaseItem.class.getClassLoader());
		mIsRootFavorite = in.readInt() != 0;
		mIsRootSearch = in.readInt() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {

		out.writeInt(statusHttp);
		out.writeInt(mCountTotalItem);
		out.writeParcelable(mFavorite, arg1);
		out.writeString(mPriv);
		out.writeInt(selection);
		out.writeList(mListFolderFile);
		out.writeInt(mIsRootFavorite ? 1 : 0);
		out.writeInt(mIsRootSearch ? 1 : 0);
	}

	public static final Parcelable.Creator<ListFileFolderResponse> CREATOR = new Parcelable.Creator<ListFileFolderResponse>() {
		@Override
		public ListFileFolderResponse createFromParcel(Parcel in) {
			return new ListFileFolderResponse(in);
		}

		@Override
		public ListFileFolderResponse[] newArray(int size) {
			return new ListFileFolderResponse[size];
		}
	};
}
