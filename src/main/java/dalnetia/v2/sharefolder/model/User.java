package dalnetia.v2.sharefolder.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A single person a folder can be shared with, or a mail recipient.
 */
public class User extends BaseContact implements Parcelable {

    public User(String name, String id, String email) {
        super(name, id, email);
    }

    public User(String folderMKey, String name, String id, String mPriv, String email) {
        super(folderMKey, name, id, mPriv, email);
    }

    protected User(Parcel in) {
        super(in);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
