/*
 * Lists the folders on external storage that hold images or videos, using the folder id, folder
 * name and file path of each MediaStore row, and reports a tapped folder to the host. A static
 * factory stores a media type in the arguments, and onActivityCreated reads it to run initImage
 * for 0 or initVideo for 1. Any other value leaves the list empty. Each init method reads its
 * cursor newest first, drops rows the list already contains, and then sets a BucketGridAdapter or
 * shows a toast. Taps reach the delegate only while the attached context implements
 * BucketImageFragmentDelegate.
 */
package com.garteno.android.mediachoice.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garteno.android.mediachoice.R;
import com.garteno.android.mediachoice.adapter.BucketGridAdapter;
import com.garteno.android.mediachoice.model.BucketEntry;
import com.garteno.android.mediachoice.utilities.Utils;

import java.util.ArrayList;

public class BucketImageFragment extends Fragment {

    /**
     * These indexes match the order of both projection arrays below, so a column must be moved in
     * all three places at once.
     */
    private final int INDEX_BUCKET_ID = 0;
    private final int INDEX_BUCKET_NAME = 1;
    private final int INDEX_BUCKET_URL = 2;
    /**
     * Image columns giving the folder id, the folder name and the file path, in that order, which
     * become the three BucketEntry constructor arguments.
     */
    private final String[] PROJECTION_BUCKET_IMAGE = {
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA
    };
    /**
     * The same three columns read from the video table, so the shared INDEX_ constants hold for
     * both.
     */
    private final String[] PROJECTION_BUCKET_VIDEO = {
            MediaStore.Video.VideoColumns.BUCKET_ID,
            MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Video.VideoColumns.DATA
    };
    private ListView mListView;
    private BucketGridAdapter mBucketAdapter;
    private BucketImageFragmentDelegate delegate;

    /**
     * setRetainInstance(true) keeps this object and its adapter field across configuration
     * changes, while onCreateView still builds a new view each time.
     */
    public BucketImageFragment() {
        super();
        setRetainInstance(true);
    }

    /**
     * typeMedia 0 lists image folders and 1 lists video folders; any other value shows nothing.
     */
    public static BucketImageFragment createInstance(int typeMedia) {
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_type_media", typeMedia);
        return createInstance(bundle);
    }

    /**
     * A null argument leaves the fragment with no arguments, but onActivityCreated reads them
     * without a check, so callers must supply a bundle.
     */
    public static BucketImageFragment createInstance(Bundle argument) {
        BucketImageFragment fragemnt = new BucketImageFragment();
        if (argument != null)
            fragemnt.setArguments(argument);
        return fragemnt;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the context does not implement the interface, delegate stays null and list taps are
        // ignored.
        if (context instanceof BucketImageFragmentDelegate) {
            this.delegate = (BucketImageFragmentDelegate) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.delegate = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_list_bucket_media_chooser, container, false);
        // This clears the background drawable of the whole activity window, not only this
        // fragment's view.
        getActivity().getWindow().setBackgroundDrawable(null);
        mListView = (ListView) rootView.findViewById(R.id.listViewFromMediaChooser);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getInt returns 0 when the key is missing, which selects the image branch.
        int typeMedia = getArguments().getInt("bundle_type_media");
        switch (typeMedia) {
            case 0: // images
                initImage();
                break;
            case 1: // videos
                initVideo();
                break;
            default:
                break;
        }

        // The cast assumes every list item is a BucketEntry, as the init methods build them;
        // delegate is checked at tap time because onDetach may have cleared it.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (delegate != null) {
                    delegate.BucketImageFragment_DidTouchBucketEntry((BucketEntry) parent.getItemAtPosition(position));
                }
            }
        });
    }

    private void initImage() {

        // There is no selection, so every image on external storage is read, newest date taken
        // first; the resolver may return null, which the next check covers.
        Cursor mCursorBucketImage = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION_BUCKET_IMAGE, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        ArrayList<BucketEntry> bucketEntryList = new ArrayList<>();
        try {
            if (mCursorBucketImage != null && mCursorBucketImage.moveToFirst()) {
                do {
                    BucketEntry entry = new BucketEntry(mCursorBucketImage.getInt(INDEX_BUCKET_ID),
                            mCursorBucketImage.getString(INDEX_BUCKET_NAME),
                            mCursorBucketImage.getString(INDEX_BUCKET_URL));
                    // contains uses BucketEntry.equals and scans the whole list for each row, so
                    // the cost grows with rows times folders, and entries keep first-seen (newest)
                    // order.
                    if (!bucketEntryList.contains(entry)) {
                        bucketEntryList.add(entry);
                    }
                } while (mCursorBucketImage.moveToNext());
            }
            // With no rows the adapter is never set, so getAdapter keeps returning null and only a
            // toast tells the user.
            if (bucketEntryList.size() > 0) {
                mBucketAdapter = new BucketGridAdapter(getActivity(), bucketEntryList, false);
                mListView.setAdapter(mBucketAdapter);
            } else {
                Utils.makeToast(getActivity(), getActivity().getString(R.string.no_media_file_available));
            }
        } finally {
            // Closing in finally frees the cursor even if building the adapter throws.
            if (mCursorBucketImage != null)
                mCursorBucketImage.close();
        }

    }

    private void initVideo() {

        // Same query as initImage against the video table, again unfiltered and sorted by date
        // taken, newest first.
        Cursor mCursorBucketVideo = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                PROJECTION_BUCKET_VIDEO, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        ArrayList<BucketEntry> bucketEntryList = new ArrayList<>();
        try {
            if (mCursorBucketVideo != null && mCursorBucketVideo.moveToFirst()) {
                do {
                    BucketEntry entry = new BucketEntry(mCursorBucketVideo.getInt(INDEX_BUCKET_ID),
                            mCursorBucketVideo.getString(INDEX_BUCKET_NAME),
                            mCursorBucketVideo.getString(INDEX_BUCKET_URL));
                    if (!bucketEntryList.contains(entry)) {
                        bucketEntryList.add(entry);
                    }
                } while (mCursorBucketVideo.moveToNext());
            }
            if (bucketEntryList.size() > 0) {
                mBucketAdapter = new BucketGridAdapter(getActivity(), bucketEntryList, false);
                mListView.setAdapter(mBucketAdapter);
            } else {
                Utils.makeToast(getActivity(), getActivity().getString(R.string.no_media_file_available));
            }
        } finally {
            if (mCursorBucketVideo != null)
                mCursorBucketVideo.close();
        }
    }


    /**
     * Returns null until a load produced at least one folder.
     */
    public BucketGridAdapter getAdapter() {
        return this.mBucketAdapter;
    }

    //delegate
    public interface BucketImageFragmentDelegate {
        void BucketImageFragment_DidTouchBucketEntry(BucketEntry model);
    }


}
