/*
 * Builds the fixed list of history-type menu entries that the widget's menu shows. Each entry gets
 * one MenuModel id constant, a label read from the string resources of the given context, and
 * false as its third argument. Because entries are added in a fixed order, a row's position in the
 * list always maps to the same entry.
 */
package dalnetia.widget.base;

import android.content.Context;

import dalnetia.widget.model.ListMenuModel;
import dalnetia.widget.model.MenuModel;

import webdisk.globalgroupware.com.vn.hp.R;

public class AppProvider {

    /**
     * Creates a new ListMenuModel on every call, so changes made to one returned list do not reach
     * lists returned by later calls.
     */
    public static ListMenuModel getDataMenu(Context context) {

        ListMenuModel menu = new ListMenuModel();

        // The labels read here come from the strings ending in _w. MenuCell does not display them;
        // it picks its text from the entry id through its own mapping to other string resources.
        MenuModel mMenuTotal = new MenuModel(MenuModel.MENU_TOTAL, context.getResources().getString(R.string.history_type_total_w), false);
        MenuModel mMenuFileUp = new MenuModel(MenuModel.MENU_UPLOAD, context.getResources().getString(R.string.history_type_file_upload_w), false);
        MenuModel mMenuNewFolder = new MenuModel(MenuModel.MENU_NEW_FOLDER, context.getResources().getString(R.string.history_type_new_folder_w), false);
        MenuModel mMenuDownload = new MenuModel(MenuModel.MENU_DOWNLOAD, context.getResources().getString(R.string.history_type_download_w), false);
        MenuModel mMenuPreview = new MenuModel(MenuModel.MENU_PREVIEW, context.getResources().getString(R.string.history_type_preview_w), false);
        MenuModel mMenuMove = new MenuModel(MenuModel.MENU_MOVE, context.getResources().getString(R.string.history_type_move_w), false);
        MenuModel mMenuCopy = new MenuModel(MenuModel.MENU_COPY, context.getResources().getString(R.string.history_type_copy_w), false);
        MenuModel mMenuEdit = new MenuModel(MenuModel.MENU_EDIT, context.getResources().getString(R.string.history_type_edit_w), false);
        MenuModel mMenuEditFile = new MenuModel(MenuModel.MENU_EDIT_IMAGE, context.getResources().getString(R.string.history_type_edit_image_w), false);
        MenuModel mMenuDelete = new MenuModel(MenuModel.MENU_DELETE, context.getResources().getString(R.string.history_type_delete_w), false);
        MenuModel mMenuRestore = new MenuModel(MenuModel.MENU_RESTORE, context.getResources().getString(R.string.history_type_restore_w), false);
        MenuModel mMenuMemo = new MenuModel(MenuModel.MENU_MEMO, context.getResources().getString(R.string.history_type_memo_w), false);
        MenuModel mMenuWebLink = new MenuModel(MenuModel.MENU_WEBLINK, context.getResources().getString(R.string.history_type_weblink_w), false);
        MenuModel mMenuShare = new MenuModel(MenuModel.MENU_SHARE, context.getResources().getString(R.string.history_type_share_w), false);
        MenuModel mMenuDecrypt = new MenuModel(MenuModel.MENU_DECRYPT, context.getResources().getString(R.string.history_type_decrypt_w), false);
        MenuModel mMenuEncrypt = new MenuModel(MenuModel.MENU_ENCRYPT, context.getResources().getString(R.string.history_type_encrypt_w), false);
        MenuModel mMenuGuest = new MenuModel(MenuModel.MENU_GUEST, context.getResources().getString(R.string.history_type_guest_w), false);
        MenuModel mMenuRename = new MenuModel(MenuModel.MENU_RENAME, context.getResources().getString(R.string.history_type_rename_W), false);
        MenuModel mMenuFileLock = new MenuModel(MenuModel.MENU_FILE_LOCK, context.getResources().getString(R.string.history_type_file_lock_w), false);

        // The order of these calls sets each entry's row position: MENU_TOTAL is row 0,
        // MENU_UPLOAD row 1, and MENU_FILE_LOCK is row 18, the last of nineteen. MenuAdapter's
        // current index and the tap index refer to these positions.
        menu.addItem(mMenuTotal);
        menu.addItem(mMenuFileUp);
        menu.addItem(mMenuNewFolder);
        menu.addItem(mMenuDownload);
        menu.addItem(mMenuPreview);
        menu.addItem(mMenuMove);
        menu.addItem(mMenuCopy);
        menu.addItem(mMenuEdit);
        menu.addItem(mMenuEditFile);
        menu.addItem(mMenuDelete);
        menu.addItem(mMenuRestore);
        menu.addItem(mMenuMemo);
        menu.addItem(mMenuWebLink);
        menu.addItem(mMenuShare);
        menu.addItem(mMenuDecrypt);
        menu.addItem(mMenuEncrypt);
        menu.addItem(mMenuGuest);
        menu.addItem(mMenuRename);
        menu.addItem(mMenuFileLock);

        // The caller receives the list already filled, with all nineteen entries passed false as
        // their third constructor argument.
        return menu;
    }
}
