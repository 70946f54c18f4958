/*
 * Collects recipients, subject, message, a download limit and an expiry date for sharing one file,
 * and posts them to the server as an email. The file comes from the "fileId" extra or the saved
 * state. On start it requests the user's contact addresses into emails, which the add-contact
 * button hands to SendEmailContactsActivity. A "selection" string of addresses, from the starting
 * intent or a later one, is merged into the recipient field by appendToTextView. Sending checks
 * the fields in order and closes the screen on a success status.
 */
package dalnetia.v2.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import dalnetia.v2.base.BaseActivity;
import dalnetia.v2.client.MailGetContactRequest;
import dalnetia.v2.client.MailSendRequest;
import dalnetia.v2.client.VolleySingleton;
import dalnetia.v2.model.MailResponse;
import dalnetia.v2.pref.Prefs;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Calendar;

import webdisk.globalgroupware.com.vn.hp.R;

public class SendEmailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Id for the showDialog/onCreateDialog pair used by the expiry date field.
	 */
	static final int DATE_DIALOG_ID = 999;
	private final static String REQUEST_TAG = "SendEmailActivityRequest";

	private ImageView mIvSend;
	private EditText edtEmails, edtTitle, edtContent, edtDownloadLimit,edtExpireDate;
	private ActionBar actionBar;
	private ImageButton addContact;
	/**
	 * limit and expire start with default values that are replaced by the field contents when send
	 * is pressed.
	 */
	private String email, title, content, emails, fileId,
			limit = "50", expire = "20131019";

	/**
	 * A new intent to this running instance carries a "selection" string of addresses, which is
	 * merged into the recipients.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
		email = extras.getString("selection");
		appendToTextView(email);
	}

	private void appendToTextView(String selection) {
		String text = edtEmails.getText().toString().trim();
		// The separator is added even when the selection turns out empty, so after any call on
		// non-empty text the field ends with ";".
		if (text.length() > 0 && !text.endsWith(";")) {
			edtEmails.append(";");
		}
		if (TextUtils.isEmpty(selection)) {
			return;
		}
		// The duplicate check is a substring test on the text read before appending. A single
		// address is appended without a trailing ";", while a list is split and each new part is
		// followed by ";". For example, text "a@x" with selection "b@y;c@z" becomes
		// "a@x;b@y;c@z;".
		if (!selection.contains(";") && !text.contains(selection)) {
			edtEmails.append(selection);
		} else {
			String[] mailList = selection.split(";");
			int length = mailList.length;
			for (int i = 0; i < length; i++) {
				if (!text.contains(mailList[i])) {
					edtEmails.append(mailList[i]);
					edtEmails.append(";");
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_email);
		initView(savedInstanceState);
	}

	private void initView(Bundle savedInstanceState) {

		edtEmails = (EditText) findViewById(R.id.edt_to);
		edtTitle = (EditText) findViewById(R.id.edt_subject);
		edtContent = (EditText) findViewById(R.id.edt_content);
		addContact = (ImageButton) findViewById(R.id.btn_add_contact);
		edtDownloadLimit = (EditText) findViewById(R.id.edt_downloadlimit);
		edtExpireDate = (EditText) findViewById(R.id.edt_expiredate);
		edtExpireDate.setOnClickListener(this);
		
		mIvSend = (ImageView) findViewById(R.id.iv_email_send);
		mIvSend.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		// Saved state is used only when the screen was started without extras. When extras exist
		// they take priority, and their address selection is merged into the field.
		if (bundle == null && savedInstanceState != null) {
			email = savedInstanceState.getString("account");
			title = savedInstanceState.getString("title");
			content = savedInstanceState.getString("content");
			emails = savedInstanceState.getString("emails");
		} else {
			if (bundle != null) {
				email = bundle.getString("selection");
				appendToTextView(email);
			}
			savedInstanceState = bundle;
		}
		// read from the saved state when restored, otherwise from the intent extras
		fileId = savedInstanceState.getString("fileId");

		// Contacts are fetched on every creation; until the response arrives, emails holds only
		// the restored value, if any.
		getEmailsContact();

		addContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						SendEmailContactsActivity.class);
				Bundle bundle = new Bundle();
				// Passes the fetched contact list, which is still null if the request has not
				// finished or has failed.
				bundle.putString("contacts", emails);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
	}

	/**
	 * Keys match those read in initView; "account" holds the recipient string.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("fileId", fileId);
		outState.putString("account", email);
		outState.putString("title", title);
		outState.putString("content", content);
		outState.putString("emails", emails);
	}

	/**
	 * On success the server's address list replaces emails; a non-zero statusHttp, a null response
	 * or a transport error only shows a toast.
	 */
	private void getEmailsContact() {
		showProcessDialogOnUIThread();
		String url = Prefs.getPreferren(this, "cloudisk_domain");
		String postData = MailGetContactRequest
				.createPostGetEmailContacts(Prefs.getPreferren(
						SendEmailActivity.this, "cloudisk_session"));
		MailGetContactRequest request = new MailGetContactRequest(this, url,
				postData, new Response.Listener<MailResponse>() {
					@Override
					public void onResponse(MailResponse response) {

						stopProcessDialogOnUIThread();
						if (response != null && response.getStatusHttp() == 0) {
							emails = response.getMail();
						} else {
							showToast(R.string.action_fail);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopProcessDialogOnUIThread();
						showToast(R.string.action_fail);
					}
				});
		request.setTag(REQUEST_TAG);
		VolleySingleton.getInstance(this).getRequestQueue().add(request);

	}

	/**
	 * Posts the email together with the session; success requires both status 1 and statusHttp 0,
	 * and then closes the screen.
	 */
	private void sendEmail(String subject, String fileKey, String to,
			String size, String ddate, String msg) {
		showProcessDialogOnUIThread();
		String url = Prefs.getPreferren(this, "cloudisk_domain");

		String postData = MailSendRequest.createPostSendEmail(Prefs
				.getPreferren(this, "cloudisk_session"), subject,
				fileKey, to, size, ddate, msg);
		MailSendRequest request = new MailSendRequest(this, url, postData,
				new Response.Listener<MailResponse>() {
					@Override
					public void onResponse(MailResponse response) {
						stopProcessDialogOnUIThread();
						if (response != null && response.getStatus() == 1
								&& response.getStatusHttp() == 0) {
							showToast(R.string.action_complete);
							finish();
						} else {
							showToast(R.string.action_fail);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopProcessDialogOnUIThread();
						showToast(R.string.action_fail);
					}
				});
		request.setTag(REQUEST_TAG);
		VolleySingleton.getInstance(this).getRequestQueue().add(request);

	}

	/**
	 * The Activity keeps this dialog after its first creation, so the picker starts at the date of
	 * the first opening.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// set date picker as current date
			final Calendar c = Calendar.getInstance();
			return new DatePickerDialog(this, datePickerListener,
					c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// Builds a year/month/day string. Month index 0 becomes "01" and day 5 becomes "05";
			// month index 9 gives "10", which already contains a zero and is left as is.
			String dateString = new StringBuilder()
					// Month is 0 based, just add 1
					.append((selectedMonth + 1)).toString();
			String getDay = String.valueOf(selectedDay);
			if (selectedMonth < 10 && !dateString.contains("0")) {
				dateString = "0" + dateString;
			}
			if (selectedDay < 10 && !getDay.contains("0")) {
				getDay = "0" + getDay;
			}
			StringBuilder date = new StringBuilder()
					.append(selectedYear).append("/")
					.append(dateString).append("/")
					.append(getDay);
			edtExpireDate.setText(date);
		}

	};

	@Override
	public void onClick(View v) {

		if (v == edtExpireDate) {
			showDialog(DATE_DIALOG_ID);
		}else if (v == mIvSend) {
			// The fields are copied into the members first, so onSaveInstanceState keeps these
			// values even when a check below stops the send.
			email = edtEmails.getText().toString().trim();
			title = edtTitle.getText().toString().trim();
			content = edtContent.getText().toString().trim();
			limit = edtDownloadLimit.getText().toString().trim();
			expire = edtExpireDate.getText().toString().trim();
			// Checks run in field order and stop at the first empty field with its own toast, so a
			// tap shows at most one message.
			if (email.equals("")) {
				Toast.makeText(getApplicationContext(), R.string.no_accounts,
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (title.equals("")) {
				Toast.makeText(getApplicationContext(), R.string.no_title,
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (content.equals("")) {
				Toast.makeText(getApplicationContext(), R.string.no_content,
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (limit.equals("")) {
				Toast.makeText(getApplicationContext(), R.string.no_limit,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (expire.equals("")) {
				Toast.makeText(getApplicationContext(), R.string.no_expire_date,
						Toast.LENGTH_SHORT).show();
				return;
			}

			// fileId is the value read in initView from the extras or the restored state.
			sendEmail(title, fileId, email, limit, expire, content);
		}
	}
}
