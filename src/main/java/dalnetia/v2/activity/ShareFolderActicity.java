/*
 * Fetches a folder's share contacts from the server, passes them on through initActivity, then
 * finishes. Requests go through Volley with a tag that onDestroy cancels. The response handler may
 * send follow-up requests through the same method before finishing, so the activity runs a short
 * chain of network calls. An empty result triggers one retry against the root, guarded by
 * rootRetried. A single result on a folder whose is_share extra is 0 is requested again as root,
 * and its id and name are stored.
 */
package dalnetia.v2.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;

import dalnetia.v2.base.BaseActivity;
import dalnetia.v2.client.ShareFolderContactRequest;
import dalnetia.v2.client.VolleySingleton;
import dalnetia.v2.log.Log;
import dalnetia.v2.model.ListFolderContactResponse;
import dalnetia.v2.pref.Prefs;
import dalnetia.v2.sharefolder.model.BaseContact;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import webdisk.globalgroupware.com.vn.hp.R;

public class ShareFolderActicity extends BaseActivity {

	private ActionBar actionBar;

	private static final String TAG_REQUEST = "ShareFolderActicityRequest";

	byte[] currentRequest;

	public String folder_id;

	public static final String FOLDER_ID = "folder_id";
	public static final String FOLDER_IS_SHARE = "is_share";

	/**
	 * Read from the FOLDER_IS_SHARE extra; the value 0 enables descending into a lone result.
	 */
	public int isShare;

	private String mirariaRoot;

	private String mirariaName;
	/**
	 * Set before the first root retry so an empty result is retried at most once.
	 */
	private boolean rootRetried;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_folder);

		folder_id = getIntent().getExtras().getString(FOLDER_ID);
		isShare = getIntent().getExtras().getInt(FOLDER_IS_SHARE);

		shareFolderContactRequest(folder_id, false);

		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.top_header_color)));
		actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>"+getResources().getString(com.pelnoria.R.string.app_name)+"</font>"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		VolleySingleton.getInstance(this).getRequestQueue().cancelAll(TAG_REQUEST);
	}

	private void shareFolderContactRequest(String folderId, boolean isRoot) {
		// Without a connection, only a toast is shown and the activity stays open with no request
		// in flight.
		if (!isNetworkConnectionAvailable(this)) {
			showToast(R.string.popup_alert_message);
			return;
		}

		startProgressDialog();

		String session = Prefs.getPreferren(this, "cloudisk_session");
		
		// isRoot chooses the body builder: the root form for retries and descents, the
		// share-folder form for the first call.
		String postBody = isRoot ? ShareFolderContactRequest.createPostToGetContact(session, folderId)
				: ShareFolderContactRequest.createPostShareFolderContact(session, folderId);
		
		String domain = Prefs.getPreferren(this, "cloudisk_domain");

		// Send http request.
		ShareFolderContactRequest request = new ShareFolderContactRequest(domain, postBody,
				new Response.Listener<ListFolderContactResponse>() {
					@Override
					public void onResponse(final ListFolderContactResponse response) {

						closeProgressDialog();
						// Only a non-null response whose getStatusHttp() is 0 is processed;
						// anything else shows the error toast and leaves the activity open.
						if (response != null && response.getStatusHttp() == 0) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Close the progress dialog
									closeProgressDialog();

									final ArrayList<BaseContact> iListBaseContact = response.getListContact();
									// An empty result retries once from the root id "ID". A single
									// entry on a folder that is not shared is descended into, and
									// its id and name are kept for the final call.
									if (iListBaseContact.size() == 0 && !rootRetried) {
										rootRetried = true;
										shareFolderContactRequest("ID", true);
									} else if (iListBaseContact.size() == 1 && isShare == 0) {

										Log.v(iListBaseContact.get(0).id);
										mirariaRoot = iListBaseContact.get(0).id;
										mirariaName = iListBaseContact.get(0).name;

										// The follow-up response comes back through this same
										// handler, which then applies the same size checks to the
										// new list.
										shareFolderContactRequest(mirariaRoot, true);
									} else {
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												// mirariaName stays null unless the single-entry
												// branch ran before.
												initActivity(iListBaseContact, mirariaName, folder_id,
														isShare, null);
												closeProgressDialog();
												finish();
											}
										});
									}
								}
							});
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

		// The tag lets onDestroy cancel the request together with any follow-ups.
		request.setTag(TAG_REQUEST);
		VolleySingleton.getInstance(this).getRequestQueue().add(request);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_share, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		// Home goes through onBackPressed, and the event is still passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}

}
