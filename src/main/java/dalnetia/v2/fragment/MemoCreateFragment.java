/*
 * Shows the memos filed under one directory key, lets the user write a new memo and remove
 * existing ones, with pull-to-refresh and paging. initView wires the list to mAdapter, which is
 * backed by mListMemo, and starts the first list request. Refresh resets the paging state and
 * loads from the start, while load-more continues from the cursor left by the last page. Writing
 * and removing both go through memoCreateRemoveRequest, which reloads the list from the first page
 * through onRefresh when it succeeds. All requests carry REQUEST_TAG on the shared Volley queue.
 */
package dalnetia.v2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dalnetia.v2.adapter.MemoAdapter;
import dalnetia.v2.base.BaseActivity;
import dalnetia.v2.client.MemoCreateRemoveRequest;
import dalnetia.v2.client.MemoListRequest;
import dalnetia.v2.client.VolleySingleton;
import dalnetia.v2.custom.listview.LoadMoreListView;
import dalnetia.v2.custom.listview.RefreshableListView;
import dalnetia.v2.model.CommonResponse;
import dalnetia.v2.model.ListMemoModel;
import dalnetia.v2.model.MemoItemModel;
import dalnetia.v2.pref.Prefs;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import webdisk.globalgroupware.com.vn.hp.R;

public class MemoCreateFragment extends CommonFragment implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener, RefreshableListView.OnRefreshListener, MemoAdapter.MemoAdapterDelegate {

    private final static String BUNDLE_TITLE = "BUNDLE_TITLE";
    /**
     * Holds the directory key that every list and write request sends.
     */
    private final static String BUNDLE_KEY = "BUNDLE_KEY";

    /**
     * Page size, and also the test for more data: a page of exactly 20 items shows load-more,
     * while a page of 13 hides it.
     */
    private final static int REQUEST_LIMIT = 20;
    /**
     * Tag attached to every request this fragment queues, so they can be identified as a group in
     * the queue.
     */
    private final static String REQUEST_TAG = "MemoCreateFragmentRewuest";

    private EditText mEdtMemo;
    private ImageView mIvDone;
    private RelativeLayout mVgNote;
    private TextView mTvNoData;
    // adapter member
    private MemoAdapter mAdapter;
    /**
     * Data behind mAdapter: each successful page is appended to it, and it is cleared only when a
     * successful response answers a request made with offset 0.
     */
    private ListMemoModel mListMemo;

    @Override
    public void onCancelAllRequest() {
    }

    /**
     * A null bundle leaves the fragment with no arguments at all.
     */
    private static MemoCreateFragment createInstance(final Bundle arguments) {
        final MemoCreateFragment fragment = new MemoCreateFragment();
        if (arguments != null)
            fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The dir value is stored under BUNDLE_KEY and read back by every request the fragment makes.
     */
    public final static MemoCreateFragment createInstance(final String title, final String dir) {
        final Bundle arguments = new Bundle();
        arguments.putString(BUNDLE_TITLE, title);
        arguments.putString(BUNDLE_KEY, dir);
        return createInstance(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.memo_fragment, null);
        // initView also sends the first list request, so loading starts as soon as the view is
        // built.
        initView(v);

        return v;
    }

    @Override
    public void onRefresh(boolean fromRefresh) {
        // Setting the offset to 0 makes the response handler clear mListMemo before adding, so a
        // refresh replaces the list instead of appending to it.
        mTotalDownloaded = mCurrentOffset = 0;
        memoListRequest(getStringArgument(BUNDLE_KEY),
                mCurrentOffset, REQUEST_LIMIT, false);
    }

    @Override
    public void onLoadMore(LoadMoreListView listView) {
        // Uses mCurrentOffset as the last successful page left it, which is the id of the last
        // loaded memo, not a count.
        memoListRequest(getStringArgument(BUNDLE_KEY),
                mCurrentOffset, REQUEST_LIMIT, false);
    }

    @Override
    public void onRemove(MemoItemModel object) {
        // Memos that fail canDelete are ignored, and no request or message follows.
        if (MemoItemModel.canDelete(object)) {
            // The remove body carries the session and the memo id, and it is sent the same way as
            // a new memo.
            String jsonBody = MemoCreateRemoveRequest.createPostRemoveMemo(Prefs.getPreferren(getActivity(),
                    "cloudisk_session"), object.mId);
            memoCreateRemoveRequest(jsonBody);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The done icon is the only view whose clicks are handled here.
            case R.id.iv_done:
                doWriteMemo();
                break;
            default:
                break;
        }
    }

    private void initView(final View v) {
        mEdtMemo = (EditText) v.findViewById(R.id.edt_memo);
        // The layout is shared with the history screen, so the input box and note group are made
        // visible here explicitly.
        mEdtMemo.setVisibility(View.VISIBLE);

        mIvDone = (ImageView) v.findViewById(R.id.iv_done);
        mIvDone.setOnClickListener(this);
        mVgNote = (RelativeLayout) v.findViewById(R.id.vg_note);
        mVgNote.setVisibility(View.VISIBLE);
        mTvNoData = (TextView) v.findViewById(R.id.tv_no_data_found);

        mListView = (RefreshableListView) v.findViewById(R.id.lv_memo);
        mListView.setDivider(null);
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadMoreListener(this);

        mListMemo = new ListMemoModel();
        mAdapter = new MemoAdapter(mListMemo, getActivity(), this);
        mListView.setAdapter(mAdapter);

        // This first load is the only list request that shows a progress dialog, and
        // mCurrentOffset still has its starting value.
        memoListRequest(getStringArgument(BUNDLE_KEY), mCurrentOffset, REQUEST_LIMIT, true);
    }

    private void memoListRequest(final String directory, final int offset, final int limit, final boolean showProgress) {
        // When offline, a toast is shown and both list indicators are stopped so their spinners do
        // not keep running, and no request is sent.
        if (!BaseActivity.isNetworkConnectionAvailable(getActivity())) {
            showToastMessage(R.string.popup_alert_message);
            mListView.onLoadMoreCompleted();
            mListView.completeRefreshing();
            return;
        }
        if (showProgress)
            startProgressDialog();

        String domain = Prefs.getPreferren(getActivity(), "cloudisk_domain");
        String jsonBody = MemoListRequest.createPostListMemo(Prefs.getPreferren(getActivity(),
                "cloudisk_session"), directory, offset, limit);
        MemoListRequest request = new MemoListRequest(domain, jsonBody,
                new Response.Listener<ListMemoModel>() {

                    @Override
                    public void onResponse(ListMemoModel response) {
                        closeProgressDialog();
                        // A response counts as success only when it is non-null and its HTTP
                        // status is 0; anything else falls into the error branch.
                        if (response != null && response.getStatusHttp() == 0) {
                            if (offset == 0)
                                mListMemo.clear();
                            // This is the size of this page only, not a running total, which is
                            // why it is compared with REQUEST_LIMIT.
                            mTotalDownloaded = response.getCount();
                            mListMemo.add(response);
                            // When the list is still empty, the cursor keeps its earlier value and
                            // the no-data label is not hidden here.
                            if (mListMemo.getCount() > 0) {
                                // the next page starts after the id of the last loaded memo
                                mCurrentOffset = Integer.parseInt(mListMemo
                                        .getItem(mListMemo.getCount() - 1).mId);
                                mTvNoData.setVisibility(View.GONE);
                            }
                            // List updates are posted to the activity's UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mTotalDownloaded == REQUEST_LIMIT) {
                                        mListView.setShowLoadMore(true);
                                    } else {
                                        mListView.setShowLoadMore(false);
                                    }
                                    mListView.onLoadMoreCompleted();
                                    mListView.completeRefreshing();
                                    setAdapters(mAdapter);
                                    mListView.setEnabled(true);
                                }
                            });
                        } else {
                            // A failed status shows the no-data label even when earlier pages are
                            // still in the list.
                            mTvNoData.setVisibility(View.VISIBLE);
                            mListView.onLoadMoreCompleted();
                            mListView.completeRefreshing();
                            showToastMessage(R.string.error_request_file);
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mTvNoData.setVisibility(View.VISIBLE);
                        closeProgressDialog();
                        mListView.onLoadMoreCompleted();
                        mListView.completeRefreshing();
                        showToastMessage(R.string.error_request_file);
                    }
                });
        request.setTag(REQUEST_TAG);
        VolleySingleton.getInstance(getActivity()).getRequestQueue()
                .add(request);
    }

    /**
     * Shared by writing and removing: the caller builds the JSON body. Success needs getAllStatus
     * and HTTP status 0, after which the whole list is reloaded from its first page.
     */
    private void memoCreateRemoveRequest(final String jsonBody) {

        if (!BaseActivity.isNetworkConnectionAvailable(getActivity())) {
            showToastMessage(R.string.popup_alert_message);
            return;
        }
        startProgressDialog();

        String domain = Prefs.getPreferren(getActivity(), "cloudisk_domain");
        MemoCreateRemoveRequest request = new MemoCreateRemoveRequest(getActivity(), domain, jsonBody,
                new Response.Listener<CommonResponse>() {

                    @Override
                    public void onResponse(CommonResponse response) {
                        closeProgressDialog();
                        if (response != null && response.getAllStatus()
                                && response.getStatusHttp() == 0) {
                            // The input is cleared after a successful remove as well as after a
                            // write, because this handler does not know which action it answers.
                            mEdtMemo.setText("");
                            showToastMessage(R.string.action_complete);
                            onRefresh(true);
                        } else {
                            showToastMessage(R.string.error_request_file);
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeProgressDialog();
                        showToastMessage(R.string.error_request_file);
                    }
                });
        request.setTag(REQUEST_TAG);
        VolleySingleton.getInstance(getActivity()).getRequestQueue()
                .add(request);
    }

    private void doWriteMemo() {
        // Trimming makes input of only whitespace count as empty, so it is rejected with the
        // no-content toast.
        final String memo = mEdtMemo.getText().toString().trim();
        if (memo == null || memo.equals("")) {
            showToastMessage(R.string.no_content);
            return;
        }
        // The new memo is filed under the same directory key that the list is loaded from.
        String jsonBody = MemoCreateRemoveRequest.createPostWriteMemo(Prefs.getPreferren(getActivity(),
                "cloudisk_session"), getStringArgument(BUNDLE_KEY), memo);
        memoCreateRemoveRequest(jsonBody);
    }
}
