package com.bririto;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.base.BaseRecorderFragment;

/**
 * Hosts one RecoderFragment, which records into the path given under "data". The fragment's save
 * item sets the result (the same path under "data" with RESULT_OK, or RESULT_CANCELED for an empty
 * recording) and finishes this activity; leaving by back or up returns RESULT_CANCELED.
 */
public class RecorderActivity extends AppCompatActivity {

    private static final String KEY_FILE_PATH = "data";
    private static final String TAG_RECORDER_FRAGMENT = "tag_recorder_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // After recreation the fragment manager restores the tagged fragment, so it is added only
        // once.
        if (getSupportFragmentManager().findFragmentByTag(TAG_RECORDER_FRAGMENT) == null) {
            RecoderFragment fragment = RecoderFragment.createInstance(getIntent().getStringExtra(KEY_FILE_PATH));
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, TAG_RECORDER_FRAGMENT).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The fragment stops the recorder before the activity finishes.
        RecoderFragment fragment = (RecoderFragment) getSupportFragmentManager().findFragmentByTag(TAG_RECORDER_FRAGMENT);
        if (fragment != null) {
            fragment.back();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The fragment's permission dialog asks for storage and audio with the fragment's request
     * code; recording cannot work without both, so a refusal closes the recorder.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == BaseRecorderFragment.PERMISSION_STORAGE_REQUEST_CODE) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (!granted) {
                Toast.makeText(this, R.string.alert_permission_granted, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
