/*
 * Backs a contact list view with two lists: baseContacts holds every contact, and selectContact
 * holds the subset the view shows. AllContact and GroupOnly rebuild selectContact from
 * baseContacts, and the count, items and views are all read from selectContact. Both lists hold
 * the same contact objects, so a contact checked through one list shows as checked through the
 * other, which getUserOnlyCheck relies on.
 */
package dalnetia.v2.sharefolder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import dalnetia.v2.sharefolder.model.BaseContact;
import dalnetia.v2.sharefolder.model.Group;
import dalnetia.v2.sharefolder.model.User;
import dalnetia.v2.sharefolder.view.SharedFolderItemCell;

import java.util.ArrayList;

public class ContactAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<BaseContact> baseContacts;
    private ArrayList<BaseContact> selectContact = new ArrayList<>();

    private boolean isMultiSelect = false;
    private boolean isInvisible;
    /**
     * Only the value 1 means shared; the default 0 reads as not shared.
     */
    private int isShare;

    public ContactAdapter(ArrayList<BaseContact> baseContacts, Context context) {
        this.baseContacts = baseContacts;
        this.context = context;
        this.isInvisible = false;
        AllContact();
    }

    @Override
    public int getCount() {
        return selectContact.size();
    }

    @Override
    public Object getItem(int position) {
        return selectContact.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SharedFolderItemCell itemCell = (SharedFolderItemCell) convertView;
        if (itemCell == null) {
            itemCell = new SharedFolderItemCell(this, context);
        }
        itemCell.setDate((BaseContact) getItem(position), isInvisible);
        return itemCell;
    }

    public void AllContact() {
        // ArrayList.clone is shallow, so the view list gets the same contact objects. Unlike
        // GroupOnly, this does not call notifyDataSetChanged, so any call after construction must
        // refresh the view separately.
        this.selectContact = (ArrayList<BaseContact>) this.baseContacts.clone();
    }

    public ArrayList<BaseContact> getUserOnlyCheck() {
        ArrayList<BaseContact> users = new ArrayList<>();
        // Reads the full list, not the filtered one, so checked users are returned even while only
        // groups are shown.
        for (BaseContact base : baseContacts) {
            if (base instanceof User) {
                if (base.isCheck()) {
                    users.add(base);
                }
            }
        }
        return users;
    }


    public void GroupOnly() {
        selectContact = new ArrayList<>();
        for (BaseContact baseContact : baseContacts) {
            if (baseContact instanceof Group) {
                selectContact.add(baseContact);
            }
        }
        notifyDataSetChanged();
    }

    public ArrayList<BaseContact> getSelectContact() {
        return selectContact;
    }

    public ArrayList<BaseContact> getSelectContacWithRemoveSelect(int location) {
        // The copy is shallow and the adapter's own list is left unchanged; location must be from
        // 0 to size minus one. For example, [A, B, C] with location 1 returns [A, C].
        ArrayList<BaseContact> selectContact = (ArrayList<BaseContact>) this.selectContact.clone();
        selectContact.remove(location);
        return selectContact;
    }

    public void setMultiSelect(boolean multiSelect) {
        isMultiSelect = multiSelect;
    }

    public boolean isMultiSelect() {
        return isMultiSelect;
    }

    public boolean isShare() {
        return this.isShare == 1;
    }

    public boolean isInvisible() {
        return this.isInvisible;
    }

    public void setIsInvisible(boolean invisible) {
        isInvisible = invisible;
    }

    public void setShare(int isShare) {
        this.isShare = isShare;
    }

    public void addCurrentShareUser(ArrayList<BaseContact> baseContacts) {
        if (baseContacts != null) {
            // Only the contacts now shown are matched by id; each match is set checked and nothing
            // is unchecked here. A null list changes nothing and skips the refresh.
            for (BaseContact currentBaseContact : selectContact) {
                for (BaseContact baseContact : baseContacts) {
                    if (currentBaseContact.id.equals(baseContact.id)) {
                        currentBaseContact.isCheck = true;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }


}
