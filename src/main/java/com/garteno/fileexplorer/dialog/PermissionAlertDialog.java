/*
 * Shows a dialog that explains why storage write access is needed. createInstance packs the title,
 * text and request code into the fragment's arguments. onActivityCreated copies the title and text
 * into the views that onCreateView inflated. OK asks the system for WRITE_EXTERNAL_STORAGE with
 * the stored code and then dismisses the dialog. Cancel closes the whole host activity.
 */
package com.garteno.fileexplorer.dialog;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.garteno.fileexplorer.R;

public class PermissionAlertDialog extends DialogFragment implements View.OnClickListener {
	private static final String TAG = "PermissionAlertDialog";


	private TextView mTitle;
	private TextView mContent;
	private static final String BUNDLE_TITLE = "BUNDLE_TITLE";
	private static final String BUNDLE_CONTENT = "BUNDLE_CONTENT";
	private static final String BUNDLE_REQUEST_CODE = "BUNDLE_REQUEST_CODE";

	private TextView mOk;
	private TextView mCancel;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back presses and taps outside are ignored, so the user has to pick one of the two
		// buttons.
		setCancelable(false);
	}

	public static PermissionAlertDialog createInstance(String title, String content, int requestCode) {
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_CONTENT, content);
		bundle.putString(BUNDLE_TITLE, title);
		bundle.putInt(BUNDLE_REQUEST_CODE, requestCode);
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
		// requestFeature only takes effect before the window gets content, which
		// super.onCreateDialog has not added yet.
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
		// Arguments are missing only if the fragment was built without createInstance. In that
		// case the texts keep whatever the layout defines.
		if (getArguments() != null) {
			String title = getArguments().getString(BUNDLE_TITLE);
			String content = getArguments().getString(BUNDLE_CONTENT);
			mTitle.setText(title);
			mContent.setText(content);
		}
	}

	/**
	 * Description : 뷰를 초기화하는 메소드
	 * @param view : 뷰
	 */
	private void initView(View view) {
		mTitle = (TextView) view.findViewById(R.id.tv_permission_title);
		mContent = (TextView) view.findViewById(R.id.tv_permission_content);
		mCancel = (TextView) view.findViewById(R.id.tv_cancel);
		mCancel.setOnClickListener(this);
		mOk = (TextView) view.findViewById(R.id.tv_ok);
		mOk.setOnClickListener(this);
	}

	public void show(final FragmentManager fragmentManager) {
		// The Handler is tied to the calling thread's looper, which must exist. The fragment
		// transaction runs on a later pass of that loop, not inside this call.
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
			// This ends the host activity, not just the dialog.
			getActivity().finish();
		} else if (id == R.id.tv_ok) {
			// The request code comes from the arguments (1 if none was given), and the result goes
			// to the activity's onRequestPermissionsResult.
			int requestCode = getArguments() != null ? getArguments().getInt(BUNDLE_REQUEST_CODE, 1) : 1;
			ActivityCompat.requestPermissions(getActivity(),
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					requestCode);
			dismiss();
		}
	}
}
