/*
 * A note-title prompt hosted as a DialogFragment. createInstance stores the initial name and type
 * in the arguments, and the host activity becomes the listener in onAttach. onCreateView inflates
 * the layout, limits input to letters, digits and whitespace, and prefills the stored name. OK
 * trims the text and either warns that it is empty or passes it to onCreateNote and dismisses.
 */
package dalnetia.v2.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import dalnetia.v2.util.Utils;

import webdisk.globalgroupware.com.vn.hp.R;

public class CreateNoteDialog extends DialogFragment implements 
	android.view.View.OnClickListener{
	public static final String TAB = "dialog";
	public static final int DIR_LEGAL_TYPE = 3;
	public static final int DIR_PUBLIC_TYPE = 2;

	private static final String KEY_NAME = "name";
	private static final String KEY_TYPE = "color";

	private Button btCancel;
	private Button btOk;
	private EditText edTitle;
	private OnCreateNoteDialogListener listener;

	public static CreateNoteDialog createInstance(String name, int type) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_TYPE, type);
		bundle.putString(KEY_NAME, name);

		CreateNoteDialog dialog = new CreateNoteDialog();
		dialog.setArguments(bundle);
		return dialog;
	}

	public interface OnCreateNoteDialogListener {
		void onCreateNote(String name);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the hosting activity does not implement
		// OnCreateNoteDialogListener.
		listener = (OnCreateNoteDialogListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called in onCreate so the style is in place before the fragment builds its dialog.
		setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dialog_new_note_layout, null);
		edTitle = (EditText) view.findViewById(R.id.edTitle);
		Utils.showInputKeyboardDelayed(this.getActivity(), edTitle, 100);
		btCancel = (Button) view.findViewById(R.id.btCancel);
		btOk = (Button) view.findViewById(R.id.btOk);
		btCancel.setOnClickListener(this);
		btOk.setOnClickListener(this);

		InputFilter filter = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// Any character in the inserted range that is neither a letter, digit nor
				// whitespace discards the whole insertion. Pasting "my note!" therefore inserts
				// nothing.
				for (int i = start; i < end; i++) {
					if (!Character.isLetterOrDigit(source.charAt(i))
							&& !Character.isWhitespace(source.charAt(i))) {
						return "";
					}
				}
				return null;
			}

		};
		edTitle.setFilters(new InputFilter[] { filter });
		if (getArguments() != null) {
			String name = getArguments().getString(KEY_NAME);
			edTitle.setText(name);
		}
		return view;
	}

	@Override
	public void onClick(View view) {
		// Without a listener, both OK and Cancel are ignored, so the dialog stays open.
		if (listener == null) {
			return;
		}
		if (view == btOk) {
			// Trimming makes input made only of spaces count as empty and trigger the warning.
			String name = edTitle.getText().toString().trim();
			if (name.length() == 0) {
				Toast.makeText(getActivity(), R.string.note_need_file_name_warning, Toast.LENGTH_LONG)
				.show();
			} else {
				listener.onCreateNote(name);
				dismiss();
			}
		} else if (view == btCancel) {
			dismiss();
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// edTitle is still null if the dialog is dismissed before its view was created.
		if(edTitle != null) {
			Utils.hideSoftKeyboard(this.getActivity(), edTitle);
		}
	}
}
