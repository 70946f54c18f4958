/*
 * Supplies SubFolderFileCell views for a file and folder listing held in a ListFileFolderResponse,
 * which setListFileFolder replaces before refreshing the list. Each bind reads edit mode and the
 * current action-bar action from Prefs, then passes them to the cell with the item, the listener
 * and the item path. Each item keeps a link back to its cell. When the last loaded row is bound
 * and the response reports more items in total than are loaded, the list view is asked to load
 * more, unless that item is waiting for upload.
 */
package dalnetia.v2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import dalnetia.v2.controller.ImageDownloader;
import dalnetia.v2.custom.listview.LoadMoreAdapter;
import dalnetia.v2.model.BaseItem;
import dalnetia.v2.model.ListFileFolderResponse;
import dalnetia.v2.pref.Prefs;
import dalnetia.v2.view.ICellListener;
import dalnetia.v2.view.SubFolderFileCell;

public class SubAdapter extends LoadMoreAdapter {

    private ListFileFolderResponse mListFolder;
    private Context mContext;
    private String mItemPath;
    private ICellListener mListener;
    private ImageDownloader downloader;
    /**
     * Selects the getView branch. The root favorite search branch creates no new ImageDownloader
     * and reuses whatever this field already holds.
     */
    private boolean mIsRootFavoriteSearch;

    public SubAdapter(final Context context, final ICellListener listener, final String itemPath) {
        mContext = context;
        mListener = listener;
        mItemPath = itemPath;
    }

    /**
     * Replaces the listing and the mode flag together, then refreshes so getView runs against the
     * new data.
     */
    public void setListFileFolder(final ListFileFolderResponse list, boolean isRootFavoriteSearch) {
        mListFolder = list;
        mIsRootFavoriteSearch = isRootFavoriteSearch;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mListFolder != null) {
            return mListFolder.getCount();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mListFolder != null) {
            return mListFolder.getItem(position);
        }
        // Reached only when there is no listing, so this returns null.
        return mListFolder;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast assumes recycled views only ever come from this adapter's own cells.
        SubFolderFileCell cell = (SubFolderFileCell) convertView;
        if (cell == null) {
            cell = new SubFolderFileCell(mContext);
        }

        // Read on every bind, so a change to edit mode or the action takes effect on the next
        // refresh.
        boolean isEditMode = Prefs.getPreferren(mContext, "pref_mode_edit", false);
        int currentAction = Prefs.getIntegerPreferren(mContext, "pref_actionbar");
        cell.setEditMode(isEditMode);

        if (!mIsRootFavoriteSearch) {
            downloader = new ImageDownloader();
            BaseItem item = mListFolder.getItem(position);
            // The item keeps a reference to the cell currently showing it.
            item.mCell = cell;
            cell.setFileItemData(item, downloader, mListener, currentAction, mItemPath);
            // With 50 of 120 items loaded, binding position 49 requests more. Once all 120 are
            // loaded, the first condition is false and no request is made.
            if (getCount() < mListFolder.getCountTotalItem() && position == getCount() - 1) {
                // Only request for loadmore when this item is not
                // waiting for upload
                if (!item.mWaitingUpload) {
                    getListView().onLoadMore();
                }
            }
        } else {
            // This view is at root Favorite search
            BaseItem item = mListFolder.getItem(position);
            // The same binding as above, except the existing downloader field is passed instead of
            // a fresh one.
            item.mCell = cell;
            cell.setFileItemData(item, downloader, mListener, currentAction, mItemPath);
            if (getCount() < mListFolder.getCountTotalItem() && position == getCount() - 1) {
                // Only request for loadmore when this item is not
                // waiting for upload
                if (!item.mWaitingUpload) {
                    getListView().onLoadMore();
                }
            }

        }
        return cell;
    }
}
