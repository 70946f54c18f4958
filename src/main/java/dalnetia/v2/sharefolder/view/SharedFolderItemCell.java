/*
 * Shows one BaseContact as a row with an icon, a name and a checkbox. The checkbox's visibility
 * depends on the select-mode flag, the adapter's share and multi-select state, and whether the
 * contact is a Group. setDate binds the contact and must run before any check event, since both
 * check callbacks write into the bound contact's isCheck. onCheck lets outside code set the box
 * and the flag together.
 */
package dalnetia.v2.sharefolder.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dalnetia.v2.sharefolder.adapter.ContactAdapter;
import dalnetia.v2.sharefolder.model.BaseContact;
import dalnetia.v2.sharefolder.model.Group;
import dalnetia.v2.sharefolder.model.SetCheckBoxCheckListner;

import webdisk.globalgroupware.com.vn.hp.R;

public class SharedFolderItemCell extends RelativeLayout implements CompoundButton.OnCheckedChangeListener, SetCheckBoxCheckListner{

	private BaseContact folderContact;
	private CheckBox checkBox;
	private ImageView icon;
	private TextView title;

	private ContactAdapter adapter;

	public SharedFolderItemCell(ContactAdapter adapter, Context context) {
		super( context);
		// init does not touch the adapter, so assigning it afterwards is fine. setDate, however,
		// needs it set.
		init();
		this.adapter = adapter;
	}

	private void init() {
		String inflaterService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) super.getContext().getSystemService(inflaterService);
		li.inflate(R.layout.contact_cell, this, true);
		checkBox = (CheckBox) findViewById(R.id.chkbox);
		icon = (ImageView) findViewById(R.id.imv_icon);
		title = (TextView) findViewById(R.id.tv_title);

		checkBox.setOnCheckedChangeListener( this);
	}

	public void setDate(BaseContact folderContact, Boolean isSelectMode) {
		// The contact is stored before setChecked, because setChecked can fire onCheckedChanged,
		// which writes into folderContact.
		this.folderContact = folderContact;
		checkBox.setChecked(folderContact.isCheck);
		boolean isGroup = false;
		if( folderContact instanceof Group) {
			isGroup = true;
			icon.setImageResource( R.drawable.ic_folder_usual);
		} else {
			isGroup = false;
			icon.setImageResource( R.drawable.contact_user);
		}

		title.setText( folderContact.name);
		// In select mode groups get no checkbox, and GONE also frees its space. Otherwise, when
		// the adapter is not sharing, a contact that already has mPriv shows a hidden box that
		// keeps its space. When sharing, the box shows only if the adapter allows multi-select.
		if (isSelectMode) {
			if (isGroup) {
				checkBox.setVisibility(View.GONE);
			} else {
				checkBox.setVisibility(View.VISIBLE);
			}
		} else {
			if( !adapter.isShare()) {
				if( folderContact.mPriv != null) {
					checkBox.setVisibility( View.INVISIBLE);
				} else {
					checkBox.setVisibility( View.VISIBLE);
				}
			} else if( adapter.isMultiSelect()) {
				checkBox.setVisibility( View.VISIBLE);
			} else if( !adapter.isMultiSelect() ) {
				checkBox.setVisibility( View.INVISIBLE);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Runs for user taps and for setChecked calls alike, keeping the contact's flag equal to
		// the box.
		folderContact.isCheck = isChecked;
	}

	@Override
	public void onCheck( boolean check) {
		checkBox.setChecked( check);
		folderContact.isCheck = check;
	}
}
