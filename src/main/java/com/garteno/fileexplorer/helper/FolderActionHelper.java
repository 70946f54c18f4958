/*
 * Maps a file to the action ids it allows and carries out the chosen action. Delete asks for
 * confirmation and then hands the file and callback to DeleteSync. Rename prompts for a name and
 * renames the file within its own parent folder. Share opens a chooser for a SEND intent. Copy and
 * cut record the file in Util with mode 0 or 1 and make the activity rebuild its options menu.
 * Properties lists the rows from Util.getFileProperties.
 */
package com.garteno.fileexplorer.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Toast;

import com.garteno.fileexplorer.R;
import com.garteno.fileexplorer.activity.FileExplorerActivity;
import com.garteno.fileexplorer.base.DeleteSync;
import com.garteno.fileexplorer.model.FileItem;
import com.garteno.fileexplorer.util.Util;

import java.io.File;

public class FolderActionHelper {
    public static int[] getContextMenuOptions(File f, FileExplorerActivity folderActivity) {
        // The protected check comes first, so a protected path gets no options even if it is also
        // an SD card. An empty array makes FolderActionCallback refuse to start its action mode.
        if (Util.isProtected(f)) {
            return new int[]{};
        } else if (Util.isSdCard(f)) {
            return new int[]{R.id.menu_props};
        } else {
                return new int[]{R.id.menu_share, R.id.menu_copy, R.id.menu_cut, R.id.menu_delete, R.id.menu_rename, R.id.menu_props};

        }
    }

    /**
     * An id that matches none of these branches is ignored. The callback is passed on only for
     * delete and rename; copy, cut, properties and share never call it. menu_cancel closes the
     * activity, although getContextMenuOptions never offers it.
     */
    public static void doActionOparation(FileItem entry, int optID, FileExplorerActivity activity, ActionItemOperationCallback<Void> callBack) {
        File f = entry.getPath();
        if (optID == R.id.menu_delete) {
            doDeleteFile(f, activity, callBack);
        } else if (optID == R.id.menu_cancel) {
            activity.finish();
        } else if (optID == R.id.menu_copy) {
            doCopyFile(f, activity);
        } else if (optID == R.id.menu_cut) {
            doCutFile(f, activity);
        } else if (optID == R.id.menu_props) {
            showProperties(entry, activity);
        } else if (optID == R.id.menu_rename) {
            doRename(f, activity, callBack);
        } else if (optID == R.id.menu_share) {
            doShare(f, activity);
        }
    }

    /**
     * Delete file
     * if message, callback != null and item deleted success, they will receive result
     *
     * @param f  file to delete
     * @param ctx
     * @param callBack callback to get message result
     */
    public static void doDeleteFile(final File f, final FileExplorerActivity ctx, final ActionItemOperationCallback<Void> callBack) {
        // Not cancelable, so only OK or Cancel can close the confirmation.
        AlertDialog.Builder build = new AlertDialog.Builder(ctx);
        build.setTitle(ctx.getString(R.string.fe_q_dialog_confirm_title));
        build.setMessage(ctx.getString(R.string.fe_q_confirm_delete_file, f.getName()));
        build.setCancelable(false);
        build.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Deletion starts only after OK is pressed. DeleteSync receives the activity and
                // the callback, so any result reporting happens there.
                new DeleteSync(ctx, callBack).execute(f);
            }
        });
        build.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog a = build.create();
        if (ctx != null) {
            a.show();
        }
    }

    private static void showProperties(FileItem entry, FileExplorerActivity activity) {
        if (activity != null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(activity.getString(R.string.fe_q_properties_for,
                    entry.getName())).setItems(
                    Util.getFileProperties(entry,activity),
                    new DialogInterface.OnClickListener() {

                        // Tapping any property row closes the dialog, just as OK does.
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private static void doRename(final File f, final FileExplorerActivity mContext, final ActionItemOperationCallback<Void> callBack) {
        final EditText edtInput = new EditText(mContext);
        edtInput.setHint(mContext.getString(R.string.fe_q_new_name_hint));
        edtInput.setSingleLine(true);

        if (mContext != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mContext.getString(R.string.fe_q_rename_file_dialog_title, f.getName()));
            builder.setView(edtInput);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Editable newName = edtInput.getText();
                    try {
                        File parentFile = f.getParentFile();
                        // The new file sits in the same parent folder, so only the name changes.
                        // For example, renaming /sdcard/docs/a.txt to b.txt gives
                        // /sdcard/docs/b.txt. The text is used exactly as typed.
                        File newFile = new File(parentFile, newName.toString());
                        // renameTo reports failure by returning false rather than by throwing. The
                        // false branch and the catch both end in onFailure and the same error
                        // dialog.
                        if (f.renameTo(newFile)) {
                            if (callBack != null) callBack.onSuccess();
                            // A File object is immutable, so after the rename f still holds the
                            // old path and the toast can show the old name next to the new one.
                            Toast.makeText(mContext, mContext.getString(R.string.fe_q_rename_toast_success, f.getName(), newName), Toast.LENGTH_SHORT).show();
                            mContext.refreshList();
                        } else {
                            // A plain rename failure has no cause to pass on, so the callback gets
                            // an Exception with no message.
                            if (callBack != null)
                                callBack.onFailure(new Exception());
                            if (mContext != null) {
                                new AlertDialog.Builder(mContext).setIcon(android.R.drawable.ic_dialog_alert)
                                        .setTitle(mContext.getString(R.string.fe_q_error))
                                        .setMessage(mContext.getString(R.string.fe_q_rename_msg_fail, f.getName()))
                                        .show();
                            }
                        }
                    } catch (Exception e1) {
                        if (callBack != null) callBack.onFailure(e1);
                        if (mContext != null) {
                            new AlertDialog.Builder(mContext).setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle(mContext.getString(R.string.fe_q_error))
                                    .setMessage(mContext.getString(R.string.fe_q_rename_msg_fail, f.getName()))
                                    .show();
                        }
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private static void doShare(final File f, Context context) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri fileUri = Uri.fromFile(f);
        String extension         = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString()).toLowerCase();
        String mimeTypeMap  = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        shareIntent.setType(mimeTypeMap);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType(mimeTypeMap != null ? mimeTypeMap : "*/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.fe_q_share_menu_via)));
    }

    private static void doCopyFile(File f, FileExplorerActivity activity) {
        // 0: copy mode
        Util.setPasteSrcFile(f, 0);
        // Makes the activity recreate its options menu so that it reflects the copy source just
        // stored.
        activity.supportInvalidateOptionsMenu();
    }

    private static void doCutFile(File f, FileExplorerActivity activity) {
        // 1: move mode
        Util.setPasteSrcFile(f, 1);
        activity.supportInvalidateOptionsMenu();
    }
}
