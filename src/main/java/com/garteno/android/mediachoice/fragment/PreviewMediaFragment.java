/*
 * Shows a full-screen preview, either as a swipeable pager of images built by TouchImageAdapter or
 * as one video in a VideoView with playback controls and a select button. The arguments carry the
 * media type, the model list, the current model, the selected paths and a single-chooser flag.
 * Selecting toggles the path in this fragment's mSelectedItems by the same rules as the grid: a
 * single chooser refuses a second path. After a toggle the fragment syncs the checkbox, refreshes
 * the pager and updates the host MediaChooserActivity title. The delegate interface declares no
 * methods.
 */
package com.garteno.android.mediachoice.fragment;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.MediaController;
import android.widget.VideoView;

import com.garteno.android.mediachoice.R;
import com.garteno.android.mediachoice.activity.MediaChooserActivity;
import com.garteno.android.mediachoice.adapter.TouchImageAdapter;
import com.garteno.android.mediachoice.model.MediaModel;
import com.garteno.android.mediachoice.utilities.ExtendedViewPager;
import com.garteno.android.mediachoice.utilities.Utils;

import java.util.ArrayList;

public class PreviewMediaFragment extends Fragment implements TouchImageAdapter.TouchImageAdapterDelegate {

    private ExtendedViewPager mViewPager;
    private ArrayList<String> mSelectedItems;
    private TouchImageAdapter adapter;
    private View mView;
    private VideoView videoView;
    private MediaController ctlr;
    /**
     * These are all found in onCreateView; videoViewGroup is shown only for type 1, and
     * btnSelectVideo gets a listener only when a video item exists.
     */
    private ViewGroup videoViewGroup, bottomBarVideoView, btnSelectVideo;
    private CheckBox checkBox;
    private PreviewMediaFragmentDelegate delegate;
    private boolean isSingleChooser = false;

    public PreviewMediaFragment() {
        super();
        setRetainInstance(true);
    }

    /**
     * typeMedia 0 previews the list in a pager, and 1 plays currentMedia alone; for videos, the
     * list is stored but not read.
     */
    public static PreviewMediaFragment createInstance(int typeMedia, ArrayList<MediaModel> mImagesModelList, ArrayList<String> mSelectedItems,
                                                      MediaModel currentMedia, boolean isSingleChooser) {
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_type_media", typeMedia);
        bundle.putParcelableArrayList("bundle_photo_list", mImagesModelList);
        bundle.putParcelable("bundle_media_preview", currentMedia);
        bundle.putStringArrayList("bundle_media_selected", mSelectedItems);
        bundle.putBoolean("EXTRA_SINGLE_CHOOSER", isSingleChooser);
        return createInstance(bundle);
    }

    public static PreviewMediaFragment createInstance(Bundle argument) {
        PreviewMediaFragment fragemnt = new PreviewMediaFragment();
        if (argument != null)
            fragemnt.setArguments(argument);
        return fragemnt;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof PreviewMediaFragmentDelegate) {
            this.delegate = (PreviewMediaFragmentDelegate) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.delegate = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.preview_media_fragment, container, false);
        mViewPager = (ExtendedViewPager) mView.findViewById(R.id.view_pager);
        videoView = (VideoView) mView.findViewById(R.id.video_view);
        videoViewGroup = (ViewGroup) mView.findViewById(R.id.video_view_group);
        bottomBarVideoView = (ViewGroup) mView.findViewById(R.id.bottom_bar_video_view);
        btnSelectVideo = (ViewGroup) mView.findViewById(R.id.btn_select_image);
        checkBox = (CheckBox) mView.findViewById(R.id.checkBox);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The defaults apply when there are no arguments, but getParcelableArrayList can still
        // return null, which the size check below handles.
        ArrayList<MediaModel> mImagesModelList = new ArrayList<>();
        MediaModel item = null;
        int mCurrentItemIndex = 0, typeMedia = 0;
        if (getArguments() != null) {
            typeMedia = getArguments().getInt("bundle_type_media");
            mImagesModelList = getArguments().getParcelableArrayList("bundle_photo_list");
            item = getArguments().getParcelable("bundle_media_preview");
            isSingleChooser = getArguments().getBoolean("EXTRA_SINGLE_CHOOSER", false);
            //get list selected.
            mSelectedItems = getArguments().getStringArrayList("bundle_media_selected");
        }
        switch (typeMedia){
            case 0: // images
                //show viewPager.
                mViewPager.setVisibility(View.VISIBLE);
                videoViewGroup.setVisibility(View.GONE);

                adapter = new TouchImageAdapter(getContext());
                adapter.setDelegate(this);
                mViewPager.setAdapter(adapter);
                adapter.setData(mImagesModelList);
                if (mImagesModelList != null && mImagesModelList.size() > 0) {
                    // indexOf relies on MediaModel.equals and yields -1 when the item is not
                    // found; ViewPager clamps a negative index to the first page.
                    mCurrentItemIndex = item != null ? mImagesModelList.indexOf(item) : 0;
                } else {
                    // With a missing or empty list, the pager shows just the current item; if that
                    // is also null, the adapter keeps the empty or null data set above.
                    ArrayList<MediaModel> mTempArrayList = new ArrayList<>();
                    if (item != null) {
                        mTempArrayList.add(item);
                        adapter.setData(mTempArrayList);
                    }
                }
                mViewPager.setCurrentItem(mCurrentItemIndex);
                mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                break;
            case 1: // videos
                //show layout video.
                mViewPager.setVisibility(View.GONE);
                videoViewGroup.setVisibility(View.VISIBLE);
                // A null item leaves the video area visible but empty, and the select button gets
                // no listener.
                if (item != null){
                    // The checkbox starts from the model's own selected flag, not from a lookup in
                    // mSelectedItems.
                    checkBox.setChecked(item.isSelected());
                    videoView.setVideoPath(item.getUrl());
                    ctlr = new MediaController(getContext());
                    // The controller is bound to the VideoView, and playback starts as soon as the
                    // fragment's activity is created.
                    ctlr.setMediaPlayer(videoView);
                    videoView.setMediaController(ctlr);
                    videoView.requestFocus();
                    videoView.start();
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // The playback controls are shown again when the video ends.
                            ctlr.show();
                        }
                    });

                    // A final copy is needed because item is reassigned above and is not
                    // effectively final, so the anonymous listener could not capture it.
                    final MediaModel finalMediaModel = item;
                    btnSelectVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (finalMediaModel != null){
                                // Routing through the adapter callback keeps the video path on the
                                // same toggle, checkbox and title logic as images.
                                TouchImageAdapterDelegate_OnSelectItem(finalMediaModel);
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void TouchImageAdapterDelegate_OnSelectItem(MediaModel model) {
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

        // The checkbox mirrors the model after a toggle; a rejected single-chooser add returns
        // before this, so the checkbox is left unchanged.
        checkBox.setChecked(model.isSelected());
        notifyData();
        getApp().setColorTitle(mSelectedItems.size());

    }

    /**
     * Assumes the host is a MediaChooserActivity; any other host fails with a ClassCastException.
     */
    private MediaChooserActivity getApp() {
        return (MediaChooserActivity) getActivity();
    }

    public void notifyData() {
        // adapter is only created for images, so in video mode this does nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    //delegate
    public interface PreviewMediaFragmentDelegate {

    }
}
