/*
 * Deletes one file or folder off the UI thread for FileExplorerActivity and reports the outcome
 * both to an ActionItemOperationCallback and to the user. A spinner dialog that cannot be
 * cancelled covers the work. A paste mark pointing at the target is cleared before the delete and
 * put back on failure. On success the callback is told first and the list is refreshed after. On
 * failure the callback gets a plain Exception before the error dialog shows.
 */
package com.garteno.fileexplorer.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.garteno.fileexplorer.R;
import com.garteno.fileexplorer.activity.FileExplorerActivity;
import com.garteno.fileexplorer.helper.ActionItemOperationCallback;
import com.garteno.fileexplorer.util.Util;

import java.io.File;

public class DeleteSync extends AsyncTask<File, Integer, Boolean> {

	private File fileDeleted;
	private boolean wasPasteSrc;
	private FileExplorerActivity caller;
	private ActionItemOperationCallback<Void> callback;

	private ProgressDialog waitDialog;

	public DeleteSync(FileExplorerActivity caller, ActionItemOperationCallback<Void> callback)
	{
		this.caller = caller;
		// A null callback is replaced by one that does nothing on success and logs on failure, so
		// the field is never null after construction.
		if (callback != null) {
			this.callback = callback;
		} else this.callback = new ActionItemOperationCallback<Void>() {
			@Override
			public Void onSuccess() {
				return null;
			}
			@Override
			public void onFailure(Throwable throwable) {
				Log.e("DeleteSync: ", throwable.toString());
			}
		};
	}


	@Override
	protected Boolean doInBackground(File... params) {
		fileDeleted = params[0];

		// The dialog has to be built on the UI thread, and this Runnable is posted before the
		// delete begins and before onPostExecute runs.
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
			// Comparing canonical files makes different spellings of the same path, for example
			// through ".." or a symlink, count as the same file.
			if (Util.getFileToPaste() != null && Util.getFileToPaste().getCanonicalFile().equals(fileDeleted.getCanonicalFile())) {
				Util.setPasteSrcFile(null, Util.getPasteMode());
				wasPasteSrc = true;
			}
			return Util.delete(fileDeleted);
		}
		catch (Exception e)
		{
			Log.e("Error file deleted : ", fileDeleted.getAbsolutePath() + e.toString());
			// Returning null sends onPostExecute into the failure branch, because only
			// Boolean.TRUE is taken as success.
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
					if (callback!=null) callback.onSuccess();
					caller.refreshList();
				}
			});
		}
		else
		{
			// Restores the paste mark cleared in doInBackground, using whatever paste mode is
			// current at that point.
			if (wasPasteSrc) Util.setPasteSrcFile(fileDeleted, Util.getPasteMode());
			caller.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The Exception carries no message or cause; the actual error, if any, was
					// only logged in doInBackground.
					if (callback!=null) callback.onFailure(new Exception());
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
