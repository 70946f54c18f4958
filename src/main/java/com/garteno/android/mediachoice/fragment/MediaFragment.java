/*
 * Shows the images or videos of one MediaStore folder in a two-column grid and tracks which file
 * paths are selected. The arguments carry the media type, the folder entry, the list of selected
 * paths and a single-chooser flag. onActivityCreated attaches a GridViewAdapter and fills it by
 * querying the folder's id; for videos it also reads each file's duration and formats it as text.
 * The adapter calls back through GridViewAdapterDelegate: a tap toggles the path in mSelectedItems
 * and updates the title count on the host MediaChooserActivity, and a full-size request passes the
 * whole loaded list to MediaFragmentDelegate.
 */
package com.garteno.android.mediachoice.fragment;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garteno.android.mediachoice.R;
import com.garteno.android.mediachoice.activity.MediaChooserActivity;
import com.garteno.android.mediachoice.adapter.GridViewAdapter;
import com.garteno.android.mediachoice.model.BucketEntry;
import com.garteno.android.mediachoice.model.MediaModel;
import com.garteno.android.mediachoice.utilities.GridSpacingItemDecoration;
import com.garteno.android.mediachoice.utilities.Utils;

import java.util.ArrayList;

public class MediaFragment extends Fragment implements GridViewAdapter.GridViewAdapterDelegate {

    private RecyclerView mImageRecycleView;
    private GridViewAdapter mImageAdapter;
    /**
     * A new list is built on each query that returns rows, and the same list object is handed to
     * the adapter and to the preview delegate.
     */
    private ArrayList<MediaModel> mGalleryModelList;
    /**
     * Holds trimmed file paths read from the arguments; it must be non-null before any item is
     * tapped, because the selection handler uses it without a check.
     */
    private ArrayList<String> mSelectedItems;
    private MediaFragmentDelegate delegate;
    /**
     * When true, the selection handler refuses to add a path while any path is already selected.
     */
    private boolean isSingleChooser = false;

    /**
     * For types 0 and 1, mBucketEntry must be non-null, because onActivityCreated reads its bucket
     * id without a check.
     */
    public static MediaFragment createInstance(int typeMedia, BucketEntry mBucketEntry, ArrayList<String> selectedItems, boolean isSingleChooser) {
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_type_media", typeMedia);
        bundle.putBoolean("EXTRA_SINGLE_CHOOSER", isSingleChooser);
        bundle.putParcelable("bucket_entry", mBucketEntry);
        bundle.putStringArrayList("bundle_media_selected", selectedItems);
        return createInstance(bundle);
    }

    public static MediaFragment createInstance(Bundle argument) {
        MediaFragment fragment = new MediaFragment();
        if (argument != null)
            fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MediaFragmentDelegate) {
            this.delegate = (MediaFragmentDelegate) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.delegate = null;
    }

    public MediaFragment() {
        super();
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_grid_layout_media_chooser, container, false);
        mImageRecycleView = (RecyclerView) rootView.findViewById(R.id.gridViewFromMediaChooser);
        //set layout
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 2);
        mImageRecycleView.setLayoutManager(mGridLayoutManager);
        mImageRecycleView.addItemDecoration(new GridSpacingItemDecoration(2, Utils.dpToPx(getActivity(), 2), true));
        mImageRecycleView.setItemAnimator(new DefaultItemAnimator());
        getActivity().getWindow().setBackgroundDrawable(null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no arguments, typeMedia stays 0 and bucketEntry stays null, so the image branch
        // would dereference null; arguments are therefore required.
        int typeMedia = 0;
        BucketEntry bucketEntry = null;
        if (getArguments() != null) {
            typeMedia = getArguments().getInt("bundle_type_media");
            bucketEntry = getArguments().getParcelable("bucket_entry");
            //check single or multi chooser
            isSingleChooser = getArguments().getBoolean("EXTRA_SINGLE_CHOOSER", false);
            //get list items is selected
            mSelectedItems = getArguments().getStringArrayList("bundle_media_selected");
        }
        // The adapter is attached before loading, so setData fills a RecyclerView that is already
        // bound.
        mImageAdapter = new GridViewAdapter(getActivity());
        mImageAdapter.setDelegate(this);
        mImageRecycleView.setAdapter(mImageAdapter);
        switch (typeMedia) {
            case 0: // images
                // The bucket id becomes the single selection argument of the BUCKET_ID = ? filter.
                initPhoneImages(String.valueOf(bucketEntry.getBucketId()));
                mImageAdapter.setFromVideo(false);
                break;
            case 1: // videos
                initVideos(String.valueOf(bucketEntry.getBucketId()));
                mImageAdapter.setFromVideo(true);
                break;
            default:
                break;
        }
    }

    /**
     * Despite the variable name, the result is whole seconds: milliseconds are divided by 1000
     * with truncation, and 0 is raised to 1. For example, 2500 ms gives 2 and 400 ms gives 1.
     * Missing duration metadata makes parseLong throw; the catch then leaves -1, which also covers
     * a path that cannot be opened.
     */
    public static long getDurationFile(String path) {
        long timeInMillisec = -1;
        MediaMetadataRetriever metadataRetriever = null;
        try {
            metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(path);
            timeInMillisec = Long.parseLong(metadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            timeInMillisec = timeInMillisec / 1000;
            if (timeInMillisec == 0) {
                timeInMillisec = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (metadataRetriever != null)
                try { metadataRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); } // throws from API 29 on
        }
        return timeInMillisec;
    }

    /**
     * Splits a count of seconds into h:mm:ss, leaving the hours unpadded and dropping them when
     * zero. For example, 3725 gives 1 h, 2 min, 5 s, so "1:02:05", and 65 gives "01:05".
     */
    public static String timeConverter(long totalSeconds) {
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        String timeString = (hours > 0 ? hours + ":" : "")
                + (minutes > 9 ? (minutes + ":") : ("0" + minutes + ":"))
                + (seconds > 9 ? seconds : ("0" + seconds));
        return timeString;
    }

    /**
     * A null folderId drops the WHERE clause and lists every video. Each row opens its file with
     * MediaMetadataRetriever on the thread that calls this method, so load time grows with the
     * number of videos.
     */
    private void initVideos(String folderId) {
        String[] videoProjection = new String[]{
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media._ID
        };
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    videoProjection, folderId == null ? null : MediaStore.Video.Media.BUCKET_ID + " = ?",
                    folderId == null ? null : new String[]{folderId}, MediaStore.Video.Media.DATE_TAKEN + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                mGalleryModelList = new ArrayList<>();
                do {
                    String videoURI = cursor.getString(dataColumn);
                    //format time.
                    long duration = getDurationFile(videoURI);
                    // A failed duration read (-1) is shown as "00:00" instead of a negative time.
                    if (duration < 0) {
                        duration = 0;
                    }
                    String time = timeConverter(duration);
                    mGalleryModelList.add(new MediaModel(videoURI, false, time));
                } while (cursor.moveToNext());
                // The list reaches the adapter only after every row is read, so an exception in
                // the loop leaves the grid without data.
                mImageAdapter.setData(mGalleryModelList);
            } else {
                Utils.makeToast(getActivity(), getActivity().getString(R.string.no_media_file_available));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * This overload loads every video, but unlike onActivityCreated it does not call setFromVideo
     * on the adapter.
     */
    public void initVideos() {
        initVideos(null);
    }

    private void initPhoneImages() {
        initPhoneImages(null);
    }

    private void initPhoneImages(String folderId) {

        String[] attachImageProjection = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID
        };
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    attachImageProjection, folderId == null ? null : MediaStore.Images.Media.BUCKET_ID + " = ?",
                    folderId == null ? null : new String[]{folderId}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                MediaModel mFolderModel;
                mGalleryModelList = new ArrayList<>();
                do {
                    int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // Images use the two-argument MediaModel, so they get no duration text.
                    mFolderModel = new MediaModel(cursor.getString(dataColumnIndex), false);
                    mGalleryModelList.add(mFolderModel);
                } while (cursor.moveToNext());
                mImageAdapter.setData(mGalleryModelList);
            } else {
                Utils.makeToast(getActivity(), getActivity().getString(R.string.no_media_file_available));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Assumes the host activity is a MediaChooserActivity; any other host fails with a
     * ClassCastException on the cast.
     */
    private MediaChooserActivity getApp() {
        return (MediaChooserActivity) getActivity();
    }

    public ArrayList<String> getSelectedItems() {
        return mSelectedItems;
    }

    public GridViewAdapter getAdapter() {
        return this.mImageAdapter;
    }

    /**
     * Refreshes every cell so that the toggled selection marks are redrawn.
     */
    public void notifyData() {
        if (this.mImageAdapter != null) {
            this.mImageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Paths are trimmed both for lookup and for storage, so they match consistently. In
     * single-chooser mode with one path already selected, tapping that same item removes it, while
     * tapping another item shows the limit toast and returns early. Returning early skips the
     * redraw and the title update. In multi mode the list grows without a limit.
     */
    @Override
    public void GridViewAdapterDelegate_OnSelectItem(MediaModel model) {
        if (model == null) return;

        if (mSelectedItems.contains(model.getUrl().trim())) {
            model.setSelected(false);
            mSelectedItems.remove(model.getUrl().trim());
        } else {
            if (mSelectedItems.size() > 0) {
                if (isSingleChooser) {
                    String message = getString(R.string.max_limit_file) + "  " + mSelectedItems.size() + " " + getString(R.string.file);
                    Utils.makeToast(getActivity(), message);
                    return;
                }
            }
            mSelectedItems.add(model.getUrl().trim());
            model.setSelected(true);
        }
        notifyData();
        // The activity title shows the new count of selected paths.
        getApp().setColorTitle(mSelectedItems.size());
    }

    @Override
    public void GridViewAdapterDelegate_OnViewFullSizeImage(MediaModel model) {
        // The whole loaded list is forwarded along with the tapped model, so the preview can page
        // through the folder.
        if (this.delegate != null) this.delegate.MediaFragment_doPreviewImage(mGalleryModelList, model);
    }

    //delegate here

    public interface MediaFragmentDelegate {
        void MediaFragment_doPreviewImage(ArrayList<MediaModel> images, MediaModel currentImage);
    }
}
