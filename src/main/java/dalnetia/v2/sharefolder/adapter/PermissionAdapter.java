package dalnetia.v2.sharefolder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import dalnetia.v2.sharefolder.model.PermissionItem;
import dalnetia.v2.sharefolder.view.PermissionFolderItemCell;

import java.util.ArrayList;

/**
 * Rows of the permission screen, one PermissionFolderItemCell per permission. The cells write
 * check changes straight into the items of the list passed in.
 */
public class PermissionAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<PermissionItem> permissionItems;

    public PermissionAdapter(Context context, ArrayList<PermissionItem> permissionItems) {
        this.context = context;
        this.permissionItems = permissionItems;
    }

    @Override
    public int getCount() {
        return permissionItems == null ? 0 : permissionItems.size();
    }

    @Override
    public Object getItem(int position) {
        return permissionItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PermissionFolderItemCell itemCell = (PermissionFolderItemCell) convertView;
        if (itemCell == null) {
            itemCell = new PermissionFolderItemCell(context);
        }
        itemCell.setData((PermissionItem) getItem(position));
        return itemCell;
    }
}
