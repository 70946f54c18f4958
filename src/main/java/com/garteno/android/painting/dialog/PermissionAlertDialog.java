/*
 * Shows a dialog that cannot be cancelled and explains why storage write permission is needed.
 * Title, content and request code travel in the fragment arguments, so they survive when the
 * fragment is recreated. The text views are bound in onCreateView and filled later in
 * onActivityCreated. OK asks the hosting activity for WRITE_EXTERNAL_STORAGE with the stored code,
 * and both buttons dismiss the dialog.
 */
package com.garteno.android.painting.dialog;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.garteno.android.painting.R;

public class PermissionAlertDialog extends DialogFragment implements View.OnClickListener {

    private static final String BUNDLE_CONTENT = "BUNDLE_CONTENT";

    private TextView mTitle;

    private TextView mContent;

    private static final String BUNDLE_TITLE = "BUNDLE_TITLE";

    private static final String BUNDLE_REQUEST_CODE = "BUNDLE_REQUEST_CODE";

    private static final String TAG = "PermissionAlertDialog";

    /**
     * Cleared in onDetach so the fragment holds no reference to its host after it leaves the
     * activity.
     */
    private PermissionAlertDialogDelegate mDelegate;

    public void setDelegate(PermissionAlertDialogDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * requestCode is stored under BUNDLE_REQUEST_CODE and later passed unchanged to
     * ActivityCompat.requestPermissions when OK is tapped.
     */
    public static PermissionAlertDialog createInstance(String title, String content,
                                                       int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_CONTENT, content);
        bundle.putString(BUNDLE_TITLE, title);
        bundle.putInt(BUNDLE_REQUEST_CODE, requestCode);

        return createInstance(bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancelable false, Back and outside taps do not dismiss, so the user must choose
        // Cancel or OK.
        setCancelable(false);
    }

    public static PermissionAlertDialog createInstance(Bundle bundle) {
        PermissionAlertDialog instance = new PermissionAlertDialog();

        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mDelegate = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before the dialog's content is set, which is why it runs here
        // before the view from onCreateView is attached; the layout supplies its own title text
        // view instead.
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

        // Arguments are null only when the fragment was built without a bundle; the views then
        // keep whatever text the layout defines.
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
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one. The actual show transaction then runs on a later pass of that message loop rather
     * than inside the current call.
     */
    public void show(final FragmentManager fragmentManager) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                show(fragmentManager, TAG);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_ok) {
            // A bundle given to createInstance(Bundle) may lack the request code; in that case OK
            // simply dismisses without asking for anything.
            if (getArguments() != null && getArguments().containsKey(BUNDLE_REQUEST_CODE)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        getArguments().getInt(BUNDLE_REQUEST_CODE));
            }
            dismiss();
        }
    }

    public interface PermissionAlertDialogDelegate {
        void PermissionAlertDialog_onConfirmClick(int requestCode);
    }
}
