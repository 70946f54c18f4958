/*
 * Represents one file or folder entry. It holds string attributes from the server, plus view and
 * transfer state such as the bound cell, the download and upload flags, and the HTTP request in
 * flight. Permission checks look for single letters in the mPriv string. Only five string fields
 * survive parceling, while copyData carries over the view, request and uri references as well.
 */
package dalnetia.v2.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import org.apache.http.client.methods.HttpPost;

public class BaseItem implements Parcelable{
	public String mName = "";
	public String mTime = "";
	public String mSize = "";
	public  String mKey = "";
	public  String mPKey = "";
	public  String mPriv = "";
	public  String mInTrash = "";
	public  String mStart = "";
	public  String mMemo = "";
	public String mNotification = "";
	public  String searchKey = "";
	public String mHistory = "";
	public Uri uri;
	public  String fullPath = "";
	
	
	public boolean mIsDownloading = false;
	public boolean isRootFav = false;
	public boolean isChecked = false;
	public boolean isRootSearch = false;
	/**
	 * View bound to this item; it is not written to a parcel.
	 */
	public View mCell = null;	
	public boolean mDownloadToSDCard = false;

	public boolean mWaitingDownloadToSDCard = false;

	public static final String PRIV_U = "U";
	public static final String PRIV_D = "D";
	public static final String PRIV_M = "M";
	public static final String PRIV_S = "S";
	public static final String PRIV_X = "X";
	public static final String ITEM_YES = "Y";
	public static final String ITEM_NO = "N";
	
	public boolean mUploadToSDCard = false;
	public boolean mWaitingUploadToSDCard = false;
	
	public boolean mWaitingUpload;

	/**
	 * Request of the transfer in progress, kept so that cancelDownloadUpload can abort it.
	 */
	public HttpPost httpPost = null;
	
	public String mNewName = "";
	
	/**
	 * Rebuilds items through the Parcel constructor, so only the fields that writeToParcel writes
	 * come back.
	 */
	public static final Parcelable.Creator<BaseItem> CREATOR= new Parcelable.Creator<BaseItem>() {

		@Override
		public BaseItem createFromParcel(Parcel source) {
			return new BaseItem(source);
		}

		@Override
		public BaseItem[] newArray(int size) {
			return new BaseItem[size];
		}
		
	};
	
	public BaseItem(Parcel in) {
		// Reads the five strings in the order writeToParcel writes them: name, full path, parent
		// key, key, size. All other fields get defaults, so uri, the view cell and the request are
		// lost across a parcel.
		String[] strs = new String[5];
		in.readStringArray(strs);
		this.mName = strs[0];
		this.fullPath = strs[1];
		this.mPKey = strs[2];
		this.mKey = strs[3];
		this.mSize = strs[4];
		this.mTime = "";
		this.mPriv = "";
		this.mInTrash = "";
		this.mStart = "";
		this.mMemo = "";
		this.searchKey = "";
		this.mNotification = "";
		this.mHistory = "";
		this.mIsDownloading = false;
		this.isRootFav = false;
		this.isChecked = false;
		this.isRootSearch = false;
		this.mCell = null;
		this.mDownloadToSDCard = false;
		this.mWaitingDownloadToSDCard = false;
		this.mUploadToSDCard = false;
		this.mWaitingUploadToSDCard = false;
		
		this.httpPost = null;
		this.mNewName = "";
	}

	public void cancelDownloadUpload() {
		// Aborts only a request that exists and is not already aborted, then clears the reference
		// so that a second call does nothing.
		if(this.httpPost !=null && !this.httpPost.isAborted())
		{
			this.httpPost.abort();
			this.httpPost = null;
		}
	}
	
	public BaseItem() {
	}
	
	/**
	 * The mCell, httpPost and uri fields are copied by reference, so both items share the same
	 * view and the same request.
	 */
	public void copyData(BaseItem item) {
		this.mName = item.mName;
		this.mTime = item.mTime;
		this.mSize = item.mSize;
		this.mKey = item.mKey;
		this.mPKey = item.mPKey;
		this.mPriv = item.mPriv;
		this.mInTrash = item.mInTrash;
		this.mStart = item.mStart;
		this.mMemo = item.mMemo;
		this.mIsDownloading = item.mIsDownloading;
		this.isRootFav = item.isRootFav;
		this.isChecked = item.isChecked;
		this.isRootSearch = item.isRootSearch;
		this.searchKey = item.searchKey;
		this.fullPath = item.fullPath;
		this.mDownloadToSDCard = item.mDownloadToSDCard;
		this.mCell = item.mCell;
		this.mWaitingDownloadToSDCard = item.mWaitingDownloadToSDCard;
		this.mUploadToSDCard = item.mUploadToSDCard;
		this.mWaitingUploadToSDCard = item.mWaitingUploadToSDCard;
		this.httpPost = item.httpPost;
		this.mNewName = item.mNewName;
		this.mNotification = item.mNotification;
		this.mHistory = item.mHistory;
		this.uri = item.uri;
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the array indices read in the Parcel constructor.
		String[] strs = { this.mName, this.fullPath, this.mPKey, this.mKey, this.mSize };
		dest.writeStringArray(strs);
		
	}
	
	public void makeFullPriv()
	{
		// Grants every letter that the can* checks look for: U, D, M, X and S.
		mPriv = "UDMXS";
	}
	
	/**
	 * Each can* check treats a null or empty mPriv as no rights, and otherwise looks for letters.
	 * For example, canMove needs both D and X, so "DX" passes but "D" alone allows only copy and
	 * download.
	 */
	public static boolean canMoveExt(BaseItem item) 
	{
		if (item.mPriv == null || item.mPriv.equals(""))
			return false;
		return item.mPriv.contains(BaseItem.PRIV_U);
	}
	public static boolean canMove(BaseItem item) 
	{
		if (item.mPriv == null || item.mPriv.equals(""))
			return false;
		return item.mPriv.contains(BaseItem.PRIV_D) &&
		item.mPriv.contains(BaseItem.PRIV_X);
	}
	public static boolean canCopy(BaseItem item) 
	{
		if (item.mPriv == null || item.mPriv.equals(""))
			return false;
		return item.mPriv.contains(BaseItem.PRIV_D);
	}
	
	public static boolean canCopyExt(BaseItem item) 
	{
		if (item.mPriv == null || item.mPriv.equals(""))
			return false;
		return item.mPriv.contains(BaseItem.PRIV_U);
	}
	public static boolean canCreateNewFolder(BaseItem item) 
	{
		if (item.mPriv == null || item.mPriv.equals(""))
			return false;
		return item.mPriv.contains(BaseItem.PRIV_U);
	}
	public static boolean canDelete(BaseItem item){
		if (item.mPriv == null || item.mPriv.equals(""))
			return false;
		return item.mPriv.contains(BaseItem.PRIV_X);
	}
	public static boolean canDownload(BaseItem item){
		if (item.mPriv == null || item.mPriv.equals(""))
			return false;
		return item.mPriv.contains(BaseItem.PRIV_D);
	}
	
	public static boolean canUpload(BaseItem item){
		if (item.mPriv == null || item.mPriv.equals(""))
			return false;
		return item.mPriv.contains(BaseItem.PRIV_U);
	}
	
	public static boolean canRename(BaseItem item){
		if (item.mPriv == null || item.mPriv.equals(""))
			return false;
		return item.mPriv.contains(BaseItem.PRIV_M);
	}
	
	public static boolean haveHistoryRevert(BaseItem item) {
		if(item==null) {
			return false;
		}
		// History counts as present unless mHistory is null, empty or "0".
		if("0".equals(item.mHistory) || TextUtils.isEmpty(item.mHistory)) {
			return false;
		}
		return true;
	}
	
	public static boolean canShare(BaseItem item){
		if (item.mPriv == null || item.mPriv.equals(""))
			return false;
		return item.mPriv.contains(BaseItem.PRIV_S);
	}
	
	public static boolean canRestore(BaseItem item){
		if (item.mPriv == null || item.mPriv.equals(""))
			return false;
		return item.mPriv.contains(BaseItem.PRIV_U);
	}
	
	public boolean isOnlyRead()
	{
		// Any non-empty mPriv, even one with none of the checked letters, makes this false.
		return TextUtils.isEmpty(mPriv);
	}
	
	public int getMemoCount()
	{
		if(mMemo==null || mMemo.equals(""))
		{
			return 0;
		}
		else
		{
			// mMemo must be empty or a decimal integer; any other text makes parseInt throw
			// NumberFormatException.
			return Integer.parseInt(mMemo);
		}
	}
	
	public boolean isNotification()
	{
		// Only an exact "Y" counts; "N", an empty value or null give false.
		return ITEM_YES.equals(mNotification);
	}
	
	public boolean isShareFolder(){
		// The item is matched by the literal keys "share" and "org".
		return !TextUtils.isEmpty(mKey) && mKey.equals("share");
	}
	
	public boolean isCompanyFolder(){
		return !TextUtils.isEmpty(mKey) && mKey.equals("org");
	}
	
}
