/*
 * WebViewClient that sends web links to an external app and refuses pages with certificate errors,
 * after telling the user in a dialog.
 */
package com.garteno.widget.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garteno.widget.R;

public class BasicWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView load the URL itself; this covers null and every scheme
		// other than http and https.
		if (url == null) return false;
		if (url.startsWith("http://") || url.startsWith("https://")) {
			// Web links open through an ACTION_VIEW intent in another app, and returning true
			// keeps the WebView from loading them.
			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
		return false;
	}

	@Override
	public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

		// An untrusted certificate never loads: the dialog only tells the user, and each answer,
		// as well as Back, calls cancel.
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setMessage(R.string.widget_ssl_error);
		builder.setPositiveButton(view.getContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.cancel();
			}
		});
		builder.setNegativeButton(view.getContext().getString(android.R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.cancel();
			}
		});
		// Handles cancel paths other than Back, because the key listener below consumes Back.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				handler.cancel();
			}
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the key-up of Back acts, so the key-down event does not trigger it first.
				// Returning true consumes the event, which is why the dialog is dismissed here
				// directly.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					handler.cancel();
					dialog.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});
		builder.create().show();

	}
}
