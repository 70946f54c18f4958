package dalnetia.v2.custom.fileexplorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dalnetia.v2.controller.ExtMapping;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import webdisk.globalgroupware.com.vn.hp.R;

/**
 * This class populates a ListView with all the files present in the current
 * directory.
 */
public class FileListAdapter extends BaseAdapter {

	/** Contains directories and files together */
	private List<File> mFiles = new ArrayList<File>();

	/** Id of folder icon */
	private static final int ICON_FOLDER = R.drawable.etc_folder;
	
	/** Id of default icon */
	private static final int ICON_FILE = R.drawable.etc_default;
	
	/** Layout inflater */
	private LayoutInflater mInflater;

	/**
	 * The cast holds only while the list last given to setListItems is an ArrayList.
	 */
	public ArrayList<File> getListItems() {
		return (ArrayList<File>) mFiles;
	}

	/**
	 * The list is kept by reference, not copied; each file gets a new ItemModel and the previous
	 * models are discarded.
	 */
	public void setListItems(List<File> listItems) {
		mFiles = listItems;
		this.itemModels.clear();
		for (File file : listItems) {
			ItemModel model = new ItemModel(file);
			this.itemModels.add(model);
		}
		// Called after the models are rebuilt so the view reads the new entries.
		notifyDataSetChanged();
	}

	public int getCount() {
		return mFiles.size();
	}

	public void add(File file) {
		mFiles.add(file);
		itemModels.add(new ItemModel(file));
	}

	public void clear() {
		mFiles.clear();
	}

	public Object getItem(int position) {
		return itemModels.get(position);
	}

	/**
	 * Ids are positions, so they are not stable when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	private ArrayList<ItemModel> itemModels = new ArrayList<ItemModel>();

	/** Holds the child views of a list item for view reuse */
	static class ViewHolder {
		ImageView iconView, checkBox;
		TextView nameView;
		ViewHolder(View view) {
			this.nameView = (TextView) view.findViewById(R.id.file_name);
			this.iconView = (ImageView) view.findViewById(R.id.file_icon);
			this.checkBox = (ImageView) view.findViewById(R.id.check);
		}
	}

	/**
	 * Constructor for the custom adapter. Initializes inflater.
	 * 
	 * @param context
	 *            Context of this adapter
	 */
	public FileListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Creates a new list item view if it isn't already created, sets the view's
	 * title to the file's name, and sets the icon displayed to a folder or file
	 * 
	 * @param position
	 *            Position in the list item whose view to fetch
	 * @param convertView
	 *            View to recycle
	 * @param parent
	 *            Parent of this view
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Passing parent with false gives the row its layout params without attaching it; the
			// ListView attaches rows itself.
			convertView = mInflater.inflate(R.layout.file_item, parent, false);
			holder = new ViewHolder(convertView);
			// The holder is stored on the view so recycled rows skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ItemModel item = (ItemModel) getItem(position);
		File file = item.getFile();
		holder.nameView.setText(file.getName());
		if (file.isDirectory()) {
			holder.iconView.setImageResource(ICON_FOLDER);
		} else {
			int resId = ExtMapping.getResourceExt(file.getName());
			holder.iconView.setImageResource(resId);
		}
		// Both states are set because a recycled row keeps the previous row's image.
		if (item.isCheck) {
			holder.checkBox.setImageResource(R.drawable.main_chech_box);
		} else {
			holder.checkBox.setImageResource(R.drawable.main_un_chech_box);
		}
		return convertView;
	}

}
