/*
 * Carries a name, size, parent key, key and integer result through plain getters and setters.
 */
package dalnetia.v2.model;

public class CameraModel {
	/**
	 * Private result codes, 1 for a new upload and -1 for a duplicate upload. setResult itself
	 * accepts any int.
	 */
	private static int NEW_UPLOAD = 1;
	private static int DUPLICATE_UPLOAD = -1;
	private String mName;
	private String mSize;
	private String mPKey;
	private String mKey;
	private int result;
	public String getName() {
		return mName;
	}
	public void setName(String mName) {
		this.mName = mName;
	}
	public String getSize() {
		return mSize;
	}
	public void setSize(String mSize) {
		this.mSize = mSize;
	}
	public String getPKey() {
		return mPKey;
	}
	public void setPKey(String mPKey) {
		this.mPKey = mPKey;
	}
	public String getKey() {
		return mKey;
	}
	public void setKey(String mKey) {
		this.mKey = mKey;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	
	
}
