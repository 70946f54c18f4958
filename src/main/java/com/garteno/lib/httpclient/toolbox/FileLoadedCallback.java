/*
 * Receives loaded file paths and supplies the activity whose UI thread delivers them.
 */
package com.garteno.lib.httpclient.toolbox;

import android.app.Activity;

public interface FileLoadedCallback {
	Activity getActivity();
	void onFileLoaded(String key, String path);
	void startToLoad();
}
