package dalnetia.widget.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dalnetia.widget.model.MenuModel;

import webdisk.globalgroupware.com.vn.hp.R;

/**
 * One menu row: a label and a check icon. Only the icon is clickable.
 */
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
        // attachToRoot is true, so the inflated views become children of this cell, and
        // findViewById below finds them.
        inflater.inflate(R.layout.quang_row_menu, this, true);
        tvMenu = (TextView) findViewById(R.id.tvMenuName);
        ivCheck = (ImageView) findViewById(R.id.ivCheck);
    }

    public void setData(MenuModel menu) {
        // The label is looked up from the type id; the model's stored name is not used.
        tvMenu.setText(mContext.getString(getTextById(menu.getId())));

        if (menu.isChoose()) {
            ivCheck.setImageResource(R.drawable.ic_checked);
        } else {
            ivCheck.setImageResource(R.drawable.ic_unchecked);
        }
    }

    public void setEvent(View.OnClickListener mClick, int index) {
        ivCheck.setOnClickListener(mClick);
        // The position is stored as a String. MenuAdapter.onClick turns it back into an int with
        // Integer.parseInt.
        ivCheck.setTag(index + "");
    }

    public void setBackground(boolean isChoose) {
        if (isChoose) {
            setBackgroundColor(mContext.getResources().getColor(R.color.bg_item_menu_color));
        } else {
            setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * Maps a history type id to its string resource. Any id not listed here falls back to
     * history_type_total, including 9, which AppProvider uses for the total entry.
     */
    private int getTextById(int id) {
        int key = R.string.history_type_total;
        switch (id) {
            case 1:
                key = R.string.history_type_file_upload;
                break;
            case 2:
                key = R.string.history_type_new_folder;
                break;
            case 4:
                key = R.string.history_type_download;
                break;
            case 5:
                key = R.string.history_type_preview;
                break;
            case 6:
                key = R.string.history_type_move;
                break;
            case 7:
                key = R.string.history_type_copy;
                break;
            case 8:
                key = R.string.history_type_edit;
                break;
            case 16:
                key = R.string.history_type_edit_image;
                break;
            case 17:
                key = R.string.history_type_delete;
                break;
            case 18:
                key = R.string.history_type_restore;
                break;
            case 19:
                key = R.string.history_type_memo;
                break;
            case 20:
                key = R.string.history_type_weblink;
                break;
            case 21:
                key = R.string.history_type_share;
                break;
            case 22:
                key = R.string.history_type_decrypt;
                break;
            case 23:
                key = R.string.history_type_encrypt;
                break;
            case 24:
                key = R.string.history_type_guest;
                break;
            case 25:
                key = R.string.history_type_rename;
                break;
            case 32:
                key = R.string.history_type_file_lock;
                break;
        }
        return key;
    }

}
