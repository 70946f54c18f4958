/*
 * Feeds a load-more list of folders for choosing a destination. Rows are built from a
 * ListFileFolderResponse. Each row's go-next button holds its item in the view tag and reports it
 * to ChooseFolderDelegate when tapped. Binding the last row asks the owning list view to load
 * more. setListData swaps in a new response and refreshes the list.
 */
package dalnetia.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dalnetia.v2.custom.listview.LoadMoreAdapter;
import dalnetia.v2.model.BaseItem;
import dalnetia.v2.model.FolderItemModel;
import dalnetia.v2.model.ListFileFolderResponse;

import webdisk.globalgroupware.com.vn.hp.R;

public class ChooseDestFolderAdapter extends LoadMoreAdapter{
    private ListFileFolderResponse mListData;
    private Context mContext;

    private LayoutInflater mInflater;
    /**
     * May be null, in which case taps on the go-next button are ignored.
     */
    private ChooseFolderDelegate mListener;

    public interface ChooseFolderDelegate{
        void onItemClick(BaseItem ChooseItem);
    }

    public ChooseDestFolderAdapter(Context context, ListFileFolderResponse listData, ChooseFolderDelegate delegate) {
        mContext = context;
        mListData = listData;
        mListener = delegate;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the whole data set, so getCount and getItem read the new response from the next
     * layout pass.
     */
    public void setListData(ListFileFolderResponse listData) {
        mListData = listData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListData.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mListData.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.folder_item_cell, parent, false);

            holder = new ViewHolder(convertView);
            // Attached once per inflated row. It reads the item from the button's tag rather than
            // from a captured position, because setFileItemData retags the button on every bind. A
            // recycled row therefore reports its current item.
            holder.mIvGoNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null && v.getTag() instanceof BaseItem) {
                        mListener.onItemClick((BaseItem) v.getTag());
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setFileItemData(mListData.getItem(position), holder.mIvIcon, holder.mIvGoNext, holder.mTvTitle);

        // With 20 items, binding position 19 calls onLoadMore. Any later bind of that last row
        // calls it again.
        if (position == getCount() - 1) {
            getListView().onLoadMore();
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView mIvIcon;
        ImageView mIvGoNext;
        TextView mTvTitle;

        public ViewHolder(View view) {
            mIvIcon = (ImageView) view.findViewById(R.id.imv_icon);
            mIvGoNext = (ImageView) view.findViewById(R.id.btGoTo);
            mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    /**
     * Always stores the item in the button tag. Only FolderItemModel items get an icon and title,
     * so other item types leave the row's previous icon and title in place.
     */
    private void setFileItemData(BaseItem item, ImageView imvIcon, ImageView imvGoTo, TextView titleItem) {
        imvGoTo.setTag(item);
        if (item instanceof FolderItemModel) {
            FolderItemModel folder = (FolderItemModel) item;
            // The folder-type string picks the icon. Any value other than the five listed gets the
            // generic folder icon, and the name is shown in every case.
            String phaseFolder = folder.checkFolderType();
            if (phaseFolder.equals("CLOUD")) {
                imvIcon.setImageResource(R.drawable.main_folder_cloud);
                titleItem.setText(folder.mName);
            } else if (phaseFolder.equals("MY")) {
                imvIcon.setImageResource(R.drawable.main_folder_my);
                titleItem.setText(folder.mName);
            } else if (phaseFolder.equals("COMPANY")) {
                imvIcon.setImageResource(R.drawable.main_folder_company);
                titleItem.setText(folder.mName);
            } else if (phaseFolder.equals("PUBLIC")) {
                imvIcon.setImageResource(R.drawable.main_folder_shared);
                titleItem.setText(folder.mName);
            } else if (phaseFolder.equals("TRASH")) {
                imvIcon.setImageResource(R.drawable.main_folder_trash);
                titleItem.setText(folder.mName);
            } else {
                imvIcon.setImageResource(R.drawable.ic_folder);
                titleItem.setText(folder.mName);
            }
        }
    }
}
