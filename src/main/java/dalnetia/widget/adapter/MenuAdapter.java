/*
 * Supplies a list view with one MenuCell per entry of a ListMenuModel and reports check-icon taps
 * to a listener. The list is passed in through setListMenu and the highlighted row through
 * setCurrentIndex; getView reads both each time a row is drawn. Each cell gets this adapter as its
 * click handler and its position as a tag, and onClick turns that tag back into the index passed
 * to the listener.
 */
package dalnetia.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import dalnetia.widget.cell.MenuCell;
import dalnetia.widget.model.ListMenuModel;

public class MenuAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private ListMenuModel listMenu;
    private IMenuAdapterListener listener;
    /**
     * Position of the highlighted row. Changing it does not redraw anything; the new highlight
     * shows only when getView runs again for the affected rows.
     */
    private int currentIndex;

    public MenuAdapter(Context mContext, IMenuAdapterListener listener) {
        this.mContext = mContext;
        this.listener = listener;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setListMenu(ListMenuModel listMenu) {
        this.listMenu = listMenu;
    }

    @Override
    public int getCount() {
        if (listMenu == null) {
            return 0;
        }
        return listMenu.getSize();
    }

    @Override
    public Object getItem(int position) {
        if (listMenu == null) {
            return null;
        }
        return listMenu.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        if (listMenu == null) {
            // With no list there are no rows, so -1 is returned only as a placeholder id.
            return -1;
        }
        return listMenu.getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled views are cast directly, so any convertView must be a MenuCell made by this
        // method.
        MenuCell mMenuCell = (MenuCell) convertView;
        if (mMenuCell == null) {
            mMenuCell = new MenuCell(mContext);
        }
        mMenuCell.setData(listMenu.getItem(position));
        mMenuCell.setEvent(this, position);
        mMenuCell.setBackground(currentIndex == position);
        return mMenuCell;
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        // The tag holds the row position as a decimal string, set by MenuCell.setEvent; a tap on
        // row 3 gives tag "3", parsed to index 3.
        int index = Integer.parseInt(view.getTag().toString());
        listener.onCheckBoxListener(index);
    }

    public interface IMenuAdapterListener {
        void onCheckBoxListener(int index);
    }
}
