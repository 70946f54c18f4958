/*
 * Backs a paged file and folder list. It takes the count and items from a ListFileFolderResponse
 * and renders each one as a FolderFileItemCell wired to the given ICellListener. setListFolder
 * swaps the data and refreshes.
 */
package dalnetia.v2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import dalnetia.v2.custom.listview.LoadMoreAdapter;
import dalnetia.v2.model.ListFileFolderResponse;
import dalnetia.v2.view.FolderFileItemCell;
import dalnetia.v2.view.ICellListener;

public class HomeAdapter extends LoadMoreAdapter {

	private ListFileFolderResponse mListFolder;
	private ICellListener mListener;
	private Context mContext;

	public HomeAdapter(Context pContext, ICellListener pListener) {

		mContext = pContext;
		mListener = pListener;
	}

	public void setListFolder(ListFileFolderResponse pListData) {

		mListFolder = pListData;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		if (mListFolder != null) {

			return mListFolder.getCount();
		}

		return 0;
	}

	@Override
	public Object getItem(int pPosition) {

		if (mListFolder != null) {
			
			return mListFolder.getItem(pPosition);
		}
		
		// Reached only when mListFolder is null, so this returns null.
		return mListFolder;
	}

	@Override
	public long getItemId(int pPosition) {

		return pPosition;
	}

	@Override
	public View getView(int pPosition, View pView, ViewGroup pParent) {

		// Recycled views are cast to FolderFileItemCell, the only row type this adapter creates; a
		// new cell is made when no view is given.
		FolderFileItemCell iFolderFileItemCell = (FolderFileItemCell) pView;

		if (iFolderFileItemCell == null) {

			iFolderFileItemCell = new FolderFileItemCell(mContext);
		}

		iFolderFileItemCell.setFileItemData(mListFolder.getItem(pPosition), mListener);
		
		return iFolderFileItemCell;
	}
}
