/*
 * Feeds memo items from a ListMemoModel into a list view built on a load-more base, and shows each
 * memo's user name, formatted time and text in an inflated row. Rows are recycled through a
 * ViewHolder stored in the view's tag. A tap on a row's remove label passes that position's item
 * to a delegate. Binding the last row asks the list view to load more.
 */
package dalnetia.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalnetia.v2.custom.listview.LoadMoreAdapter;
import dalnetia.v2.model.ListMemoModel;
import dalnetia.v2.model.MemoItemModel;
import dalnetia.v2.util.TextUtils;

import webdisk.globalgroupware.com.vn.hp.R;

public class MemoAdapter extends LoadMoreAdapter {
    private ListMemoModel mListData;
    private Context mContext;
    private MemoAdapterDelegate mListener;
    private LayoutInflater mInflater;

    public MemoAdapter(ListMemoModel list, final Context context, MemoAdapterDelegate listener) {
        mListData = list;
        mContext = context;
        mListener = listener;
        // The inflater is looked up once here so getView does not query the system service for
        // every row.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count is zero when the model is null or its list is empty.
        if (mListData != null && mListData.getList().size() > 0)
            return mListData.getList().size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mListData != null) {
            return mListData.getList().get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent gives the row correct layout params, while attachToRoot false
            // leaves attaching to the ListView itself.
            convertView = mInflater.inflate(R.layout.memo_create_cell, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Bound on every call so a recycled row removes its current item
        holder.mTvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRemove(mListData.getItem(position));
                }
            }
        });
        holder.mTvName.setText(mListData.getList().get(position).mUserName);
        String time = TextUtils.getTimeOfStringExt(mListData.getList().get(position).mTime);
        holder.mTvDate.setText(time);
        holder.mTvDetail.setText(mListData.getList().get(position).mMemoText);
        // Binding the last row requests more data every time it happens. For example, with 20
        // memos, drawing position 19 calls onLoadMore.
        if (position == getCount() - 1) {
            getListView().onLoadMore();
        }
        return convertView;
    }


    /**
     * Caches the four TextViews found once per inflated row, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView mTvName;
        TextView mTvDate;
        TextView mTvDetail;
        TextView mTvRemove;


        public ViewHolder(View v) {
            mTvName = v.findViewById(R.id.tvName);
            mTvDate = v.findViewById(R.id.tvDate);
            mTvDetail = v.findViewById(R.id.tvCommentText);
            mTvRemove = v.findViewById(R.id.tv_delete);
        }
    }
    /**
     * Implemented by the owner to handle a removal request. The adapter itself never changes
     * mListData.
     */
    public interface MemoAdapterDelegate{
        void onRemove(MemoItemModel item);
    }
}
