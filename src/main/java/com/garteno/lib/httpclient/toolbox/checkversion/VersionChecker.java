package com.garteno.lib.httpclient.toolbox.checkversion;

import android.os.Handler;
import android.os.Looper;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the version name that the app store publishes for a package from the store's details page
 * for it. The page's address is the setting (system property) {@link #STORE_URL_PROPERTY} followed
 * by the package name, by default the store's own page.
 */
public class VersionChecker {

	public static final String STORE_URL_PROPERTY = "versionchecker.store.url";
	private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
	// The details page marks the published version name with itemprop="softwareVersion".
	private static final Pattern VERSION = Pattern.compile("itemprop=\"softwareVersion\"[^>]*>\\s*([^<]*?)\\s*<");

	public interface VersionCheckerListener {
		/**
		 * @param versionString the published version name, or "" when it could not be read
		 */
		void onReceivedNewVersion(String versionString);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Thread worker;

	/**
	 * Reads the page on a worker thread and answers on the UI thread; a check still pending is
	 * stopped first and does not answer.
	 */
	public synchronized void startCheckVersion(final String packageName, final VersionCheckerListener listener) {
		stopCheckVersion();
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				final Thread check = Thread.currentThread();
				final String version = readVersion(packageName);
				handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (VersionChecker.this) {
							if (worker != check) {
								return;
							}
							worker = null;
						}
						listener.onReceivedNewVersion(version);
					}
				});
			}
		});
		worker.start();
	}

	/**
	 * The pending check, if any, is abandoned and its listener is never called.
	 */
	public synchronized void stopCheckVersion() {
		worker = null;
	}

	private static String readVersion(String packageName) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(System.getProperty(STORE_URL_PROPERTY, STORE_URL)
					+ URLEncoder.encode(packageName, "UTF-8")).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = connection.getInputStream();
			Matcher matcher = VERSION.matcher(IOUtils.toString(in, "UTF-8"));
			in.close();
			return matcher.find() ? matcher.group(1) : "";
		} catch (Exception e) {
			// no page, no version
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
