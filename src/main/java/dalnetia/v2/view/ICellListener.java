/*
 * Callbacks that cells raise for item actions; FolderFileItemCell calls only
 * onDetailFileFolderClick.
 */
package dalnetia.v2.view;

import android.view.View;

import dalnetia.v2.model.BaseItem;

public interface ICellListener {
	void onDetailFileFolderClick(View v, BaseItem item);

	void onRemoveDownloadUpload(BaseItem item);

	void onClickStatusRevert(BaseItem item);
}
