/*
 * RecyclerView adapter that adds a multi-select edit mode and optional paging on top of rows built
 * by a subclass. A long click enters edit mode, checks that item and tells the delegate; later
 * clicks toggle membership in listChecked, while outside edit mode clicks go to the delegate. With
 * load-more on, a scroll listener appends a null loader row and calls the load-more listener, and
 * addLoadMore or setList ends the load. Most methods read list directly, so setList should run
 * before anything but getItemCount.
 */
package com.garteno.widget.listselectorview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.garteno.widget.R;

import java.util.List;
import java.util.Vector;

public abstract class ListSelectorAdapter<T extends ListSelectorHolder> extends RecyclerView.Adapter<ListSelectorHolder> {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADER = 1;
    /**
     * Loading starts once the last visible position is within this many rows of the item count.
     */
    private static final int VISIBLE_THRESHOLD = 3;

    private Context mContext;
    private boolean mIsEditMode;

    /**
     * A null entry marks the loader row while load-more is on.
     */
    private List<ICheckItem> list;
    /**
     * Created on first use by getListChecked; items are added in the order they were checked.
     */
    private List<ICheckItem> listChecked;

    private RecyclerView recyclerView;
    private boolean loadMoreEnable;
    private int lastVisibleItem = 0, totalItemCount;
    private int numberItemChild = 0;
    private ListSelectorLoadMoreListener loadMoreListener;
    /**
     * True while a page request is pending or once no next page exists; it blocks the scroll
     * trigger.
     */
    private boolean alreadyLoadMore;
    /**
     * True while a page loads; click and long-click handlers ignore input meanwhile.
     */
    private boolean disableListView;

    public ListSelectorAdapter(Context context) {
        super();

        this.mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry counts as a loader only when load-more is enabled.
        return loadMoreEnable && list.get(position) == null ? VIEW_TYPE_LOADER : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public ListSelectorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (loadMoreEnable) {
            if (viewType == VIEW_TYPE_LOADER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_selector_loader_item, parent, false);
                return new LoaderViewHolder(view);
            }
        }
        return onCreateMainViewHolder(parent, viewType);
    }

    /**
     * May return null; then clicks and long clicks do nothing.
     */
    protected abstract ListSelectorAdapterDelegate getDelegate();

    protected abstract void onBindMainViewHolder(final T holder, final int position);

    protected abstract T onCreateMainViewHolder(ViewGroup parent, int viewType);

    protected void onBeginItemLongClick(ICheckItem item) {

    }

    protected void onBeginItemClick(ICheckItem item) {

    }

    @Override
    public void onBindViewHolder(final ListSelectorHolder holder, final int position) {
        // Loader rows get no checkbox state and no listeners.
        if (holder instanceof LoaderViewHolder) {
            return;
        }

        final ICheckItem item = list.get(position);
        if (getIsEditMode()) {
            // The checkbox slides in only if it is currently hidden, then its state is copied from
            // the item because the holder may be recycled.
            runAnimation(mContext, holder.getCheckBox(), R.anim.sile_right_open, true, null);
            holder.getCheckBox().setChecked(item.isChecked());
        } else {
            holder.getCheckBox().setVisibility(View.GONE);
        }

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Every path returns true, so the long click is always consumed.
                if (disableListView) {
                    return true;
                }

                if (getIsEditMode()) {
                    return true;
                }

                if (getDelegate() == null) {
                    return true;
                }

                // Edit mode is set before notifyDataSetChanged so the rebind reveals checkboxes on
                // every row.
                setIsEditMode(true);

                item.setChecked(true);
                holder.getCheckBox().setChecked(true);
                getListChecked().add(item);

                getDelegate().ListSelectorAdapter_onBeginChoiceMode();
                notifyDataSetChanged();
                onBeginItemLongClick(item);
                return true;
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (disableListView) {
                    return;
                }

                //! no callback delegate.
                if (getDelegate() == null) {
                    return;
                }

                if (getIsEditMode() == true) {
                    // Item and checkbox are toggled separately; they stay in step because each
                    // bind copies the item's state to the checkbox.
                    item.setChecked(!item.isChecked());
                    holder.getCheckBox().setChecked(!holder.getCheckBox().isChecked());

                    if (item.isChecked() == true) {
                        getListChecked().add(item);
                    } else {
                        getListChecked().remove(item);
                    }
                } else {
                    // callback action start trigger.
                    onBeginItemClick(item);
                    getDelegate().ListSelectorAdapter_onItemClickCallBack(item);
                }
            }
        });

        // The cast assumes every non-loader holder came from onCreateMainViewHolder, which returns
        // T.
        onBindMainViewHolder((T) holder, position);
    }

    /**
     * Opening makes the view visible and animates only if it was hidden; closing animates only if
     * it is not GONE and leaves visibility to the listener.
     */
    private void runAnimation(Context context, View view, int ResId, boolean shouldOpen, Animation.AnimationListener animationListener) {
        if (shouldOpen) {
            if (view.getVisibility() == View.VISIBLE) {
                return;
            }
            view.setVisibility(View.VISIBLE);
        } else {
            if (view.getVisibility() == View.GONE) {
                return;
            }
        }

        Animation anim = AnimationUtils.loadAnimation(context, ResId);
        if (anim == null)
            return;

        anim.reset();
        anim.setAnimationListener(animationListener);
        if (view != null) {
            view.clearAnimation();
            view.startAnimation(anim);
        }
    }

    private void setIsEditMode(boolean isEditMode) {
        this.mIsEditMode = isEditMode;
    }

    public boolean getIsEditMode() {
        return mIsEditMode;
    }

    private void showLoadMore() {
        list.add(null);
        notifyItemInserted(list.size() - 1);
    }

    /**
     * Called by ListSelectorView when the adapter is attached; the scroll listener is added only
     * for a LinearLayoutManager.
     */
    void setLoadMoreEnable(boolean enable, RecyclerView recyclerView) {
        this.loadMoreEnable = enable;
        this.recyclerView = recyclerView;
        if (loadMoreEnable && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    numberItemChild = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // Example: 20 items, last visible 17, 8 children on screen: 20 <= 17 + 3 and
                    // 17 > 7, so the loader is appended once.
                    if (!alreadyLoadMore && totalItemCount <= (lastVisibleItem + VISIBLE_THRESHOLD) && lastVisibleItem > numberItemChild - 1) {
                        showLoadMore();
                        disableListView = true;
                        alreadyLoadMore = true;
                        if (loadMoreListener != null) {
                            loadMoreListener.ListSelectorLoadMore_OnLoadMore();
                        }
                    }
                }
            });
        }
    }

    public ICheckItem getItemAt(int position) {
        return list.get(position);
    }

    public List getListChecked() {
        if (listChecked == null) {
            listChecked = new Vector<>();
        }
        return listChecked;
    }

    /**
     * Toggles: with 5 items and 2 checked, 2 < 5 so the 3 unchecked are checked; when the counts
     * match, every checked item is cleared. The delegate is not told about the mode change here.
     */
    public void checkAllItems() {
        setIsEditMode(true);
        if (getListChecked().size() < list.size()) {
            for (int i = 0; i < list.size(); i++) {
                ICheckItem item = list.get(i);
                if (item != null && !item.isChecked()) {
                    item.setChecked(true);
                    listChecked.add(item);
                }
            }
        } else {
            for (int i = 0; i < listChecked.size(); i++) {
                listChecked.get(i).setChecked(false);
            }
            listChecked.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * If nothing was ever checked, listChecked is still null and edit mode is left as it is.
     */
    public void closeOptionals() {
        if (listChecked == null) {
            return;
        }

        setIsEditMode(false);
        for (int i = 0; i < listChecked.size(); i++) {
            listChecked.get(i).setChecked(false);
        }
        listChecked.clear();

        if (getDelegate() != null) {
            getDelegate().ListSelectorAdapter_onEndChoiceMode();
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the last entry, expected to be the loader row, before appending the new page;
     * hasNextPage false keeps the scroll trigger off.
     */
    public void addLoadMore(List<ICheckItem> dataList, boolean hasNextPage) {
        if (loadMoreEnable) {
            if (list.size() > 0) {
                list.remove(list.size() - 1);
                notifyItemRemoved(list.size() - 1);
            }

            if (dataList != null) {
                list.addAll(dataList);
            }
            notifyDataSetChanged();

            alreadyLoadMore = !hasNextPage;
            disableListView = false;
        }
    }

    public void setLoadMoreListener(ListSelectorLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setList(List<ICheckItem> list) {
        setList(list, true);
    }

    /**
     * Entries are copied into the adapter's own Vector, so later changes to the caller's list are
     * not seen; the one-argument form assumes a next page exists.
     */
    public void setList(List<ICheckItem> list, boolean hasNextPage) {
        if (this.list == null) {
            this.list = new Vector<>();
        }
        this.list.clear();

        if (list != null) {
            this.list.addAll(list);
        }

        this.alreadyLoadMore = !hasNextPage;
        this.disableListView = false;

        this.notifyDataSetChanged();
    }

    /**
     * True from the moment the loader row is added until addLoadMore or setList runs.
     */
    public boolean isLoading() {
        return disableListView;
    }

    /**
     * Its null checkbox is never touched because onBindViewHolder returns early for this holder.
     */
    static class LoaderViewHolder extends ListSelectorHolder {
        ProgressBar progressBar;

        public LoaderViewHolder(View view) {
            super(view);

            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        }

        @Override
        public CheckBox getCheckBox() {
            return null;
        }
    }

}
