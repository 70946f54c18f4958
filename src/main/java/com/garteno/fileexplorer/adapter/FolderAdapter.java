/*
 * Feeds a list of FileItem into a list view as FolderCell rows, passing each cell its item and the
 * shared IArrowListener. A new cell is built only when no recycled view is handed in; otherwise
 * the old cell is rebound.
 */
package com.garteno.fileexplorer.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garteno.fileexplorer.IArrowListener;
import com.garteno.fileexplorer.cell.FolderCell;
import com.garteno.fileexplorer.model.FileItem;

import java.util.List;

public class FolderAdapter extends BaseAdapter {
    private List<FileItem> listFiles;
    private Activity mContext;
    private IArrowListener listener;

    public FolderAdapter(Activity context, List<FileItem> listFiles, IArrowListener listener) {
        this.listener = listener;
        mContext = context;
        this.listFiles = listFiles;
    }

    @Override
    public int getCount() {
        if (listFiles == null) {
            return 0;
        } else {
            return listFiles.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (listFiles == null) {
            return null;
        } else {
            return listFiles.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderCell vh = null;
        if (convertView == null) {
            vh = new FolderCell(mContext);
        } else {
            // This cast holds as long as the list view only recycles views that came from this
            // adapter, and this adapter only returns FolderCell.
            vh = (FolderCell) convertView;
        }

        // Every row must be rebound because a recycled cell still shows the item it held before.
        vh.setData(listFiles.get(position),listener);

        return vh;
    }
}
