/*
 * Shows a non-cancelable message dialog with Cancel and OK buttons; on OK, it asks the system for
 * a set of runtime permissions. The message, the request code and the permission array travel in
 * the arguments bundle built by createInstance, so they survive re-creation. The hosting activity
 * must implement PermissionAlertDialogDelegate. It is held from onAttach until onDetach and is
 * told when Cancel is pressed. The permission answer reaches that activity's own
 * onRequestPermissionsResult under the stored request code.
 */
package dalnetia.v2.android_permission;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import webdisk.globalgroupware.com.vn.hp.R;

public class PermissionAlertDialog extends DialogFragment implements View.OnClickListener {

    private static final String BUNDLE_CONTENT = "BUNDLE_CONTENT";
    private static final String BUNDLE_REQUEST_CODE = "BUNDLE_REQUEST_CODE";
    private static final String BUNDLE_REQUEST_PERMISSION = "BUNDLE_REQUEST_PERMISSION";

    private static final String TAG = "PermissionAlertDialog";

    private TextView mContent;
    private PermissionAlertDialogDelegate delegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancel turned off, Back and taps outside do not close the dialog; only the two
        // buttons call dismiss.
        setCancelable(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement the delegate
        // interface.
        delegate = (PermissionAlertDialogDelegate) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        delegate = null;
    }


    /**
     * Packs the three values into a bundle so the fragment can be re-created from its arguments
     * alone.
     */
    public static PermissionAlertDialog createInstance(String content, int requestCode, String[] requestPermissions) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_CONTENT, content);
        bundle.putInt(BUNDLE_REQUEST_CODE, requestCode);
        bundle.putStringArray(BUNDLE_REQUEST_PERMISSION, requestPermissions);
        return createInstance(bundle);
    }

    public static PermissionAlertDialog createInstance(Bundle bundle) {
        PermissionAlertDialog dialog = new PermissionAlertDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title is removed here, before the framework sets the dialog content, because
        // requestFeature fails once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog_permission, container, false);
        mContent = (TextView) rootView.findViewById(R.id.tv_message);
        rootView.findViewById(R.id.bt_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.bt_ok).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The text is set here because the TextView built in onCreateView exists by this point.
        if (getArguments() != null) {
            String content = getArguments().getString(BUNDLE_CONTENT);
            mContent.setText(content);
        }
    }

    /**
     * Uses one fixed tag for every instance of this dialog.
     */
    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // These defaults apply when no arguments were given: code 0 and no permissions, so OK then
        // only dismisses.
        int requestCode = 0;
        String[] requestPermission = null;

        if (getArguments() != null) {
            requestCode = getArguments().getInt(BUNDLE_REQUEST_CODE);
            requestPermission = getArguments().getStringArray(BUNDLE_REQUEST_PERMISSION);
        }

        if (id == R.id.bt_cancel) {
            if (delegate != null) {
                delegate.PermissionAlertDialog_didCancel(requestCode, requestPermission);
            }
            dismiss();
        } else if (id == R.id.bt_ok) {
            // A non-null delegate shows the fragment is still attached to an activity. That
            // activity receives the answer in onRequestPermissionsResult under requestCode.
            if (delegate != null && requestPermission != null) {
                ActivityCompat.requestPermissions(getActivity(), requestPermission, requestCode);
            }
            dismiss();
        }
    }


    /**
     * Delegation
     */
    public interface PermissionAlertDialogDelegate {
        /**
         * Called on Cancel with the stored code and permissions so the host can react to the user
         * declining.
         */
        void PermissionAlertDialog_didCancel(int requestCode, String permission[]);
    }
}
