package com.garteno.lib.httpclient.toolbox.checkversion;

import android.os.Handler;
import android.os.Looper;

/**
 * Plain stand-in of the app-store version check: the store can't be had here, so a check always
 * answers, on the UI thread, that no published version could be read ("").
 */
public class VersionChecker {

	public interface VersionCheckerListener {
		/**
		 * @param versionString the published version name, or "" when it could not be read
		 */
		void onReceivedNewVersion(String versionString);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable pending;

	/**
	 * Starts a check; a check still pending is stopped first and does not answer.
	 */
	public synchronized void startCheckVersion(String packageName, final VersionCheckerListener listener) {
		stopCheckVersion();
		pending = new Runnable() {
			@Override
			public void run() {
				listener.onReceivedNewVersion("");
			}
		};
		handler.post(pending);
	}

	/**
	 * The pending check, if any, is abandoned and its listener is never called.
	 */
	public synchronized void stopCheckVersion() {
		if (pending != null) {
			handler.removeCallbacks(pending);
			pending = null;
		}
	}
}
