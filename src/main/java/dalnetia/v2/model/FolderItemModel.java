/*
 * Extends BaseItem with a folder kind string, a sync flag and a share flag. checkFolderType maps
 * them to one of the KIND_ constants.
 */
package dalnetia.v2.model;

public class FolderItemModel extends BaseItem{
	public String
		mKind = "";
	
	public int 
		mSync = 0, // 0 - 否, 1 - 是
		mShare = SHARED;
	
	/**
	 * An explicit kind wins. When mKind is null or empty, a sync value of 1 yields "CLOUD" and
	 * anything else yields "MY". For example, mKind "" with mSync 0 gives "MY".
	 */
	public String checkFolderType(){
		if(mKind == null || mKind.equals(""))
		{
			if( mSync == SYNC_ON)
				return KIND_CLOUD;
			return KIND_MY;
		}
		return mKind;
	}
	
	public static final String 
		KIND_MY = "MY", 
		KIND_COMPANY = "COMPANY", 
		KIND_CLOUD = "CLOUD" ,
		KIND_DEFAULT = "DEFAULT",
		KIND_PUBLIC = "PUBLIC",
		KIND_FAVOURITE = "FAVORITE",
		KIND_GUEST = "GUEST",
		KIND_TRASH = "TRASH",
		KIND_NOTIFICATION = "NOTIFICATION";
	
	public static final int 
		SYNC_ON = 1, 
		SYNC_OFF = 0,
		UN_SHARE = 0,
		SHARED = 1;
	
	public FolderItemModel(){
	}
	
	public void copyData( FolderItemModel obj )
	{
		// Copies the parent fields first, then the kind, sync and share values.
		super.copyData(obj);
		this.mKind = obj.mKind;
		this.mSync = obj.mSync;
		this.mShare = obj.mShare;
	}
}
