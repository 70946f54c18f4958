/*
 * Holds the state of one level of folder navigation. This covers the parent key, folder name,
 * path, fragment tag, a popup kind and permission flags for sharing, folder creation, upload and
 * read-and-share. It has only accessors and no behaviour.
 */
package dalnetia.v2.model;

public class FileItemStackModel{
	/**
	 * These fields are package-private, so other classes in dalnetia.v2.model can read and write
	 * them directly without the setters.
	 */
	String mParentKey, mFolderName, mTagFragment;
	String mPath;
	boolean 
		mIsShareFolder, // 我分享給別人的目錄
		mCanCreateFolder,
		mReadAndShare,
		mCanUpload;
	int mKindPopup;
	
	public String getFolderName() {
		return mFolderName;
	}
	public void setFolderName(String folderName) {
		this.mFolderName = folderName;
	}
	public String getTagFragment() {
		return mTagFragment;
	}
	public void setTagFragment(String tagFragment) {
		this.mTagFragment = tagFragment;
	}
	public boolean isCanUpload() {
		return mCanUpload;
	}
	public void setCanUpload(boolean canUpload) {
		this.mCanUpload = canUpload;
	}
	public int getKindPopup() {
		return mKindPopup;
	}
	public void setKindPopup(int kindPopup) {
		this.mKindPopup = kindPopup;
	}
	public String getPath() {
		return mPath;
	}
	public void setPath(String path) {
		this.mPath = path;
	}
	public String getParentKey() {
		return mParentKey;
	}
	public void setParentKey(String parentKey) {
		this.mParentKey = parentKey;
	}
	public boolean isShareFolder() {
		return mIsShareFolder;
	}
	public void setShareFolder(boolean isShareFolder) {
		this.mIsShareFolder = isShareFolder;
	}
	public boolean canCreateFolder() {
		return mCanCreateFolder;
	}
	public void setCanCreateFolder(boolean canCreateFolder) {
		this.mCanCreateFolder = canCreateFolder;
	}
	public boolean isReadAndShare() {
		return mReadAndShare;
	}
	/**
	 * The argument is stored as the flag that isReadAndShare returns.
	 */
	public void setReadAndShare(boolean readOnly) {
		this.mReadAndShare = readOnly;
	}
	
}
