/*
 * Runs an action mode for a single file. When the mode starts, FolderActionHelper decides which
 * options the file allows. The menu is inflated and every listed option that is not allowed is
 * removed. The share option gets a ShareActionProvider that is loaded with a SEND intent for the
 * file. Tapping an option hands its id to FolderActionHelper and then closes the mode.
 */
package com.garteno.fileexplorer.helper;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;

import com.garteno.fileexplorer.R;
import com.garteno.fileexplorer.activity.FileExplorerActivity;
import com.garteno.fileexplorer.model.FileItem;

public abstract class FolderActionCallback implements ActionMode.Callback {

    private FileExplorerActivity mContext;

    private FileItem fileItem;

    /**
     * Only these ids can be removed from the menu. An item in the menu resource that is not listed
     * here always stays, whatever the allowed options say.
     */
    static int[] optionFile = {R.id.menu_copy, R.id.menu_cut,
            R.id.menu_delete, R.id.menu_props, R.id.menu_share,R.id.menu_rename};

    public FolderActionCallback(@NonNull FileExplorerActivity context,@NonNull FileItem fileItem) {
        this.mContext = context;
        this.fileItem = fileItem;
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
        int[] itemControl = FolderActionHelper.getContextMenuOptions(fileItem.getPath(), mContext);
        if (itemControl == null || itemControl.length == 0) {
            // onDestroyActionMode is left to subclasses, so their cleanup runs here. Returning
            // false means the action mode does not start, which is what happens for a protected
            // file with no options.
            onDestroyActionMode(mode);
            return false;
        }
        mode.setTitle(fileItem.getName());
        mContext.getMenuInflater().inflate(R.menu.context_menu_file_explorer, menu);
        // Remove every menu item that is not allowed for this file
        for(int item:optionFile) {
            boolean isShow = false;
            for (int control : itemControl) {
                if (item == control) {
                    isShow = true;
                    break;
                }
            }
            if (isShow == false) {
                menu.removeItem(item);
            }else{
                if(item == R.id.menu_share){
                    // Locate MenuItem with ShareActionProvider
                    MenuItem itemShare = menu.findItem(R.id.menu_share);

                    // Fetch and store ShareActionProvider
                    ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(itemShare);
                    shareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
                        @Override
                        public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                            // Choosing a share target closes the action mode.
                            mode.finish();
                            return false;
                        }
                    });
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    Uri fileUri = Uri.fromFile(fileItem.getPath());
                    String extension         = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString()).toLowerCase();
                    String mimeTypeMap  = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    shareIntent.setType(mimeTypeMap);
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType(mimeTypeMap != null ? mimeTypeMap : "*/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    // When you are done, set the share intent
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        int optID = item.getItemId();
        // The callback given here has empty bodies, so nothing beyond what the helper itself shows
        // happens on success or failure.
        FolderActionHelper.doActionOparation(fileItem, optID, mContext, new ActionItemOperationCallback<Void>() {

            @Override
            public Void onSuccess() {
                return null;
            }

            @Override
            public void onFailure(Throwable t) {
            }

        });
        // The mode closes right after dispatch. Actions that open a dialog, such as delete, rename
        // and properties, carry on after it is gone.
        mode.finish();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The menu needs no change after it is created.
        return false;
    }
}
