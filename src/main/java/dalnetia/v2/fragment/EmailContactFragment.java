/*
 * Shows the contacts of one folder, whose id comes from the fragment arguments. They are fetched
 * with a share-folder contact request that uses the session and domain stored in preferences.
 * Tapping a group passes its id and name to the host activity (a ContactListener). Tapping a
 * contact toggles its checkbox and sends the current checked emails to the activity.
 * Pull-to-refresh repeats the same request without a dialog. A groupware path also exists: it logs
 * in, stores the session values in preferences, then requests the address tree. Every request uses
 * one tag, so onCancelAllRequest drops all that are pending.
 */
package dalnetia.v2.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import dalnetia.v2.adapter.ContactAdapterV2;
import dalnetia.v2.client.GetBookAddressTreeRequest;
import dalnetia.v2.client.ShareFolderContactRequest;
import dalnetia.v2.client.VolleySingleton;
import dalnetia.v2.client.groupware.LoginGwRequest;
import dalnetia.v2.client.groupware.LoginGwResponse;
import dalnetia.v2.custom.listview.RefreshableListView;
import dalnetia.v2.listener.ContactListener;
import dalnetia.v2.model.ContactTreeObject;
import dalnetia.v2.model.ListFolderContactResponse;
import dalnetia.v2.pref.Prefs;
import dalnetia.v2.sharefolder.model.BaseContact;
import dalnetia.v2.sharefolder.model.Group;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garteno.utilities.utils.Debug;

import java.util.ArrayList;

import webdisk.globalgroupware.com.vn.hp.R;

public class EmailContactFragment extends CommonFragment implements AdapterView.OnItemClickListener,
		ContactAdapterV2.ContactAdapterDelegate, RefreshableListView.OnRefreshListener {

	// ~ Constants ==============================================================

	private static final String BUNDLE_TITLE = "BUNDLE_TITLE";
	/**
	 * Holds the folder id sent with every contact request; it is read both at view creation and on
	 * each refresh.
	 */
	private static final String BUNDLE_ID = "BUNDLE_ID";

	/**
	 * The same tag is used by all three request kinds, so one cancelAll call removes any of them
	 * still queued.
	 */
	private static final String TAG_REQUEST = "EmailContactFragmentRequest";

	// ~ Instances ==============================================================

	/**
	 * Adapter
	 */
	private ContactAdapterV2 mAdapter;
	private ContactListener mListener;
	/**
	 * The list the adapter was built from; onItemClick indexes it by row position, so it must be
	 * replaced together with the adapter, as onResponse does.
	 */
	private ArrayList<BaseContact> mListUsers;

	// ~ Ovrride Methods ========================================================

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

		// The host is optional; if it is not a ContactListener, mListener stays null and every
		// callback below is skipped.
		if (activity != null && (activity instanceof ContactListener)) {
			mListener = (ContactListener) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so responses arriving after detach do not call back into the old activity.
		mListener = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BaseContact user = (BaseContact) mAdapter.getItem(position);
		// Groups are drilled into by the activity rather than checked; only non-group rows have a
		// checkbox toggled.
		if (user instanceof Group) {
			if (mListener != null) {
				mListener.onLoadData(user.id, user.name);
			}
		} else {
			// The row's checkbox is flipped and its new state copied to the model at the same
			// position, so getEmailsChecked sees it. For example, tapping an unchecked row at
			// position 2 marks mListUsers.get(2) checked, and the full checked set is sent again.
			CheckBox cb = (CheckBox) view.findViewById(R.id.chkbox);
			cb.setChecked(!cb.isChecked());
			mListUsers.get(position).setIsCheck(cb.isChecked());

			if (mListener != null) {
				mListener.onItemClick(mAdapter.getEmailsChecked(mListUsers));
			}
		}
	}

	@Override
	public void onCancelAllRequest() {
		VolleySingleton.getInstance(getActivity()).getRequestQueue().cancelAll(TAG_REQUEST);
	}

	@Override
	public void onCheckBox(String data) {
		if (mListener != null) {
			mListener.onItemClick(data);
		}
	}

	@Override
	public void onRefresh(boolean fromUser) {
		// Reuses the stored id and passes false, so only the list's refresh indicator shows, not a
		// progress dialog as well.
		shareFolderContactRequest(getStringArgument(BUNDLE_ID), false);
	}

	// ~ Methods =================================================================

	public static EmailContactFragment createInstance(String title, String id) {
		Bundle b = new Bundle();
		b.putString(BUNDLE_TITLE, title);
		b.putString(BUNDLE_ID, id);
		return createInstance(b);
	}

	private static EmailContactFragment createInstance(Bundle args) {
		EmailContactFragment commonContentFragment = new EmailContactFragment();
		if (args != null) {
			commonContentFragment.setArguments(args);
		}
		return commonContentFragment;
	}

	private void initView(View v) {
		mListUsers = new ArrayList<BaseContact>();
		mListView = (RefreshableListView) v.findViewById(R.id.lv_action);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		mTvNoData = (TextView) v.findViewById(R.id.tv_no_data_found);

		String id = getStringArgument(BUNDLE_ID);
		// The first load passes true, so a progress dialog covers the empty list until the
		// response arrives.
		shareFolderContactRequest(id, true);
	}

	/**
	 * Request to get contact
	 * 
	 * @param path
	 * @param is_dialog
	 */
	private void shareFolderContactRequest(String path, final boolean is_dialog) {
		// With no connection this shows a toast, ends the list's refresh state and returns. No
		// dialog is started, so none is left open.
		if (!hasConnectInternet()) {
			showToastMessage(R.string.popup_alert_message);
			mListView.completeRefreshing();
			return;
		}

		if (is_dialog) {
			startProgressDialog();
		}

		String mSession = Prefs
				.getPreferren(getActivity(), "cloudisk_session");
		Debug.d("EmailContactFragment", "Id == " + path);

		// The session and folder path go in the POST body; the domain is passed separately to
		// build the request target.
		String postData = ShareFolderContactRequest.createPostToGetContact(mSession, path);

		String mDomain = Prefs
				.getPreferren(getActivity(), "cloudisk_domain");

		ShareFolderContactRequest request = new ShareFolderContactRequest(mDomain, postData,

		new Response.Listener<ListFolderContactResponse>() {

			@Override
			public void onResponse(ListFolderContactResponse response) {
				// Both the load-more state and the refresh state are ended, whichever of them
				// started this request.
				closeProgressDialog();
				mListView.onLoadMoreCompleted();
				mListView.completeRefreshing();

				// Only a non-null response with status 0 replaces the list; otherwise the previous
				// list and adapter stay and the no-data text is shown over them.
				if (response != null && response.getStatusHttp() == 0) {
					mTvNoData.setVisibility(View.GONE);
					ArrayList<BaseContact> listContact = response.getListContact();
					if (mListener != null) {
						mListener.onUpdatePath();
					}
					// The response list becomes the shared list before the adapter is rebuilt from
					// it, keeping click positions aligned.
					mListUsers = listContact;
					setContactData(mListUsers);
				} else {
					mTvNoData.setVisibility(View.VISIBLE);
					showToastMessage(R.string.error_request_file);
				}
			}
		},

		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Error display and ending the list's loading state are left to CommonFragment's
				// handleResponseError.
				handleResponseError(mListView, error);
				mTvNoData.setVisibility(View.VISIBLE);
			}
		});

		request.setTag(TAG_REQUEST);
		VolleySingleton.getInstance(getActivity()).getRequestQueue().add(request);
	}

	/**
	 * Requests the groupware address tree; loginGwRequest calls it with false because its own
	 * progress dialog is still open.
	 */
	private void shareFolderContactGwRequest(boolean is_dialog) {
		if (!hasConnectInternet()) {
			showToastMessage(R.string.popup_alert_message);
			return;
		}

		if (is_dialog) {
			startProgressDialog();
		}

		GetBookAddressTreeRequest request = new GetBookAddressTreeRequest(getActivity(),

		new Response.Listener<ContactTreeObject>() {

			@Override
			public void onResponse(ContactTreeObject response) {
				closeProgressDialog();
				mListView.onLoadMoreCompleted();
				mListView.completeRefreshing();
				if (response != null) {
					mTvNoData.setVisibility(View.GONE);
					setContactData(mListUsers);
				} else {
					mTvNoData.setVisibility(View.VISIBLE);
					showToastMessage(R.string.error_request_file);
				}
			}
		},

		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});

		request.setTag(TAG_REQUEST);
		VolleySingleton.getInstance(getActivity()).getRequestQueue().add(request);
	}

	private void loginGwRequest(String userID, String hMailPass, String domain, String hMailIP,
			String H_PORT, String userLang_X) {
		if (!hasConnectInternet()) {
			showToastMessage(R.string.popup_alert_message);
			return;
		}

		// On success this dialog stays open until shareFolderContactGwRequest's response closes
		// it; on failure or error it is closed here.
		startProgressDialog();

		LoginGwRequest request = new LoginGwRequest(getActivity(),

		userID,

		hMailPass,

		domain,

		hMailIP,

		H_PORT,

		userLang_X,

		new Response.Listener<LoginGwResponse>() {

			@Override
			public void onResponse(LoginGwResponse object) {
				if (object != null && object.isSuccess()) {
					String cookie = object.getCookie();
					String lang = object.getLang();
					String hmail_key = object.getHmail_key();
					// The key, cookie and language are stored in preferences before the follow-up
					// request is queued.
					Prefs.setPreferren(getActivity(), "pref_h_mail_key", hmail_key);
					Prefs.setPreferren(getActivity(), "cloudisk_gw_session", cookie);
					Prefs.setPreferren(getActivity(), "cloudisk_current_GW_language", lang);
					shareFolderContactGwRequest(false);
				} else {
					closeProgressDialog();
					Toast.makeText(getActivity(), getString(R.string.http_error),
							Toast.LENGTH_SHORT).show();
				}
			}
		},

		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeProgressDialog();
				Toast.makeText(getActivity(), getString(R.string.http_error), Toast.LENGTH_SHORT)
						.show();
			}
		});
		request.setTag(TAG_REQUEST);
		VolleySingleton.getInstance(getActivity()).getRequestQueue().add(request);
	}

	/**
	 * Set Contact for list
	 * 
	 * @param list
	 */
	private void setContactData(ArrayList<BaseContact> list) {
		// A new adapter is built for each list instead of updating the old one; the delegate is
		// set so checkbox taps inside rows reach onCheckBox.
		mAdapter = new ContactAdapterV2(list, getActivity());
		mAdapter.setContactAdapterDelegate(this);
		mListView.setAdapter(mAdapter);
	}

}
