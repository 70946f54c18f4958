/*
 * Shows the home listing through the inherited loadHomeFileList, starting with a HomeAdapter, and
 * lets the user open folders, download-and-open files, page, refresh and re-sort. Arguments supply
 * the paging counters, sort strings and path; initView copies them into inherited fields before
 * the first load. Row taps are ignored while swiping, offline, or for items in the trash. In edit
 * mode a tap toggles a checkbox, and otherwise it goes to the ActionBarListener host. Refresh and
 * sort reset paging to zero and reload; load-more reloads without progress.
 */
package dalnetia.v2.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import dalnetia.v2.activity.MainActivity;
import dalnetia.v2.adapter.HomeAdapter;
import dalnetia.v2.adapter.SubAdapter;
import dalnetia.v2.client.VolleySingleton;
import dalnetia.v2.custom.listview.LoadMoreListView;
import dalnetia.v2.custom.listview.RefreshableListView;
import dalnetia.v2.custom.popup.QuickAction;
import dalnetia.v2.dialog.SortDialog;
import dalnetia.v2.listener.ActionBarListener;
import dalnetia.v2.log.Log;
import dalnetia.v2.model.BaseItem;
import dalnetia.v2.model.FolderItemModel;
import dalnetia.v2.model.ListFileFolderResponse;
import dalnetia.v2.pref.Prefs;
import dalnetia.v2.view.ICellListener;
import dalnetia.v2.view.SubFolderFileCell;

import webdisk.globalgroupware.com.vn.hp.R;

public class ActionBarHomeFragment extends CommonFragment implements ICellListener,
        RefreshableListView.OnRefreshListener, LoadMoreListView.OnLoadMoreListener,
        QuickAction.OnActionItemClickListener, SortDialog.SortDialogDelegate {
    /**
     * Passed to the shared Volley queue's cancelAll, so onCancelAllRequest drops only requests
     * carrying this tag.
     */
    private static final String REQUEST_TAG = "ActionBarHomeFragmentRequest";

    public static ActionBarHomeFragment createInstance(Bundle b) {
        ActionBarHomeFragment fragment = new ActionBarHomeFragment();
        fragment.setArguments(b);

        return fragment;
    }

    /**
     * Stores paging state, sort strings, the directory key and the path under the keys read back
     * in initView; the directory key is not read anywhere in this fragment.
     */
    public static ActionBarHomeFragment createInstance(int currentOffset, int totalDownload,
            String sortDate, String sortName, String sortSize, String dirKey, String path) {
        Bundle b = new Bundle();
        b.putInt("BUNDLE_CURRENT_OFFSET", currentOffset);
        b.putInt("BUNDLE_TOTAL_DOWNLOAD", totalDownload);
        b.putString("BUNDLE_SORT_DATE", sortDate);
        b.putString("BUNDLE_SORT_NAME", sortName);
        b.putString("BUNDLE_SORT_SIZE", sortSize);
        b.putString("BUNDLE_DIR_KEY", dirKey);
        b.putString("BUNDLE_ITEM_PATH", path);

        return createInstance(b);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            // The cast throws ClassCastException if the host does not implement ActionBarListener.
            mListener = (ActionBarListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so later taps skip every listener call.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.common_content_fragment, container, false);
        // initView sets mHasShowProgress to true before this first load, so it shows progress.
        initView(v);
        loadHomeFileList(mHasShowProgress);
        return v;
    }

    private void initView(View v) {
        mHasShowProgress = true;
        mSortDate = getStringArgument("BUNDLE_SORT_DATE");
        mSortName = getStringArgument("BUNDLE_SORT_NAME");
        mSortSize = getStringArgument("BUNDLE_SORT_SIZE");

        mListView = (RefreshableListView) v.findViewById(R.id.lv_action);
        mTvNoData = (TextView) v.findViewById(R.id.tv_no_data_found);
        mListView.setOnLoadMoreListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnTouchListener(mSwipeDetector);

        // set item click listener
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // A swipe also ends in a click event; the detector makes the swipe win.
                if (!mSwipeDetector.swipeDetected()) {

                    if (!hasConnectInternet()) {
                        return;
                    }

                    if (mListener != null) {
                        BaseItem item = mListFolder.getItem(position);
                        boolean isEditMode = Prefs.getPreferren(getActivity(), "pref_mode_edit",
                                false);
                        // In edit mode a tap only toggles the checkbox of a SubFolderFileCell row
                        // and opens nothing.
                        if (isEditMode) {
                            if (item != null && item.mCell != null && item.mCell instanceof SubFolderFileCell) {
                                SubFolderFileCell sCell = (SubFolderFileCell) item.mCell;
                                sCell.doCheckedBoxEvent(item);
                            }
                            return;
                        }

                        if (item != null) {
                            // do nothing if item model is in trash
                            if ("Y".equalsIgnoreCase(item.mInTrash)) {
                                // The trash flag is compared case-insensitively with "Y", so "y"
                                // also counts as in trash; any other value, including null, lets
                                // the tap through.
                                return;
                            }

                            // Folders go to the listener with key, name and upload permission;
                            // files continue only if downloadable.
                            if (item instanceof FolderItemModel) {
                                mListener.ActionBarListener_onItemHomeClick(item.mKey,
                                        item.mName, BaseItem.canUpload(item));
                            } else {
                                // call download api then open item
                                boolean canDownload = BaseItem.canDownload(item);
                                if (!canDownload) {
                                    return;
                                }

                                // The file is kept on the application object before the download
                                // begins.
                                getApp().setItem(item);

                                // The full path is built here from the activity's current path
                                // plus "/" and the name, e.g. "/docs" and "a.pdf" give
                                // "/docs/a.pdf". That is why the listener below is told with false
                                // that no path lookup is needed.
                                String path = ((MainActivity) getActivity()).getFullPath() + "/" + item.mName;
                                item.fullPath = path;

                                if (mListener != null) {
                                    mListener.ActionBarListener_onStartDownloadAndOpen(false, item);
                                }
                            }

                            ((MainActivity) getActivity()).updateModelPopup(item);
                        }

                    }

                }
            }
        });

        // set init value
        mCurrentOffset = getIntArgument("BUNDLE_CURRENT_OFFSET");
        // Paging counters that onRefresh resets to 0.
        mTotalDownloaded = getIntArgument("BUNDLE_TOTAL_DOWNLOAD");

        mListFolder = new ListFileFolderResponse();
        // Both adapters are created, but the HomeAdapter is the one installed first.
        mHomeAdapter = new HomeAdapter(getActivity(), this);
        mSubAdapter = new SubAdapter(getActivity(), this, getStringArgument("BUNDLE_ITEM_PATH"));
        setAdapters(mHomeAdapter);
    }

    /**
     * Opens with the current sort strings; the choice comes back through SortDialog_didChoiceSort.
     */
    public void showDialogSort(String tag) {
        SortDialog sortDialog = SortDialog.createInstance(getActivity(), mSortDate, mSortName,
                mSortSize);
        sortDialog.setDelegate(this);
        sortDialog.show(getActivity().getSupportFragmentManager(), tag);
    }

    /*
     * Method impl QuickAction.OnActionItemClickListener
     */
    @Override
    public void onItemClick(QuickAction source, int pos, int actionId) {
        ((MainActivity) getActivity()).onPopupItemClick(source, pos, actionId);
    }

    /*
     * Method impl ICellListener
     */
    @Override
    public void onDetailFileFolderClick(View view, BaseItem item) {
        // Same edit-mode rule as a row tap; otherwise the detail button opens the quick-action
        // popup, whose choices return through onItemClick(QuickAction, ...).
        boolean isEditMode = Prefs.getPreferren(getActivity(), "pref_mode_edit",
                false);
        if (isEditMode) {
            if (item.mCell != null && item.mCell instanceof SubFolderFileCell) {
                SubFolderFileCell sCell = (SubFolderFileCell) item.mCell;
                sCell.doCheckedBoxEvent(item);
            }
        } else {
            initPopup(view, item, this);
        }
    }

    @Override
    public void onRemoveDownloadUpload(BaseItem item) {
        ((MainActivity) getActivity()).onRemoveDownloadUpload(item);
    }

    @Override
    public void onClickStatusRevert(BaseItem item) {
        ((MainActivity) getActivity()).startManageVersions(item);
    }

    @Override
    public void onRefresh(boolean hasShowProgress) {
        // call log
        Log.v("On Refresh");

        // While the activity is busy both spinners are closed and nothing is loaded, so the list
        // does not stay in a loading state.
        if (((MainActivity) getActivity()).isWaiting()) {
            mListView.onLoadMoreCompleted();
            mListView.completeRefreshing();
            return;
        }
        // Refresh starts from the first page again; the caller's flag decides whether progress is
        // shown.
        mCurrentOffset = 0;
        mTotalDownloaded = 0;
        mHasShowProgress = false;
        loadHomeFileList(hasShowProgress);
    }

    @Override
    public void onLoadMore(LoadMoreListView view) {
        if (((MainActivity) getActivity()).isWaiting()) {
            mListView.onLoadMoreCompleted();
            mListView.completeRefreshing();
            return;
        }

        // Load-more never shows the progress indicator.
        mHasShowProgress = false;
        loadHomeFileList(mHasShowProgress);
    }

    @Override
    public void onCancelAllRequest() {
        VolleySingleton.getInstance(getActivity()).getRequestQueue()
                .cancelAll(REQUEST_TAG);
    }

    @Override
    public void SortDialog_didChoiceSort(int column, int order) {
        // Order 1 gives "ASC" and anything else "DESC". Column 3 sets date, 1 sets name and 2 sets
        // size, and the other two strings are cleared. For example column 1 with order 1 gives
        // name "ASC" and empty date and size. Any other column leaves all three unchanged.
        String ts = order == 1 ? "ASC" : "DESC";
        if (column == 3) {
            mSortDate = ts;
            mSortName = "";
            mSortSize = "";
        } else if (column == 1) {
            mSortDate = "";
            mSortName = ts;
            mSortSize = "";
        } else if (column == 2) {
            mSortDate = "";
            mSortName = "";
            mSortSize = ts;
        }

        // The activity records the raw column and order too.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setSortValue(column, order);
        }

        // Reloads from the first page with progress shown, applying the new sort.
        onRefresh(true);
    }
}
