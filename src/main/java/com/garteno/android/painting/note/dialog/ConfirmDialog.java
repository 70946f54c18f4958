/*
 * Shows an OK/Cancel confirmation dialog and reports the user's choice back to the hosting
 * activity. The title and message come either as strings or as string resource IDs. A static
 * factory stores the texts and an optional caller ID in the fragment arguments. onCreateDialog
 * reads them back to build the AlertDialog, and onClick passes the answer plus that ID to the
 * OnConfirmed listener captured in onAttach, so the host activity must implement OnConfirmed.
 */
package com.garteno.android.painting.note.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;

public class ConfirmDialog extends DialogFragment implements DialogInterface.OnClickListener {

	private static final String TITLE_KEY = "title";
	private static final String MSG_KEY = "msg";
	private static final String ID_KEY = "ID";
	private static final String MSG_ID_KEY = "msgID";
	private static final String TITLE_ID_KEY = "titleID";

	/**
	 * Set from the host activity in onAttach and null before attachment, which is why onClick
	 * checks it before each call.
	 */
	private OnConfirmed onConfirmed;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException when the host activity does not implement
		// OnConfirmed.
		onConfirmed = (OnConfirmed) activity;
	}

	public static ConfirmDialog createInstance(String title,
			String msg, int id) {

		// Values go into the arguments Bundle rather than fields so they survive the framework
		// recreating the fragment.
		Bundle args = new Bundle();
		args.putString(MSG_KEY, msg);
		args.putString(TITLE_KEY, title);
		args.putInt(ID_KEY, id);
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * With no ID stored, onClick later reports the default of -1.
	 */
	public static ConfirmDialog createInstance(String title,
			String msg) {

		Bundle args = new Bundle();
		args.putString(MSG_KEY, msg);
		args.putString(TITLE_KEY, title);
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * Resource-ID variant; onCreateDialog resolves these with getString only when no string title
	 * or message was stored.
	 */
	public static ConfirmDialog createInstance(int title,
			int msg, int id) {

		Bundle args = new Bundle();
		args.putInt(MSG_ID_KEY, msg);
		args.putInt(TITLE_ID_KEY, title);
		args.putInt(ID_KEY, id);
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setArguments(args);
		return dialog;
	}

	public static ConfirmDialog createInstance(int title,
			int msg) {

		Bundle args = new Bundle();
		args.putInt(MSG_ID_KEY, msg);
		args.putInt(TITLE_ID_KEY, title);
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		// Defaults to allowing state loss, so showing after the activity saved its state does not
		// throw, but the dialog may be lost on restore.
		return show(transaction, tag, true);
	}

	public int show(FragmentTransaction transaction, String tag,
			boolean allowStateLoss) {

		transaction.add(this, tag);
		return allowStateLoss ? transaction.commitAllowingStateLoss() : transaction
				.commit();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle args = getArguments();
		String msg = args.getString(MSG_KEY);
		String title = args.getString(TITLE_KEY);
		// Resource IDs are consulted only when both strings are absent, so a string-based instance
		// never falls back to IDs; -1 marks an ID that was never stored, leaving that text null.
		if (msg == null && title == null) {
			int titleId = args.getInt(TITLE_ID_KEY, -1);
			int msgId = args.getInt(MSG_ID_KEY, -1);
			if (msgId != -1) {
				msg = getString(msgId);
			}

			if (titleId != -1) {
				title = getString(titleId);
			}
		}
		// Both buttons route to this fragment's onClick; a cancel dismisses without calling
		// onClick, so the listener gets no result in that case.
		Dialog dialog = (Dialog) new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, this)
				.setCancelable(true).create();
		return dialog;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int id = getArguments().getInt(ID_KEY, -1);

		// Only the positive and negative buttons report, giving true for OK and false for Cancel,
		// each with the caller ID.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			if (onConfirmed != null) {
				onConfirmed.onConfirmed(true, id);
			}
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			if (onConfirmed != null) {
				onConfirmed.onConfirmed(false, id);
			}
			break;
		}
	}

}
