/*
 * Holds one share contact's fields and its checked state, and writes them to a Parcel so contacts
 * can be passed between Android components. The Parcel constructor reads the fields back in
 * exactly the order writeToParcel writes them. Subclasses such as Group extend this by appending
 * their own fields.
 */
package dalnetia.v2.sharefolder.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseContact implements Parcelable {

    public String folderMKey;
    public String name;
    public String id;
    public String mPriv;
    /**
     * Only the Parcel constructor assigns this; the other constructors leave it at "0".
     */
    public String subDepartment = "0";
    public String email;
    public boolean isCheck;

    public final static String PRIV_A = "A";
    public final static String PRIV_U = "U";
    public final static String PRIV_M = "M";
    public final static String PRIV_D = "D";
    public final static String PRIV_S = "S";
    public final static String PRIV_X = "X";
    public final static String PRIV_SS = "";

    public BaseContact() {
    }

    public BaseContact(String name, String id, String email) {
        this.name = name;
        this.id = id;
        this.email = email;
    }

    public BaseContact(String folderMKey, String name, String id, String mPriv, String email) {
        this.folderMKey = folderMKey;
        this.name = name;
        this.id = id;
        this.mPriv = mPriv;
        this.email = email;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean check) {
        this.isCheck = check;
    }


    /**
     * Field order must match writeToParcel, because Parcel values carry no names; isCheck comes
     * back true for any nonzero byte.
     */
    protected BaseContact(Parcel in) {
        folderMKey = in.readString();
        name = in.readString();
        id = in.readString();
        mPriv = in.readString();
        subDepartment = in.readString();
        email = in.readString();
        isCheck = in.readByte() != 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(folderMKey);
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(mPriv);
        dest.writeString(subDepartment);
        dest.writeString(email);
        dest.writeByte((byte) (isCheck ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }


}
