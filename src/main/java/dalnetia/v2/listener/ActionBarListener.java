package dalnetia.v2.listener;

import dalnetia.v2.model.BaseItem;
import dalnetia.v2.model.FolderItemModel;

/**
 * Implemented by screens that the action bar drives. Each item click carries the folder's key, its
 * name and whether it accepts uploads.
 */
public interface ActionBarListener {
	void ActionBarListener_onSetPath();
	
	void ActionBarListener_onItemHomeClick(String folderKey, String folderName, boolean canUpload);
	
	void ActionBarListener_onItemFavouriteClick(String folderKey, String folderName, boolean canUpload);
	
	void ActionBarListener_onItemSearchClick(String folderKey, String folderName, boolean canUpload);
	
	void ActionBarListener_onHomeRequestDone(FolderItemModel data);
	
	void ActionBarListener_onStartDownloadAndOpen(boolean needFileInfoRequest, BaseItem item);
	
	void onSessionOrHostExpired(boolean isSessionExpired);
}
