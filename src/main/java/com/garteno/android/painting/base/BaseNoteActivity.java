/*
 * Shared helpers for note screens: short toasts and the WRITE_EXTERNAL_STORAGE permission flow.
 * checkStoragePermission only reports the current grant. requestStoragePermission either shows
 * PermissionAlertDialog, whose OK button then asks the system, or asks the system directly. Either
 * way the request code comes back to the activity's permission-result callback, so subclasses can
 * tell the save request from the add-image request.
 */
package com.garteno.android.painting.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.garteno.android.painting.R;
import com.garteno.android.painting.dialog.PermissionAlertDialog;

public class BaseNoteActivity extends AppCompatActivity {

    protected static final int PERMISSION_STORAGE_ADD_IMAGE_REQUEST_CODE = 2;

    protected static final int PERMISSION_STORAGE_SAVE_REQUEST_CODE = 1;

    public void showToastMessage(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }

    public void showToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public boolean checkStoragePermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The rationale dialog appears only when the system says one should be shown, typically after
     * an earlier denial; it gets the same requestCode, so its OK button issues an identical
     * request.
     */
    public void requestStoragePermission(int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionAlertDialog.createInstance(getResources().getString(R.string.alert_permission_title),
                    getResources().getString(R.string.alert_writer_storage_permission_content), requestCode)
                    .show(getSupportFragmentManager());
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
        }
    }
}
