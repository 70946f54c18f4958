/*
 * Deletes one file or folder off the UI thread for ChooserPathActivity behind a spinner dialog
 * that cannot be cancelled. If the target is the file marked for pasting, that mark is cleared
 * before the delete. On success the dialog is dismissed, a toast names the file and the caller's
 * list is refreshed. On failure the dialog is dismissed and an error dialog names the file.
 */
package com.garteno.fileexplorer.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.garteno.fileexplorer.R;
import com.garteno.fileexplorer.activity.ChooserPathActivity;
import com.garteno.fileexplorer.util.Util;

import java.io.File;

public class DeleteFolderSync extends AsyncTask<File, Integer, Boolean> {

	private File fileDeleted;
	/**
	 * Set only when this task cleared the paste mark, so the failure branch restores just that
	 * case.
	 */
	private boolean wasPasteSrc;
	private ChooserPathActivity caller;

	private ProgressDialog waitDialog;

	public DeleteFolderSync(ChooserPathActivity caller)
	{
		this.caller = caller;
	}


	@Override
	protected Boolean doInBackground(File... params) {
		fileDeleted = params[0];

		// doInBackground runs on a worker thread, so the dialog is built on the UI thread. This
		// Runnable is posted before the delete starts, ahead of onPostExecute, which later
		// dismisses waitDialog.
		caller.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				waitDialog = new ProgressDialog(caller);
				waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				waitDialog.setMessage(caller.getString(R.string.fe_q_deleting_file, fileDeleted.getName()));
				waitDialog.setCancelable(false);
				waitDialog.show();
			}
		});

		try {
			// Canonical files are compared so that two spellings of one path, such as one with
			// ".." or through a symlink, still match.
			if (Util.getFileToPaste() != null && Util.getFileToPaste().getCanonicalFile().equals(fileDeleted.getCanonicalFile())) {
				Util.setPasteSrcFile(null, Util.getPasteMode());
				wasPasteSrc = true;
			}
			return Util.delete(fileDeleted);
		}
		catch (Exception e)
		{
			Log.e("Error file deleted : ", fileDeleted.getAbsolutePath() + e.toString());
			// A null result, from any exception including the canonical path lookup, counts as
			// failure in onPostExecute, since only Boolean.TRUE counts as success.
			return null;
		}
	}

	protected void onPostExecute(Boolean result)
	{
		if (Boolean.TRUE.equals(result))
		{
			caller.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					waitDialog.dismiss();
					Toast.makeText(caller.getApplicationContext(), "Deleted " + fileDeleted.getName(), Toast.LENGTH_LONG).show();
					caller.refreshList();
				}
			});
		}
		else
		{
			// On failure a paste source cleared above is put back, keeping the current paste mode.
			if (wasPasteSrc) Util.setPasteSrcFile(fileDeleted, Util.getPasteMode());
			caller.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					waitDialog.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(caller)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(caller.getString(R.string.fe_q_error))
							.setMessage(caller.getString(R.string.fe_q_delete_file_failed, fileDeleted.getName()));
					builder.show();
				}
			});
		}
	}
}
