/*
 * Hosts a PaintingFragment, looked up by PAINTING_FRAGMENT_TAG, that edits the note named by the
 * launching intent, and passes toolbar, bottom-button, style-popup and dialog callbacks on to it.
 * Intent extras set the title, where the note is exported, whether saving must first be confirmed,
 * and whether a result goes back to the caller. Saving runs from the menu through a
 * storage-permission check to onSaveNote, then either through a replace-confirmation dialog and
 * onConfirmed, or straight to onExport, which writes a PNG through the fragment. Back presses with
 * unsaved changes open a ConfirmDialog under DIALOG_TAG, and the dialog's id tells onConfirmed
 * what to do. The popups are built in onCreate and are used without null checks afterwards.
 */
package com.garteno.android.painting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garteno.android.painting.base.BaseNoteActivity;
import com.garteno.android.painting.model.NoteInfo;
import com.garteno.android.painting.note.dialog.ConfirmDialog;
import com.garteno.android.painting.note.dialog.OnConfirmed;
import com.garteno.android.painting.popup.EraseStyleWindows;
import com.garteno.android.painting.popup.PenStyleWindows;
import com.garteno.android.painting.popup.TextStyleWindows;
import com.garteno.android.painting.utils.FileName;
import com.garteno.android.painting.utils.StorageHelper;
import com.garteno.android.painting.utils.UniqueId;
import com.garteno.android.painting.views.SwipeImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ActivityPainter extends BaseNoteActivity
        implements View.OnClickListener, PenStyleWindows.OnPenStyleWindowsListener, EraseStyleWindows.OnEraseStyleWindowsListener, TextStyleWindows.OnTextStyleWindowsListener,
        OnConfirmed, PaintingFragment.PaintingFragmentDelegate {

    /**
     * Intent extra naming the note file being edited; when set, its parent folder names the title
     * and saving exports over this same path.
     */
    public static final String KEY_FILE = "file";
    /**
     * Intent extra for the folder that new notes are exported into as name plus ".hbr"; its name
     * is the title when no file is given.
     */
    public static final String KEY_PATH = "p";
    /**
     * Intent extra; when true, saving first asks for confirmation through a dialog with
     * NOTE_REPLACE_ID.
     */
    public static final String KEY_IS_REPLACED = "ir";
    /**
     * Intent extra; when true the title is fixed and a successful export returns a NoteInfo result
     * and finishes the activity.
     */
    public static final String KEY_IS_ANOTHER_APP = "another_app";
    /**
     * Key of the NoteInfo parcelable placed in the result intent by onResult.
     */
    public static final String KEY_RESULT = "r";
    /**
     * Single tag shared by every confirmation dialog; an existing dialog under it is removed
     * before a new one is shown, so at most one is tracked.
     */
    public static final String DIALOG_TAG = "d";
    /**
     * Every relay method finds the fragment by this tag and does nothing, or fails, if it is not
     * yet attached.
     */
    public static final String PAINTING_FRAGMENT_TAG = "painting";

    /**
     * Dialog ids that come back through onConfirmed to pick the action; NOTE_REPLACE_ID is public
     * while the other two are private.
     */
    private static final int BACK_CONFIRM_ID = 1;
    private static final int BACK_ACTION_MODE_ID = 2;
    public static final int NOTE_REPLACE_ID = 11114;

    private static final String TAG = "ActivityPainter";

    private static final int ACTION_DELETE = 3;

    private PenStyleWindows penStyleWindows;
    private EraseStyleWindows eraseStyleWindows;
    private TextStyleWindows textStyleWindows;
    /**
     * Bottom button currently highlighted; onCreate starts it as the pen button, and only the pen
     * and memo buttons move it.
     */
    private View lastSelected;
    private String filePath;
    private String dirPath;
    private boolean isReplaced;
    private boolean isAnotherApplication;
    /**
     * Guards onSaveNote against starting a second export; it is cleared when nothing needed saving
     * and when the options menu is created.
     */
    private boolean isSaving = false;

    public SwipeImageView imv_preview;
    public RelativeLayout container;

    /*Page state*/
    private TextView tvPageState;
    /**
     * Intent extra passed to the fragment, and used as the export name when non-empty and no file
     * path is set.
     */
    private String virtualName;
    /**
     * File list and index used only to show the page badge in startPageStateAnimate.
     */
    private ArrayList<String> listFileDrawingNote;
    private int currentIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All intent values are read before setContentView so the title and fragment arguments are
        // ready.
        dirPath = getIntent().getStringExtra(KEY_PATH);
        filePath = getIntent().getStringExtra(KEY_FILE);
        isReplaced = getIntent().getBooleanExtra(KEY_IS_REPLACED, false);
        isAnotherApplication = getIntent().getBooleanExtra(KEY_IS_ANOTHER_APP, false);

        /*Page state*/
        virtualName = getIntent().getStringExtra("key_virtual_name");
        listFileDrawingNote = getIntent().getStringArrayListExtra("file_list");
        currentIndex = getIntent().getIntExtra("file_index", 0);

        // Title choice: an external caller gets a fixed string; otherwise the folder containing
        // the file, e.g. "/notes/trip/a.hbr" gives "trip", or else the dirPath folder's own name.
        if(!isAnotherApplication){
            if (filePath == null) {
                if (dirPath != null) {
                    File f = new File(dirPath);
                    setTitle(f.getName());
                }
            } else {
                File f = new File(filePath);
                f = f.getParentFile();
                setTitle(f.getName());
            }
        } else {
            setTitle(getString(R.string.note_name));
        }

        // Sensor portrait allows either portrait direction where the API level supports it; older
        // levels lock to plain portrait.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.painter_activity_layout);

        /*add view state */
        tvPageState = (TextView)findViewById(R.id.tv_page_state);
        container = (RelativeLayout)findViewById(R.id.container);

        imv_preview = (SwipeImageView)findViewById(R.id.imv_preview);

        // The fragment is replaced on every onCreate, and it is told it has options so it can add
        // to the painter menu.
        PaintingFragment f = PaintingFragment.createInstance(filePath,virtualName);
        f.setHasOptionsMenu(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, f, PAINTING_FRAGMENT_TAG).commit();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Pen, memo, undo and add-image buttons all route to onClick; the pen starts selected to
        // match the default tool.
        View bt = findViewById(R.id.btBottomPen);
        bt.setOnClickListener(this);
        bt.setSelected(true);
        lastSelected = bt;

        bt = findViewById(R.id.btBottomMemo);
        bt.setOnClickListener(this);
        bt.setSelected(false);

        bt = findViewById(R.id.btBottomUndo);
        bt.setOnClickListener(this);
        bt.setSelected(false);

        bt = findViewById(R.id.btBottomAddImage);
        bt.setOnClickListener(this);
        bt.setSelected(false);

        // Popups must exist before configuration changes, clicks and the default-style queries
        // reach them.
        initPopUp();
        // Shows the page badge once and fades it out.
        startPageStateAnimate();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the open popup needs resizing; the else-if means at most one of pen or text is
        // resized, and the erase popup never is.
        if (penStyleWindows.isShowing()) {
            penStyleWindows.onSizeChanged();
        } else if (textStyleWindows.isShowing()) {
            textStyleWindows.onSizeChanged();
        }
    }

    private void initPopUp() {
        penStyleWindows = new PenStyleWindows(this);
        penStyleWindows.setListener(this);
        eraseStyleWindows = new EraseStyleWindows(this);
        eraseStyleWindows.setListener(this);
        textStyleWindows = new TextStyleWindows(this);
        textStyleWindows.setListener(this);
    }

    public boolean isAnotherApplicationActive(){
        return isAnotherApplication;
    }

    /**
     * Works out the device's natural orientation from rotation and pixel size, then maps rotation
     * to a screen orientation; e.g. rotation 90 with width greater than height means a
     * portrait-native device, giving LANDSCAPE, while rotation 0 with width greater than height
     * takes the landscape branch, giving LANDSCAPE too; a square screen takes the landscape
     * branch.
     */
    private int getScreenOrientation()
    {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    Log.v("Unknown screen orientation. Defaulting to " +
                            "portrait.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                default:
                    Log.v("Unknown screen orientation. Defaulting to " +
                            "landscape.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }

    /**
     * Returns 0 until initPopUp has built the pen popup; afterwards the pen popup's own default.
     */
    @Override
    public int getDefaultStyle() {
        int size = 0;
        if (penStyleWindows != null) {
            size = penStyleWindows.getDefaultStyle();
        }
        return size;
    }

    /**
     * Default pen and eraser paints come from their popups, and are null before initPopUp runs.
     */
    @Override
    public Paint getDefaultPaint() {
        return penStyleWindows != null ? penStyleWindows.getDefaultPaint() : null;
    }

    public Paint getDefaultErasePaint() {
        return eraseStyleWindows != null ? eraseStyleWindows.getDefaultPaint() : null;
    }

    /**
     * Handles only the release of the back key; returning true consumes it, so onBackPressed is
     * not also reached.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            PaintingFragment painter = (PaintingFragment) getSupportFragmentManager().findFragmentByTag(PAINTING_FRAGMENT_TAG);
            // An open action mode takes priority over unsaved changes; its dialog id leads to no
            // further step in onConfirmed.
            if (painter.isActionModeOpenning()) {
                DialogFragment f = ConfirmDialog.createInstance(R.string.dialog_confirm_title, R.string.painting_apply_msg, BACK_ACTION_MODE_ID);
                f.show(getSupportFragmentManager(), DIALOG_TAG);
                return true;
            } else if (painter.needSave()) {
                Fragment f = getSupportFragmentManager().findFragmentByTag(ActivityPainter.DIALOG_TAG);
                if (f != null) {
                    DialogFragment df = (DialogFragment) f;
                    getSupportFragmentManager().beginTransaction().remove(df).commit();
                }
                DialogFragment dialog = ConfirmDialog.createInstance(R.string.note_dialog_exit_title, R.string.note_dialog_exit_msg, BACK_CONFIRM_ID);
                dialog.show(getSupportFragmentManager(), DIALOG_TAG);
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Lets the fragment change the menu items each time the menu is prepared.
        PaintingFragment painter = (PaintingFragment) getSupportFragmentManager().findFragmentByTag(PAINTING_FRAGMENT_TAG);
        if (painter != null) {
            painter.prepareOptionMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A freshly created menu clears any leftover saving flag.
        isSaving = false;
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.painter_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.mnu_Save) {
            // Request code 1 makes onRequestPermissionsResult retry onSaveNote once permission is
            // granted.
            if (checkStoragePermission()) {
                onSaveNote();
            } else {
                requestStoragePermission(1);
            }
        } else if (itemId == android.R.id.home) {
            // The Up button goes through onBackPressed, so the unsaved-changes check applies to it
            // as well.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wraps the exported NoteInfo in the result intent under KEY_RESULT, sets RESULT_OK and closes
     * the activity.
     */
    private void onResult(NoteInfo info) {
        Bundle b = new Bundle();
        b.putParcelable(KEY_RESULT,info);
        Intent in = new Intent();
        in.putExtras(b);
        setResult(RESULT_OK, in);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Deletes the temporary directory on every destroy, before the superclass teardown.
        StorageHelper.deleteTempDir(this);
        super.onDestroy();
    }

    /**
     * These style and clear callbacks from the popups are forwarded to the fragment, and dropped
     * if it is not attached.
     */
    @Override
    public void onSelectTextStyle(Paint paint) {
        PaintingFragment f = (PaintingFragment) getSupportFragmentManager().findFragmentByTag(PAINTING_FRAGMENT_TAG);
        if (f != null) {
            f.onSelectTextStyle(paint);
        }
    }

    @Override
    public void onSelectEraseStyle(Paint paint) {
        PaintingFragment f = (PaintingFragment) getSupportFragmentManager().findFragmentByTag(PAINTING_FRAGMENT_TAG);
        if (f != null) {
            f.onSelectedEraseStyle(paint);
        }
    }

    @Override
    public void onClearAll() {
        PaintingFragment f = (PaintingFragment) getSupportFragmentManager().findFragmentByTag(PAINTING_FRAGMENT_TAG);
        if (f != null) {
            f.onClearAll();
        }
    }

    @Override
    public void onSelectStyle(Paint paint, int type) {
        PaintingFragment f = (PaintingFragment) getSupportFragmentManager().findFragmentByTag(PAINTING_FRAGMENT_TAG);
        if (f != null) {
            f.onSelectStyle(paint, type);
        }
    }

    /**
     * With isAddPath the name is placed in dirPath with a ".hbr" extension, otherwise it is used
     * as a full path; the PNG path is then built from FileName's path() and filename() plus ".png"
     * and exported by the fragment.
     */
    private void onExport(String name, boolean isAddPath) {
        PaintingFragment f = (PaintingFragment) getSupportFragmentManager().findFragmentByTag(PAINTING_FRAGMENT_TAG);
        if (f != null) {
            String path;
            if (isAddPath) {
                path = dirPath + "/" + name + ".hbr";
            } else {
                path = name;
            }
            FileName fn = new FileName(path);
            String pngFile = fn.path() + "/" + fn.filename() + ".png";
            f.onExportImage(pngFile);
            // Only an external caller gets the PNG path back as a result; otherwise the activity
            // stays open after export.
            if (isAnotherApplication) {
                NoteInfo info = new NoteInfo();
                info.setFilePath(pngFile);
                onResult(info);
            }
        }
    }

    /**
     * Forwards a file to the fragment for opening.
     */
    public void onOpen(String name) {
        PaintingFragment f = (PaintingFragment) getSupportFragmentManager().findFragmentByTag(PAINTING_FRAGMENT_TAG);
        if (f != null) {
            f.onOpen(name);
        }
    }

    /**
     * With unsaved changes, shows the exit confirmation in place of leaving; a yes answer calls
     * the superclass in onConfirmed, which skips this check.
     */
    @Override
    public void onBackPressed() {
        PaintingFragment painter = (PaintingFragment) getSupportFragmentManager().findFragmentByTag(PAINTING_FRAGMENT_TAG);
        if (painter.needSave()) {
            Fragment f = getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
            if (f != null) {
                DialogFragment df = (DialogFragment) f;
                getSupportFragmentManager().beginTransaction().remove(df).commit();
            }
            DialogFragment dialog = ConfirmDialog.createInstance(R.string.note_dialog_exit_title, R.string.note_dialog_exit_msg, BACK_CONFIRM_ID);
            dialog.show(getSupportFragmentManager(), DIALOG_TAG);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Pen and memo open their popup and move the single highlight; undo and add-image act without
     * changing it, and add-image first needs storage permission, requested with code 2.
     */
    @Override
    public void onClick(View v) {
        PaintingFragment painter = (PaintingFragment) getSupportFragmentManager().findFragmentByTag(PAINTING_FRAGMENT_TAG);
        int id = v.getId();
        if (id == R.id.btPen) {
            painter.onOpenPenSelector(v);
            penStyleWindows.show(v);
            v.setSelected(true);
            if (lastSelected != null && lastSelected != v) {
                lastSelected.setSelected(false);
            }
            lastSelected = v;
        } else if (id == R.id.btBottomUndo) {
            painter.onUndo(v);
        } else if (id == R.id.btBottomPen) {
            painter.onOpenPenSelector(v);
            penStyleWindows.show(v);
            v.setSelected(true);
            if (lastSelected != null && lastSelected != v) {
                lastSelected.setSelected(false);
            }
            lastSelected = v;
        } else if (id == R.id.btBottomMemo) {
            painter.onOpenMemoSelector(v);
            textStyleWindows.show(v);
            v.setSelected(true);
            if (lastSelected != null && lastSelected != v) {
                lastSelected.setSelected(false);
            }
            lastSelected = v;
        } else if (id == R.id.btBottomAddImage) {
            if (checkStoragePermission()) {
                painter.onOpenImageSelector(null);
            } else {
                requestStoragePermission(2);
            }
        }
    }

    /**
     * A "no" answer does nothing for every id.
     */
    @Override
    public void onConfirmed(boolean yes, int id) {
        if (yes) {
            switch (id) {
                case BACK_CONFIRM_ID:
                    // Calls the superclass directly so this class's unsaved check doesn't reopen
                    // the same dialog.
                    super.onBackPressed();
                    break;

                case BACK_ACTION_MODE_ID:
                    break;

                case NOTE_REPLACE_ID:
                    PaintingFragment painter = (PaintingFragment) getSupportFragmentManager().findFragmentByTag(PAINTING_FRAGMENT_TAG);
                    // Same export choice as onSaveNote, except that a missing fragment name falls
                    // back to the current time in milliseconds.
                    if (painter != null && painter.needSave()) {
                        if (filePath != null) {
                            onExport(filePath, false);
                        } else {
                            String name = painter.getName();
                            if (name == null) {
                                name = "" + System.currentTimeMillis();
                            }
                            onExport(name, true);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Hides the badge when there is no list; otherwise shows the index over the last index, e.g.
     * five files at index 2 read "(2/4)", and fades it out over one second, hiding it at the end.
     */
    private void startPageStateAnimate(){
        if(listFileDrawingNote==null || listFileDrawingNote.size()==0){
            tvPageState.setVisibility(View.GONE);
            return;
        }
        tvPageState.setText(String.format(Locale.ENGLISH, "(%d/%d)", currentIndex, listFileDrawingNote.size() - 1));
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(1000);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tvPageState.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvPageState.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        tvPageState.startAnimation(fadeOut);
    }

    /**
     * Replaces any dialog under DIALOG_TAG with the replace confirmation; the export waits for
     * onConfirmed with NOTE_REPLACE_ID.
     */
    private void onReplacedNote() {
        DialogFragment df;
        Fragment f = getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (f != null) {
            df = (DialogFragment) f;
            getSupportFragmentManager().beginTransaction().remove(df).commit();
        }
        DialogFragment dialog = ConfirmDialog.createInstance(R.string.dialog_confirm_title, R.string.note_replace_confirm_msg, NOTE_REPLACE_ID);
        dialog.show(getSupportFragmentManager(), DIALOG_TAG);
    }

    /**
     * Replacing always asks first; otherwise the isSaving flag stops a second export, and it is
     * cleared again when the fragment reports nothing to save.
     */
    private void onSaveNote() {
        if (isReplaced) {
            onReplacedNote();
        } else {
            boolean saving = isSaving;

            if (saving == false) {
                isSaving = true;
                PaintingFragment painter = (PaintingFragment) getSupportFragmentManager().findFragmentByTag(PAINTING_FRAGMENT_TAG);
                if (painter != null && painter.needSave()) {
                    if (filePath != null) {
                        onExport(filePath, false);
                    } else {
                        // A non-empty virtual name is used as given; otherwise UniqueId generates
                        // one.
                        String name = TextUtils.isEmpty(virtualName) ? UniqueId.generateNoteName() : virtualName ;
                        onExport(name, true);
                    }
                } else {
                    isSaving = false;
                }
            }
        }
    }

    /**
     * Code 1 retries saving and code 2 opens the image selector, each only when exactly one
     * permission was asked and granted; any other code shows the message and finishes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onSaveNote();
                } else {
                    showToastMessage(R.string.alert_permission_granted);
                }
                break;
            }
            case 2: {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PaintingFragment painter = (PaintingFragment) getSupportFragmentManager().findFragmentByTag(PAINTING_FRAGMENT_TAG);
                    painter.onOpenImageSelector(null);
                } else {
                    showToastMessage(R.string.alert_permission_granted);
                }
                break;
            }
            default: {
                showToastMessage(R.string.alert_permission_granted);
                finish();
                break;
            }
        }
    }
}
