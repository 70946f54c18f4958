/*
 * Backs a popup list of action labels. Each row shows the label in black or grey, depending on the
 * matching enable flag, and an icon picked by comparing the label with localized strings. arr and
 * enable are parallel arrays. enable must be at least as long as arr, or getView throws on the
 * extra positions.
 */
package dalnetia.v2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import webdisk.globalgroupware.com.vn.hp.R;

public class ChoiceListAdapter extends BaseAdapter {
	private Context mContext;
	private String[] arr;
	public int selected;
	boolean[] enable;

	public ChoiceListAdapter(Context context, String[] arr, boolean[] enable, View.OnClickListener onClick) {
		super();
		this.mContext = context;
		this.arr = arr;
		this.enable = enable;
	}

	@Override
	public int getCount() {
		// The row count comes from the labels alone, not from enable.
		return this.arr.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when none is recycled. The holder on the tag avoids repeated
		// findViewById calls.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.custom_dlg_cell, parent, false);

			holder = new ViewHolder();
			holder.tvText = (TextView) convertView.findViewById(R.id.tvText);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Colour is set on every bind, because a recycled row may carry the other colour.
		if (enable[position]) {
			holder.tvText.setTextColor(Color.BLACK);
		} else {
			holder.tvText.setTextColor(Color.GRAY);
		}
		holder.tvText.setText(arr[position]);
		setIcon(arr[position], holder.ivIcon);


		return convertView;
	}

	static class ViewHolder {
		TextView tvText;
		ImageView ivIcon;
	}


	/**
	 * Matches the displayed text against strings in the current locale, so labels must come from
	 * these same resources. Any label that matches none of them, including an unknown action, gets
	 * the revert icon.
	 */
	private void setIcon(String value, ImageView view) {
		if (value.equals(mContext.getString(R.string.popup_rename))) {
			view.setImageResource(R.drawable.ic_more_rename);
		} else if (value.equals(mContext.getString(R.string.popup_move))) {
			view.setImageResource(R.drawable.ic_more_move);
		} else if (value.equals(mContext.getString(R.string.popup_copy))) {
			view.setImageResource(R.drawable.ic_more_copy);
		} else if (value.equals(mContext.getString(R.string.popup_notification))) {
			view.setImageResource(R.drawable.ic_more_notification);
		} else if (value.equals(mContext.getString(R.string.popup_unnotification))) {
			view.setImageResource(R.drawable.ic_unnotification);
		} else if (value.equals(mContext.getString(R.string.popup_history))) {
			view.setImageResource(R.drawable.ic_more_update);
		} else if (value.equals(mContext.getString(R.string.popup_share))) {
			view.setImageResource(R.drawable.ic_more_share);
		} else {
			view.setImageResource(R.drawable.ic_more_revert);
		}
	}
}
