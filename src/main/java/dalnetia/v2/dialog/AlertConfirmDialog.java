/*
 * Shows an OK/Cancel confirmation dialog whose title, message, caller-chosen id and optional
 * Parcelable holder are stored in the argument Bundle by one of the createInstance factories. The
 * hosting Activity must implement AlertConfirmDialogDelegate: onAttach casts it to that interface
 * and onDetach clears it. onCreateDialog reads the text, either as literal strings or as string
 * resource ids, along with the holder. onClick then reports the choice, id and holder to the
 * delegate.
 */
package dalnetia.v2.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;

import dalnetia.v2.base.BaseDialogFragment;

public class AlertConfirmDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {
	private static final String ID_KEY = "ID";
	private static final String MSG_KEY = "msg";
	private static final String TITLE_KEY = "title";
	private static final String HOLDER_KEY = "holder";
	private static final String MSG_ID_KEY = "msgID";
	private static final String TITLE_ID_KEY = "titleID";
	
	public static AlertConfirmDialog createInstance(String title, String msg, int id) {
		Bundle b = new Bundle();
		b.putString(MSG_KEY, msg);
		b.putString(TITLE_KEY, title);
		b.putInt(ID_KEY, id);
		AlertConfirmDialog f = new AlertConfirmDialog();
		f.setArguments(b);
		return f;
	}
	
	public static AlertConfirmDialog createInstance(String title, String msg) {
		Bundle b = new Bundle();
		b.putString(MSG_KEY, msg);
		b.putString(TITLE_KEY, title);
		AlertConfirmDialog f = new AlertConfirmDialog();
		f.setArguments(b);
		return f;
	}
	
	public static AlertConfirmDialog createInstance(String title, String msg, int id, Parcelable holder) {
		Bundle b = new Bundle();
		b.putString(MSG_KEY, msg);
		b.putString(TITLE_KEY, title);
		b.putInt(ID_KEY, id);
		b.putParcelable(HOLDER_KEY, holder);
		AlertConfirmDialog f = new AlertConfirmDialog();
		f.setArguments(b);
		return f;
	}
	
	public static AlertConfirmDialog createInstance(int title, int msg, int id, Parcelable holder) {
		Bundle b = new Bundle();
		b.putInt(MSG_ID_KEY, msg);
		b.putInt(TITLE_ID_KEY, title);
		b.putInt(ID_KEY, id);
		b.putParcelable(HOLDER_KEY, holder);
		AlertConfirmDialog f = new AlertConfirmDialog();
		f.setArguments(b);
		return f;
	}

	private AlertConfirmDialogDelegate delegate;
	private Parcelable holder;

	public AlertConfirmDialog() {

	}

	public interface AlertConfirmDialogDelegate {
		void AlertConfirmDialog_onConfirmed(boolean confirm, int id, Object holder);
	}

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		// The cast throws ClassCastException if the Activity does not implement
		// AlertConfirmDialogDelegate.
		delegate = (AlertConfirmDialogDelegate) a;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		delegate = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle b = getArguments();
		String msg = b.getString(MSG_KEY);
		String title = b.getString(TITLE_KEY);
		
		// Resource ids are read only when neither literal string was stored, as with the int-based
		// factory. An id of -1 means it is absent, so the matching title or message stays null.
		if (msg == null && title == null) {
			int tid = b.getInt(TITLE_ID_KEY, -1);
			int mid = b.getInt(MSG_ID_KEY, -1);
			if (mid != -1) {
				msg = getString(mid);
			}
			if (tid != -1) {
				title = getString(tid);
			}
		}
		
		// The holder is kept in a field so onClick can pass it back. It is null when the factory
		// stored none.
		holder = b.getParcelable(HOLDER_KEY);
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, this)
				.setCancelable(true)
				.create();
		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		Bundle b = getArguments();
		// id is -1 when the dialog was made by the two-string factory, because that factory stores
		// no id.
		int id = b.getInt(ID_KEY, -1);
		switch (which) {
		// Cancelling by the back key or by touching outside the dialog does not reach this method,
		// so only the two buttons produce a callback.
		case AlertDialog.BUTTON_POSITIVE:
			if (delegate != null)
				delegate.AlertConfirmDialog_onConfirmed(true, id, holder);
			break;

		case AlertDialog.BUTTON_NEGATIVE:
			if (delegate != null)
				delegate.AlertConfirmDialog_onConfirmed(false, id, holder);
			break;
		}
	}
}
