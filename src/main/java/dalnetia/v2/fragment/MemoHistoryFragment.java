/*
 * Shows a read-only, paged history list for one directory in a given language, reusing the memo
 * layout with its input area hidden. initView wires mHistoryAdapter, backed by mListHistory, to
 * the list and sends the first request with a progress dialog. Refresh resets the paging state so
 * the next response replaces the list, and load-more continues from the id of the last loaded
 * entry. The list view is disabled while a request is in flight and re-enabled when a response
 * arrives, and transport errors are passed to handleResponseError.
 */
package dalnetia.v2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dalnetia.v2.adapter.HistoryAdapter;
import dalnetia.v2.base.BaseActivity;
import dalnetia.v2.client.AllHistoryRequest;
import dalnetia.v2.client.VolleySingleton;
import dalnetia.v2.custom.listview.LoadMoreListView;
import dalnetia.v2.custom.listview.RefreshableListView;
import dalnetia.v2.model.ListHistoryModel;
import dalnetia.v2.pref.Prefs;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import webdisk.globalgroupware.com.vn.hp.R;

public class MemoHistoryFragment extends CommonFragment implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener, RefreshableListView.OnRefreshListener {

    private final static String BUNDLE_TITLE = "BUNDLE_TITLE";
    private final static String BUNDLE_KEY = "BUNDLE_KEY";
    /**
     * Language code sent with every history request.
     */
    private final static String BUNDLE_LANGUAGE = "BUNDLE_LANGUAGE";

    /**
     * Page size, and the test for more data: only a page of exactly 20 entries shows load-more.
     */
    private final static int REQUEST_LIMIT = 20;
    private final static String REQUEST_TAG = "MemoHistoryFragmentRequest";

    private RelativeLayout mVgNote;
    private TextView mTvNoData;
    // adapter member
    private HistoryAdapter mHistoryAdapter;
    private ListHistoryModel mListHistory;

    @Override
    public void onCancelAllRequest() {

    }

    private static MemoHistoryFragment createInstance(final Bundle arguments) {
        final MemoHistoryFragment fragment = new MemoHistoryFragment();
        if (arguments != null)
            fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * BUNDLE_KEY and BUNDLE_LANGUAGE are read back by each request, and BUNDLE_TITLE is stored
     * only.
     */
    public final static MemoHistoryFragment createInstance(final String title, final String dir, final String language) {
        final Bundle arguments = new Bundle();
        arguments.putString(BUNDLE_TITLE, title);
        arguments.putString(BUNDLE_KEY, dir);
        arguments.putString(BUNDLE_LANGUAGE, language);
        return createInstance(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.memo_fragment, null);
        initView(v);

        return v;
    }

    @Override
    public void onRefresh(boolean fromRefresh) {
        // An offset of 0 makes the response handler clear mListHistory before adding the new page.
        mTotalDownloaded = mCurrentOffset = 0;
        allHistoryRequest(getStringArgument(BUNDLE_KEY),
                mCurrentOffset, REQUEST_LIMIT, getStringArgument(BUNDLE_LANGUAGE), false);
    }

    @Override
    public void onLoadMore(LoadMoreListView listView) {
        // Continues from the cursor left by the last successful page, which is the id of the last
        // loaded entry.
        allHistoryRequest(getStringArgument(BUNDLE_KEY),
                mCurrentOffset, REQUEST_LIMIT, getStringArgument(BUNDLE_LANGUAGE), false);
    }

    private void initView(final View v) {
        mVgNote = (RelativeLayout) v.findViewById(R.id.vg_note);
        // The note group holds the memo input, which this read-only screen does not use.
        mVgNote.setVisibility(View.GONE);
        mTvNoData = (TextView) v.findViewById(R.id.tv_no_data_found);

        mListView = (RefreshableListView) v.findViewById(R.id.lv_memo);
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadMoreListener(this);

        mListHistory = new ListHistoryModel();
        mHistoryAdapter = new HistoryAdapter(mListHistory, getActivity());
        mListView.setAdapter(mHistoryAdapter);

        allHistoryRequest(getStringArgument(BUNDLE_KEY), mCurrentOffset, REQUEST_LIMIT,
                getStringArgument(BUNDLE_LANGUAGE), true);
    }

    private void allHistoryRequest(final String dir, final int offset, final int limit, final String language, final boolean showProgress) {
        // When offline, only the list indicators are stopped, with no toast, unlike the memo
        // screen.
        if (!BaseActivity.isNetworkConnectionAvailable(getActivity())) {
            mListView.onLoadMoreCompleted();
            mListView.completeRefreshing();
            return;
        }
        if (showProgress)
            startProgressDialog();
        // Disabled here and re-enabled at the end of onResponse, whichever branch runs there.
        mListView.setEnabled(false);
        String domain = Prefs.getPreferren(getActivity(), "cloudisk_domain");
        String jsonBody = AllHistoryRequest.createPostListHistoryFile(Prefs.getPreferren(getActivity(),
                "cloudisk_session"), dir, offset, limit, language);
        AllHistoryRequest request = new AllHistoryRequest(domain, jsonBody,
                new Response.Listener<ListHistoryModel>() {

                    @Override
                    public void onResponse(ListHistoryModel response) {
                        closeProgressDialog();
                        if (response != null) {
                            // A non-zero status leaves the loaded entries as they are and only
                            // shows the error.
                            if (response.getStatusHttp() != 0) {
                                mTvNoData.setVisibility(View.VISIBLE);
                                showToastMessage(R.string.error_request_file);
                            } else {
                                if (offset == 0) {
                                    mListHistory.clear();
                                }

                                // Size of this page, compared with REQUEST_LIMIT below to decide
                                // whether load-more is shown.
                                mTotalDownloaded = response.getCount();
                                mListHistory.add(response);

                                if (mListHistory.getCount() > 0) {
                                    mTvNoData.setVisibility(View.GONE);
                                    // the next page starts after the id of the last loaded entry
                                    mCurrentOffset = Integer.parseInt(mListHistory
                                            .getItem(mListHistory.getCount() - 1).mId);
                                }
                                // A full page of 20 means more may exist, and a short page of 7
                                // hides load-more.
                                if (mTotalDownloaded == REQUEST_LIMIT) {
                                    mListView.setShowLoadMore(true);
                                } else {
                                    mListView.setShowLoadMore(false);
                                }
                                setAdapters(mHistoryAdapter);
                            }
                        } else {
                            mTvNoData.setVisibility(View.VISIBLE);
                            showToastMessage(R.string.error_request_file);
                        }
                        // These run for every outcome of onResponse, so the spinners stop even
                        // after a failed status or a null body.
                        mListView.onLoadMoreCompleted();
                        mListView.completeRefreshing();
                        mListView.setEnabled(true);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mTvNoData.setVisibility(View.VISIBLE);
                        // Stopping the list indicators and reporting the error are left to the
                        // shared helper, which gets the list view and the Volley error.
                        handleResponseError(mListView, error);
                    }
                });
        request.setTag(REQUEST_TAG);
        VolleySingleton.getInstance(getActivity()).getRequestQueue()
                .add(request);
    }

    @Override
    public void onClick(View v) {

    }
}
