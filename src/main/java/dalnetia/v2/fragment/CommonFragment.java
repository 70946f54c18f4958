/*
 * Base for fragments that list a user's server folders: it asks a server for pages of files and
 * folders, stores them in one shared list, and shows them through one of two adapters.
 * loadHomeFileList and loadSubFileList build the post body from the current language, a folder
 * key, an offset, a limit and the three sort fields, then queue a tagged Volley request. A
 * response status of -3 means the session expired; status 0 merges the page into mListFolder and
 * updates the offset, the load-more footer, the empty-state label and the adapter. Failed requests
 * go through handleResponseError. Every request carries REQUEST_TAG, so onDestroy can cancel them
 * together after the subclass's own onCancelAllRequest.
 */
package dalnetia.v2.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import dalnetia.v2.Constant;
import dalnetia.v2.activity.MainActivity;
import dalnetia.v2.activity.PreviewBitmapActivity;
import dalnetia.v2.adapter.HomeAdapter;
import dalnetia.v2.adapter.SubAdapter;
import dalnetia.v2.base.BaseFragment;
import dalnetia.v2.cache.Cache;
import dalnetia.v2.client.FileFolderListRequest;
import dalnetia.v2.client.VolleySingleton;
import dalnetia.v2.controller.DownloadUploadService;
import dalnetia.v2.controller.ExtMapping;
import dalnetia.v2.controller.FileFolderManager;
import dalnetia.v2.custom.listview.LoadMoreAdapter;
import dalnetia.v2.custom.listview.RefreshableListView;
import dalnetia.v2.custom.popup.ActionItem;
import dalnetia.v2.custom.popup.QuickAction;
import dalnetia.v2.listener.ActionBarListener;
import dalnetia.v2.listener.SwipeDetectorV2;
import dalnetia.v2.log.Log;
import dalnetia.v2.model.BackStackList;
import dalnetia.v2.model.BaseItem;
import dalnetia.v2.model.LanguageSerializeModel;
import dalnetia.v2.model.ListFileFolderResponse;
import dalnetia.v2.pref.Prefs;
import dalnetia.v2.util.ActivityUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.net.UnknownHostException;
import java.util.ArrayList;

import webdisk.globalgroupware.com.vn.hp.R;

public abstract class CommonFragment extends BaseFragment {
	
	protected RefreshableListView mListView;
	protected SubAdapter mSubAdapter;
	protected HomeAdapter mHomeAdapter;
	/**
	 * Shared item list that both adapters show and that the bulk actions read their checked items
	 * from; most methods dereference it without a null check.
	 */
	protected ListFileFolderResponse mListFolder;	
	protected TextView mTvNoData;
	/**
	 * Offset sent with the next page request; after each successful load it is set to the number
	 * of items now held.
	 */
	protected int mCurrentOffset;
	/**
	 * Set from the count reported by the last successful response.
	 */
	protected int mTotalDownloaded;
	
	protected ActionBarListener mListener;
	private QuickAction quickActionPopup;
	/**
	 * Tag put on every request queued here, so one cancelAll call in onDestroy reaches all of
	 * them.
	 */
	static final private String REQUEST_TAG = "BaseFragmentRequest";
	
	/**
	 * Set to true on each successful sub-folder load just before it is checked, so that check
	 * passes whenever a listener is set.
	 */
	protected boolean mHasShowProgress;
	/**
	 * The three sort values are passed unchanged into each request's post body.
	 */
	protected String mSortName;
	protected String mSortSize;
	protected String mSortDate;
	public SwipeDetectorV2 mSwipeDetector = new SwipeDetectorV2(); 

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Subclass requests are cancelled first, then every request tagged here, so Volley
		// delivers no callbacks that would touch this fragment's views once it is gone.
		onCancelAllRequest();
		VolleySingleton.getInstance(getActivity()).getRequestQueue().cancelAll(REQUEST_TAG);
	}
	
	/**
	 * Case error happend on request
	 * @param listview
	 * @param err: VolleyError
	 */
	public void handleResponseError(RefreshableListView listview, VolleyError err) {
		// The list's enabled, load-more and refresh states are reset so the user can pull or load
		// again after a failure.
		if(listview != null) {
			listview.setEnabled(true);
			listview.onLoadMoreCompleted();
			listview.completeRefreshing();
		}
		
		closeProgressDialog();
		err.printStackTrace();
		// A cause of UnknownHostException is reported to the listener as a host problem, with
		// false as its argument; every other error only shows a toast. err must not be null.
		if(err.getCause() instanceof UnknownHostException) {
			if(mListener != null) {
				mListener.onSessionOrHostExpired(false);
			}
		} else {
			showToastMessage(R.string.error_request_file);
		}
	}
	
	/**
	 * Set correctly adapter
	 * @param adapter
	 */
	public void setAdapters(LoadMoreAdapter adapter) {
		// When the list already holds this same adapter, only its data is refreshed; otherwise the
		// list is switched to the given adapter.
		LoadMoreAdapter loadMoreAdapter = mListView.getCurrentLoadMoreAdapter();
	    if (loadMoreAdapter != null && loadMoreAdapter.equals(adapter)) {
	    	adapter.notifyDataSetChanged();
	    } else {
	    	mListView.setLoadMoreAdapter(adapter);
	    }
	}
	
	/**
	 * Refresh the sub adapter
	 * @param clear_check_list: also clear the checked items
	 */
	public void onAdapterRefresh(boolean clear_check_list) {
		if (clear_check_list) {
			// Needs mListFolder to be set; checked items are cleared before the adapter redraws.
			mListFolder.clearCheckList();
		}
		mSubAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Current data list
	 */
	public ListFileFolderResponse getListFolder() {
		return mListFolder;
	}
	
	/**
	 * Load continues data
	 * @param is_from_mainfragment: passed on to the sub adapter
	 */
	public void onMoreItemsClick(boolean is_from_mainfragment) {
		// Hands the current list to the sub adapter again; nothing is fetched from the server.
		mSubAdapter.setListFileFolder(mListFolder, is_from_mainfragment);
	}
	
	/**
	 * Open selected file
	 * @param item
	 */
	public void doOpenFile(BaseItem item) {
		// Image files open in the preview screen when both the list and the view exist. Any other
		// file, or an image opened before they exist, is launched by path.
		if (ExtMapping.isGraphics(item.mName)) {
			if (mListFolder != null && mListView != null) {
				int position = 0;
				ListFileFolderResponse data = mListFolder.getGraphicsListObject();
				Intent intent = new Intent(getActivity(), PreviewBitmapActivity.class);
				// A negative position means the item is not in the image list, so that list is
				// reduced to this one item at position 0.
				position = data.findPositionByKey(item.mKey);
				Log.v("position :" + position);
				/* If not in list then preview only this item */
				if (position < 0) {
					data.clear();
					data.addItem(item);
					Log.v("full back" + item.fullPath);
					position = 0;
				}
				// The preview gets the start position, whether a load-more footer is shown, and
				// mCurrentOffset, so it can page on from where this list stopped.
				intent.putExtra("preview_bitmap", position);
				intent.putExtra("show_load_more", mListView.isShowLoadMore());
				intent.putExtra("position__", mCurrentOffset);
				getApp().setData(data);
				// A back stack with a single entry is built from the activity's current path,
				// keyed by this fragment's folder key, and stored on the app object with the image
				// list.
				BackStackList stack = new BackStackList();
				BaseItem folder = stack.createBaseItem(((MainActivity) getActivity()).getFullPath());
				folder.mKey = getStringArgument("BUNDLE_DIR_KEY");
				stack.pushBackStack(folder);
				getApp().setCurrentBackStack(stack);
				getActivity().startActivityForResult(intent, 13);
				return;
			}
		}
		// The file path is the manager's path, read back after it is set to item.fullPath, joined
		// with "/" and the item name.
		FileFolderManager.getInstance(getActivity()).setPath(item.fullPath);
		ActivityUtils.startExecuteFile(getActivity(), FileFolderManager.getInstance(getActivity()).getPath() + "/" + item.mName);
	}
	
	/**
	 * Report action done
	 */
	public void onActionBarDone() {
		// Runs the action saved under "pref_actionbar" on the checked items and does nothing when
		// none are checked.
		ListFileFolderResponse result = mListFolder.getCheckedListObject(false);
		int size = result.getCount();
		if (size < 1) {
			return;
		}
		ArrayList<String> check_all = new ArrayList<String>();
		for (int i = 0; i < result.getCount(); i++) {
			String key = result.getItem(i).mKey;
			check_all.add(key);
		}
		switch (Prefs.getIntegerPreferren(getActivity(), "pref_actionbar")) {
		case Constant.POPUP_DELETE:// Ationbar delete
			// The trash flag of the first checked item alone decides the delete mode for the whole
			// selection.
			boolean is_delete = "Y".equalsIgnoreCase(result.getItem(0).mInTrash);
			((MainActivity) getActivity()).doDelete(check_all, is_delete);
			break;
		case Constant.POPUP_FAVOURITE:// Actionbar add favorite
			((MainActivity) getActivity()).doFavorite(check_all, "ADD");
			break;
		case Constant.POPUP_COPY:
			((MainActivity) getActivity()).doCopyMove(check_all, Constant.ACTION_BAR_MORE_COPY);
			break;
		case Constant.POPUP_MOVE:
			((MainActivity) getActivity()).doCopyMove(check_all, Constant.ACTION_BAR_MORE_MOVE);
			break;
		case Constant.POPUP_UN_FAVOURITE:// Actionbar remove favorite
			((MainActivity) getActivity()).doFavorite(check_all, "DEL");
			break;
		case Constant.POPUP_DOWNLOAD:
			// Downloads get the list returned with true instead of just the keys, and the checks
			// are cleared once the list has gone to the service handler.
			ListFileFolderResponse result_1 = mListFolder.getCheckedListObject(true);
			((MainActivity) getActivity()).sendHandler(DownloadUploadService.SERVICE_DOWNLOAD, result_1);
			mListFolder.clearCheckList();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Init popup
	 * @param anchor
	 * @param item
	 * @param itemClickListener
	 */
	public void initPopup(View anchor, BaseItem item, QuickAction.OnActionItemClickListener itemClickListener) {
		// Builds the item's popup menu: a trashed item gets two entries (delete, restore), any
		// other item gets four (memo, favorite or un-favorite, delete, more).
		ActionItem memo = new ActionItem(Constant.POPUP_MEMO, getString(R.string.popup_memo), getResources().getDrawable(R.drawable.popup_memo));
		ActionItem favorite;
		// The favorite flag must equal "Y" exactly, while the trash flag below ignores case.
		if(item.mStart != null && item.mStart.equals("Y")) {
			favorite = new ActionItem(Constant.POPUP_UN_FAVOURITE, getString(R.string.popup_un_favorite), getResources().getDrawable(R.drawable.popup_favorite));
		} else {
			favorite = new ActionItem(Constant.POPUP_FAVOURITE, getString(R.string.popup_favorite), getResources().getDrawable(R.drawable.popup_favorite));
		}
		ActionItem delete = new ActionItem(Constant.POPUP_DELETE, getString(R.string.popup_delete), getResources().getDrawable(R.drawable.popup_delete));
		ActionItem more = new ActionItem(Constant.POPUP_MORE, getString(R.string.popup_more), getResources().getDrawable(R.drawable.popup_more));
		ActionItem restore = new ActionItem(Constant.POPUP_RESTORE, getString(R.string.popup_restore), getResources().getDrawable(R.drawable.popup_restore));
		quickActionPopup = new QuickAction(getActivity(), 0);
		quickActionPopup.setOnActionItemClickListener(itemClickListener);
		if("Y".equalsIgnoreCase(item.mInTrash)) {
			// setSizeItem is given the same number of entries that this branch adds.
			quickActionPopup.setSizeItem(2);
			// Delete stays in the menu but is disabled when BaseItem.canDelete rejects the item.
			if(!BaseItem.canDelete(item)) {
				delete.setEnable(false);
			}
			quickActionPopup.addActionItem(delete);
			quickActionPopup.addActionItem(restore);
		} else {
			if(!BaseItem.canDelete(item)) {
				delete.setEnable(false);
			}
			quickActionPopup.setSizeItem(4);
			quickActionPopup.addActionItem(memo);
			quickActionPopup.addActionItem(favorite);
			quickActionPopup.addActionItem(delete);
			quickActionPopup.addActionItem(more);
		}
		quickActionPopup.setData(item);
		quickActionPopup.show(anchor);
	}
	
	/**
	 * The fragment's folder key argument chooses the request: empty means the root list is
	 * reloaded in full, otherwise one page of that folder is loaded.
	 */
	protected void loadHomeFileList(boolean showProgress) {
		// Without a connection, this ends the list's refresh and load-more states and returns
		// before the progress dialog is started.
		if (!hasConnectInternet()) {
			mListView.onLoadMoreCompleted();
			mListView.completeRefreshing();
			return;
		}
		if (showProgress) startProgressDialog();
		// The list is disabled until the callback or handleResponseError enables it again, so a
		// second load cannot be started meanwhile.
		mListView.setEnabled(false);
		String path = getStringArgument("BUNDLE_DIR_KEY");
		if(TextUtils.isEmpty(path)) {
			// Root branch: the key is empty and mTotalDownloaded is passed where the page limit
			// goes.
			String post_data = FileFolderListRequest.createPostFileList(getApp().getCurrentLanguage(), "", 
					mCurrentOffset,
					mTotalDownloaded, mSortSize, mSortName, mSortDate);
			String domain = Prefs.getPreferren(getActivity(), "cloudisk_domain");
			FileFolderListRequest request = new FileFolderListRequest(domain, post_data,
					new Response.Listener<ListFileFolderResponse>() {
						@Override
						public void onResponse(ListFileFolderResponse response) {
							closeProgressDialog();
							if (response != null) {
								// On the root list an expired session first shows an alert, and
								// the listener is told only when the user dismisses it.
								if (response.getStatusHttp() == -3) {// Session expired
									showAlertOnUIThread(getString(R.string.err_session_expired), new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if(mListener != null) {
												mListener.onSessionOrHostExpired(true);
											}
										}
									});
								} else if (response.getStatusHttp() == 0) {
									// The root list is always cleared and replaced, never appended
									// to.
									mListFolder.clear();
									mTotalDownloaded = response.getCount();
									mListFolder.add(response);
									mCurrentOffset = mListFolder.getCount();
									LanguageSerializeModel.getInstance(getActivity()).setNewLanguageData(mListFolder);
									// A copy of the list is cached under the empty key, so later
									// changes to mListFolder do not change the cached entry.
									Cache.getInstance().put("", mListFolder.copy());
									if(mListFolder.getList().size() > 0) {
										mTvNoData.setVisibility(View.GONE);
									} else {
										mTvNoData.setVisibility(View.VISIBLE);
									}
									// The root list goes to the home adapter and the listener
									// receives the favorites, unlike the sub-folder loads, which
									// use the sub adapter.
									mHomeAdapter.setListFolder(mListFolder);
									if(mListener != null) {
										mListener.ActionBarListener_onSetPath();
										mListener.ActionBarListener_onHomeRequestDone(mListFolder.getFavorite());
									}
								} else {
									showToastMessage(R.string.error_request_file);
								}
							} else {
								showToastMessage(R.string.error_request_file);
							}
							// Runs after every response outcome so the list never stays disabled
							// or stuck in a refresh.
							mListView.setEnabled(true);
							mListView.onLoadMoreCompleted();
							mListView.completeRefreshing();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError err) {
							handleResponseError(mListView, err);
						}
					});
			request.setTag(REQUEST_TAG);
			VolleySingleton.getInstance(getActivity()).getRequestQueue().add(request);
		} else {
			// The offset is captured when the request is made, so the callback checks the offset
			// this page was asked for even if mCurrentOffset changed meanwhile.
			final int requestOffset = mCurrentOffset;
			String post_data = FileFolderListRequest.createPostFileList(getApp().getCurrentLanguage(), 
					getStringArgument("BUNDLE_DIR_KEY"), 
					requestOffset, 
					Constant.DIR_LIMIT, 
					mSortSize, mSortName, mSortDate);
			FileFolderListRequest request = new FileFolderListRequest(
					Prefs.getPreferren(getActivity(), "cloudisk_domain"), 
					post_data, 
					new Response.Listener<ListFileFolderResponse>() {
				
				@Override
				public void onResponse(ListFileFolderResponse response) {
					closeProgressDialog();
					if (response != null) {
						if (response.getStatusHttp() == -3) {// Session expired
							if(mListener != null) {
								mListener.onSessionOrHostExpired(true);
							}
						} else if (response.getStatusHttp() == 0) {
							// Offset 0 starts a fresh list; any other offset appends the page.
							if (requestOffset == 0) mListFolder.clear();
							mTotalDownloaded = response.getCount();
							mListFolder.add(response);
							mCurrentOffset = mListFolder.getCount();
							mHasShowProgress = true;
							// A count that is not a multiple of the page limit means the last page
							// was short, so load-more is hidden. With a limit of 20, 40 items keep
							// it shown and 45 hide it.
							if((mCurrentOffset % Constant.DIR_LIMIT ) != 0) {// Finish
								mListView.setShowLoadMore(false);
							} else {// Can reload
								mListView.setShowLoadMore(true);
							}
							if(mListFolder.getList().size() > 0) {
								mTvNoData.setVisibility(View.GONE);
							} else {
								mTvNoData.setVisibility(View.VISIBLE);
							}
							// Makes sure the sub adapter is attached before it gets the new data.
							setAdapters(mSubAdapter);
							mSubAdapter.setListFileFolder(mListFolder, false);
							if(mListener != null && mHasShowProgress) {
								mListener.ActionBarListener_onSetPath();
							}
						} else {
							showToastMessage(R.string.error_request_file);
						}
					} else {
						showToastMessage(R.string.error_request_file);
					}
					mListView.setEnabled(true);
					mListView.onLoadMoreCompleted();
					mListView.completeRefreshing();
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError err) {
					handleResponseError(mListView, err);
				}
			});
			request.setTag(REQUEST_TAG);
			VolleySingleton.getInstance(getActivity()).getRequestQueue().add(request);
		}
	}
	
	/**
	 * Load file list by key get from server
	 */
	public void loadSubFileList(String key, final int offset, int limit, boolean show_progress) {
		// Loads one page of the folder with the given key; the caller chooses offset and limit,
		// and the result is merged as in the sub-folder branch of loadHomeFileList.
		if(show_progress) startProgressDialog();
		mListView.setEnabled(false);
		String domain = Prefs.getPreferren(getActivity(), "cloudisk_domain");
		String post_data = FileFolderListRequest.createPostFileList(getApp().getCurrentLanguage(), key, offset, limit, mSortSize, mSortName, mSortDate);
		FileFolderListRequest request = new FileFolderListRequest(domain, post_data, 
				new Response.Listener<ListFileFolderResponse>() {
					@Override
					public void onResponse(ListFileFolderResponse response) {
						closeProgressDialog();
						if (response != null) {
							// Here an expired session is reported to the listener at once, with no
							// alert first.
							if (response.getStatusHttp() == -3) {// Session expired
								if(mListener != null) {
									mListener.onSessionOrHostExpired(true);
								}
							} else if (response.getStatusHttp() == 0) {
								mHasShowProgress = true;
								// The check uses the offset argument of this request. An offset
								// of 0 starts a fresh list, and any other offset appends the new page.
								if (offset == 0) mListFolder.clear();
								mTotalDownloaded = response.getCount();
								mListFolder.add(response);
								mCurrentOffset = mListFolder.getCount();
								// The same rule as in loadHomeFileList: a count that is not a
								// multiple of the page limit ends paging.
								if((mCurrentOffset % Constant.DIR_LIMIT ) != 0) {// Finish
									mListView.setShowLoadMore(false);
								} else {// Still can reload
									mListView.setShowLoadMore(true);
								}
								if(mListFolder.getList().size() > 0) {
									mTvNoData.setVisibility(View.GONE);
								} else {
									mTvNoData.setVisibility(View.VISIBLE);
								}
								mSubAdapter.setListFileFolder(mListFolder, false);
								if(mListener != null && mHasShowProgress) 
									mListener.ActionBarListener_onSetPath();
							} else {
								showToastMessage(R.string.error_request_file);
							}
						} else {
							showToastMessage(R.string.error_request_file);
						}
						mListView.setEnabled(true);
						mListView.onLoadMoreCompleted();
						mListView.completeRefreshing();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError err) {
						handleResponseError(mListView, err);
					}
				});
		request.setTag(REQUEST_TAG);
		VolleySingleton.getInstance(getActivity()).getRequestQueue().add(request);
	}
	
	/**
	 * Cancel runing request
	 */
	public abstract void onCancelAllRequest();
	
	/**
	 * Reload server data
	 * @return true when the list holds at most one item
	 */
	public boolean shouldRefresh() {
		// A null list gives false, and an empty list or a single item gives true.
		return mListFolder != null && mListFolder.getList().size() <= 1;
	}

	public void hideTvNoData(boolean hide) {
		// Only changes the empty-state label; the list and adapters are left as they are.
		if(hide) mTvNoData.setVisibility(View.GONE);
		else mTvNoData.setVisibility(View.VISIBLE);
	}
}
