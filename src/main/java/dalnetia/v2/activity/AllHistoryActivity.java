/*
 * Shows a paged list of history entries in one of two modes: all history, optionally filtered by
 * type, or notifications from the last five days. The popup menu sets `currentAction` and
 * `currentType`, resets paging, and calls either `allHistoryRequest` or `loadNotificationRequest`;
 * both feed the same `mListHistory` and adapter. Refresh and load-more go back through the same
 * choice on `currentAction`, with 19 meaning notification mode. `mCurrentOffset` and
 * `mTotalDownload` carry the paging state between calls. Every request has `REQUEST_TAG`, so
 * `onDestroy` can cancel any that are still pending.
 */
package dalnetia.v2.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import dalnetia.v2.Constant;
import dalnetia.v2.adapter.HistoryAdapter;
import dalnetia.v2.base.BaseActivity;
import dalnetia.v2.client.AllHistoryRequest;
import dalnetia.v2.client.LoadNotificationRequest;
import dalnetia.v2.client.NotificationRequest;
import dalnetia.v2.client.VolleySingleton;
import dalnetia.v2.custom.listview.LoadMoreListView;
import dalnetia.v2.custom.listview.RefreshableListView;
import dalnetia.v2.custom.popup.ActionItem;
import dalnetia.v2.custom.popup.QuickAction;
import dalnetia.v2.model.HistoryItemModel;
import dalnetia.v2.model.ListHistoryModel;
import dalnetia.v2.pref.Prefs;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garteno.font_awesome.AwesomeTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import webdisk.globalgroupware.com.vn.hp.R;

public class AllHistoryActivity extends BaseActivity implements View.OnClickListener,
		LoadMoreListView.OnLoadMoreListener, RefreshableListView.OnRefreshListener,
		QuickAction.OnActionItemClickListener {
	private AwesomeTextView mIcBack, mIcMenu;
	private RefreshableListView listView;
	private HistoryAdapter mHistoryAdapter;
	/**
	 * `mCurrentOffset` is what the next load-more sends: in all-history mode, the numeric id of
	 * the last loaded item; in notification mode, the number of items loaded. `mTotalDownload` is
	 * the item count of the most recent response.
	 */
	private int mCurrentOffset, mTotalDownload;
	private String currentType;
	private ListHistoryModel mListHistory;
	private TextView mTvPath, mTvNoData;
	private static final String REQUEST_TAG = "AllHistoryActivityRequest";
	/**
	 * Holds the last chosen popup action id; 19 selects notification mode in `init`, `onRefresh`,
	 * `onLoadMore` and `onItemClick`.
	 */
	private int currentAction;
	/**
	 * Notification date window as yyyyMMdd strings, fixed once in `onCreate` and reused by every
	 * later notification request.
	 */
	private String endTime, startTime;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_history);

		// The window runs from five calendar days before today through today, e.g. a start five
		// days back and an end of today, both as yyyyMMdd.
		Calendar calendar = Calendar.getInstance();
		endTime = dateFormat.format(calendar.getTime());
		calendar.add(Calendar.DAY_OF_YEAR, -5);
		startTime = dateFormat.format(calendar.getTime());
		// `init` needs the dates first, because it may send a notification request straight away.
		init();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Dismisses an open popup so it is not left showing after the configuration change.
		if (quickActionPopup != null)
			quickActionPopup.dismiss();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests, so their listeners do not update views of a destroyed
		// activity.
		VolleySingleton.getInstance(this).getRequestQueue().cancelAll(REQUEST_TAG);
	}

	/**
	 * Wires the views and adapter and then sends the first page request, with the progress dialog
	 * shown.
	 */
	private void init() {
		mListHistory = new ListHistoryModel();
		mTvPath = (TextView) findViewById(R.id.tv_update_path);
		mTvNoData = (TextView) findViewById(R.id.tv_data_not_found);
		mIcBack = (AwesomeTextView) findViewById(R.id.ic_header_back);
		mIcMenu = (AwesomeTextView) findViewById(R.id.ic_menu);
		mIcBack.setOnClickListener(this);
		mIcMenu.setOnClickListener(this);

		listView = (RefreshableListView) findViewById(R.id.listView);
		listView.setOnLoadMoreListener(this);
		listView.setOnRefreshListener(this);
		mHistoryAdapter = new HistoryAdapter(mListHistory, this);
		listView.setLoadMoreAdapter(mHistoryAdapter);

		mCurrentOffset = 0;
		mTotalDownload = 0;
		currentType = "";
		updatePath("");
		// A true boolean extra "key" opens the screen in notification mode; otherwise all history
		// of every type (empty `currentType`) is loaded.
		if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("key")) { // For Notification
			currentAction = 19;
			mCurrentOffset = 0;
			mTotalDownload = 0;
			loadNotificationRequest(startTime, endTime, getApp().getCurrentLanguage(), mCurrentOffset,
					Constant.DIR_LIMIT, true);
		} else { // For All History
			allHistoryRequest(currentType, mCurrentOffset, Constant.DIR_LIMIT, getApp().getCurrentLanguage(), true);
		}

	}

	/**
	 * Builds the breadcrumb "app name > all file label", adding " > path" only when `path` is
	 * non-empty and differs from the all-file label, so choosing the all item shows two parts.
	 */
	private void updatePath(String path) {
		StringBuilder stringBuilder = new StringBuilder(getString(com.pelnoria.R.string.app_name));
		stringBuilder.append(" > ").append(getString(R.string.all_file));
		if (!TextUtils.isEmpty(path) && !path.equals(getResources().getString(R.string.all_file))) {
			stringBuilder.append(" > ").append(path);
		}
		mTvPath.setText(stringBuilder.toString());
	}

	/**
	 * Builds a new popup each time the menu is tapped. Each item id matches a case in
	 * `onItemClick`. The notification item (id 19) is listed fourth, so display position differs
	 * from id.
	 */
	private void initPopup() {
		ActionItem allItem = new ActionItem(0, getString(R.string.history_type_total), getResources().getDrawable(
				R.drawable.ic_popup_all));
		ActionItem uploadItem = new ActionItem(1, getString(R.string.history_type_file_upload), getResources()
				.getDrawable(R.drawable.ic_popup_upload));
		ActionItem folderItem = new ActionItem(2, getString(R.string.history_type_new_folder), getResources()
				.getDrawable(R.drawable.ic_popup_folder));
		ActionItem downloadItem = new ActionItem(3, getString(R.string.history_type_download), getResources()
				.getDrawable(R.drawable.ic_popup_download));
		ActionItem previewItem = new ActionItem(4, getString(R.string.history_type_preview), getResources()
				.getDrawable(R.drawable.ic_popup_preview));
		ActionItem moveItem = new ActionItem(5, getString(R.string.history_type_move), getResources().getDrawable(
				R.drawable.ic_popup_move));
		ActionItem copyItem = new ActionItem(6, getString(R.string.history_type_copy), getResources().getDrawable(
				R.drawable.ic_popup_copy));
		ActionItem editItem = new ActionItem(7, getString(R.string.history_type_edit), getResources().getDrawable(
				R.drawable.ic_popup_edit));
		ActionItem editImageItem = new ActionItem(8, getString(R.string.history_type_edit_image), getResources()
				.getDrawable(R.drawable.ic_popup_edit_image));
		ActionItem deleteItem = new ActionItem(9, getString(R.string.history_type_delete), getResources().getDrawable(
				R.drawable.popup_delete));
		ActionItem recoverItem = new ActionItem(10, getString(R.string.history_type_restore), getResources()
				.getDrawable(R.drawable.ic_popup_restore));
		ActionItem commentItem = new ActionItem(11, getString(R.string.history_type_memo), getResources().getDrawable(
				R.drawable.popup_memo));
		ActionItem linkItem = new ActionItem(12, getString(R.string.history_type_weblink), getResources().getDrawable(
				R.drawable.ic_popup_weblink));
		ActionItem shareItem = new ActionItem(13, getString(R.string.history_type_share), getResources().getDrawable(
				R.drawable.ic_popup_share));
		ActionItem decryptItem = new ActionItem(14, getString(R.string.history_type_decrypt), getResources()
				.getDrawable(R.drawable.ic_popup_decrypt));
		ActionItem encryptItem = new ActionItem(15, getString(R.string.history_type_encrypt), getResources()
				.getDrawable(R.drawable.ic_popup_encrypt));
		ActionItem guestItem = new ActionItem(16, getString(R.string.history_type_guest), getResources().getDrawable(
				R.drawable.ic_popup_guest));
		ActionItem renameItem = new ActionItem(17, getString(R.string.history_type_rename), getResources().getDrawable(
				R.drawable.ic_popup_rename));
		ActionItem fileLockItem = new ActionItem(18, getString(R.string.history_type_file_lock), getResources()
				.getDrawable(R.drawable.ic_popup_file_lock));
		ActionItem notificationItem = new ActionItem(19, getString(R.string.history_type_notification), getResources()
				.getDrawable(R.drawable.ic_popup_notification));

		quickActionPopup = new QuickAction(this, 1);
		quickActionPopup.setOnActionItemClickListener(this);

		quickActionPopup.addActionItem(allItem);
		quickActionPopup.addActionItem(uploadItem);
		quickActionPopup.addActionItem(folderItem);
		quickActionPopup.addActionItem(notificationItem);
		quickActionPopup.addActionItem(downloadItem);
		quickActionPopup.addActionItem(previewItem);
		quickActionPopup.addActionItem(moveItem);
		quickActionPopup.addActionItem(copyItem);
		quickActionPopup.addActionItem(editItem);
		quickActionPopup.addActionItem(editImageItem);
		quickActionPopup.addActionItem(deleteItem);
		quickActionPopup.addActionItem(recoverItem);
		quickActionPopup.addActionItem(commentItem);
		quickActionPopup.addActionItem(linkItem);
		quickActionPopup.addActionItem(shareItem);
		quickActionPopup.addActionItem(decryptItem);
		quickActionPopup.addActionItem(encryptItem);
		quickActionPopup.addActionItem(guestItem);
		quickActionPopup.addActionItem(renameItem);
		quickActionPopup.addActionItem(fileLockItem);
	}

	@Override
	public void onClick(View v) {
		if (v == mIcMenu) {
			initPopup();
			quickActionPopup.show(v);
		} else if (v == mIcBack) {
			finish();
		}
	}

	/**
	 * Loads one page of all history. An offset of 0 replaces the list; any other offset appends to
	 * it.
	 */
	private void allHistoryRequest(String type, final int offset, int item_per_page, String lang, boolean isShowProgressBar) {

		// Without a network, this stops the load-more and refresh indicators and returns without a
		// message, unlike `loadNotificationRequest`.
		if (!isNetworkConnectionAvailable(this)) {
			listView.onLoadMoreCompleted();
			listView.completeRefreshing();
			return;
		}

		// Disables the list while the request is in flight; the success listener turns it back on
		// in every branch.
		listView.setEnabled(false);
		if (isShowProgressBar)
			startProgressDialog();
		String domain = Prefs.getPreferren(this, "cloudisk_domain");
		String session = Prefs.getPreferren(this, "cloudisk_session");
		String jsonString = AllHistoryRequest.createPostListAllHistoryFile(session, type, offset, item_per_page, lang);
		AllHistoryRequest shareRequest = new AllHistoryRequest(domain, jsonString,
				new Response.Listener<ListHistoryModel>() {

					@Override
					public void onResponse(ListHistoryModel response) {
						closeProgressDialog();
						// A null response or a non-zero `getStatusHttp` is treated as failure: the
						// no-data view and an error toast are shown, and the list contents are
						// left as they were.
						if (response != null) {
							if (response.getStatusHttp() != 0) {
								mTvNoData.setVisibility(View.VISIBLE);
								showToast(R.string.error_request_file);
							} else {

								// An offset of 0 means a first load, refresh or new filter, so old
								// entries are dropped before the new page is added.
								if (offset == 0)
									mListHistory.clear();

								mTotalDownload = response.getCount();
								mListHistory.add(response);
								if (mListHistory.getCount() > 0) {
									mTvNoData.setVisibility(View.GONE);
									// Paging here is keyed on the id of the last item, so the next
									// load-more sends that id as its offset; `mId` must parse as
									// an int or this throws.
									mCurrentOffset = Integer.parseInt(mListHistory.getItem(mListHistory.getCount() - 1).mId);
								} else {
									mTvNoData.setVisibility(View.VISIBLE);
								}
								// Load-more is offered only when the page came back full. A short
								// page, such as fewer items than `DIR_LIMIT`, means the end was
								// reached and hides it.
								if (mTotalDownload == Constant.DIR_LIMIT) {
									listView.setShowLoadMore(true);
								} else {
									listView.setShowLoadMore(false);
								}
								mHistoryAdapter.notifyDataSetChanged();

							}
						} else {
							mTvNoData.setVisibility(View.VISIBLE);
							showToast(R.string.error_request_file);
						}
						listView.onLoadMoreCompleted();
						listView.completeRefreshing();
						listView.setEnabled(true);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mTvNoData.setVisibility(View.VISIBLE);
						// Network and parse errors show the no-data view and are passed to the
						// shared `handleResponseError` with the list.
						handleResponseError(listView, error);
					}
				});

		shareRequest.setTag(REQUEST_TAG);
		VolleySingleton.getInstance(this).getRequestQueue().add(shareRequest);
	}

	/**
	 * Loads one page of notifications between the two yyyyMMdd dates. The response handling
	 * matches `allHistoryRequest`, except for the offset rule and the breadcrumb update.
	 */
	private void loadNotificationRequest(String startDate, String endDate, final String lang, final int offset, int limit,
			boolean showProgressBar) {

		// Unlike `allHistoryRequest`, this warns with a toast before stopping the indicators.
		if (!isNetworkConnectionAvailable(this)) {
			showToast(R.string.popup_alert_message);
			listView.onLoadMoreCompleted();
			listView.completeRefreshing();
			return;
		}

		if (showProgressBar)
			startProgressDialog();

		listView.setEnabled(false);
		String domain = Prefs.getPreferren(this, "cloudisk_domain");
		String session = Prefs.getPreferren(this, "cloudisk_session");

		String bodyString = NotificationRequest.createPostLoadNofication(session, startDate, endDate, lang, offset, limit);

		LoadNotificationRequest request = new LoadNotificationRequest(domain, bodyString,
				new Response.Listener<ListHistoryModel>() {

					@Override
					public void onResponse(ListHistoryModel response) {
						closeProgressDialog();
						if (response != null) {
							if (response.getStatusHttp() != 0) {
								mTvNoData.setVisibility(View.VISIBLE);
								showToast(R.string.error_request_file);
							} else {
								if (offset == 0)
									mListHistory.clear();

								mTotalDownload = response.getCount();
								mListHistory.add(response);

								if (mListHistory.getCount() > 0) {
									mTvNoData.setVisibility(View.GONE);
									// Here the offset is the running item count. For example,
									// after two full pages it equals twice `DIR_LIMIT`, and the
									// next page starts there.
									mCurrentOffset = mListHistory.getCount();
								} else {
									mTvNoData.setVisibility(View.VISIBLE);
								}

								if (mTotalDownload == Constant.DIR_LIMIT) {
									listView.setShowLoadMore(true);
								} else {
									listView.setShowLoadMore(false);
								}

								mHistoryAdapter.notifyDataSetChanged();

								// Sets the breadcrumb to the notification label only after a
								// successful load, replacing the label `onItemClick` set from the
								// type string.
								updatePath(getString(R.string.notification));
							}
						} else {
							mTvNoData.setVisibility(View.VISIBLE);
							showToast(R.string.error_request_file);
						}
						listView.onLoadMoreCompleted();
						listView.completeRefreshing();
						listView.setEnabled(true);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mTvNoData.setVisibility(View.VISIBLE);
						handleResponseError(listView, error);
					}
				});
		request.setTag(REQUEST_TAG);
		VolleySingleton.getInstance(this).getRequestQueue().add(request);
	}

	/**
	 * Pull-to-refresh reloads the first page of the current mode, without the progress dialog, so
	 * the list is replaced rather than extended.
	 */
	@Override
	public void onRefresh(boolean isAutoRefresh) {
		mCurrentOffset = 0;
		mTotalDownload = 0;
		if (currentAction == 19) { // For Notification
			loadNotificationRequest(startTime, endTime, getApp().getCurrentLanguage(), mCurrentOffset,
					Constant.DIR_LIMIT, false);
		} else {
			allHistoryRequest(currentType, 0, Constant.DIR_LIMIT, getApp().getCurrentLanguage(), false);
		}
	}

	/**
	 * Requests the next page from `mCurrentOffset`, which the last successful response set.
	 */
	@Override
	public void onLoadMore(LoadMoreListView loadMoreListView) {
		if (currentAction == 19) { // For Notification
			loadNotificationRequest(startTime, endTime, getApp().getCurrentLanguage(), mCurrentOffset,
					Constant.DIR_LIMIT, false);
		} else {
			allHistoryRequest(currentType, mCurrentOffset, Constant.DIR_LIMIT, getApp().getCurrentLanguage(), false);
		}
	}

	/**
	 * Maps the chosen id to the type string the server filter uses. Id 0 gives the empty type,
	 * which means all types. An unknown id keeps the previous type, but `currentAction` still
	 * changes.
	 */
	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
		currentAction = actionId;
		switch (actionId) {
		case 0:
			currentType = "";
			break;
		case 1:
			currentType = "UPLOAD";
			break;
		case 2:
			currentType = "FOLDER";
			break;
		case 3:
			currentType = "DOWNLOAD";
			break;
		case 4:
			currentType = "PREVIEW";
			break;
		case 5:
			currentType = "MOVE";
			break;
		case 6:
			currentType = "COPY";
			break;
		case 7:
			currentType = "EDIT";
			break;
		case 8:
			currentType = "IMAGE";
			break;
		case 9:
			currentType = "DELETE";
			break;
		case 10:
			currentType = "RECOVER";
			break;
		case 11:
			currentType = "COMMENT";
			break;
		case 12:
			currentType = "LINK";
			break;
		case 13:
			currentType = "SHARE";
			break;
		case 14:
			currentType = "DECRYPT";
			break;
		case 15:
			currentType = "ENCRYPT";
			break;
		case 16:
			currentType = "GUEST";
			break;
		case 17:
			currentType = "RENAME";
			break;
		case 18:
			currentType = "LOCK";
			break;
		case 19:
			currentType = "NOTIFICATION";
			break;
		default:
			break;
		}
		// Updates the breadcrumb before the request returns, so it shows the new filter even if
		// loading fails.
		updatePath(HistoryItemModel.getTypeString(this, currentType));
		// Resets paging so the following request, sent with offset 0, replaces the list with
		// results for the new filter.
		mCurrentOffset = 0;
		mTotalDownload = 0;

		if (currentAction == 19) { // For Notification
			loadNotificationRequest(startTime, endTime, getApp().getCurrentLanguage(), mCurrentOffset,
					Constant.DIR_LIMIT, true);
		} else {
			allHistoryRequest(currentType, 0, Constant.DIR_LIMIT, getApp().getCurrentLanguage(), true);
		}
	}

}
