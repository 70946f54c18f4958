/*
 * A name-entry dialog whose OK button passes back the typed name, along with the action code and
 * data object given by setData. The constructor inflates the layout, filters typed text and wires
 * both buttons to onClick. When setData receives a BaseItem, its name is prefilled and the part
 * before the extension is selected. OK forwards the text to the listener only if it is non-empty
 * and does not start with a dot, then hides the keyboard and dismisses. Every dismiss path,
 * including Cancel, also hides the soft keyboard.
 */
package dalnetia.v2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import dalnetia.v2.base.BaseActivity;
import dalnetia.v2.model.BaseItem;
import dalnetia.v2.util.Utils;

import webdisk.globalgroupware.com.vn.hp.R;

public class CommonDialog extends Dialog implements
		android.view.View.OnClickListener {
	private CommonDialogListener listener;
	private Button btCancel;
	private Button btOk;
	private TextView tvTitle;
	private EditText edName;
	private int action;
	private Object data;
	private BaseActivity mainActivity;

	InputFilter alphaNumericFilter = new InputFilter() {

		// Checks from start to the end of source and, on the first character that is not a letter
		// or digit, rejects the whole insertion by returning "". The exceptions are a source
		// containing a dot and a source equal to a single space, which both return null and are
		// kept as typed. For example, "a-b" is dropped, while "a.b-" and " " are accepted.
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			for (int i = start; i < source.length(); i++) {
				if (!Character.isLetterOrDigit(source.charAt(i))
						&& !source.toString().contains(".")) {
					if (source.equals(" ")) {
						return null;
					}
					return "";
				}
			}

			return null;
		}
	};

	public void setListener(CommonDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike the Object overload, this leaves the edit text untouched and only stores the name as
	 * the data returned with the response.
	 */
	public void setData(String title, int action, String name) {
		this.action = action;
		tvTitle.setText(title);
		this.data = name;
	}

	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) super.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edName.getWindowToken(), 0);
	}

	/**
	 * For "report.pdf", lastIndexOf gives 6, so "report" is selected and typing replaces only the
	 * base name. For ".bashrc" (0) or "notes" (-1), pos is not above 0, so the whole text is
	 * selected.
	 */
	public void setData(String title, int action, Object object) {
		this.action = action;
		tvTitle.setText(title);
		this.data = object;

		if (object instanceof BaseItem) {
			BaseItem item = (BaseItem) object;
			edName.setText(item.mName);

			int pos = item.mName.lastIndexOf(".");
			if (pos > 0) {
				edName.setSelection(0, pos);
			} else {
				edName.selectAll();
			}
			showKeyboard();
		}

	}

	public CommonDialog(BaseActivity mainActivity) {
		super(mainActivity);
		this.mainActivity = mainActivity;
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_common_layout);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		edName = (EditText) findViewById(R.id.edName);
		Utils.showInputKeyboardDelayed(this.mainActivity, edName, 100);
		edName.setFilters(new InputFilter[] { alphaNumericFilter });
		btCancel = (Button) findViewById(R.id.btCancel);
		btOk = (Button) findViewById(R.id.btOK);
		btOk.setOnClickListener(this);
		btCancel.setOnClickListener(this);

		// Must come after edName is assigned, because the overridden setOnDismissListener calls
		// hideKeyboard, which reads edName's window token.
		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				hideKeyboard();
			}
		});
	}

	public interface CommonDialogListener {
		void onCommonDialogResponse(int action, String name, Object object);

		void onDismiss();
	}

	@Override
	public void onClick(View v) {
		if (v == btOk) {
			if (listener != null) {
				String text = edName.getText().toString();
				int pos = text.lastIndexOf(".");

				// Rejects empty text and text whose last dot is at index 0, such as ".txt", and
				// shows a toast instead. "a.b" passes because its last dot is at 1. With no
				// listener set, OK does nothing.
				if (TextUtils.isEmpty(text) || pos == 0) {
					Toast.makeText(
							mainActivity,
							mainActivity.getResources().getString(
									R.string.empty_alert), Toast.LENGTH_SHORT)
							.show();
				} else {
					listener.onCommonDialogResponse(action, text, data);
					hideKeyboard();
					dismiss();
				}
			}
		} else if (v == btCancel) {
			hideKeyboard();
			dismiss();
		}
	}

	/**
	 * Hides the keyboard on registration as well, which also makes the constructor's own call hide
	 * it once.
	 */
	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		super.setOnDismissListener(listener);
		hideKeyboard();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		hideKeyboard();
	}
}
