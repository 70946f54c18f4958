/*
 * Displays bucket entries as grid cells, each showing the bucket name and a thumbnail that Glide
 * loads from the entry's URL. The list given to the constructor is passed to ArrayAdapter and also
 * kept in mBucketEntryList, which getCount, getItem and getView read directly. Each inflated cell
 * stores a ViewHolder in its tag, so a recycled cell reuses its looked-up views.
 */
package com.garteno.android.mediachoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garteno.android.mediachoice.R;
import com.garteno.android.mediachoice.model.BucketEntry;

import java.util.ArrayList;

public class BucketGridAdapter extends ArrayAdapter<BucketEntry> {

    /**
     * Holds a cell's child views so a reused cell skips the findViewById lookups.
     */
    class ViewHolder {
        ImageView imageView;
        TextView nameTextView;
        TextView count;

        public ViewHolder(View pView) {
            imageView = (ImageView) pView.findViewById(R.id.imageViewFromMediaChooserBucketRowView);
            nameTextView = (TextView) pView.findViewById(R.id.nameTextViewFromMediaChooserBucketRowView);
            count = (TextView) pView.findViewById(R.id.tv_count);
        }
    }

    private Context mContext;
    private ArrayList<BucketEntry> mBucketEntryList;
    private LayoutInflater mViewInflater;
    private boolean mIsFromVideo;

    public BucketGridAdapter(Context pContext, ArrayList<BucketEntry> pBucketEntryList, boolean pIsFromVideo) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's.
        super(pContext, 0, pBucketEntryList);

        mBucketEntryList = pBucketEntryList;
        mContext = pContext;
        mIsFromVideo = pIsFromVideo;
        mViewInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list yields zero cells instead of a NullPointerException.
        return mBucketEntryList == null ? 0 : mBucketEntryList.size();
    }

    @Override
    public BucketEntry getItem(int pIndex) {
        // Reads the kept list directly, so an index outside 0 to size minus 1 throws
        // IndexOutOfBoundsException.
        return mBucketEntryList.get(pIndex);
    }

    @Override
    public long getItemId(int pIndex) {
        // The position serves as the id, so an id follows the slot rather than the entry.
        return pIndex;
    }

    @Override
    public View getView(int pIndex, View pConvertView, ViewGroup pParent) {
        View vCellView = pConvertView;
        ViewHolder vViewHolder = null;
        BucketEntry vBucketEntryList = mBucketEntryList.get(pIndex);

        // With no view to reuse, a new cell is inflated and its holder is stored in the tag; a
        // reused view already carries the holder made when it was first inflated.
        if (vCellView == null) {
            // attachToRoot is false because the grid adds the returned view itself.
            vCellView = mViewInflater.inflate(R.layout.cell_list_gallery_media_chooser, pParent, false);
            vViewHolder = new ViewHolder(vCellView);
            vCellView.setTag(vViewHolder);
        } else {
            vViewHolder = (ViewHolder) vCellView.getTag();
        }

        vViewHolder.nameTextView.setText(mBucketEntryList.get(pIndex).getBucketName());

        Glide.with(mContext)
                .load(vBucketEntryList.getBucketUrl())
                .into(vViewHolder.imageView);
        return vCellView;
    }
}
