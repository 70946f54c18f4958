/*
 * Shows media items in a RecyclerView as square thumbnails, two per screen width, each with a
 * checkbox that mirrors the item's selected flag and a duration label when the item has one.
 * setData copies the given items into the adapter's own list and refreshes every row. Taps never
 * change selection here: a tap on the cell or on its check area is forwarded to the delegate, and
 * the checkbox only shows a new state once the row is bound again. openPreviewMedia separately
 * opens a file in an external viewer with an image or video MIME type chosen by isFromVideo.
 */
package com.garteno.android.mediachoice.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garteno.android.mediachoice.R;
import com.garteno.android.mediachoice.model.MediaModel;
import com.garteno.android.mediachoice.utilities.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends RecyclerView.Adapter<GridViewAdapter.MediaViewHolder> {

    private Context mContext;
    private List<MediaModel> mGalleryModelList;
    private final LayoutInflater mViewInflater;
    private RequestOptions requestOptionsDefault;
    private boolean isFromVideo;
    private ArrayList<String> mSelectedItems;
    private GridViewAdapterDelegate delegate;
    /**
     * Screen width in pixels, read once in the constructor before any holder exists; holders size
     * their cells from it.
     */
    private int mWidth;

    public void setDelegate(GridViewAdapterDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * An inner class rather than a static one so the constructor can read the adapter's mWidth.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder {
        TextView duration;
        ImageView imageView;
        ViewGroup checkedView;
        CheckBox checkBox;
        ViewGroup btnCheckBoxView;

        public MediaViewHolder(View view) {
            super(view);

            this.imageView = (ImageView) view.findViewById(R.id.imageViewFromMediaChooserGridItemRowView);
            this.checkedView = (ViewGroup) view.findViewById(R.id.checkedViewFromMediaChooserGridItemRowView);
            this.btnCheckBoxView = (ViewGroup) view.findViewById(R.id.btn_check_box);
            this.checkBox = (CheckBox) view.findViewById(R.id.photoCheckBox);
            this.duration = (TextView) view.findViewById(R.id.duration_video);

            // Square cells, two per screen width
            FrameLayout.LayoutParams vParam = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            // For example, a width of 1080 px gives 540 px cells; integer division drops the odd
            // pixel, so 1081 px also gives 540.
            vParam.width = mWidth / 2;
            vParam.height = mWidth / 2;

            this.imageView.setLayoutParams(vParam);
            // The same params object goes to the selection overlay so that it covers the thumbnail
            // exactly.
            this.checkedView.setLayoutParams(vParam);
        }
    }

    public GridViewAdapter(Context pContext) {
        mContext = pContext;
        mViewInflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // override with a single size makes Glide decode each thumbnail at that width and height,
        // and the placeholder shows until the load finishes.
        int vThumbSize = Utils.GET_DEFAULT_THUMBNAIL_SIZE(pContext);
        requestOptionsDefault = new RequestOptions()
                .placeholder(R.drawable.fl_placeholder_bg)
                .override(vThumbSize);
        // Created once here and only cleared and refilled by setData afterwards.
        mGalleryModelList = new ArrayList<MediaModel>();
        mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mSelectedItems=new ArrayList<>();
    }

    public void setFromVideo(boolean pIsFromVideo) {
        isFromVideo = pIsFromVideo;
    }

    /**
     * Copies the references into the adapter's own list, so later changes to the caller's list do
     * not affect the grid; a null argument leaves the grid empty.
     */
    public void setData(List<MediaModel> pGalleryModelList) {
        mGalleryModelList.clear();
        if (pGalleryModelList != null) {
            mGalleryModelList.addAll(pGalleryModelList);
        }
        notifyDataSetChanged();
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View super_column = mViewInflater.inflate(R.layout.view_grid_item_media_chooser, parent, false);
        return new MediaViewHolder(super_column);
    }

    @Override
    public void onBindViewHolder(MediaViewHolder pHolder, final int position) {
        final MediaModel mediaModel = mGalleryModelList.get(position);
        boolean itemSelected = mediaModel.isSelected();
        // Set on every bind because a reused holder still shows the previous item's state.
        pHolder.checkBox.setChecked(itemSelected);

        Glide.with(mContext)
                .load(mediaModel.getUrl())
                .apply(requestOptionsDefault)
                .into(pHolder.imageView);

        // TextUtils.isEmpty treats null as empty, so items without a duration hide the label, and
        // GONE also frees its space.
        if(!TextUtils.isEmpty(mediaModel.getDuration())){
            pHolder.duration.setVisibility(View.VISIBLE);
            pHolder.duration.setText(mediaModel.getDuration());
        } else {
            pHolder.duration.setVisibility(View.GONE);
        }

        // Listeners are attached again on every bind so they capture this position's model; until
        // setDelegate is called, taps do nothing.
        pHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.GridViewAdapterDelegate_OnViewFullSizeImage(mediaModel);
                }
            }
        });
        // The check area has its own listener, so a tap there reports selection instead of the
        // full-size view request.
        pHolder.btnCheckBoxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.GridViewAdapterDelegate_OnSelectItem(mediaModel);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mGalleryModelList == null ? 0 : mGalleryModelList.size();
    }


    /**
     * Returns the same value as getItemCount.
     */
    public int getCount() {
        return mGalleryModelList == null ? 0 : mGalleryModelList.size();
    }

    public void openPreviewMedia(MediaModel pPathData) {
        // The URL is trimmed before use, and Uri.fromFile produces a file URI for the viewer.
        File file = new File(pPathData.getUrl().trim());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (isFromVideo) {
            intent.setDataAndType(Uri.fromFile(file), "video/*");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "image/*");
        }
        mContext.startActivity(intent);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public interface GridViewAdapterDelegate{
        void GridViewAdapterDelegate_OnViewFullSizeImage(MediaModel pMediaModel);
        void GridViewAdapterDelegate_OnSelectItem(MediaModel pMediaModel);
    }
}
