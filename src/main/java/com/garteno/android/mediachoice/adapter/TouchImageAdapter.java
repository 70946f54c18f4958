/*
 * Pages zoomable photos through RecyclePagerAdapter, one page per media item, each with a checkbox
 * that shows the item's selected flag. Pages are inflated by onCreateViewHolder and filled by
 * onBindViewHolder using a single Glide RequestManager made in the constructor, and
 * onRecycleViewHolder clears that holder's image request. Taps on the select button are forwarded
 * to the delegate. setData appends to the current items instead of replacing them.
 */
package com.garteno.android.mediachoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.github.chrisbanes.photoview.PhotoView;
import com.garteno.android.mediachoice.R;
import com.garteno.android.mediachoice.model.MediaModel;

import java.util.ArrayList;
import java.util.List;

public class TouchImageAdapter extends RecyclePagerAdapter<TouchImageAdapter.ViewHolder> {
   private List<MediaModel> data;
    private final RequestManager glide;
    private final Context context;
    private TouchImageAdapterDelegate delegate;

    public void setDelegate(TouchImageAdapterDelegate delegate) {
        this.delegate = delegate;
    }

    static class ViewHolder extends RecyclePagerAdapter.ViewHolder {
        final PhotoView image;
        final ViewGroup btnSelectMedia;
        final CheckBox checkBox;

        ViewHolder(View itemView) {
            super(itemView);
            image = (PhotoView) itemView.findViewById(R.id.imv_gesture_item);
            // Lets a user zoom up to ten times the fitted size.
            image.setMaximumScale(10.0f);
            btnSelectMedia=(ViewGroup)itemView.findViewById(R.id.btn_select_image);
            checkBox = (CheckBox) itemView.findViewById(R.id.photoCheckBox);
        }
    }

    private final LayoutInflater mInflater;

    public TouchImageAdapter(final Context context) {
        // One RequestManager tied to the given context serves every page.
        this.glide = Glide.with(context);
        this.context = context;
        data = new ArrayList<>();
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public void onRecycleViewHolder(ViewHolder holder) {
        super.onRecycleViewHolder(holder);
        // Cancels any pending load and clears the bitmap so a reused PhotoView does not briefly
        // show the previous photo.
        glide.clear(holder.image);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup container) {
        View v = mInflater.inflate(R.layout.cell_preview_photo, container, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MediaModel mediaModel = data.get(position);
        // Set on every bind because a reused holder keeps the last item's checkbox state.
        holder.checkBox.setChecked(mediaModel.isSelected());
        holder.btnSelectMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no delegate set, the tap is ignored.
                if(delegate!=null) delegate.TouchImageAdapterDelegate_OnSelectItem(mediaModel);
            }
        });
        glide.load(mediaModel.getUrl()).into(holder.image);
    }

    public List<MediaModel> getData() {
        // Returns the adapter's own list rather than a copy, so edits through it skip
        // notifyDataSetChanged.
        return this.data;
    }

    public void setData(List<MediaModel> files) {
        // Items are appended after those already present; a null argument only triggers the
        // refresh.
        if (files != null) {
            this.data.addAll(files);
        }
        notifyDataSetChanged();
    }

    public interface TouchImageAdapterDelegate{
        void TouchImageAdapterDelegate_OnSelectItem(MediaModel pMediaModel);
    }

}
