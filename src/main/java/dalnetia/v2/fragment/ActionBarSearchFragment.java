/*
 * Shows the results of a file search, or the contents of a child folder, in a pull-to-refresh
 * list. The arguments packed by createInstance decide which load runs when the view is created: a
 * search POST through the shared Volley queue, or loadSubFileList for a folder. A search response
 * replaces the contents of mListFolder, feeds the adapter and toggles the no-data label. A row tap
 * either toggles an edit-mode checkbox, opens a folder through the host's ActionBarListener, or
 * hands a downloadable file to the host. Search requests carry one tag, so onCancelAllRequest can
 * drop them together.
 */
package dalnetia.v2.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import dalnetia.v2.Constant;
import dalnetia.v2.activity.MainActivity;
import dalnetia.v2.adapter.SubAdapter;
import dalnetia.v2.client.FileFolderListRequest;
import dalnetia.v2.client.VolleySingleton;
import dalnetia.v2.custom.listview.LoadMoreListView;
import dalnetia.v2.custom.listview.RefreshableListView;
import dalnetia.v2.custom.popup.QuickAction;
import dalnetia.v2.listener.ActionBarListener;
import dalnetia.v2.model.BaseItem;
import dalnetia.v2.model.FolderItemModel;
import dalnetia.v2.model.ListFileFolderResponse;
import dalnetia.v2.pref.Prefs;
import dalnetia.v2.view.ICellListener;
import dalnetia.v2.view.SubFolderFileCell;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import webdisk.globalgroupware.com.vn.hp.R;

/**
 * Serves as its own cell, refresh, load-more and popup listener, so the adapter, the list view and
 * QuickAction all call back into this one instance.
 */
public class ActionBarSearchFragment extends CommonFragment implements ICellListener, RefreshableListView.OnRefreshListener, LoadMoreListView.OnLoadMoreListener, QuickAction.OnActionItemClickListener {
    /**
     * Set on each search request and used again by onCancelAllRequest, so both places must keep
     * the same value for cancelling to find the requests.
     */
    private static final String REQUEST_TAG = "ActionBarSearchFragmentRequest";
    /**
     * When true, the fragment browses a folder with loadSubFileList instead of searching, both on
     * first load and on refresh.
     */
    private static final String BUNDLE_SEARCH_CHILD = "BUNDLE_SEARCH_CHILD";

    /**
     * The arguments are stored with setArguments so the system can restore them when it recreates
     * the fragment; the bundle must use the keys that initView and onRefresh read.
     */
    public static ActionBarSearchFragment createInstance(Bundle b) {
        ActionBarSearchFragment mFragment = new ActionBarSearchFragment();
        mFragment.setArguments(b);
        return mFragment;
    }

    /**
     * Packs the parameters under the string keys read back later; itemPath goes to the SubAdapter.
     * Example: with forSearchChild true, only mDirKey is used to load and list the folder, and
     * baseName and searchRange are ignored.
     */
    public static ActionBarSearchFragment createInstance(String mDirKey, String baseName, String searchRange, boolean forSearchChild, String itemPath) {
        Bundle b = new Bundle();
        b.putString("BUNDLE_DIR_KEY", mDirKey);
        b.putString("BUNDLE_SEARCH_KEY", baseName);
        b.putString("BUNDLE_RANGE", searchRange);
        b.putBoolean(BUNDLE_SEARCH_CHILD, forSearchChild);
        b.putString("BUNDLE_ITEM_PATH", itemPath);
        return createInstance(b);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ActionBarListener, or this cast throws
        // ClassCastException on attach.
        if (activity != null) {
            mListener = (ActionBarListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here because the response and click handlers check mListener for null before
        // calling the host, so late callbacks after detach skip it.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.common_content_fragment, container, false);
        initView(mRootView);
        return mRootView;
    }

    /**
     * Posts a search for name within range under dirKey to the domain stored in preferences. The
     * list stays disabled from the moment of sending until the success handler re-enables it, so
     * no one can tap stale rows in the meantime.
     */
    private void loadSearchFileList(String dirKey, String name, String range, boolean forProgress) {
        // Without a connection the refresh header still has to be closed, or it would keep
        // spinning.
        if (!hasConnectInternet()) {
            mListView.completeRefreshing();
            return;
        }
        // forProgress is true on the first load and false on pull-to-refresh, where the header
        // already shows progress.
        if (forProgress) {
            startProgressDialog();
        }
        mListView.setEnabled(false);
        String mDomain = Prefs.getPreferren(getActivity(), "cloudisk_domain");
        String mString = FileFolderListRequest.createPostFileSearch(dirKey, name, range);
        FileFolderListRequest mRequest = new FileFolderListRequest(mDomain, mString, new Response.Listener<ListFileFolderResponse>() {
            @Override
            public void onResponse(ListFileFolderResponse result) {
                closeProgressDialog();
                if (result != null) {
                    // Any status other than 0 counts as a failed request.
                    if (result.getStatusHttp() != 0) {
                        showToastMessage(R.string.error_request_file);
                    } else {
                        // Clearing before add makes the new result replace the earlier results
                        // instead of being appended to them.
                        if (mListFolder != null) {
                            mListFolder.clear();
                        }
                        mListFolder.add(result);
                        /*计算发现0数据 */
                        if (mListFolder.getList().size() > 0) {
                            mTvNoData.setVisibility(View.GONE);
                        } else {
                            mTvNoData.setVisibility(View.VISIBLE);
                        }
                        mSubAdapter.setListFileFolder(mListFolder, false);
                        if (mListener != null) {
                            // mHasShowProgress is set true in initView, and in the code shown it
                            // is set false only by a folder refresh, so a search response reaches
                            // ActionBarListener_onSetPath.
                            if (mHasShowProgress) {
                                mListener.ActionBarListener_onSetPath();
                            }
                        }
                    }
                } else {
                    showToastMessage(R.string.error_request_file);
                }
                // Every path through the success handler ends here, which closes the refresh
                // header and re-enables the list.
                mListView.completeRefreshing();
                mListView.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The refresh state and the error message are left to the shared
                // handleResponseError.
                handleResponseError(mListView, error);
            }
        });
        mRequest.setTag(REQUEST_TAG);
        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(mRequest);
    }

    /**
     * Binds the views and listeners and creates an empty list model and adapter before it starts
     * the first load, so both exist before any response or tap can use them.
     */
    private void initView(View mRootView) {
        // These sort keys are present only when a caller passes its own Bundle to createInstance;
        // the String overload does not set them.
        mSortDate = getStringArgument("BUNDLE_SORT_DATE");
        mSortName = getStringArgument("BUNDLE_SORT_NAME");
        mSortSize = getStringArgument("BUNDLE_SORT_SIZE");
        mListView = (RefreshableListView) mRootView.findViewById(R.id.lv_action);
        mTvNoData = (TextView) mRootView.findViewById(R.id.tv_no_data_found);
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadMoreListener(this);
        // The swipe detector sees each touch first, so the click handler below can ignore a tap
        // that ended a swipe.
        mListView.setOnTouchListener(this.mSwipeDetector);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mSwipeDetector.swipeDetected()) {
                    if (!hasConnectInternet()) {
                        return;
                    }
                    if (mListener != null) {
                        BaseItem mItem = mListFolder.getItem(position);
                        // In edit mode a tap toggles the row's checkbox instead of opening the
                        // row, and only a SubFolderFileCell can do that.
                        if (Prefs.getPreferren(getActivity(), "pref_mode_edit", false)) {
                            if (mItem != null && mItem.mCell != null && mItem.mCell instanceof SubFolderFileCell) {
                                ((SubFolderFileCell) mItem.mCell).doCheckedBoxEvent(mItem);
                            }
                            return;
                        }
                        if (mItem != null) {
                            // A folder opens through the host with its key, its name and whether
                            // it allows upload; any other item is handled only if it can be
                            // downloaded, and otherwise the tap does nothing.
                            if (mItem instanceof FolderItemModel) {
                                mListener.ActionBarListener_onItemSearchClick(mItem.mKey, mItem.mName, BaseItem.canUpload(mItem));
                            } else {
                                if (BaseItem.canDownload(mItem)) {
                                    // The item is stored on the application object before the host
                                    // is asked to download and open it.
                                    getApp().setItem(mItem);
                                    // A null or empty fullPath makes needFullPath true.
                                    boolean needFullPath = TextUtils.isEmpty(mItem.fullPath);
                                    if (mListener != null) {
                                        mListener.ActionBarListener_onStartDownloadAndOpen(needFullPath, mItem);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        // mListFolder must exist before any load or tap, since the handlers call add and getItem
        // on it.
        mListFolder = new ListFileFolderResponse();
        mSubAdapter = new SubAdapter(getActivity(), this, getStringArgument("BUNDLE_ITEM_PATH"));
        setAdapters(mSubAdapter);
        mHasShowProgress = true;
        // Example: with BUNDLE_SEARCH_CHILD true, the folder's first page of Constant.DIR_LIMIT
        // items is requested from the current mCurrentOffset.
        if (getBooleanArgument(BUNDLE_SEARCH_CHILD)) {
            loadSubFileList(getStringArgument("BUNDLE_DIR_KEY"), mCurrentOffset, Constant.DIR_LIMIT, mHasShowProgress);
        } else {
            loadSearchFileList(getStringArgument("BUNDLE_DIR_KEY"), getStringArgument("BUNDLE_SEARCH_KEY"), getStringArgument("BUNDLE_RANGE"), mHasShowProgress);
        }
    }

    @Override
    public void onDetailFileFolderClick(View mView, BaseItem mItem) {
        // Same edit-mode rule as a row tap: the detail button toggles the checkbox instead of
        // opening the popup.
        if (Prefs.getPreferren(getActivity(), "pref_mode_edit", false)) {
            if (mItem.mCell != null && mItem.mCell instanceof SubFolderFileCell) {
                ((SubFolderFileCell) mItem.mCell).doCheckedBoxEvent(mItem);
            }
            return;
        }
        // The popup reports the chosen action to onItemClick below, which forwards it to
        // MainActivity.
        initPopup(mView, mItem, this);
    }

    @Override
    public void onRemoveDownloadUpload(BaseItem mItem) {
        // These callbacks cast the host to MainActivity, so any other host would throw
        // ClassCastException.
        MainActivity mActivity = (MainActivity) getActivity();
        mActivity.onRemoveDownloadUpload(mItem);
    }

    @Override
    public void onClickStatusRevert(BaseItem mItem) {
        ((MainActivity) getActivity()).startManageVersions(mItem);
    }

    @Override
    public void onRefresh(boolean isHeader) {
        // While the activity is waiting on a request, the refresh is refused and the header is
        // closed at once.
        MainActivity mActivity = (MainActivity) getActivity();
        /* 状态栏在请求数据的时候不能进行刷新 */
        if (mActivity.isWaiting()) {
            mListView.completeRefreshing();
            return;
        }
        // A search refresh reruns the same query without a progress dialog; a folder refresh first
        // resets the paging state to zero and turns mHasShowProgress off.
        if (!getBooleanArgument(BUNDLE_SEARCH_CHILD)) {
            loadSearchFileList(getStringArgument("BUNDLE_DIR_KEY"), getStringArgument("BUNDLE_SEARCH_KEY"), getStringArgument("BUNDLE_RANGE"), false);
        } else {
            mCurrentOffset = 0;
            mTotalDownloaded = 0;
            mHasShowProgress = false;
            loadSubFileList(getStringArgument("BUNDLE_DIR_KEY"), mCurrentOffset, mTotalDownloaded, mHasShowProgress);
        }
    }

    @Override
    public void onLoadMore(LoadMoreListView listView) {
        // Only a child folder shows load more; its next page of 20 starts at mCurrentOffset.
        loadSubFileList(getStringArgument("BUNDLE_DIR_KEY"), mCurrentOffset, Constant.DIR_LIMIT, false);
    }

    @Override
    public void onItemClick(QuickAction mAction, int pos, int actionId) {
        MainActivity mActivity = (MainActivity) getActivity();
        // Popup choices are handled entirely by MainActivity, which receives the popup, position
        // and action id as they came.
        mActivity.onPopupItemClick(mAction, pos, actionId);
    }

    @Override
    public void onCancelAllRequest() {
        // Only requests tagged REQUEST_TAG are cancelled from the shared queue; other requests in
        // it keep running.
        VolleySingleton.getInstance(getActivity()).getRequestQueue().cancelAll(REQUEST_TAG);
    }
}
