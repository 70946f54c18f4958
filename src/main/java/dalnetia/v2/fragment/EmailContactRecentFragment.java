/*
 * Lists recent email addresses passed in as one semicolon-separated argument, without any network
 * request. Each address becomes a User row. Tapping a row toggles its checkbox and sends the
 * checked emails to the host activity. Refresh only redraws the rows and ends the list's loading
 * indicators.
 */
package dalnetia.v2.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import dalnetia.v2.adapter.ContactAdapterV2;
import dalnetia.v2.custom.listview.RefreshableListView;
import dalnetia.v2.listener.ContactListener;
import dalnetia.v2.sharefolder.model.BaseContact;
import dalnetia.v2.sharefolder.model.User;

import java.util.ArrayList;

import webdisk.globalgroupware.com.vn.hp.R;

public class EmailContactRecentFragment extends CommonFragment implements AdapterView.OnItemClickListener,
		ContactAdapterV2.ContactAdapterDelegate, RefreshableListView.OnRefreshListener {

	// ~ Constants ==============================================================

	private static final String BUNDLE_TITLE = "BUNDLE_TITLE";
	/**
	 * Holds the semicolon-separated addresses; for example "a@x;b@y" yields two rows.
	 */
	private static final String BUNDLE_DATA = "BUNDLE_DATA";

	// ~ Instances ==============================================================

	/**
	 * Adapter
	 */
	private ContactAdapterV2 mAdapter;
	private ContactListener mListener;
	private ArrayList<BaseContact> mListUsers;

	// ~ Ovrride Methods ========================================================

	@Override
	public void onCancelAllRequest() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.common_content_fragment, container, false);
		initView(v);

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity != null && (activity instanceof ContactListener)) {
			mListener = (ContactListener) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions index mListUsers, which the adapter was built from, so the checkbox state and
		// the model stay in step.
		CheckBox cb = (CheckBox) view.findViewById(R.id.chkbox);
		cb.setChecked(!cb.isChecked());
		mListUsers.get(position).setIsCheck(cb.isChecked());

		if (mListener != null) {
			mListener.onItemClick(mAdapter.getEmailsChecked(mListUsers));
		}
	}

	@Override
	public void onCheckBox(String data) {
		if (mListener != null) {
			mListener.onItemClick(data);
		}
	}

	@Override
	public void onRefresh(boolean fromUser) {
		// No adapter exists when the list was empty
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// Nothing is loaded, so both indicators end immediately.
		mListView.onLoadMoreCompleted();
		mListView.completeRefreshing();
	}

	// ~ Methods =================================================================

	public static EmailContactRecentFragment createInstance(String title, String data) {
		Bundle b = new Bundle();
		b.putString(BUNDLE_TITLE, title);
		b.putString(BUNDLE_DATA, data);
		return createInstance(b);
	}

	private static EmailContactRecentFragment createInstance(Bundle args) {
		EmailContactRecentFragment commonContentFragment = new EmailContactRecentFragment();
		if (args != null) {
			commonContentFragment.setArguments(args);
		}
		return commonContentFragment;
	}

	private void initView(View v) {
		mListView = (RefreshableListView) v.findViewById(R.id.lv_action);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		mTvNoData = (TextView) v.findViewById(R.id.tv_no_data_found);

		String data = getStringArgument(BUNDLE_DATA);
		initData(data);
	}

	private void initData(String data) {
		mListUsers = new ArrayList<BaseContact>();
		// A null or empty argument leaves the list empty, so the no-data text is shown.
		// String.split drops trailing empty pieces, so "a;b;" yields two rows, but "a;;b" yields
		// an empty middle entry.
		if (!TextUtils.isEmpty(data)) {
			String[] split = data.split(";");
			for (String user : split) {
				// Each address is passed as all three constructor arguments.
				mListUsers.add(new User(user, user, user));
			}
		}

		setContactData(mListUsers);
	}

	/**
	 * Set Contact for list
	 * 
	 * @param list
	 */
	private void setContactData(ArrayList<BaseContact> list) {
		// An adapter is created only for a non-empty list; otherwise mAdapter stays null, which
		// onRefresh checks for.
		if (list != null && list.size() > 0) {
			mTvNoData.setVisibility(View.GONE);
			mAdapter = new ContactAdapterV2(list, getActivity());
			mAdapter.setContactAdapterDelegate(this);
			mListView.setAdapter(mAdapter);
		} else {
			mTvNoData.setVisibility(View.VISIBLE);
		}
	}

}
