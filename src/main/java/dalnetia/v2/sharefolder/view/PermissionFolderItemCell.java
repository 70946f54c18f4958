/*
 * Shows one PermissionItem as a list row with a checkbox, an icon picked by the item's permission
 * letter, and a title. setData binds an item and must run before any check event, because both
 * check callbacks write into the bound item's isCheck field. Whether the user taps the box or
 * outside code calls onCheck, the item's flag and the box end up in the same state.
 */
package dalnetia.v2.sharefolder.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dalnetia.v2.sharefolder.model.PermissionItem;
import dalnetia.v2.sharefolder.model.SetCheckBoxCheckListner;

import webdisk.globalgroupware.com.vn.hp.R;

public class PermissionFolderItemCell extends LinearLayout implements CompoundButton.OnCheckedChangeListener, SetCheckBoxCheckListner{

	private PermissionItem permissionItem;
	private CheckBox checkBox;
	private ImageView icon;
	private TextView title;


	public PermissionFolderItemCell( Context context) {
		super( context);
		init();
	}

	private void init() {
		String inflaterService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) super.getContext().getSystemService(inflaterService);
		li.inflate(R.layout.share_folder_permission_item, this, true);
		checkBox = (CheckBox) findViewById(R.id.checkBox1);
		icon = (ImageView) findViewById(R.id.permission_icon);
		title = (TextView) findViewById(R.id.tv_title);


		checkBox.setOnCheckedChangeListener( this);
	}

	public void setData(PermissionItem permissionItem) {
		// The item is stored before setChecked runs, because setChecked fires onCheckedChanged
		// when the state changes, and that callback writes into permissionItem.
		this.permissionItem = permissionItem;
		checkBox.setChecked(permissionItem.isCheck);
		title.setText(permissionItem.title);
		// Maps the permission letter to its small icon, with the empty string showing the
		// subdepartment icon. Any other value leaves the icon as it was, which on a reused row is
		// the previous item's icon.
		if (permissionItem.permission.equals("A")) {
			icon.setImageResource(R.drawable.ic_share_permission_read_small);
		} else if (permissionItem.permission.equals("D")) {
			icon.setImageResource(R.drawable.ic_share_permission_download_small);
		} else if (permissionItem.permission.equals("M")) {
			icon.setImageResource(R.drawable.ic_share_permission_edit_small);
		} else if (permissionItem.permission.equals("S")) {
			icon.setImageResource(R.drawable.ic_share_permission_share_small);
		} else if (permissionItem.permission.equals("U")) {
			icon.setImageResource(R.drawable.ic_share_permission_upload_small);
		} else if (permissionItem.permission.equals("X")) {
			icon.setImageResource(R.drawable.ic_share_permission_delete_small);
		} else if (permissionItem.permission.equals("")) {
			icon.setImageResource(R.drawable.ic_share_permission_subdepartment_small);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Fires both on user taps and on setChecked calls, so the item's flag always follows the
		// box.
		permissionItem.isCheck = isChecked;
	}

	@Override
	public void onCheck( boolean check) {
		// The flag is set first. setChecked then fires onCheckedChanged, which writes the same
		// value again.
		permissionItem.isCheck = check;
		checkBox.setChecked( check);
	}
}
