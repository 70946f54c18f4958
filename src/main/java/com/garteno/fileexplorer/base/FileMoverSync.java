/*
 * Pastes the file marked in Util into a destination folder on a worker thread, as a copy or a
 * move, behind a spinner dialog. The dialog's cancel button sets an AbortionFlag, which is passed
 * to Util.paste together with the mode and the destination. When the paste returns true, a move
 * clears the paste mark and a copy keeps it; in both cases the dialog is dismissed, a toast shows
 * and the activity's list is refreshed. A false result only dismisses the dialog and shows a
 * failure toast.
 */
package com.garteno.fileexplorer.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.garteno.fileexplorer.R;
import com.garteno.fileexplorer.activity.FileExplorerActivity;
import com.garteno.fileexplorer.util.AbortionFlag;
import com.garteno.fileexplorer.util.Util;

import java.io.File;

public class FileMoverSync extends AsyncTask<File, Integer, Boolean> {

	private FileExplorerActivity mContext;
    private ProgressDialog movePrgDialog;
    /**
     * Created once per task and shared between the cancel button on the UI thread and Util.paste
     * on the worker thread.
     */
    private AbortionFlag flag;

    // copy : 0
    // move : 1
    private int mode = 1;

    public FileMoverSync(FileExplorerActivity context, int mode)
	{
		mContext = context;
        this.mode = mode;
        flag = new AbortionFlag();
	}

    @Override
    protected void onPreExecute() {

        mContext.runOnUiThread(new Runnable() {
            public void run() {
                // Util.getFileToPaste must be non-null before execute is called, since its name is
                // put into the dialog message.
                String copyMsg = mContext.getString(R.string.fe_q_msg_dialog_copy_file, Util.getFileToPaste().getName());
                String moveMsg = null;
                if (mode == 1) {
                    moveMsg = mContext.getString(R.string.fe_q_msg_dialog_move_file, Util.getFileToPaste().getName());
                }
                else
                {
                    // In copy mode the copy text is also used as the dialog message.
                    moveMsg = copyMsg;
                }

                movePrgDialog = new ProgressDialog(mContext);
                movePrgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                movePrgDialog.setMessage(moveMsg);

                // This listener is empty, so pressing the button only closes the dialog, as dialog
                // buttons do by default, and the paste keeps running.
                movePrgDialog.setButton(mContext.getString(R.string.fe_q_lbl_dialog_run_in_background), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                movePrgDialog.setButton2(mContext.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The AsyncTask itself is not cancelled; only the flag handed to
                        // Util.paste is set.
                        flag.abort();
                    }
                });
                movePrgDialog.show();
            }
        });
    }

	@Override
	protected Boolean doInBackground(File... params) {

		File destDirectory = params[0];
		// params[0] is only the destination folder; the source comes from Util's paste mark.
		return Util.paste(mode, destDirectory, flag);
	}

	protected void onPostExecute(Boolean result)
	{
		if (result)
		{
            // A move clears the paste mark and resets the mode to 0, while a copy leaves the mark
            // set so the same file can be pasted again.
            if (mode == 1) Util.setPasteSrcFile(null, 0);
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    // Either dialog button may already have closed the dialog, so it is dismissed
                    // only while it is still showing.
                    if (movePrgDialog != null && movePrgDialog.isShowing()) {
                        movePrgDialog.dismiss();
                    }

                    if (mode == 0) {
                        Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.fe_q_toast_copy_complete), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.fe_q_toast_move_complete), Toast.LENGTH_SHORT).show();
                    }

                    mContext.refreshList();
                }
            });
		}
		else
		{
            mContext.runOnUiThread(new Runnable() {
                public void run() {

                    if (movePrgDialog != null && movePrgDialog.isShowing()) {
                        movePrgDialog.dismiss();
                    }

                    Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.fe_q_toast_operator_fail), Toast.LENGTH_LONG).show();
                }
            });
		}
	}
}
