/*
 * Non-cancelable dialog that explains why a permission is needed before asking the system for it.
 * createInstance packs the title, content and request code into the fragment arguments. The views
 * are inflated and bound in onCreateView, and the argument text is copied into them in
 * onActivityCreated. OK asks for write-storage and record-audio, then dismisses. Cancel finishes
 * the host activity, so the user cannot go on without choosing.
 */
package com.dialog;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bririto.R;

public class PermissionAlertDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "PermissionAlertDialog";
    private TextView mTitle;
    private TextView mContent;

    private static final String BUNDLE_TITLE = "BUNDLE_TITLE";
    private static final String BUNDLE_CONTENT = "BUNDLE_CONTENT";
    private static final String BUNDLE_REQUEST_CODE = "BUNDLE_REQUEST_CODE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back presses and outside touches do not close the dialog, so it closes only through one
        // of the two buttons.
        setCancelable(false);
    }

    public static PermissionAlertDialog createInstance(String title, String content, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_CONTENT, content);
        bundle.putString(BUNDLE_TITLE, title);
        bundle.putInt(BUNDLE_REQUEST_CODE, requestCode);
        return createInstance(bundle);
    }

    /**
     * Any Bundle works here, but onActivityCreated reads only the BUNDLE_TITLE and BUNDLE_CONTENT
     * keys; missing keys give null text.
     */
    public static PermissionAlertDialog createInstance(Bundle bundle) {
        PermissionAlertDialog dialog = new PermissionAlertDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the platform title bar, because the inflated layout has its own title view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.permission_dialog, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mTitle and mContent are already bound when the text is set.
        if (getArguments() != null) {
            String title = getArguments().getString(BUNDLE_TITLE);
            String content = getArguments().getString(BUNDLE_CONTENT);
            mTitle.setText(title);
            mContent.setText(content);
        }
    }

    private void initView(View view) {
        mTitle = (TextView) view.findViewById(R.id.tv_permission_title);
        mContent = (TextView) view.findViewById(R.id.tv_permission_content);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_ok).setOnClickListener(this);
    }

    /**
     * Posts the real show to a Handler on the calling thread's looper, so the fragment is added on
     * a later message instead of during the current call. The calling thread must have a Looper,
     * or new Handler() throws.
     */
    public void show(final FragmentManager fragmentManager) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                PermissionAlertDialog.this.show(fragmentManager, TAG);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            // Cancel ends the whole host activity, not just the dialog.
            getActivity().finish();
        } else if (id == R.id.tv_ok) {
            // Request code 1 is fixed here, and the asked permissions match those tested by
            // BaseRecorderFragment.checkStoragePermission.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 1);
            dismiss();
        }
    }
}
