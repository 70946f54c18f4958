/*
 * Shows the SettingActivity's menu list in a ListView and lets the user select a row, tick
 * entries, move the selected row up or down, and save. The fragment and the MenuAdapter share the
 * activity's ListMenuModel, so every edit changes that list in place and is followed by
 * notifyDataSetChanged to redraw. The adapter's current index is the selected row. Saving goes
 * ahead only when at least one entry is chosen, and then asks the activity to update the widget.
 */
package dalnetia.widget.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import dalnetia.widget.activity.SettingActivity;
import dalnetia.widget.adapter.MenuAdapter;
import dalnetia.widget.model.ListMenuModel;
import dalnetia.widget.model.MenuModel;

import webdisk.globalgroupware.com.vn.hp.R;

public class MainFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener,
		MenuAdapter.IMenuAdapterListener {

	private ListView listView;
	private Button btnSave;
	private ImageButton imgUp, imgDown;

	/**
	 * Holds the selected row index; -1 means no row is selected.
	 */
	MenuAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_main, container,
				false);

		listView = (ListView) rootView.findViewById(R.id.lvMain);
		btnSave = (Button) rootView.findViewById(R.id.btnOK);
		imgUp = (ImageButton) rootView.findViewById(R.id.btnUp);
		imgDown = (ImageButton) rootView.findViewById(R.id.btnDown);

		adapter = new MenuAdapter(getActivity(), this);
		adapter.setListMenu(getMainActivity().getListMenu());
		// Starting at -1 makes both move buttons do nothing until a row is tapped, because
		// doDownClick returns on a negative index and doUpClick returns on an index of 0 or less.
		adapter.setCurrentIndex(-1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		btnSave.setOnClickListener(this);
		imgUp.setOnClickListener(this);
		imgDown.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		processSelectedUI(position);
	}

	/**
	 * The cast requires the host activity to be a SettingActivity; any other host throws
	 * ClassCastException.
	 */
	public SettingActivity getMainActivity() {
		return (SettingActivity) getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows from the shared list each time the fragment returns to the front.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDown:
			doDownClick();
			break;

		case R.id.btnOK:
			try {
				// getItemChosen builds a new filtered list on each call, so this condition builds
				// it twice; a size of 0 means nothing is ticked.
				if (getMainActivity().getListMenu() != null
						&& getMainActivity().getListMenu().getItemChosen() != null
						&& getMainActivity().getListMenu().getItemChosen().getSize() > 0) {
					getMainActivity().startUpdateWidget();
					Toast.makeText(getMainActivity(),
							getString(R.string.toast_save_menu_success),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getMainActivity(),
							getString(R.string.toast_check_menu_checked),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getMainActivity(),
						getString(R.string.toast_save_menu_fail),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnUp:
			doUpClick();
			break;
		default:
			break;
		}
	}

	private void doDownClick() {
		if (adapter.getCurrentIndex() < 0)
			return;
		ListMenuModel listMenu = getMainActivity().getListMenu();

		// A row can move down only if it is not the last one. For example, with 5 rows and index
		// 2, the item is removed at 2, the index becomes 3, and the item is reinserted at 3. At
		// index 4 nothing happens.
		if (adapter.getCurrentIndex() < listMenu.getSize() - 1) {
			// Removing first and then inserting at the new index shifts the neighbour into the
			// freed slot, so the two rows swap.
			MenuModel menu = listMenu.removeItemAtIndex(adapter.getCurrentIndex());
			adapter.setCurrentIndex(adapter.getCurrentIndex() + 1);
			listMenu.insertItem(menu,adapter.getCurrentIndex());
			adapter.notifyDataSetChanged();
		}
	}

	private void doUpClick() {
		if (adapter.getCurrentIndex() <= 0)
			return;
		ListMenuModel listMenu = getMainActivity().getListMenu();

		// For example, with index 3 the item is removed, the index becomes 2, and the item is
		// reinserted at 2, swapping it with the row above. The selection follows the moved item.
		MenuModel menu = listMenu.removeItemAtIndex(adapter.getCurrentIndex());
		adapter.setCurrentIndex(adapter.getCurrentIndex() - 1);
		listMenu.insertItem(menu,adapter.getCurrentIndex());
		adapter.notifyDataSetChanged();
	}

	private void processSelectedUI(int position) {
		adapter.setCurrentIndex(position);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCheckBoxListener(int position) {
		MenuModel menuModel = getMainActivity().getListMenu().getItem(position);
		menuModel.setChoose(!menuModel.isChoose());
		adapter.notifyDataSetChanged();
	}
}
