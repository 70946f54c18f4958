/*
 * Runs a folder-browsing screen. A start folder is chosen from an intent extra, a stored storage
 * path or saved state. Every navigation (item tap, back, home, action bar list entry, permission
 * grant) goes through listContents, which hands the folder to LoadFile; setCurrentDirAndChilren
 * then takes a folder and its FileLister and refills the list, the spinner's first entry and the
 * action bar. When the IS_PICKER extra or an ACTION_GET_CONTENT intent is seen, tapping a file
 * returns its URI to the caller instead of opening it, and long-press actions are off. The
 * inherited fields currentDir, previousOpenDirChild, gotoPosition and restartFileExp are shared
 * with the base class.
 */
package com.garteno.fileexplorer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garteno.fileexplorer.Pref;
import com.garteno.fileexplorer.R;
import com.garteno.fileexplorer.adapter.FileExplorerAdapter;
import com.garteno.fileexplorer.base.FileMoverSync;
import com.garteno.fileexplorer.base.LoadFile;
import com.garteno.fileexplorer.helper.FolderActionCallback;
import com.garteno.fileexplorer.model.FileItem;
import com.garteno.fileexplorer.model.FileLister;
import com.garteno.fileexplorer.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileExplorerActivity extends BaseFileListActivity {

    /**
     * Intent extra key holding a folder path; when present and non-empty it takes priority over
     * the stored storage path in initRootDirMyFileCloud.
     */
    public static final String ROOT_FOLDER = "root_folder";

    private static final String TAG = "FileExplorerActivity";

    /**
     * Set once in onCreate; it chooses the options menu, turns off long-press actions and makes a
     * file tap return the file instead of opening it.
     */
    private boolean isPicker = false;
    /**
     * Backing list handed to the adapter; setCurrentDirAndChilren clears and refills this same
     * instance, so the adapter never needs a new list.
     */
    private List<FileItem> listFiles;
    private ListView lvFile;
    private FileExplorerAdapter adapter;
    /**
     * Read from preferences once at creation; when true, going up a level selects the folder just
     * left instead of the top of the list.
     */
    private boolean focusOnParent;

    public static final String PATH_DEFAULT = ChooserPathActivity.PATH_DEFAULT;

    /**
     * Whether the current folder is excluded from the media scanner, as reported by the lister.
     */
    private boolean excludeFromMedia = false;

    /**
     * The adapter used for filling the spinner.
     */
    private ArrayAdapter<CharSequence> mSpinnerAdapter;

    /**
     * A reference to the current ActionMode.
     */
    protected Object mCurrentActionMode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The picker flag is settled first because initUi, which changes window options before the
        // content view exists, depends on it.
        isPicker = getIntent().getBooleanExtra("com.garteno.fileexplorer.extra.IS_PICKER", false);
        if (Intent.ACTION_GET_CONTENT.equals(getIntent().getAction())) {
            isPicker = true;
        }
        initNameFileToGo(getResources().getStringArray(R.array.goto_folder));
        initUi();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fe_main_layout);
        prepareActionBar();

        // currentDir must be set before any listing, and listFiles must exist before
        // initListViewFiles wraps it in the adapter.
        initRootDirMyFileCloud(savedInstanceState);
        listFiles = new ArrayList<>();

        initListViewFiles();
        focusOnParent = getPreferenceHelper().focusOnParent();

        // Without storage permission no listing happens here; onRequestPermissionsResult lists
        // currentDir once the grant arrives.
        if (!checkStoragePermission()) {
            requestStoragePermission();
        } else {
            listContents(currentDir);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before restarting so the next resume does not restart again.
        if (restartFileExp) {
            restartFileExp = false;
            restartApp();
        }
    }

    @Override
    public void onBackPressed() {
        // At the root Back closes the screen; everywhere else it goes up one level with the same
        // rules as the home button.
        if (Util.isRoot(currentDir)) {
            finish();
        } else {
            gotoParentPath();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (isPicker) {
            inflater.inflate(R.menu.picker_options_menu, menu);
        } else {
            inflater.inflate(R.menu.options_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!isPicker) {
            // Only the normal options menu has a Paste item; it shows only when Util.canPaste
            // accepts currentDir, and refreshList invalidates the menu so this check reruns.
            if (Util.canPaste(currentDir)) {
                menu.findItem(R.id.menu_paste).setVisible(true);
            } else {
                menu.findItem(R.id.menu_paste).setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            gotoParentPath();
            return true;
        }
        if (itemId == R.id.menu_new_folder) {
            confirmCreateFolder();
            return true;
        }
        if (itemId == R.id.menu_refresh) {
            refreshList();
            return true;
        }
        if (itemId == R.id.menu_paste) {
            confirmPaste();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The path is saved as a String; it is read back only in the branch where no storage path
        // was found.
        outState.putSerializable("current-dir", currentDir.getAbsolutePath());
    }

    private void confirmCreateFolder() {
        AlertDialog.Builder dlgBuilderNewFolder = new AlertDialog.Builder(this);
        dlgBuilderNewFolder.setTitle(getString(R.string.fe_q_confirm_create_folder));

        final EditText input = new EditText(this);
        input.setHint(getString(R.string.fe_q_input_folder_name));
        input.setSingleLine();
        dlgBuilderNewFolder.setView(input);

        dlgBuilderNewFolder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichDialog) {
                        Editable editable = input.getText();
                        // The list is reloaded only when Util.mkDir reports success; on failure
                        // the dialog just closes.
                        if (Util.mkDir(currentDir.getAbsolutePath(), editable)) {
                            // success create new folder
                            listContents(currentDir);
                        }
                    }
                }
        );
        dlgBuilderNewFolder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichDialog) {
                        dialog.dismiss();
                    }
                }
        );
        dlgBuilderNewFolder.show();
    }

    private void gotoParentPath() {
        // Root, a folder named sdcard, and the external storage root all close the screen instead
        // of going up. Otherwise the parent is listed with currentDir as the child, e.g.
        // /sdcard/DCIM/Camera lists /sdcard/DCIM and can focus Camera.
        if (Util.isRoot(currentDir)) {
            finish();
        } else {
            String pathStorage = Environment.getExternalStorageDirectory().getPath();
            if (!currentDir.getName().equals("sdcard") && !currentDir.getPath().equals(pathStorage)) {
                listContents(currentDir.getParentFile(), currentDir);
            } else {
                finish();
            }
        }

    }

    /**
     * Initializes the UI.
     */
    private void initUi() {
        if (isPicker) {
            // Clears all window UI options, such as a split action bar, in picker mode; this must
            // run before the content view is set.
            getWindow().setUiOptions(0);
        }
    }

    private void prepareActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // List navigation turns the action bar into a spinner over gotoPosition; entry 0 is
        // rewritten to the current folder name after every listing.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        mSpinnerAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, gotoPosition);

        actionBar.setListNavigationCallbacks(mSpinnerAdapter, getActionbarListener(actionBar));
    }

    private ActionBar.OnNavigationListener getActionbarListener(final ActionBar actionBar) {
        return new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                // The index comes from the action bar rather than itemPosition. Entry 0 is the
                // current folder and is not handled; entries 1 to 4 jump to fixed folders.
                // setCurrentDirAndChilren reselects entry 0 after each listing, so the spinner
                // keeps showing the current folder.
                int position = actionBar.getSelectedNavigationIndex();
                switch (position) {
                    case 0:
                        // Current folder entry: not handled
                        return false;
                    case 1:
                        listContents(getPreferenceHelper().getStartDir());
                        break;
                    case 2:
                        listContents(new File("/sdcard"));
                        break;
                    case 3:
                        listContents(Util.getDownloadsFolder());
                        break;
                    case 4:
                        listContents(Util.getDcimFolder());
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
    }

    private AdapterView.OnItemLongClickListener getOnLongClickFolder() {
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {
                // Checked in order: list not long-clickable, picker mode, an action mode already
                // open, or a protected item all refuse the long press.
                if (!lvFile.isLongClickable()) {
                    return false;
                }

                if (isPicker) {
                    // In picker mode the following code is not needed.
                    return false;
                }

                view.setSelected(true);

                final FileItem fileItem = (FileItem) adapter.getItem(position);

                if (mCurrentActionMode != null) {
                    return false;
                }

                if (Util.isProtected(fileItem.getPath())) {
                    // Do nothing here since protected.
                    return false;
                }
                //disable long click listview when click on list item
                lvFile.setEnabled(false);
                // The list stays disabled while the action mode is open. Its destroy callback
                // clears mCurrentActionMode and re-enables the list, which is what lets the next
                // long press start a new mode.
                mCurrentActionMode = startSupportActionMode(new FolderActionCallback(FileExplorerActivity.this, fileItem) {
                    @Override
                    public void onDestroyActionMode(ActionMode actionMode) {
                        parent.setSelected(false);
                        mCurrentActionMode = null;
                        //enable list item when il click on outside of item
                        lvFile.setEnabled(true);
                    }
                });
                view.setSelected(true);
                return true;
            }
        };
    }


    /**
     * Chooses currentDir from the stored storage path, or the start directory when that path is
     * not an existing folder. Saved state is consulted only when the stored path is null.
     */
    private void initRootDir(Bundle savedInstanceState) {
        String path = Pref.getPrefFileExplorer(this, "path_storage", PATH_DEFAULT);
        if (path != null) {
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                currentDir = file;
                getIntent().removeExtra("com.garteno.fileexplorer.extra.FOLDER");
            } else {
                currentDir = getPreferenceHelper().getStartDir();
            }
        } else {
            // default: use saved state or the start directory
            if (savedInstanceState != null && savedInstanceState.getSerializable("current-dir") != null) {
                currentDir = new File(savedInstanceState.getSerializable("current-dir").toString());
            } else {
                currentDir = getPreferenceHelper().getStartDir();
            }
        }
    }

    /**
     * Sets the current directory from the root folder extra, the stored storage path or the saved state.
     */
    private void initRootDirMyFileCloud(Bundle savedInstanceState) {
        // Example: a ROOT_FOLDER extra naming an existing folder becomes currentDir; an empty
        // extra falls back to the stored path; a path that is missing or is a file falls back to
        // the start directory.
        String path = getIntent().getStringExtra(ROOT_FOLDER);
        // TextUtils.isEmpty treats a missing extra (null) and an empty string the same way.
        if (TextUtils.isEmpty(path)) {
            path = Pref.getPrefFileExplorer(this, "path_storage", PATH_DEFAULT);
        }
        if (path != null) {
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                currentDir = file;
                getIntent().removeExtra("com.garteno.fileexplorer.extra.FOLDER");
            } else {
                currentDir = getPreferenceHelper().getStartDir();
            }
        } else {
            // default: use saved state or the start directory
            if (savedInstanceState != null && savedInstanceState.getSerializable("current-dir") != null) {
                currentDir = new File(savedInstanceState.getSerializable("current-dir").toString());
            } else {
                currentDir = getPreferenceHelper().getStartDir();
            }
        }
    }

    private void initListViewFiles() {
        lvFile = (ListView) findViewById(R.id.listView);
        adapter = new FileExplorerAdapter(this, listFiles);
        lvFile.setAdapter(adapter);
        lvFile.setTextFilterEnabled(true);
        lvFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while the list is not clickable.
                if (lvFile.isClickable()) {
                    FileItem fileItem = (FileItem) lvFile.getAdapter().getItem(position);
                    select(fileItem.getPath());
                }
            }
        });
        lvFile.setOnItemLongClickListener(getOnLongClickFolder());
        registerForContextMenu(lvFile);
    }

    /**
     * Handles item selections
     */
    private void select(File path) {
        // A protected path gets an access-denied dialog, a folder is listed, and anything else
        // goes to the file action.
        if (Util.isProtected(path)) {
            AlertDialog.Builder dlgbuilderErrorMessage = new AlertDialog.Builder(this);
            dlgbuilderErrorMessage.setTitle(getString(R.string.fe_q_access_denie));
            dlgbuilderErrorMessage.setMessage(getString(R.string.fe_q_can_not_open_dir, path.getName()));
            dlgbuilderErrorMessage.show();
        } else if (path.isDirectory()) {
            listContents(path);
        } else {
            doFileAction(path);
        }
    }

    private void listContents(File path, File child) {
        // Paths that are not folders or are protected are ignored without feedback. The child is
        // kept as a fresh File of its absolute path so the next listing can focus it; a null child
        // clears any earlier focus target.
        if (path.isDirectory() && !Util.isProtected(path)) {
            if (child != null) {
                previousOpenDirChild = new File(child.getAbsolutePath());
            } else {
                previousOpenDirChild = null;
            }
            new LoadFile(this).execute(path);
        }
    }

    private void listContents(File path) {
        listContents(path, null);
    }

    private void doFileAction(File fileToOpen) {
        // Rechecks protection and type, since doFileAction must refuse folders and protected paths
        // whoever calls it.
        if (!Util.isProtected(fileToOpen) && !fileToOpen.isDirectory()) {
            if (isPicker) {
                pickFile(fileToOpen);
            } else {
                openFile(fileToOpen);
            }
        }
    }

    /**
     * Pick a file and send it back to the caller.
     *
     * @param file The file to pick.
     */
    private void pickFile(File file) {
        // The incoming intent is reused as the result, so the caller gets back its own extras with
        // the data set to the file URI.
        Intent data = getIntent();
        data.setData(Uri.fromFile(file));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Opens a file through a chooser of view intents.
     *
     * @param fileToOpen The file to be open
     */
    private void openFile(File fileToOpen) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(fileToOpen);
        String fileName = uri.toString();
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileName.toLowerCase());
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        if (mimetype == null) {
            mimetype = "*/*";
        }
        intent.setDataAndType(uri, mimetype);
        // A chooser is shown on every open, so the user picks the viewing app each time.
        Intent intent1 = Intent.createChooser(intent, getString(R.string.fe_q_open_using));
        startActivity(intent1);
    }

    /**
     * Refresh the current list of file according to the current directories.
     */
    public void refreshList() {
        // Relists currentDir with no child, so the selection returns to the top of the list.
        listContents(currentDir);
        // A paste or delete may have cleared the paste source, which shows or hides Paste.
        supportInvalidateOptionsMenu();
    }

    private void confirmPaste() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setTitle(getString(R.string.fe_q_dialog_confirm_title));
        alertDialog.setMessage(getString(R.string.fe_q_confirm_msg_paste, Util.getFileToPaste().getName()));
        alertDialog.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // currentDir is the destination, and the paste mode from Util is passed
                        // along so FileMoverSync knows how to handle the held file.
                        new FileMoverSync(FileExplorerActivity.this, Util.getPasteMode()).execute(currentDir);
                    }
                });
        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Synchronized so two deliveries of a listing cannot interleave while currentDir, listFiles
     * and the action bar are updated.
     */
    public synchronized void setCurrentDirAndChilren(File file, FileLister lister) {
        currentDir = file;
        List<FileItem> listChildren = lister.getListFileChild();
        excludeFromMedia = lister.isExcFromMedia();
        // refresh List View
        TextView emptyTextView = (TextView) findViewById(android.R.id.empty);
        if (emptyTextView != null) {
            emptyTextView.setText(R.string.fe_q_empty_folder);
            // The empty-folder text is shown only when the lister returned zero children.
            emptyTextView.setVisibility(listChildren.size() > 0 ? View.GONE : View.VISIBLE);
        }

        listFiles.clear();
        listFiles.addAll(listChildren);
        adapter.notifyDataSetChanged();

        // Entry 0 is selected before its label changes, so the spinner shows the new folder name
        // once mSpinnerAdapter is notified below.
        getSupportActionBar().setSelectedNavigationItem(0);
        if (Util.isRoot(currentDir)) {
            gotoPosition[0] = getString(R.string.fe_q_filesystem);
        } else {
            gotoPosition[0] = currentDir.getName();
        }

        // The child to focus is found by indexOf, which compares FileItems with equals. If it is
        // not found, the selection is left as is. When focusOnParent is off, or there is no child,
        // the list jumps to the top.
        if (previousOpenDirChild != null && focusOnParent) {
            int i = listFiles.indexOf(new FileItem(previousOpenDirChild.getAbsolutePath()));
            if (i >= 0) {
                lvFile.setSelection(i);
            }
        } else {
            lvFile.setSelection(0);
        }

        mSpinnerAdapter.notifyDataSetChanged();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setSelectedNavigationItem(0);
        // The subtitle shows the child count, e.g. 12 for a folder listing twelve items.
        actionBar.setSubtitle(getString(R.string.fe_q_item_count_subtitle, listChildren.size()));
        // Up is offered only below the root and only when a parent exists; otherwise the title
        // falls back to the filesystem label.
        if (!Util.isRoot(currentDir) && currentDir.getParentFile() != null) {
            actionBar.setTitle(currentDir.getName());
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(getString(R.string.fe_q_filesystem));
        }
    }


    private void restartApp() {
        // Relaunches the app's launch activity over this task and passes the current folder in the
        // FOLDER extra.
        Context context = getBaseContext();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.garteno.fileexplorer.extra.FOLDER", currentDir.getAbsolutePath());
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any request code other than 1 is treated like a denial. With a result count other than
        // one, nothing is done and no listing happens.
        if (requestCode == 1) {
            if (grantResults.length == 1) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToastMessage(R.string.fe_q_alert_permission_granted);
                    finish();
                } else {
                    // The first listing after a grant is posted to the UI thread because it
                    // touches views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listContents(currentDir);
                        }
                    });
                }
            }
        } else {
            showToastMessage(R.string.fe_q_alert_permission_granted);
            finish();
        }
    }
}
