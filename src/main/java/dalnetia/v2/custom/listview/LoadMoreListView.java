/*
 * A ListView with a footer holding a loading indicator, which reports requests for more rows to a
 * listener. Each constructor builds and attaches the footer through init. onLoadMore shows the
 * indicator and calls the listener only when loading is enabled and no load is running.
 * onLoadMoreCompleted clears that busy state and hides the indicator, so it must be called after
 * each load ends or later requests are ignored. setLoadMoreAdapter links the adapter back to this
 * view.
 */
package dalnetia.v2.custom.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import webdisk.globalgroupware.com.vn.hp.R;

public class LoadMoreListView extends ListView {
    private LayoutInflater mInflater;
    private RelativeLayout mFooterView;
    private OnLoadMoreListener mOnLoadMoreListener;
    private LoadMoreAdapter currentLoadMoreAdapter;
    private boolean showLoadMore = false;
    private boolean isLoading = false;
    private View loadMorePart;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void onLoadMore() {
        if (!isLoading) {
            if (showLoadMore) {
                // The flag is set before the listener runs, so repeated calls do nothing until
                // onLoadMoreCompleted resets it.
                isLoading = true;
                if (loadMorePart != null) {
                    loadMorePart.setVisibility(VISIBLE);

                    if (mOnLoadMoreListener != null) { mOnLoadMoreListener.onLoadMore(this); }
                }
            }
        }
    }
    public void onLoadMoreCompleted() {
        isLoading = false;
        if (loadMorePart != null) { loadMorePart.setVisibility(GONE); }
    }
    public void setFooterBackgound(int id) {
        mFooterView.setBackgroundResource(id);
    }
    private void init(final Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated against this list without attaching it, and is then added as a
        // footer below.
        mFooterView = (RelativeLayout) mInflater.inflate(R.layout.load_more_footer, this, false);
        mFooterView.setOnClickListener(null);
        mFooterView.setOnFocusChangeListener(null);
        mFooterView.setOnLongClickListener(null);
        loadMorePart = mFooterView.findViewById(R.id.loadMorePart);
        // The footer is added during construction, so it is in place before any adapter is set.
        addFooterView(mFooterView);
    }

    public LoadMoreAdapter getCurrentLoadMoreAdapter() {
        return currentLoadMoreAdapter;
    }
    public void setLoadMoreAdapter(LoadMoreAdapter adapter) {
        this.currentLoadMoreAdapter = adapter;
        // A null adapter throws NullPointerException here.
        this.currentLoadMoreAdapter.setListView(LoadMoreListView.this);
        super.setAdapter(adapter);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        mOnLoadMoreListener = loadMoreListener;
    }

    public boolean isShowLoadMore() {
        return showLoadMore;
    }
    public void setShowLoadMore(boolean showLoadMore) {
        this.showLoadMore = showLoadMore;
    }

    public interface OnLoadMoreListener {
        void onLoadMore(LoadMoreListView listView);
    }
}
