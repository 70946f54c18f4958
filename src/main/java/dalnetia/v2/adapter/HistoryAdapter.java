/*
 * Shows a paged history feed in which each row gives an action type, a message, a formatted time
 * with the user, and an icon chosen from the type. Rows are read from the getList of a
 * ListHistoryModel held by reference. Binding the last row asks the list view from LoadMoreAdapter
 * to load more, and that drives the paging.
 */
package dalnetia.v2.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dalnetia.v2.custom.listview.LoadMoreAdapter;
import dalnetia.v2.model.ListHistoryModel;
import dalnetia.v2.util.TextUtils;

import webdisk.globalgroupware.com.vn.hp.R;

public class HistoryAdapter extends LoadMoreAdapter {

	private ListHistoryModel mListData;
	private LayoutInflater mInflater;
	private Context mContext;

	public HistoryAdapter(ListHistoryModel pListData, Context pContext) {
		mListData = pListData;
		mContext = pContext;
		mInflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		if (mListData == null) {
			return 0;
		}
		// Both branches give the list size, so an empty list gives 0; a non-null model must return
		// a non-null list.
		return mListData.getList().size() > 0 ? mListData.getList().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null model gives null; otherwise the position indexes the list directly.
		return mListData != null ? mListData.getList().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder iViewHolder = null;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.view_history_cell, parent, false);
			iViewHolder = new ViewHolder(convertView);
			convertView.setTag(iViewHolder);

		} else {

			iViewHolder = (ViewHolder) convertView.getTag();
		}
		iViewHolder.mTvType.setText(mListData.getList().get(position).mType);
		iViewHolder.mTvMessage.setText(mListData.getList().get(position).mMessage);
		// The detail line is the formatted time, a space and the user, so time T and user U give
		// "T U".
		iViewHolder.mTvDetail.setText(TextUtils.getTimeDDMMYYHHMMSSOfString(mListData.getList().get(position).mTime)
				+ " "
				+ mListData.getList().get(position).mUser);
		iViewHolder.mIvIcon.setImageDrawable(getIcon(mListData.getList().get(position).mType));

        // Reaching the last row triggers onLoadMore. This happens on every bind of that row,
        // including rebinds while scrolling back and forth, so onLoadMore can be called
        // repeatedly.
        if(position == (getCount() - 1)){
            getListView().onLoadMore();
        }
		return convertView;
	}

	/**
	 * get icon by type
	 */
	private Drawable getIcon(String type) {
		// A null or empty type gets the folder icon, the same as "FOLDER".
		if(android.text.TextUtils.isEmpty(type)){
			return mContext.getResources().getDrawable(R.drawable.ic_folder);
		}
		// Matching uses equals, so types must be upper case exactly as listed. "copy", or any type
		// not listed, falls through to the notification icon.
		if(type.equals("COMMENT")){
			return mContext.getResources().getDrawable(R.drawable.ic_memo);
		} else if(type.equals("COPY")){
			return mContext.getResources().getDrawable(R.drawable.ic_copy);
		} else if(type.equals("DECRYPT")){
			return mContext.getResources().getDrawable(R.drawable.ic_decrypt);
		} else if(type.equals("DELETE")){
			return mContext.getResources().getDrawable(R.drawable.ic_delete);
		} else if(type.equals("DOWNLOAD")){
			return mContext.getResources().getDrawable(R.drawable.ic_download);
		} else if(type.equals("EDIT")){
			return mContext.getResources().getDrawable(R.drawable.ic_edit);
		} else if(type.equals("ENCRYPT")){
			return mContext.getResources().getDrawable(R.drawable.ic_encrypt);
		} else if(type.equals("FOLDER")){
			return mContext.getResources().getDrawable(R.drawable.ic_folder);
		} else if(type.equals("GUEST")){
			return mContext.getResources().getDrawable(R.drawable.ic_guest);
		} else if(type.equals("IMAGE")){
			return mContext.getResources().getDrawable(R.drawable.ic_edit_image);
		} else if(type.equals("LINK")){
			return mContext.getResources().getDrawable(R.drawable.ic_weblink);
		} else if(type.equals("LOCK")){
			return mContext.getResources().getDrawable(R.drawable.ic_file_lock);
		} else if(type.equals("MOVE")){
			return mContext.getResources().getDrawable(R.drawable.ic_move);
		} else if(type.equals("PREVIEW")){
			return mContext.getResources().getDrawable(R.drawable.ic_preview);
		} else if(type.equals("RECOVER")){
			return mContext.getResources().getDrawable(R.drawable.ic_restore);
		} else if(type.equals("RENAME")){
			return mContext.getResources().getDrawable(R.drawable.ic_rename);
		} else if(type.equals("SHARE")){
			return mContext.getResources().getDrawable(R.drawable.ic_share);
		} else if(type.equals("UPLOAD")){
			return mContext.getResources().getDrawable(R.drawable.ic_upload);
		} else {
			return mContext.getResources().getDrawable(R.drawable.ic_notifycation);
		}
	}

	static class ViewHolder {

		TextView mTvType;
		TextView mTvMessage;
		TextView mTvDetail;
		ImageView mIvIcon;

		public ViewHolder(View view) {

			mTvType = (TextView) view.findViewById(R.id.tvType);
			mTvMessage = (TextView) view.findViewById(R.id.tvMessage);
			mTvDetail = (TextView) view.findViewById(R.id.tvDetail);
			mIvIcon = (ImageView) view.findViewById(R.id.imvDot);
		}
	}
}
