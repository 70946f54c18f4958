/*
 * A contact that stands for a group and adds a sub value and an icon drawable resource id, both
 * appended after the base fields when parcelled.
 */
package dalnetia.v2.sharefolder.model;

import android.os.Parcel;
import android.os.Parcelable;

import webdisk.globalgroupware.com.vn.hp.R;

public class Group extends BaseContact implements Parcelable {

    public String sub = "0";
    /**
     * Parcelled as a plain int, so the restored value is whatever resource id was written.
     */
    public int ic_group = R.drawable.ic_share_group_account;

    public Group() {

    }

    public Group(String name, String id) {
        super(name, id, null);
    }


    public Group(String folderMKey, String name, String id, String mPriv, String sub) {
        super(folderMKey, name, id, mPriv, null);
        this.sub = sub;
    }

    /**
     * super(in) must run first because the base fields were written first; ic_group and then sub
     * follow in writeToParcel's order.
     */
    protected Group(Parcel in) {
        super(in);
        ic_group = in.readInt();
        sub = in.readString();
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(ic_group);
        dest.writeString(sub);
    }


    @Override
    public int describeContents() {
        return 0;
    }


}
