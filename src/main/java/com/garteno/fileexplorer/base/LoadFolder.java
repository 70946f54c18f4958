package com.garteno.fileexplorer.base;

import android.os.AsyncTask;

import com.garteno.fileexplorer.activity.ChooserPathActivity;
import com.garteno.fileexplorer.model.FileLister;

import java.io.File;

/**
 * Lists the sub-folders of the folder passed as params[0] off the UI thread, then hands the
 * listing to ChooserPathActivity. Files are left out, since only a folder can be chosen there.
 */
public class LoadFolder extends AsyncTask<File, Void, FileLister> {

	private ChooserPathActivity caller;
	private File dir;

	public LoadFolder(ChooserPathActivity caller)
	{
		this.caller = caller;
	}

	@Override
	protected FileLister doInBackground(File... params) {
		dir = params[0];
		return new FileLister(dir, true);
	}

	@Override
	protected void onPostExecute(FileLister result)
	{
		caller.setCurrentDir(dir, result);
	}
}
