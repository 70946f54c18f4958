package dalnetia.widget.base;

import android.content.Context;

import dalnetia.widget.model.ListMenuModel;
import dalnetia.widget.model.MenuModel;

import webdisk.globalgroupware.com.vn.hp.R;

public class AppProvider {

    /**
     * Builds the history-type menu, with every entry unchecked. The ids are the type codes that
     * MenuCell.getTextById maps to labels. The names passed here are not what a row shows, because
     * MenuCell.setData takes its label from the id. A new type therefore also needs a case in
     * getTextById; otherwise it shows the total label.
     */
    public static ListMenuModel getDataMenu(Context context) {

        ListMenuModel menu = new ListMenuModel();

        // Id 9 has no case in getTextById, so this entry is labelled by that method's default,
        // history_type_total.
        MenuModel mMenuTotal = new MenuModel(9, context.getResources().getString(R.string.history_type_total_w), false);
        MenuModel mMenuFileUp = new MenuModel(1, context.getResources().getString(R.string.history_type_file_upload_w), false);
        MenuModel mMenuNewFolder = new MenuModel(2, context.getResources().getString(R.string.history_type_new_folder_w), false);
        MenuModel mMenuDownload = new MenuModel(4, context.getResources().getString(R.string.history_type_download_w), false);
        MenuModel mMenuPreview = new MenuModel(5, context.getResources().getString(R.string.history_type_preview_w), false);
        MenuModel mMenuMove = new MenuModel(6, context.getResources().getString(R.string.history_type_move_w), false);
        MenuModel mMenuCopy = new MenuModel(7, context.getResources().getString(R.string.history_type_copy_w), false);
        MenuModel mMenuEdit = new MenuModel(8, context.getResources().getString(R.string.history_type_edit_w), false);
        MenuModel mMenuEditFile = new MenuModel(16, context.getResources().getString(R.string.history_type_edit_image_w), false);
        MenuModel mMenuDelete = new MenuModel(17, context.getResources().getString(R.string.history_type_delete_w), false);
        MenuModel mMenuRestore = new MenuModel(18, context.getResources().getString(R.string.history_type_restore_w), false);
        MenuModel mMenuMemo = new MenuModel(19, context.getResources().getString(R.string.history_type_memo_w), false);
        MenuModel mMenuWebLink = new MenuModel(20, context.getResources().getString(R.string.history_type_weblink_w), false);
        MenuModel mMenuShare = new MenuModel(21, context.getResources().getString(R.string.history_type_share_w), false);
        MenuModel mMenuDecrypt = new MenuModel(22, context.getResources().getString(R.string.history_type_decrypt_w), false);
        MenuModel mMenuEncrypt = new MenuModel(23, context.getResources().getString(R.string.history_type_encrypt_w), false);
        MenuModel mMenuGuest = new MenuModel(24, context.getResources().getString(R.string.history_type_guest_w), false);
        MenuModel mMenuRename = new MenuModel(25, context.getResources().getString(R.string.history_type_rename_W), false);
        MenuModel mMenuFileLock = new MenuModel(32, context.getResources().getString(R.string.history_type_file_lock_w), false);

        // The order of addItem fixes each entry's row position. That position is what MenuAdapter
        // reports on a tap and compares with currentIndex.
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

        return menu;
    }
}
