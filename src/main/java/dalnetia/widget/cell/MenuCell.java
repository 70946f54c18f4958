/*
 * Draws one row of the history-type menu: a label plus a check icon. The constructor inflates the
 * row layout into the cell and looks up both child views. After that, MenuAdapter calls setData,
 * setEvent and setBackground for every position it draws. setData takes the label from the entry
 * id rather than from the entry's stored name. setEvent tags the icon with the row index so the
 * shared click handler can tell rows apart.
 */
package dalnetia.widget.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dalnetia.widget.model.MenuModel;

import webdisk.globalgroupware.com.vn.hp.R;

public class MenuCell extends LinearLayout {

    private TextView tvMenu;
    private ImageView ivCheck;
    private Context mContext;

    public MenuCell(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        init();
    }

    private void init() {
        LayoutInflater inflater =
                (LayoutInflater) mContext.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attachToRoot true makes the inflated layout a child of the cell.
        // findViewById can then reach its views, so init must finish before any setter runs.
        inflater.inflate(R.layout.quang_row_menu, this, true);
        tvMenu = (TextView) findViewById(R.id.tvMenuName);
        ivCheck = (ImageView) findViewById(R.id.ivCheck);
    }

    public void setData(MenuModel menu) {
        // The displayed text is derived only from the id; an entry's own name has no effect on the
        // row.
        tvMenu.setText(mContext.getString(getTextById(menu.getId())));

        // Recycled cells keep their old icon, so both branches set one explicitly.
        if (menu.isChoose()) {
            ivCheck.setImageResource(R.drawable.ic_checked);
        } else {
            ivCheck.setImageResource(R.drawable.ic_unchecked);
        }
    }

    public void setEvent(View.OnClickListener mClick, int index) {
        ivCheck.setOnClickListener(mClick);
        // Stored as a string because MenuAdapter.onClick reads it back with toString and
        // Integer.parseInt; index 5 is stored as "5".
        ivCheck.setTag(index + "");
    }

    public void setBackground(boolean isChoose) {
        if (isChoose) {
            setBackgroundColor(mContext.getResources().getColor(R.color.bg_item_menu_color));
        } else {
            // The unselected branch resets the colour to transparent; without it a recycled cell
            // would keep the previous row's highlight.
            setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * Returns the string resource for a menu id. Any id without a case, including MENU_TOTAL,
     * falls back to history_type_total.
     */
    private int getTextById(int id) {
        int key = R.string.history_type_total;
        switch (id) {
            case MenuModel.MENU_UPLOAD:
                key = R.string.history_type_file_upload;
                break;
            case MenuModel.MENU_NEW_FOLDER:
                key = R.string.history_type_new_folder;
                break;
            case MenuModel.MENU_DOWNLOAD:
                key = R.string.history_type_download;
                break;
            case MenuModel.MENU_PREVIEW:
                key = R.string.history_type_preview;
                break;
            case MenuModel.MENU_MOVE:
                key = R.string.history_type_move;
                break;
            case MenuModel.MENU_COPY:
                key = R.string.history_type_copy;
                break;
            case MenuModel.MENU_EDIT:
                key = R.string.history_type_edit;
                break;
            case MenuModel.MENU_EDIT_IMAGE:
                key = R.string.history_type_edit_image;
                break;
            case MenuModel.MENU_DELETE:
                key = R.string.history_type_delete;
                break;
            case MenuModel.MENU_RESTORE:
                key = R.string.history_type_restore;
                break;
            case MenuModel.MENU_MEMO:
                key = R.string.history_type_memo;
                break;
            case MenuModel.MENU_WEBLINK:
                key = R.string.history_type_weblink;
                break;
            case MenuModel.MENU_SHARE:
                key = R.string.history_type_share;
                break;
            case MenuModel.MENU_DECRYPT:
                key = R.string.history_type_decrypt;
                break;
            case MenuModel.MENU_ENCRYPT:
                key = R.string.history_type_encrypt;
                break;
            case MenuModel.MENU_GUEST:
                key = R.string.history_type_guest;
                break;
            case MenuModel.MENU_RENAME:
                key = R.string.history_type_rename;
                break;
            case MenuModel.MENU_FILE_LOCK:
                key = R.string.history_type_file_lock;
                break;
        }
        return key;
    }

}
