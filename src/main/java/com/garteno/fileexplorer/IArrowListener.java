/*
 * Callback that receives a clicked view together with its FileItem.
 */
package com.garteno.fileexplorer;

import android.view.View;

import com.garteno.fileexplorer.model.FileItem;

public interface IArrowListener {
	void onDetailFileFolderClick(View view, FileItem item);
}
