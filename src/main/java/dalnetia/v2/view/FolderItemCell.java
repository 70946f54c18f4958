/*
 * Builds a list cell that shows a folder's name and type icon and offers a go-next button. Each
 * bind stores the item in the button's tag. The button's click handler, set up in init, reads that
 * tag back and passes it to the listener given through setListener.
 */
package dalnetia.v2.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dalnetia.v2.model.BaseItem;
import dalnetia.v2.model.FolderItemModel;

import webdisk.globalgroupware.com.vn.hp.R;

public class FolderItemCell extends RelativeLayout implements View.OnClickListener {

    public ImageView btGoNext;
    public ImageView imvIcon;
    public TextView tvTitle;
    /**
     * Package-private and null until setListener is called.
     */
    FolderItemCellListener listener;

    public FolderItemCell(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.folder_item_cell, this, true);
        imvIcon = (ImageView) findViewById(R.id.imv_icon);
        btGoNext = (ImageView) findViewById(R.id.btGoTo);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btGoNext.setOnClickListener(this);
    }

    public void setFileItemData(BaseItem ft) {
        // Tagging before the type check means non-folder items still reach onGoNext when the
        // button is clicked.
        btGoNext.setTag(ft);
        if (ft instanceof FolderItemModel) {
            FolderItemModel fi = (FolderItemModel) ft;
            String folderType = fi.checkFolderType();

            if (folderType.equals("CLOUD")) {
                imvIcon.setImageResource(R.drawable.main_folder_cloud);
                tvTitle.setText(fi.mName);
            } else if (folderType.equals("MY")) {
                imvIcon.setImageResource(R.drawable.main_folder_my);
                tvTitle.setText(fi.mName);
            } else if (folderType.equals("COMPANY")) {
                imvIcon.setImageResource(R.drawable.main_folder_company);
                tvTitle.setText(fi.mName);
            } else if (folderType.equals("PUBLIC")) {
                imvIcon.setImageResource(R.drawable.main_folder_shared);
                tvTitle.setText(fi.mName);
            } else if (folderType.equals("TRASH")) {
                imvIcon.setImageResource(R.drawable.main_folder_trash);
                tvTitle.setText(fi.mName);
            } else {
                tvTitle.setText(fi.mName);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // With no listener every click does nothing, checked before which view was clicked.
        if (listener == null)
            return;
        if (view == btGoNext) {
            listener.onGoNext((BaseItem) view.getTag());
        }
    }

    public void setListener(FolderItemCellListener listener) {
        this.listener = listener;
    }

    public interface FolderItemCellListener {
        void onGoNext(BaseItem baseItem);
    }
}
