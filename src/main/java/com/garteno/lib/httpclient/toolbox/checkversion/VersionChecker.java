package com.garteno.lib.httpclient.toolbox.checkversion;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the version name of an app published on Google Play from its store page, on a background
 * thread, and hands it to the listener on the UI thread.
 */
public class VersionChecker {
	private static final String TAG = "VersionChecker";
	private static final String STORE_URL = "https://play.google.com/store/apps/details?id=%s&hl=en";

	/**
	 * The places the store page has shown the version in: the "Current Version" row, the
	 * softwareVersion item, and the data embedded in the page's script.
	 */
	private static final Pattern[] VERSION_PATTERNS = new Pattern[] {
			Pattern.compile("Current Version</div><span[^>]*>(?:<div[^>]*><span[^>]*>)?([^<]+)<", Pattern.DOTALL),
			Pattern.compile("itemprop=\"softwareVersion\">([^<]+)<", Pattern.DOTALL),
			Pattern.compile("\\[\\[\\[\"(\\d+(?:\\.\\d+)+)\"\\]\\]")
	};

	public interface VersionCheckerListener {
		/**
		 * @param versionString the published version name, or "" when it could not be read
		 */
		void onReceivedNewVersion(String versionString);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private CheckThread checkThread;

	/**
	 * Starts a check; a check still running is stopped first and does not answer.
	 */
	public synchronized void startCheckVersion(String packageName, VersionCheckerListener listener) {
		stopCheckVersion();
		checkThread = new CheckThread(packageName, listener);
		checkThread.start();
	}

	/**
	 * The running check, if any, is abandoned and its listener is never called.
	 */
	public synchronized void stopCheckVersion() {
		if (checkThread != null) {
			checkThread.cancel();
			checkThread = null;
		}
	}

	private class CheckThread extends Thread {
		private final String packageName;
		private volatile VersionCheckerListener listener;
		private volatile HttpURLConnection connection;

		CheckThread(String packageName, VersionCheckerListener listener) {
			this.packageName = packageName;
			this.listener = listener;
		}

		void cancel() {
			listener = null;
			interrupt();
			HttpURLConnection conn = connection;
			if (conn != null) {
				conn.disconnect();
			}
		}

		@Override
		public void run() {
			final String version = readVersion();
			handler.post(new Runnable() {
				@Override
				public void run() {
					VersionCheckerListener l = listener;
					if (l != null) {
						l.onReceivedNewVersion(version);
					}
				}
			});
		}

		private String readVersion() {
			BufferedReader reader = null;
			try {
				connection = (HttpURLConnection) new URL(String.format(STORE_URL, packageName)).openConnection();
				connection.setConnectTimeout(30 * 1000);
				connection.setReadTimeout(30 * 1000);
				connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Chrome Mobile Safari/537.36");
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "";
				}
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				StringBuilder page = new StringBuilder();
				char[] buffer = new char[4096];
				int count;
				while ((count = reader.read(buffer)) != -1) {
					page.append(buffer, 0, count);
				}
				for (Pattern pattern : VERSION_PATTERNS) {
					Matcher matcher = pattern.matcher(page);
					if (matcher.find()) {
						return matcher.group(1).trim();
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "check version failed: " + e);
			} finally {
				try {
					if (reader != null)
						reader.close();
				} catch (Exception e) {
					// ignored
				}
				if (connection != null)
					connection.disconnect();
			}
			return "";
		}
	}
}
