/*
 * Edits share permissions for the contacts passed as "data" on folder "folderId", then submits
 * them along with the optional "another" list. initPermission turns the first contact's mPriv
 * letters into seven PermissionItem rows, the user toggles the rows, and menu_share builds a
 * letter string from the checked rows and posts it through ShareFolderSettingRequest. On success
 * it finishes itself and every ShareFolderContactActivity in the static contactActivities, closing
 * the whole sharing stack at once.
 */
package dalnetia.v2.activity;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import dalnetia.v2.base.BaseActivity;
import dalnetia.v2.client.ShareFolderSettingRequest;
import dalnetia.v2.client.VolleySingleton;
import dalnetia.v2.model.ListFolderContactResponse;
import dalnetia.v2.pref.Prefs;
import dalnetia.v2.sharefolder.adapter.PermissionAdapter;
import dalnetia.v2.sharefolder.model.BaseContact;
import dalnetia.v2.sharefolder.model.Group;
import dalnetia.v2.sharefolder.model.PermissionItem;
import dalnetia.v2.sharefolder.model.SetCheckBoxCheckListner;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import webdisk.globalgroupware.com.vn.hp.R;

public class ShareFolderSettingSetActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView listView;
	private PermissionAdapter permissionAdapter;
	private String folderId;
	/**
	 * anotherBaseContacts is read only from the intent and is sent alongside the edited contacts.
	 */
	private ArrayList<BaseContact> baseContacts, anotherBaseContacts;
	private static final String TAG_REQUEST = "ShareFolderSettingSetRequest";
	/**
	 * The order of the rows fixes the order of the letters in the submitted permission string.
	 */
	private ArrayList<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
	/**
	 * Each ShareFolderContactActivity fills this list in onCreate, and a successful save here
	 * iterates it to finish them.
	 */
	public static ArrayList<ShareFolderContactActivity> contactActivities = new ArrayList<ShareFolderContactActivity>();
	private ActionBar actionBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_foler_layout);
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.top_header_color)));
		actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" +getResources().getString(R.string.permission_setting) + "</font>"));
		if(savedInstanceState != null){
			baseContacts = savedInstanceState.getParcelableArrayList("data_");
			folderId = savedInstanceState.getString("folderId_");
		}else if(getIntent().getExtras() != null){
			baseContacts = getIntent().getExtras().getParcelableArrayList("data");
			folderId = getIntent().getExtras().getString("folderId");
		}
		// "another" is read from the intent on every creation, so onSaveInstanceState does not
		// store it.
		if(getIntent().getExtras().getParcelableArrayList("another") != null )
			anotherBaseContacts = getIntent().getExtras().getParcelableArrayList("another");
		
		listView = (ListView) findViewById(R.id.share_folder_list_view);
		
		listView.setOnItemClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setVisibility(View.GONE);
		
		// initPermission must run before the adapter is built, because it fills permissionItems;
		// its finish() on null data does not stop the rest of onCreate.
		initPermission();

		permissionAdapter = new PermissionAdapter(this, permissionItems);
		listView.setAdapter(permissionAdapter);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		VolleySingleton.getInstance(this).getRequestQueue()
			.cancelAll(TAG_REQUEST);
	}
	
	/**
	 * Only the first contact's mPriv is used. A null mPriv checks every right, and sub-share only
	 * for a Group. A single contact with mPriv maps each letter to its row, and sub-share starts
	 * from the group's sub == "1" but is cleared if any of the six letters is missing: "UDMXAS"
	 * with sub "1" checks every row, while "UDA" checks only upload, download and read. Several
	 * contacts with a non-null mPriv leave every row unchecked.
	 */
	private void initPermission(){
		boolean upload = false, download = false, edit = false, delete = false, share =  false, subShare = false, read = false;
		
		if(baseContacts == null){
			finish();
			return;
		}
		String mPriv = baseContacts.get(0).mPriv;
		if(mPriv == null){
			upload = true;
			download = true;
			edit = true;
			delete = true;
			read = true;
			share = true;
			subShare = (baseContacts.get(0) instanceof Group);
		}else if(baseContacts.size() == 1 && mPriv != null){
			if(baseContacts.get(0) instanceof Group)
				subShare = ((Group)baseContacts.get(0)).sub.equals("1");
			
			upload = mPriv.contains("U");
			if(!upload)
				subShare = false;
			download =  mPriv.contains("D");
			if(!download)
				subShare = false;
			edit =  mPriv.contains("M");
			if(!edit)
				subShare = false;
			delete =  mPriv.contains("X");
			if(!delete)
				subShare = false;
			read = mPriv.contains("A");
			if(!read)
				subShare = false;
			share = mPriv.contains("S");
			if(!share)
				subShare = false;
		}
			
		
		permissionItems.clear();
		// The sub-share row has an empty code, so it adds nothing to the string; its state is
		// written to each Group's sub in getPermissionCheck instead.
		permissionItems.add(new PermissionItem("",getString(R.string.per_sub), subShare));
		permissionItems.add(new PermissionItem("U",getString(R.string.per_upload), upload));
		permissionItems.add(new PermissionItem("D",getString(R.string.per_download), download));
		permissionItems.add(new PermissionItem("M",getString(R.string.per_edit), edit));
		permissionItems.add(new PermissionItem("X",getString(R.string.per_delete), delete));
		permissionItems.add(new PermissionItem("A",getString(R.string.per_read), read));
		permissionItems.add(new PermissionItem("S",getString(R.string.per_share), share));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_share_setting, menu);
		return true;
	}
	
	/**
	 * Appends the codes of the checked rows in list order, so upload, read and share checked give
	 * "UAS". It finds the sub-share row by its title and, as a side effect, sets sub to "1" or "0"
	 * on every Group in baseContacts.
	 */
	private String getPermissionCheck(){
		StringBuilder per = new StringBuilder();
		for(PermissionItem item: permissionItems){
			if(item.isCheck)
				{
				per.append(item.permission);
				if(item.title.equals(getString(R.string.per_sub))){
					for(BaseContact ba: baseContacts){
						if(ba instanceof Group)
							((Group)ba).sub = "1";
					}
				}
				}else{
					if(item.title.equals(getString(R.string.per_sub))){
						for(BaseContact ba: baseContacts){
							if(ba instanceof Group)
								((Group)ba).sub = "0";
						}
					}
				}
		}
		return per.toString();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
			
		case R.id.menu_share:
			shareFolderSettingRequest();
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	private void  shareFolderSettingRequest() {
		if (!isNetworkConnectionAvailable(this)) {
			showToast(R.string.popup_alert_message);
			return;
		}

		startProgressDialog();

		String session = Prefs.getPreferren(this,
				"cloudisk_session");
		
		// Java evaluates arguments before the call, so the sub values set by getPermissionCheck
		// are already in the baseContacts list that the request reads.
		String postData = ShareFolderSettingRequest.createPostToSubmitPermission(session, baseContacts, getPermissionCheck(), folderId, anotherBaseContacts);
		String domain = Prefs.getPreferren(this,
				"cloudisk_domain");
		ShareFolderSettingRequest request = new ShareFolderSettingRequest(domain,
				postData, new Response.Listener<ListFolderContactResponse>() {
					@Override
					public void onResponse(ListFolderContactResponse response) {
						closeProgressDialog();
						if (response != null && response.getStatusHttp() == 0) {
							// Success needs status 1 and a returned folder id equal to this
							// folderId; otherwise an error is shown and every screen stays open.
							if(response.getStatus() == 1 && response.getSharedFolderId().equals(ShareFolderSettingSetActivity.this.folderId)){
								showToast(R.string.action_complete);
								finish();
								for(ShareFolderContactActivity activity:contactActivities)
			    	    			activity.finish();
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("folderId_", folderId);
		outState.putParcelableArrayList("data_", baseContacts);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((SetCheckBoxCheckListner)view).onCheck(!((CheckBox)view.findViewById(R.id.checkBox1)).isChecked());
	}

	/**
	 * On the positive button this closes the permission screen and every registered contact
	 * screen, the same way a successful save does.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	            finish();
	            for(ShareFolderContactActivity activity:contactActivities)
	    	    	activity.finish();
	            break;
	        }
	    }
	};
	
	
}
