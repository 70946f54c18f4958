/*
 * Activity for picking images or videos from the device. It first ensures write-storage
 * permission, then shows a bucket list. Touching a bucket stacks a MediaFragment on top, and
 * asking for a preview stacks a PreviewMediaFragment. Both get the shared mSelectedItems list and
 * the single-chooser flag. Fragments report back through the delegate callbacks and setColorTitle,
 * which shows the selection count in the toolbar. The Save menu item returns the selected strings
 * to the caller.
 */
package com.garteno.android.mediachoice.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.garteno.android.mediachoice.R;
import com.garteno.android.mediachoice.fragment.BucketImageFragment;
import com.garteno.android.mediachoice.fragment.MediaFragment;
import com.garteno.android.mediachoice.fragment.PreviewMediaFragment;
import com.garteno.android.mediachoice.model.BucketEntry;
import com.garteno.android.mediachoice.model.MediaModel;

import java.util.ArrayList;
import java.util.Locale;

public class MediaChooserActivity extends AppCompatActivity implements BucketImageFragment.BucketImageFragmentDelegate, MediaFragment.MediaFragmentDelegate, PreviewMediaFragment.PreviewMediaFragmentDelegate {
    private static final String TAG_FRAGMENT = "tag_fragment";
    private static final String TAG_CHILD_FRAGMENT = "tag_child_fragment";
    private static final String TAG_PREVIEW_FRAGMENT = "tag_preview_fragment";

    public static final int ACTION_IMAGE = 0;
    public static final int ACTION_VIDEO = 1;
    public static final int MAX_MEDIA_LIMIT = 5;
    private boolean isSingleChooser;
    public static final String EXTRA_SINGLE_CHOOSER = "EXTRA_SINGLE_CHOOSER";
    public static final String BUNDLE_MEDIA_SELECTED = "bundle_media_selected";
    public static final String BUNDLE_MEDIA_PREVIEW = "bundle_media_preview";
    public static final String BUNDLE_TYPE_MEDIA = "bundle_type_media";
    public static final String BUNDLE_PHOTO_LIST = "bundle_photo_list";
    public static final String BUCKET_ENTRY = "bucket_entry";
    public static final String FILES_KEY = "files";
    /**
     * Set as a side effect of each isImagePicker call, from the launching intent's MIME type.
     */
    private String type;
    public final static int PERMISSION_STORAGE_REQUEST_CODE = 1111;
    /**
     * Selected items handed to the child fragments and returned under FILES_KEY. It is cleared
     * when a new bucket is opened or when the title is reset with a count of 0.
     */
    private final ArrayList<String> mSelectedItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_chooser);
        setTitle(R.string.groupware_gallery);
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        toolBar.setNavigationIcon(getDrawerToggleDelegate().getThemeUpIndicator());
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Defaults to false, meaning multiple selection, when the caller did not set the extra.
        isSingleChooser = getIntent().getBooleanExtra(EXTRA_SINGLE_CHOOSER, false);

        // Without permission, the bucket fragment is not added here. onRequestPermissionsResult
        // adds it once the user grants access.
        if (!checkStoragePermission()) {
            requestStoragePermission();
            return;
        }

        if (isImagePicker()) {
            // After recreation the fragment manager has already restored the tagged fragment, so
            // this check keeps a second copy from being stacked.
            if (getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT) == null) {
                BucketImageFragment fragment = BucketImageFragment.createInstance(ACTION_IMAGE);
                getSupportFragmentManager().beginTransaction().add(R.id.frame_content, fragment, TAG_FRAGMENT).commit();
            }
        } else {
            if (getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT) == null) {
                BucketImageFragment fragment = BucketImageFragment.createInstance(ACTION_VIDEO);
                getSupportFragmentManager().beginTransaction().add(R.id.frame_content, fragment, TAG_FRAGMENT).commit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_media_chooser, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save reuses the launching intent as the result, so the caller's original extras come
        // back along with FILES_KEY. An empty selection is reported as RESULT_CANCELED. Either way
        // the activity finishes before the call falls through to super.
        if (item.getItemId() == R.id.mnu_save) {
            if (mSelectedItems.size() > 0) {
                Intent returnIntent = getIntent();
                returnIntent.putStringArrayListExtra(FILES_KEY, mSelectedItems);
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Once the pop leaves no back-stack entries, the bucket list is showing again. The count
        // is then reset to 0, which also clears the selection.
        if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
            setColorTitle(0);
        }
    }

    private boolean isImagePicker() {
        type = getIntent().getType();
        return (TextUtils.isEmpty(type)) || type.contains("image");
    }

    @Override
    public void BucketImageFragment_DidTouchBucketEntry(BucketEntry entry) {
        if (entry == null) return;
        // Opening a bucket starts a fresh selection, so picks from an earlier bucket are dropped.
        mSelectedItems.clear();
        Fragment fragment;
        if (isImagePicker()) {
            fragment = MediaFragment.createInstance(ACTION_IMAGE, entry, mSelectedItems, isSingleChooser);
        } else {
            fragment = MediaFragment.createInstance(ACTION_VIDEO, entry, mSelectedItems, isSingleChooser);
        }

        // Uses add, not replace, with a back-stack entry, so the bucket list stays underneath and
        // back returns to it.
        getSupportFragmentManager().beginTransaction().add(R.id.frame_content, fragment, TAG_CHILD_FRAGMENT).addToBackStack(null).commit();
    }

    @Override
    public void MediaFragment_doPreviewImage(ArrayList<MediaModel> listPhoto, MediaModel item) {
        if (item == null) return;

        Fragment fragment;
        if (isImagePicker()) {
            fragment = PreviewMediaFragment.createInstance(ACTION_IMAGE, listPhoto, mSelectedItems, item, isSingleChooser);
        } else {
            fragment = PreviewMediaFragment.createInstance(ACTION_VIDEO, listPhoto, mSelectedItems, item, isSingleChooser);
        }
        // Stacks the preview above the media grid under its own tag, so TAG_CHILD_FRAGMENT still
        // finds the grid later.
        getSupportFragmentManager().beginTransaction().add(R.id.frame_content, fragment, TAG_PREVIEW_FRAGMENT).addToBackStack(null).commit();
    }

    /**
     * Called with the number of selected items. With 3 selected the title becomes the gallery name
     * plus " (3)", and only the " (3)" part is yellow. Any value of 0 or below clears
     * mSelectedItems and shows the plain name.
     */
    public void setColorTitle(int selected) {
        StringBuilder title = new StringBuilder(getString(R.string.groupware_gallery));
        if (selected > 0) {
            // Locale.ENGLISH keeps the count in ASCII digits whatever the device language is.
            String selectedValue = String.format(Locale.ENGLISH, " (%d)", selected);
            title.append(selectedValue);
            SpannableString sb = new SpannableString(title);
            int start = title.indexOf(selectedValue);
            ForegroundColorSpan fcs = new ForegroundColorSpan(Color.YELLOW);
            sb.setSpan(fcs, start, start + selectedValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setTitle(sb);
            // Tells the stacked media grid, if present, to refresh so its item states match the
            // new count.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_CHILD_FRAGMENT);
            if (fragment instanceof MediaFragment) {
                ((MediaFragment) fragment).notifyData();
            }
        } else {
            mSelectedItems.clear();
            setTitle(title);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_STORAGE_REQUEST_CODE) {
            // Only one permission is asked for in requestStoragePermission, so exactly one result
            // is expected. A denial or empty result shows a toast and closes the activity.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (isImagePicker()) {
                    if (getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT) == null) {
                        BucketImageFragment fragment = BucketImageFragment.createInstance(ACTION_IMAGE);
                        getSupportFragmentManager().beginTransaction().add(R.id.frame_content, fragment, TAG_FRAGMENT).commit();
                    }
                } else {
                    if (getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT) == null) {
                        BucketImageFragment fragment = BucketImageFragment.createInstance(ACTION_VIDEO);
                        getSupportFragmentManager().beginTransaction().add(R.id.frame_content, fragment, TAG_FRAGMENT).commit();
                    }
                }
            } else {
                Toast.makeText(this, R.string.alert_permission_granted, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            // Any other request code also shows the toast and finishes the activity.
            Toast.makeText(this, R.string.alert_permission_granted, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Only write-storage is checked here; record-audio is not needed for picking.
     */
    public boolean checkStoragePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE_REQUEST_CODE);
    }
}
