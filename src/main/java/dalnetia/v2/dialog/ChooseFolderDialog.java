/*
 * Presents a folder browser for choosing a destination; the mode argument decides whether OK calls
 * copy, move, restore or upload on the listener, after a permission check on the chosen item.
 * Navigation lives in mBackStack: entering a folder through the adapter delegate pushes it, and
 * the back icon pops it. Each level's list is taken from the shared Cache by key, or fetched page
 * by page with a tagged Volley request whose response fills mListData, caches it and updates the
 * offset, load-more and path label. When no row is selected, OK acts on the folder on top of the
 * back stack.
 */
package dalnetia.v2.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dalnetia.v2.Constant;
import dalnetia.v2.adapter.ChooseDestFolderAdapter;
import dalnetia.v2.base.BaseAbstractDialogFragment;
import dalnetia.v2.cache.Cache;
import dalnetia.v2.client.FolderListRequest;
import dalnetia.v2.client.VolleySingleton;
import dalnetia.v2.custom.listview.LoadMoreListView;
import dalnetia.v2.custom.listview.RefreshableListView;
import dalnetia.v2.http.RequestBuilder;
import dalnetia.v2.model.BackStackList;
import dalnetia.v2.model.BaseItem;
import dalnetia.v2.model.FolderItemModel;
import dalnetia.v2.model.ListFileFolderResponse;
import dalnetia.v2.pref.Prefs;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import webdisk.globalgroupware.com.vn.hp.R;

public class ChooseFolderDialog extends BaseAbstractDialogFragment implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener, RefreshableListView.OnRefreshListener,
		AdapterView.OnItemClickListener, ChooseDestFolderAdapter.ChooseFolderDelegate {
	private static final int MAX_NUM_ITEM_LIST_DISPLAY_LAND = 3;
	private static final int MAX_NUM_ITEM_LIST_DISPLAY_PORT = 7;
	private static final String BUNDLE_LANGUAGE = "BUNDLE_LANGUAGE";
	private static final String BUNDLE_MODE = "BUNDLE_MODE";
	private static final String REQUEST_TAG = "ChooseFolderDialogRequest";
	private RefreshableListView mListView;
	private TextView mPath;
	private ProgressBar mProgress;

	private ListFileFolderResponse mListData;
	private ChooseDestFolderAdapter mAdapter;
	private BackStackList mBackStack;

	private Button mBtnOk, mBtnCancel;

	private TextView mTvTitle;
	private TextView mTvNoDataFound;

	private ImageView mIvBack;

	private View mCurrentView;

	/**
	 * Key of the folder being shown; the Cache entry written after each response is stored under
	 * it. The empty key is the level that initView loads first.
	 */
	private String mKey;
	/**
	 * Offset for the next page request. It is set to the number of items held after each load and
	 * reset to 0 on refresh or navigation.
	 */
	private int mCurrentOffset;
	/**
	 * Holds the count from the last response, or, after doSubLoadFromLocal, the item count modulo
	 * DIR_LIMIT.
	 */
	private int mTotalDownloaded;
	/**
	 * Set by onRefresh so that the next response or error ends the pull-to-refresh animation, then
	 * cleared.
	 */
	private boolean onRefresh = false;

	private int mMode;
	/**
	 * Position of the selected row, or -1 for none; -1 makes OK act on the top of the back stack.
	 */
	private int mCurrentIndex;

	private RelativeLayout mVgPath;

	public ChooseFolderDialog() {
	}

	private ChooseFolderDialogListener mListener;

	public interface ChooseFolderDialogListener {
		void onWillMove(BaseItem object);

		void onWillCopy(BaseItem object);

		void onWillUpload(BaseItem object);

		void onWillRestore(BaseItem object);
	}

	public void setListener(ChooseFolderDialogListener listener) {
		mListener = listener;
	}

	private static ChooseFolderDialog createInstance(Bundle data) {
		ChooseFolderDialog dialog = new ChooseFolderDialog();
		if (data != null) {
			dialog.setArguments(data);
		}
		return dialog;
	}

	public static ChooseFolderDialog createInstance(String language, int mode) {
		Bundle data = new Bundle();
		data.putString(BUNDLE_LANGUAGE, language);
		data.putInt(BUNDLE_MODE, mode);
		return ChooseFolderDialog.createInstance(data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_choose_dest_folder, null);
		initView(v);
		return v;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onCancelAllRequest() {
		VolleySingleton.getInstance(getActivity()).getRequestQueue().cancelAll(REQUEST_TAG);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clearing the selection means OK after a restart applies to the current folder, not to a
		// row from before.
		mCurrentView = null;
		mCurrentIndex = -1;
	}

	@Override
	public void onClick(View v) {
		// Without a listener, no button does anything, including Cancel and Back.
		if (mListener == null) {
			return;
		}
		if (v == mBtnOk) {
			BaseItem item = null;
			if (mCurrentIndex >= 0) {
				item = mListData.getItem(mCurrentIndex);
			} else {
				item = mBackStack.topBackStack();
			}
			// modes: 9 copy, 10 move, 22 restore, 23 upload from gallery
			boolean hasPermiss = true;
			if (mMode == Constant.ACTION_BAR_MORE_COPY) {
				hasPermiss = BaseItem.canCopyExt(item);
			} else if (mMode == Constant.ACTION_BAR_MORE_MOVE) {
				hasPermiss = BaseItem.canMoveExt(item);
			} else if (mMode == Constant.ACTION_BAR_RESTORE) {
				hasPermiss = BaseItem.canRestore(item);
			} else if (mMode == Constant.ACTION_BAR_UPLOAD_FROM_GALLERY) {
				hasPermiss = BaseItem.canUpload(item);
			}
			// A failed check leaves the dialog open and only shows a toast.
			if(!hasPermiss){
				Toast.makeText(getActivity(), getResources().getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
				return;
			}
			if (mMode == Constant.ACTION_BAR_MORE_COPY) {
				mListener.onWillCopy(item);
			} else if (mMode == Constant.ACTION_BAR_MORE_MOVE) {
				mListener.onWillMove(item);
			} 
			else if (mMode == Constant.ACTION_BAR_RESTORE) {
				mListener.onWillRestore(item);
			} 
			else if(mMode == Constant.ACTION_BAR_UPLOAD_FROM_GALLERY) {
				mListener.onWillUpload(item);
			}
			dismiss();
		} else if (v == mBtnCancel) {
			this.dismiss();
			// Cancelling in upload mode also finishes the hosting Activity; the other modes only
			// dismiss.
			if(mMode == Constant.ACTION_BAR_UPLOAD_FROM_GALLERY) {
				getActivity().finish();
			} 
		} else if (v == mIvBack) {
			// With a single entry on the stack there is no parent level, so Back is ignored.
			if (mBackStack.getSize() == 1) {
				return;
			}
			doBack();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the row that is already selected just reasserts it; tapping another row moves
		// the highlight, so one row at most is marked selected.
		if (view == mCurrentView) {
			mCurrentView.setSelected(true);
			mCurrentIndex = position;
		} else {
			if (mCurrentView != null) {
				mCurrentView.setSelected(false);
			}
			view.setSelected(true);
			mCurrentView = view;
			mCurrentIndex = position;
		}
	}

	@Override
	public void onLoadMore(LoadMoreListView listview) {
		// Fetches the next page of the current folder from mCurrentOffset, without the progress
		// spinner.
		loadSubFileList(mBackStack.topBackStack().mKey, mCurrentOffset, Constant.DIR_LIMIT, false);
	}

	@Override
	public void onRefresh(boolean isRefreshing) {
		// An offset of 0 makes the response handler clear mListData before adding, so the list
		// reloads from the first page.
		mCurrentOffset = 0;
		mTotalDownloaded = 0;
		onRefresh = true;
		loadSubFileList(mBackStack.topBackStack().mKey, mCurrentOffset, Constant.DIR_LIMIT, false);
	}

	@Override
	public void onItemClick(BaseItem item) {
		// Entering a folder drops any row selection and pushes the folder so fullPath and Back see
		// the new level. A cached list is shown directly; otherwise the first page is fetched with
		// the spinner.
		mCurrentIndex = -1;
		mBackStack.pushBackStack(item);
		mCurrentOffset = 0;
		mTotalDownloaded = 0;
		mKey = item.mKey;
		Object o = Cache.getInstance().get(item.mKey);
		if (o == null) {
			loadSubFileList(item.mKey, mCurrentOffset, Constant.DIR_LIMIT, true);
		} else {
			doSubLoadFromLocal(o);
		}
	}

	private void initView(View v) {
		mListData = new ListFileFolderResponse();
		mTvTitle = (TextView) v.findViewById(R.id.tvTitle);
		mTvNoDataFound = (TextView) v.findViewById(R.id.tv_no_data_found);
		mIvBack = (ImageView) v.findViewById(R.id.iv_back);
		mProgress = (ProgressBar) v.findViewById(R.id.processBar);
		mPath = (TextView) v.findViewById(R.id.customTitlePath);
		mBtnCancel = (Button) v.findViewById(R.id.btCancel);
		mBtnOk = (Button) v.findViewById(R.id.btOK);
		mListView = (RefreshableListView) v.findViewById(R.id.listView);
		mVgPath = (RelativeLayout) v.findViewById(R.id.vg_path);

		mListView.setOnItemClickListener(this);
		mAdapter = new ChooseDestFolderAdapter(getActivity(), mListData, this);
		mListView.setLoadMoreAdapter(mAdapter);
		mListView.setOnLoadMoreListener(this);
		mListView.setOnRefreshListener(this);

		mBtnOk.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
		mCurrentOffset = 0;
		mTotalDownloaded = 0;
		mBackStack = new BackStackList();
		mKey = "";
		mMode = this.getIntArgument(BUNDLE_MODE);
		// The root level uses the empty key, and a cached copy avoids a network request.
		Object o = Cache.getInstance().get(mKey);
		if (o == null) {
			loadSubFileList("", mCurrentOffset, mTotalDownloaded, true);
		} else {
			doHomeLoadFromLocal(o);
		}

		if (mMode == Constant.ACTION_BAR_MORE_COPY) {
			mTvTitle.setText(getResources().getString(R.string.popup_copy));
		} else if (mMode == Constant.ACTION_BAR_MORE_MOVE) {
			mTvTitle.setText(getResources().getString(R.string.popup_move));
		} else if (mMode == Constant.ACTION_BAR_RESTORE) {
			mTvTitle.setText(getResources().getString(R.string.popup_restore));
		} 
		else if (mMode == Constant.ACTION_BAR_UPLOAD_FROM_GALLERY) {
			// Upload mode also sets RequestBuilder's token from the stored session value.
			RequestBuilder.setToken(Prefs.getPreferren(getActivity(), "cloudisk_session"));
			mTvTitle.setText(getResources().getString(R.string.popup_upload_from_gallery));
		}
		else {
			mTvTitle.setText(getResources().getString(R.string.choose_file_title));
		}
		mCurrentIndex = -1;
	}
	
	/**
	 * Loads the folder of the item that popBackStack returns. A null or empty key goes through the
	 * root path (doHomeLoadFromLocal), and any other key through doSubLoadFromLocal. Both prefer
	 * the Cache over a request and start again from offset 0.
	 */
	private void doBack(){
		BaseItem item = mBackStack.popBackStack();
		mCurrentIndex = -1;
		mKey = item.mKey;
		if (item.mKey == null || item.mKey.equals("")) {
			mCurrentOffset = 0;
			mTotalDownloaded = 0;
			Object o = Cache.getInstance().get("");
			if (o == null) {
				loadSubFileList("", mCurrentOffset, Constant.DIR_LIMIT, true);
			} else {
				doHomeLoadFromLocal(o);
			}
		} else {
			mCurrentOffset = 0;
			mTotalDownloaded = 0;
			Object o = Cache.getInstance().get(item.mKey);
			if (o == null) {
				loadSubFileList(item.mKey, mCurrentOffset, Constant.DIR_LIMIT, true);
			} else {
				doSubLoadFromLocal(o);
			}
		}
	}

	private void loadSubFileList(String parentKey, final int offset, int limit, boolean showProgress) {
		// Without a connection it returns before any state or view changes.
		if (!hasConnectInternet()) {
			return;
		}
		// The list stays disabled while the request is pending; the success and error handlers
		// enable it again.
		mListView.setEnabled(false);
		if (showProgress) {
			mProgress.setVisibility(View.VISIBLE);
		}
		String url = Prefs.getPreferren(getActivity(), "cloudisk_domain");
		String postBody = FolderListRequest.createPostFileList(Prefs.getPreferren(getActivity(), "cloudisk_session"), getStringArgument(BUNDLE_LANGUAGE),
				parentKey, offset, limit, "", "ASC", "");
		FolderListRequest request = new FolderListRequest(url, postBody, new Response.Listener<ListFileFolderResponse>() {

			@Override
			public void onResponse(ListFileFolderResponse response) {
				mProgress.setVisibility(View.GONE);
				if (response == null) {
					showToastMessage(R.string.error_request_file);
				} else {
					// A non-zero getStatusHttp is treated as a failed listing.
					if (response.getStatusHttp() != 0) {
						showToastMessage(R.string.error_request_file);
					} else {
						// Offset 0 means a first page, so older items are dropped; later pages are
						// appended.
						if (offset == 0) {
							mListData.clear();
						}
						mTotalDownloaded = response.getCount();
						if (mTotalDownloaded < 1 && mListData.getCount() < 1) {
							showListView(false);
						} else {
							showListView(true);
						}
						mListData.add(response);
						// The next offset is the total number of items held, for example
						// 2×DIR_LIMIT after two full pages.
						mCurrentOffset = mListData.getCount();
						// the trash folder is not a valid target for restore or upload
						FolderItemModel objTrash = null;
						if (mMode == Constant.ACTION_BAR_RESTORE || mMode == Constant.ACTION_BAR_UPLOAD_FROM_GALLERY) {
							for (BaseItem o : mListData.getList()) {
								if (o instanceof FolderItemModel) {
									FolderItemModel dt = (FolderItemModel) o;
									if (dt.mKind.equals("TRASH")) {
										objTrash = dt;
									}
								}
							}
							if (objTrash != null) {
								mListData.removeObject(objTrash);
							}
						}

						// Caching under mKey, after the trash entry has been filtered out, lets
						// onItemClick or doBack revisit this folder without a request.
						Cache.getInstance().put(mKey, mListData.copy());

						// Load more stays offered while the number held is an exact multiple of
						// DIR_LIMIT, since a full last page may have more after it. For example,
						// 2×DIR_LIMIT items shows it, 2×DIR_LIMIT−1 hides it, and 0 also counts as
						// a multiple.
						if (mCurrentOffset % Constant.DIR_LIMIT == 0) {
							mListView.setShowLoadMore(true);
						} else {
							mListView.setShowLoadMore(false);
						}
						mListView.onLoadMoreCompleted();

						if (onRefresh) {
							onRefresh = false;
							mListView.completeRefreshing();
						}
						mPath.setText(fullPath(mBackStack));
						mAdapter.setListData(mListData);
						mListView.setEnabled(true);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mProgress.setVisibility(View.GONE);
				mListView.onLoadMoreCompleted();
				if (onRefresh) {
					onRefresh = false;
					mListView.completeRefreshing();
				}
				mListView.setEnabled(true);
				showToastMessage(R.string.error_request_file);
			}
		});
		// The tag lets onCancelAllRequest cancel every pending listing request of this dialog in
		// one call.
		request.setTag(REQUEST_TAG);
		VolleySingleton.getInstance(getActivity()).getRequestQueue().add(request);
	}

	/**
	 * Shows the cached root list without changing the load-more state or mTotalDownloaded.
	 */
	private void doHomeLoadFromLocal(Object o) {
		mListView.setEnabled(true);
		mListData = ((ListFileFolderResponse) o).copy();
		mAdapter.setListData(mListData);
		// Only restore mode filters the trash here. Only FolderItemModel items are checked.
		if (mMode == Constant.ACTION_BAR_RESTORE) {
			FolderItemModel objTrash = null;
			for (BaseItem o1 : mListData.getList()) {
				if (o1 instanceof FolderItemModel) {
					FolderItemModel dt = (FolderItemModel) o1;
					if (dt.mKind.equals("TRASH")) {
						objTrash = dt;
					}
				}
			}
			if (objTrash != null) {
				mListData.removeObject(objTrash);
			}
		}
		mPath.setText(fullPath(mBackStack));
		// Setting the offset to the cached count makes a later load more continue after these
		// items.
		mCurrentOffset = mListData.getCount();
		mProgress.setVisibility(View.GONE);
		if (mListData.getCount() > 0) {
			showListView(true);
		} else {
			showListView(false);
		}
	}

	private void doSubLoadFromLocal(Object o) {
		mListView.setEnabled(true);
		mListData = ((ListFileFolderResponse) o).copy();
		mAdapter.setListData(mListData);
		mCurrentOffset = mListData.getCount();
		// The remainder is 0 when the cached count is a multiple of DIR_LIMIT, which keeps load
		// more visible, matching the rule used after a network response.
		mTotalDownloaded = mListData.getCount() % Constant.DIR_LIMIT;
		if (mTotalDownloaded == 0) {
			mListView.setShowLoadMore(true);
		} else {
			mListView.setShowLoadMore(false);
		}
		mPath.setText(fullPath(mBackStack));
		mProgress.setVisibility(View.GONE);
		if (mListView.getCount() > 0) {
			showListView(true);
		} else {
			showListView(false);
		}
	}

	private void showListView(boolean show) {
		if (show) {
			mListView.setVisibility(View.VISIBLE);
			mTvNoDataFound.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.GONE);
			mTvNoDataFound.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Joins the stack's names from the bottom up: item 0, then items 1 to size−2, then the top,
	 * separated by '/'; names A, B, C give "A/B/C". Each insert at index 0 while walking downward
	 * is what puts them in bottom-first order. As a side effect it shows or hides the path row,
	 * and a null or single-entry stack returns an empty string.
	 */
	private String fullPath(BackStackList list) {
		if (list == null || list.getSize() == 1) {
			mVgPath.setVisibility(View.GONE);
			return "";
		}
		StringBuffer object = new StringBuffer();
		object.append(list.topBackStack().mName);
		for (int i = list.getSize() - 2; i >= 1; i--) {
			object.insert(0, list.getItem(i).mName + "/");
		}
		object.insert(0, list.getItem(0).mName + "/");
		mVgPath.setVisibility(View.VISIBLE);
		return object.toString();
	}
}
