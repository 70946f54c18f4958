/*
 * Abstract WebView whose setup depends on a wv_mode layout attribute. There are two content modes,
 * a viewer mode and an editor mode that exchanges HTML with the loaded page through JavaScript. In
 * editor mode, loadUrl(url, html) stores the HTML, and the start of the page load fires the
 * start-dialog hook. When loading finishes, the client fires the close-dialog hook and passes the
 * stored HTML to the page's set_content function. getHtmlContent calls the page's get_content
 * function, and the content comes back through the Android bridge into strHtml and
 * HibridWebView_onGotHTMLContent.
 */
package com.garteno.widget.webview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.garteno.widget.R;

import java.io.File;
import java.lang.ref.WeakReference;

public abstract class HibridWebView extends WebView {
	private static final String WEBVIEW_CACHE_FOLDER = "hibridwebview_cache_folder";

	private static final int MODE_HTML_VIEWER = 0;
	private static final int MODE_HTML_EDITOR = 1;
	private static final int MODE_HTML_CONTENT_ZOOM = 2;
	private static final int MODE_HTML_CONTENT_NO_ZOOM = 3;

	private String strHtml;
	protected int mode;

	public HibridWebView(Context context) {
		this(context, null);
	}

	public HibridWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HibridWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs);

		if (attrs != null) {
			TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.hibrid_webview_attrs, defStyleAttr, 0);
			// A missing attribute yields -1, which matches none of the four modes, so such a view
			// only gets DOM storage and JavaScript enabled.
			mode = arr.getInt(R.styleable.hibrid_webview_attrs_wv_mode, -1);
			arr.recycle();
		} else {
			mode = -1;
		}
		// end get attribute view

		// set default attribute.
		final WebSettings webSettings = this.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);

		if (mode == MODE_HTML_CONTENT_NO_ZOOM || mode == MODE_HTML_CONTENT_ZOOM) {
			if (mode == MODE_HTML_CONTENT_ZOOM) {
				webSettings.setSupportZoom(true);
				webSettings.setBuiltInZoomControls(true);

			}
			this.setWebChromeClient(new WebChromeClient());
		} else if (mode == MODE_HTML_VIEWER) {// mode view
			// set default attribute.
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setLoadWithOverviewMode(true);// resize image when webview small.
			webSettings.setUseWideViewPort(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setDefaultFontSize(getResources().getInteger(R.integer.font_size_webview));

			this.setWebViewClient(new BasicWebViewClient());
			this.setWebChromeClient(new WebChromeClient());

		} else if (mode == MODE_HTML_EDITOR) {// edit mode
			webSettings.setSupportZoom(true);

			final File dir = new File(super.getContext().getCacheDir(), WEBVIEW_CACHE_FOLDER);
			if (!dir.exists()) {
				dir.mkdir();
			}
			webSettings.setAppCachePath(dir.getAbsolutePath());
			webSettings.setAllowFileAccess(true);
			webSettings.setAppCacheEnabled(true);
			// Exposes GettingHTMLInterface to page scripts under the name Android; getContent is
			// its only method open to scripts.
			this.addJavascriptInterface(new GettingHTMLInterface(this), "Android");
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

			this.setWebViewClient(new HibridWebViewClient(this));
			// Every console message, from either callback version, is forwarded to the
			// close-dialog hook with its text.
			this.setWebChromeClient(new WebChromeClient() {
				//new api
				@Override
				public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
					HibridWebView_onCloseDialog(consoleMessage.message());
					return super.onConsoleMessage(consoleMessage);
				}

				//old api
				@Override
				public void onConsoleMessage(String message, int lineNumber, String sourceID) {
					HibridWebView_onCloseDialog(message);
					super.onConsoleMessage(message, lineNumber, sourceID);
				}
			});
		}
	}

	public void getHtmlContent() {
		// evaluateJavascript exists only from KitKat on, so older versions run the call as a
		// javascript: URL. The callback ignores the return value, so the content reaches Java only
		// if the page calls the Android bridge.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			this.loadUrl("javascript:get_content()");
		}else {
			this.evaluateJavascript("javascript:get_content()", new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String s) {

				}
			});
		}
	}

	protected void loadUrl(String url, String html) {
		strHtml = html;
		super.loadUrl(url);
	}

	public void setWebViewInScrollViewEnable(final ScrollView scrollView) {
		this.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, final MotionEvent event) {
				// Stops the enclosing ScrollView from taking the gesture, and returning false lets
				// the WebView handle it. With a null ScrollView the touch is consumed, so the
				// WebView gets none.
				if(scrollView != null) {
					scrollView.requestDisallowInterceptTouchEvent(true);
				}else {
					return true;
				}
				return false;
			}
		});
	}

	protected abstract void HibridWebView_onGotHTMLContent(String html);
	protected abstract void HibridWebView_onStartDialog(String str);
	protected abstract void HibridWebView_onCloseDialog(String str);

	static class HibridWebViewClient extends WebViewClient {
		/**
		 * Held weakly so that the client does not keep the view reachable on its own; each
		 * callback checks for null and skips the hooks once the view is gone.
		 */
		WeakReference<HibridWebView> webViewWeakReference;

		public HibridWebViewClient(HibridWebView hibridWebView) {
			webViewWeakReference = new WeakReference<>(hibridWebView);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			final HibridWebView hibridWebView = webViewWeakReference.get();
			if(hibridWebView != null) {
				hibridWebView.HibridWebView_onStartDialog("");
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			final HibridWebView hibridWebView = webViewWeakReference.get();
			if(hibridWebView != null) {
				hibridWebView.HibridWebView_onCloseDialog("");
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(final WebView view, String url) {
			super.onPageFinished(view, url);

			final HibridWebView hibridWebView = webViewWeakReference.get();
			if(hibridWebView != null) {
				hibridWebView.HibridWebView_onCloseDialog("");
				try {
					if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
						// Uri.encode percent-encodes the HTML, double quotes included, so the HTML
						// cannot end the quoted string argument early.
						hibridWebView.loadUrl("javascript:set_content(\"" + Uri.encode(hibridWebView.strHtml) + "\")");
					}else {
						hibridWebView.evaluateJavascript("javascript:set_content(\"" + Uri.encode(hibridWebView.strHtml) + "\")", new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String s) {

							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true for every URL, while doing nothing with it, means links followed from
			// the page are never loaded.
			return true;
		}
	}

	static class GettingHTMLInterface {
		WeakReference<HibridWebView> webViewWeakReference;

		public GettingHTMLInterface(HibridWebView hibridWebView) {
			webViewWeakReference = new WeakReference<>(hibridWebView);
		}

		/**
		 * Page scripts call this on a WebView background thread rather than the main thread, so
		 * the hook runs there too; the stored HTML is updated before the hook is called.
		 */
		@JavascriptInterface
		public void getContent(String html) {
			final HibridWebView view = webViewWeakReference.get();
			if (view != null) {
				view.strHtml = html;
				view.HibridWebView_onGotHTMLContent(html);
			}
		}
	}
}
