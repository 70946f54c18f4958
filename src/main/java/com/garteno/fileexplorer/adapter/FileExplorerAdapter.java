/*
 * Supplies one row per FileItem to a list view, showing the item's name, an icon that Util.getIcon
 * picks from its path, and an optional meta line from Util.prepareMeta. A row is inflated only
 * when the list view passes in no old row. Its child views are cached in a ViewHolder stored in
 * the row's tag, so a recycled row is rebound without looking them up again.
 */
package com.garteno.fileexplorer.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteno.fileexplorer.R;
import com.garteno.fileexplorer.model.FileItem;
import com.garteno.fileexplorer.util.Util;

import java.util.List;

public class FileExplorerAdapter extends BaseAdapter {
	private Activity mContext;
	private LayoutInflater mInflater;
	/**
	 * The caller's list is held by reference, and a null list is shown as no rows.
	 */
	private List<FileItem> listFiles;

	public FileExplorerAdapter(Activity context, List<FileItem> listFiles) {
		mContext = context;
		this.listFiles = listFiles;
		mInflater = context.getLayoutInflater();
	}

	@Override
	public int getCount() {
		if (listFiles == null) {
			return 0;
		} else {
			return listFiles.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (listFiles == null) {
			return null;
		} else {
			return listFiles.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so an id follows the row's place in the list and not the
		// file it shows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Passing the parent with attachToRoot false lets the parent's layout params apply,
			// while the list view itself adds the row.
			convertView = mInflater.inflate(R.layout.fe_file_item, parent, false);
			holder = new ViewHolder();
			holder.resName = (TextView) convertView.findViewById(R.id.explorer_resName);
			holder.resMeta = (TextView) convertView.findViewById(R.id.explorer_resMeta);
			holder.resIcon = (ImageView) convertView.findViewById(R.id.explorer_resIcon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FileItem item = listFiles.get(position);

		holder.resName.setText(item.getName());
		holder.resIcon.setImageResource(Util.getIcon(mContext, item.getPath()));

		String meta = Util.prepareMeta(item, mContext);

		// A null or empty meta hides the line with GONE, so it takes no space. VISIBLE must be set
		// again in the other branch because a recycled row may still be hidden from an earlier
		// item.
		if (!TextUtils.isEmpty(meta)) {
			holder.resMeta.setVisibility(TextView.VISIBLE);
			holder.resMeta.setText(meta);
		} else {
			holder.resMeta.setVisibility(TextView.GONE);
		}

		return convertView;
	}

	public static class ViewHolder {
		public TextView resName;
		public TextView resMeta;
		public ImageView resIcon;
		public ImageView overflow_button;
	}
}
