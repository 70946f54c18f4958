/*
 * A title-less dialog fragment showing a list view and a close label. The host activity is cast to
 * the delegate when the fragment attaches, and the reference is cleared on detach so the activity
 * is not held afterwards. Tapping the close label dismisses, and show(manager) adds the fragment
 * under a fixed tag.
 */
package dalnetia.v2.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import webdisk.globalgroupware.com.vn.hp.R;

public class DialogFileUploadSelector extends DialogFragment implements
		View.OnClickListener {
	private final String TAG = "DIALOG_FILE_UPLOAD_SELECTOR";

	public static DialogFileUploadSelector createInstance() {
		return new DialogFileUploadSelector();
	}

	private DialogFileUploadSelectorDelegate mDelegate;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the activity does not implement
		// DialogFileUploadSelectorDelegate.
		if (activity != null)
			mDelegate = (DialogFileUploadSelectorDelegate) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mDelegate = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		// The dialog returned by super has no content yet, so the title can still be removed here.
		dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dlg;
	}

	private ListView mListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_file_upload, container);
		mListView = (ListView) v.findViewById(R.id.lv_type);
		v.findViewById(R.id.tv_close).setOnClickListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public interface DialogFileUploadSelectorDelegate {
		public void CommonAttachmentsSelector_onClickListener(int position);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onClick(View v) {
		// Only the close label is registered with this listener. Any other id falls through and
		// does nothing.
		switch (v.getId()) {
		case R.id.tv_close:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Always uses TAG, so callers can find the fragment by that tag afterwards.
	 */
	public void show(FragmentManager manager) {
		show(manager, TAG);
	}
}
