package com.garteno.fileexplorer.base;

import android.os.AsyncTask;

import com.garteno.fileexplorer.activity.FileExplorerActivity;
import com.garteno.fileexplorer.model.FileLister;

import java.io.File;

/**
 * Lists the folder passed as params[0], files and folders, off the UI thread, then hands the
 * listing to FileExplorerActivity.
 */
public class LoadFile extends AsyncTask<File, Void, FileLister> {

	private FileExplorerActivity caller;
	private File dir;

	public LoadFile(FileExplorerActivity caller)
	{
		this.caller = caller;
	}

	@Override
	protected FileLister doInBackground(File... params) {
		dir = params[0];
		return new FileLister(dir, false);
	}

	@Override
	protected void onPostExecute(FileLister result)
	{
		caller.setCurrentDirAndChilren(dir, result);
	}
}
