/*
 * Builds a list cell that inflates its layout into itself, shows a folder's name with an icon
 * picked from the folder type string, and keeps the arrow view hidden. setFileItemData uses the
 * views found in init and stores the listener that onClick forwards arrow clicks to, with the
 * arrow's tag as the item.
 */
package dalnetia.v2.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dalnetia.v2.model.BaseItem;
import dalnetia.v2.model.FolderItemModel;

import com.garteno.font_awesome.AwesomeTextView;

import webdisk.globalgroupware.com.vn.hp.R;

public class FolderFileItemCell extends RelativeLayout implements View.OnClickListener {

	public AwesomeTextView imvArrow;
	public ImageView imvIcon;
	public TextView tvTitle;
	private ICellListener listener;

	public FolderFileItemCell(Context _context) {
		super(_context);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view lets the findViewById calls below find the inflated children; if
		// an id is missing, the later setVisibility or bind calls fail on null.
		inflater.inflate(R.layout.folder_file_item_cell, this, true);
		imvIcon = (ImageView) findViewById(R.id.imv_icon);
		imvArrow = (AwesomeTextView) findViewById(R.id.tv_arrow);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		imvArrow.setVisibility(GONE);
	}

	/**
	 * The listener is replaced on every bind. An item that is not a FolderItemModel leaves the icon
	 * and title unchanged; a type not listed below gets the plain folder icon.
	 */
	public void setFileItemData(BaseItem ft, ICellListener _listener) {
		listener = _listener;

		if (ft instanceof FolderItemModel) {
			FolderItemModel fi = (FolderItemModel) ft;
			// checkFolderType must not return null, because equals is called on its result;
			// matching is exact and case sensitive, so "cloud" falls to the default branch.
			String folderType = fi.checkFolderType();

			if (folderType.equals("CLOUD")) {
				imvIcon.setImageResource(R.drawable.main_folder_cloud);
				tvTitle.setText(fi.mName);
			} else if (folderType.equals("MY")) {
				imvIcon.setImageResource(R.drawable.main_folder_my);
				tvTitle.setText(fi.mName);
			} else if (folderType.equals("COMPANY")) {
				imvIcon.setImageResource(R.drawable.main_folder_company);
				tvTitle.setText(fi.mName);
			} else if (folderType.equals("PUBLIC")) {
				imvIcon.setImageResource(R.drawable.main_folder_shared);
				tvTitle.setText(fi.mName);
			} else if (folderType.equals("TRASH")) {
				imvIcon.setImageResource(R.drawable.main_folder_trash);
				tvTitle.setText(fi.mName);
			} else if (folderType.equals("NOTIFICATION")) {
				imvIcon.setImageResource(R.drawable.main_folder_notification);
				tvTitle.setText(fi.mName);

			} else if (folderType.equals("GUEST")) {
				imvIcon.setImageResource(R.drawable.main_folder_guest);
				tvTitle.setText(fi.mName);
			} else {
				imvIcon.setImageResource(R.drawable.ic_folder);
				tvTitle.setText(fi.mName);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == imvArrow) {
			if (listener == null)
				return;
			// Passes the arrow view itself plus whatever item is stored in its tag; a missing tag
			// arrives as null.
			listener.onDetailFileFolderClick(imvArrow, (BaseItem) imvArrow.getTag());
		}
	}
}
