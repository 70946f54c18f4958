/*
 * Base fragment that shows short toasts and handles the storage and microphone permission check
 * for recording screens. checkStoragePermission tests both permissions. requestStoragePermission
 * shows a PermissionAlertDialog, whose OK button asks the system for both.
 */
package com.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.dialog.PermissionAlertDialog;
import com.bririto.R;

public class BaseRecorderFragment extends Fragment {

    public static final int PERMISSION_STORAGE_REQUEST_CODE = 1;

    public BaseRecorderFragment() {
        // Required empty public constructor
    }

    public void showToastMessage(int message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void showToastMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true only when both write-storage and record-audio are granted. It returns false as
     * soon as storage is missing, so audio is checked only after storage passes.
     */
    public boolean checkStoragePermission() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) return false;
        int audioPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        return audioPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows the explanation dialog rather than asking the system directly; the system request is
     * made from the dialog's OK button, with request code 1, the same value as
     * PERMISSION_STORAGE_REQUEST_CODE.
     */
    public void requestStoragePermission() {
        PermissionAlertDialog.createInstance(getResources().getString(R.string.alert_permission_title),
                getResources().getString(R.string.alert_writer_storage_permission_content),
                PERMISSION_STORAGE_REQUEST_CODE)
                .show(getFragmentManager());
    }

}
