package com.garteno.android.mediachoice.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.Queue;

/**
 * PagerAdapter that works with view holders like RecyclerView.Adapter. A page removed by the pager
 * goes through onRecycleViewHolder into a pool, and the next page that is created takes a holder
 * from that pool before a new one is made.
 */
public abstract class RecyclePagerAdapter<VH extends RecyclePagerAdapter.ViewHolder> extends PagerAdapter {

    /**
     * Holders detached from the pager, ready to be bound to another page.
     */
    private final Queue<VH> mRecycledHolders = new LinkedList<>();
    /**
     * Holders currently shown by the pager, by page position.
     */
    private final SparseArray<VH> mAttachedHolders = new SparseArray<>();

    public static class ViewHolder {
        public final View itemView;
        int position;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract VH onCreateViewHolder(ViewGroup container);

    public abstract void onBindViewHolder(VH holder, int position);

    /**
     * Called when the holder's page leaves the pager, before the holder goes into the pool.
     */
    public void onRecycleViewHolder(VH holder) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        VH holder = mRecycledHolders.poll();
        if (holder == null) {
            holder = onCreateViewHolder(container);
        }
        holder.position = position;
        mAttachedHolders.put(position, holder);
        container.addView(holder.itemView);
        onBindViewHolder(holder, position);
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void destroyItem(ViewGroup container, int position, Object object) {
        VH holder = (VH) object;
        if (mAttachedHolders.get(holder.position) == holder) {
            mAttachedHolders.remove(holder.position);
        }
        container.removeView(holder.itemView);
        onRecycleViewHolder(holder);
        mRecycledHolders.offer(holder);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((ViewHolder) object).itemView == view;
    }

    /**
     * Pages still inside the data keep their view, which notifyDataSetChanged has bound again;
     * pages past the end are removed.
     */
    @Override
    public int getItemPosition(Object object) {
        ViewHolder holder = (ViewHolder) object;
        return holder.position < getCount() ? POSITION_UNCHANGED : POSITION_NONE;
    }

    /**
     * Binds the shown pages again with the current data, so changes to their items appear without
     * rebuilding the pages, then lets the pager add or remove pages for a new count.
     */
    @Override
    public void notifyDataSetChanged() {
        int count = getCount();
        for (int i = 0; i < mAttachedHolders.size(); i++) {
            VH holder = mAttachedHolders.valueAt(i);
            if (holder.position < count) {
                onBindViewHolder(holder, holder.position);
            }
        }
        super.notifyDataSetChanged();
    }
}
