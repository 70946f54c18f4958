package dalnetia.v2.listener;

import dalnetia.v2.model.BaseItem;
import dalnetia.v2.model.FolderItemModel;

/**
 * Implemented by screens that the action bar drives. Each item click carries a key, a pwd and a
 * flag for a changed DSN.
 */
public interface ActionBarListener {
	void ActionBarListener_onSetPath();
	
	void ActionBarListener_onItemHomeClick(String key, String pwd, boolean isChangeDSN);
	
	void ActionBarListener_onItemFavouriteClick(String key, String pwd, boolean isChangeDSN);
	
	void ActionBarListener_onItemSearchClick(String key, String pwd, boolean isChangeDSN);
	
	void ActionBarListener_onHomeRequestDone(FolderItemModel data);
	
	void ActionBarListener_onStartDownloadAndOpen(boolean usage, BaseItem item);
	
	void onSessionOrHostExpired(boolean isSessionExpired);
}
