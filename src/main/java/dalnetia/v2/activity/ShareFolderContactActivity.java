/*
 * Lists contacts and groups for sharing one folder, in two modes chosen by the isShare extra. With
 * isShare 0 the user browses and picks contacts to add: tapping a Group fetches its members and
 * opens a further instance of this activity, and checked contacts go on to
 * ShareFolderSettingSetActivity. With isShare 1 the list is the folder's current share users:
 * tapping one opens its permission screen, and the delete action switches to multi-select so
 * checked users can be removed in a single request. Each instance registers itself in
 * ShareFolderSettingSetActivity.contactActivities so that a successful save there can finish the
 * whole stack. Both requests go through the shared Volley queue under TAG_REQUEST, which onDestroy
 * cancels.
 */
package dalnetia.v2.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import dalnetia.v2.base.BaseActivity;
import dalnetia.v2.client.ShareFolderContactRequest;
import dalnetia.v2.client.ShareFolderSettingRequest;
import dalnetia.v2.client.VolleySingleton;
import dalnetia.v2.model.ListFolderContactResponse;
import dalnetia.v2.pref.Prefs;
import dalnetia.v2.sharefolder.adapter.ContactAdapter;
import dalnetia.v2.sharefolder.model.BaseContact;
import dalnetia.v2.sharefolder.model.Group;
import dalnetia.v2.sharefolder.model.SetCheckBoxCheckListner;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import webdisk.globalgroupware.com.vn.hp.R;

public class ShareFolderContactActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private ContactAdapter adapter;
	/**
	 * mirariaRoot and mirariaName hold the id and name of the single child found while
	 * shareFolderContactRequest walks down from the root.
	 */
	private String folderId, name, mirariaRoot, mirariaName;
	private TextView title;
	/**
	 * baseContacts is the list shown here; currentShareContacts is the folder's existing share
	 * list, which is passed on to child screens and the permission screen.
	 */
	private ArrayList<BaseContact> baseContacts, currentShareContacts;
	/**
	 * 0 means add mode and 1 means share-list mode; a missing extra reads as 0.
	 */
	private int isShare;
	private static final String TAG_REQUEST = "ShareFolderContactRequest";
	private ActionBar actionBar;
	private Group currentGroup;
	/**
	 * Multi-select only has an effect in share-list mode; the delete action turns it on and the
	 * back press turns it off.
	 */
	private boolean isMultiSelect = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration comes first so the permission screen can finish this instance however it
		// was opened.
		ShareFolderSettingSetActivity.contactActivities.add(this);
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.top_header_color)));
		actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" +getResources().getString(R.string.share_contact_txt) + "</font>"));
		// Saved state takes precedence over the intent, and its keys carry a trailing underscore.
		if(savedInstanceState != null){
			baseContacts = savedInstanceState.getParcelableArrayList("data_");
			name = savedInstanceState.getString("name_");
			folderId = savedInstanceState.getString("folderId_");
			isShare = savedInstanceState.getInt("isShare_");
		}else if(getIntent().getExtras() != null){
			baseContacts = getIntent().getExtras().getParcelableArrayList("data");
			name = getIntent().getExtras().getString("name");
			folderId = getIntent().getExtras().getString("folderId");
			isShare = getIntent().getExtras().getInt("isShare");
			currentShareContacts = getIntent().getExtras().getParcelableArrayList("current");
		}
		// Removes every "null" substring: a null parent name in initActivity yields "null\Sales",
		// which becomes "\Sales".
		if(!TextUtils.isEmpty(name) && name.contains("null")){
			name = name.replace("null", "");
		}
		setContentView(R.layout.share_foler_layout);
		listView = (ListView) findViewById(R.id.share_folder_list_view);
		title = (TextView) findViewById(R.id.tvTitle);
		// The title is hidden only when no name arrived; setText still runs with null.
		if(name == null){
			title.setVisibility(View.GONE);
		}
		
		title.setText(name);
		adapter = new ContactAdapter(baseContacts, this);
		adapter.setShare(isShare);
		adapter.addCurrentShareUser(currentShareContacts);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("data_", baseContacts);
		outState.putString("name_", name);
		outState.putString("folderId_", folderId);
		outState.putInt("isShare_", isShare);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		BaseContact item = (BaseContact) parent.getItemAtPosition(position);
		if(isShare == 0){
			if(item instanceof Group){
				// currentGroup has to be set before the request, because initActivity reads its
				// name when the response arrives.
				currentGroup = (Group) item;
				shareFolderContactRequest(item.id, false);
			}else{
				CheckBox chkbox = (CheckBox) view.findViewById(R.id.chkbox);
				((SetCheckBoxCheckListner)view).onCheck(!chkbox.isChecked());
			}
		}else{
			if(!isMultiSelect){
				ArrayList<BaseContact> baseContact = new ArrayList<BaseContact>();
				baseContact.add(item);
				ContactAdapter contactAdapter = (ContactAdapter) parent.getAdapter();
				// The tapped contact goes alone as "data", and the adapter's list from
				// getSelectContacWithRemoveSelect goes as "another".
				initSettingActivity(baseContact, contactAdapter.getSelectContacWithRemoveSelect(position));
			}else if(isMultiSelect){
				CheckBox chkbox = (CheckBox) view.findViewById(R.id.chkbox);
				((SetCheckBoxCheckListner)view).onCheck(!chkbox.isChecked());
			}
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling by tag stops both kinds of request, so no callback reaches a destroyed
		// activity.
		VolleySingleton.getInstance(this).getRequestQueue().cancelAll(TAG_REQUEST);
	}
	
	/**
	 * isShare is not put here, so the child reads 0 and stays in add mode; for a name of "Root"
	 * and a group "Sales", its title becomes "Root\Sales".
	 */
	public void initActivity(ArrayList<BaseContact> baseContacts, String name, ArrayList<BaseContact> currentContact){
		Bundle bundle = new Bundle();	
		bundle.putString("name", name + "\\" + currentGroup.name);
		bundle.putString("folderId", folderId);
		bundle.putParcelableArrayList("data", baseContacts);
		if(currentContact != null)
			bundle.putParcelableArrayList("current", currentContact);
		Intent intent = new Intent(this, ShareFolderContactActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	public void initActivity(ArrayList<BaseContact> baseContacts, String name, String folderId, int isShare, ArrayList<BaseContact> currentContact){
		Bundle bundle = new Bundle();	
		bundle.putString("name", name);
		bundle.putString("folderId", folderId);
		bundle.putInt("isShare", isShare);
		bundle.putParcelableArrayList("data", baseContacts);
		if(currentContact != null)
			bundle.putParcelableArrayList("current", currentContact);
		Intent intent = new Intent(this, ShareFolderContactActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * "data" holds the contacts whose permissions are edited, and "another" holds the contacts
	 * submitted alongside them.
	 */
	public void initSettingActivity(ArrayList<BaseContact> baseContacts, ArrayList<BaseContact> selectContacts){
		Bundle bundle = new Bundle();	
		bundle.putString("folderId", folderId);
		bundle.putParcelableArrayList("data", baseContacts);
		bundle.putParcelableArrayList("another", selectContacts);
		Intent intent = new Intent(this, ShareFolderSettingSetActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * With isRoot false, this fetches a group's members and opens a child screen. With isRoot
	 * true, it keeps descending while the response has exactly one entry: one entry X leads to a
	 * request for X's id, and if that returns five entries, a child titled with X's name opens
	 * with those five entries.
	 */
	private void shareFolderContactRequest(final String folderId, final boolean isRoot) {
		if (!isNetworkConnectionAvailable(this)) {
			showToast(R.string.popup_alert_message);
			return;
		}

		startProgressDialog();

		String session = Prefs.getPreferren(this,
				"cloudisk_session");
		String postData = ShareFolderContactRequest.createPostToGetContact(session, folderId);
		String domain = Prefs.getPreferren(this,
				"cloudisk_domain");
		ShareFolderContactRequest request = new ShareFolderContactRequest(domain,
				postData, new Response.Listener<ListFolderContactResponse>() {
					@Override
					public void onResponse(ListFolderContactResponse response) {
						closeProgressDialog();
						// A statusHttp of 0 is treated as success, and anything else shows an
						// error.
						if (response != null && response.getStatusHttp() == 0) {
							final ArrayList<BaseContact> contacts = response
									.getListContact();
							if(!isRoot){
								ShareFolderContactActivity.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										initActivity(contacts, ShareFolderContactActivity.this.name, currentShareContacts);
										closeProgressDialog();
									}
								});
							}else{ 
								// An empty response falls to the else branch and opens an empty
								// child screen.
								if(contacts.size() == 1){
									mirariaRoot = contacts.get(0).id;
									mirariaName = contacts.get(0).name;
									shareFolderContactRequest(mirariaRoot, true);
								}else{
									ShareFolderContactActivity.this.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											// This screen's own list is passed as "current", so
											// the add screen carries the folder's existing share
											// list forward.
											initActivity(contacts, ShareFolderContactActivity.this.mirariaName, ShareFolderContactActivity.this.folderId, 0, ShareFolderContactActivity.this.baseContacts);
											closeProgressDialog();
										}
									});
							}
								
						}
								
						} else {
							showToast(R.string.error_request_file);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeProgressDialog();
						showToast(R.string.error_request_file);
					}
				});

		request.setTag(TAG_REQUEST);
		VolleySingleton.getInstance(this).getRequestQueue()
				.add(request);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is rebuilt after invalidateOptionsMenu, so entering or leaving multi-select
		// swaps menu_share_account for menu_share.
		if(isShare == 0 || isMultiSelect){
			getMenuInflater().inflate(R.menu.menu_share, menu);
			if(isShare == 0)
				actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" +getResources().getString(R.string.opt_add) + "</font>"));
		}else if(isShare == 1)
			getMenuInflater().inflate(R.menu.menu_share_account, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
			
		case R.id.menu_share:
			
			// With nothing checked, this does nothing. Outside multi-select, the checked contacts
			// go to the permission screen. In multi-select mode, the unchecked ones are submitted
			// directly as the folder's new share list, so the checked ones are removed.
			if(getCheckList().size() >0 && !isMultiSelect){
				initSettingActivity(getCheckList(), currentShareContacts);
			}else if(isMultiSelect && getCheckList().size() >0){
				// Working on a copy leaves the adapter's list untouched if the request fails.
				ArrayList<BaseContact> kept = new ArrayList<BaseContact>(adapter.getSelectContact());
				kept.removeAll(getCheckList());
				shareFolderSettingRequest(kept);
			}
			break;
			
		case R.id.sub_action_add:
			actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" +getResources().getString(R.string.opt_add) + "</font>"));
			// The walk starts at "ID" with isRoot true, so the one-child descent in
			// shareFolderContactRequest applies.
			shareFolderContactRequest("ID", true);
			break;
			
		case  R.id.sub_action_delete:
			// invalidateOptionsMenu re-runs onCreateOptionsMenu, which now shows menu_share
			// because isMultiSelect is true.
			if(!isMultiSelect){
				actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" +getResources().getString(R.string.opt_delete) + "</font>"));
				isMultiSelect = true;
				adapter.setMultiSelect(isMultiSelect);
				adapter.notifyDataSetChanged();
				invalidateOptionsMenu();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Builds a fresh list on each call by filtering the adapter's contacts on isCheck, so
	 * menu_share rebuilds it on each use.
	 */
	public ArrayList<BaseContact> getCheckList(){
		ArrayList<BaseContact> selectList = new ArrayList<BaseContact>();
		for(BaseContact item: adapter.getSelectContact()){
			if(item.isCheck){
				selectList.add(item);
			}
		}
		return selectList;
	}
	
	private void  shareFolderSettingRequest(ArrayList<BaseContact> baseContacts) {
		if (!isNetworkConnectionAvailable(this)) {
			showToast(R.string.popup_alert_message);
			return;
		}

		startProgressDialog();

		String session = Prefs.getPreferren(this,
				"cloudisk_session");
		
		// Each contact keeps its own mPriv; an empty list stops sharing the folder.
		String postData = ShareFolderSettingRequest.createPostToSubmitPermission(session, new ArrayList<BaseContact>(), null, folderId, baseContacts);
		String domain = Prefs.getPreferren(this,
				"cloudisk_domain");
		ShareFolderSettingRequest request = new ShareFolderSettingRequest(domain,
				postData, new Response.Listener<ListFolderContactResponse>() {
					@Override
					public void onResponse(ListFolderContactResponse response) {
						closeProgressDialog();
						if (response != null && response.getStatusHttp() == 0) {
							// The request succeeds only when status is 1 and the returned folder
							// id equals this folderId; otherwise the screen stays open with an
							// error.
							if(response.getStatus() == 1 && response.getSharedFolderId().equals(ShareFolderContactActivity.this.folderId)){
								showToast(R.string.action_complete);
								finish();
							}
							else
								showToast(R.string.error_request_file);
								
						}else
							showToast(R.string.error_request_file);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeProgressDialog();
						showToast(R.string.error_request_file);
					}
				});

		request.setTag(TAG_REQUEST);
		VolleySingleton.getInstance(this).getRequestQueue()
				.add(request);		
	}	

	@Override
	public void onBackPressed() {
		// In multi-select, back only leaves that mode and restores the original title instead of
		// closing the screen.
		if(isMultiSelect){
			isMultiSelect = false;
			adapter.setMultiSelect(isMultiSelect);
			adapter.notifyDataSetChanged();
			invalidateOptionsMenu();
			actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" +getResources().getString(R.string.share_contact_txt) + "</font>"));
		}else{
			super.onBackPressed();
		}
	}
}
