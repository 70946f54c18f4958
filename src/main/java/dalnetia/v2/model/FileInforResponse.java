/*
 * Plain holder of public fields describing one file entry and its search or favourite root flags,
 * with no behaviour of its own.
 */
package dalnetia.v2.model;

public class FileInforResponse {
	public String mMemo;
	public String mNotification;
	public String mKey;
	public String mPKey;
	public String mName;
	public String mTime;
	public String mPriv;
	public String mInTrash;
	public String mSize;
	public String mStart;
	public boolean isRootSearch;
	public boolean isRootFav;
	public String searchKey;
}
