/*
 * Drives file operations through the main screen as a user would: it logs in, opens My Folder, and
 * then creates, favourites, renames, deletes, restores, moves, copies and toggles notices on
 * folders. Each step is checked by its toast and by the rows the list shows afterwards. The static
 * helpers build on each other: shown and row read the home tab's current fragment, open and reveal
 * idle the main looper until the list reflects the server's replies, and tap, header, rowPopup and
 * more reach popup and dialog items by their text or index. Any check that waits on a reply goes
 * through AppRun.waitFor, because the requests run on other threads while the looper is idled.
 */
package dalnetia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import dalnetia.v2.activity.MainActivity;
import dalnetia.v2.controller.FileFolderManager;
import dalnetia.v2.fragment.CommonFragment;
import dalnetia.v2.model.BaseItem;
import dalnetia.v2.view.SubFolderFileCell;
import webdisk.globalgroupware.com.vn.hp.R;

/** File operations from the main screen's row popup, more menu and header, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {
    /**
     * Runs before every test, so manager singletons, FileProvider roots and the listing cache left
     * by an earlier test in the same JVM don't carry over.
     */
    @Before
    public void freshProcess() throws Exception {
        AppRun.freshProcess();
    }


    /** A new app process starts with an empty listing cache; the cache class outlives a test here. */
    /** The list the home tab shows now. */
    static CommonFragment shown(MainActivity main) {
        // Opening a folder puts a different fragment in framelayout_home, so comparing two calls
        // of this method tells whether navigation happened.
        return (CommonFragment) main.getSupportFragmentManager().findFragmentById(R.id.framelayout_home);
    }

    /**
     * Looks up a row by exact match on mName and returns the first match when names repeat. It
     * returns null while the fragment or its list isn't loaded yet, which lets callers use it as a
     * waitFor condition.
     */
    static BaseItem row(MainActivity main, String name) {
        CommonFragment f = shown(main);
        if (f == null || f.getListFolder() == null) {
            return null;
        }
        for (BaseItem item : f.getListFolder().getList()) {
            if (name.equals(item.mName)) {
                return item;
            }
        }
        return null;
    }

    /** Taps a row of the list and waits for the folder it opens to load. */
    static void open(MainActivity main, String name) throws Exception {
        // The listing arrives asynchronously after login or a previous navigation, so the row may
        // not exist yet.
        AppRun.waitFor(() -> row(main, name) != null);
        CommonFragment before = shown(main);
        ListView list = before.getView().findViewById(R.id.lv_action);
        // The click uses the row's index in getList, so it relies on the adapter's positions
        // matching that list's order.
        list.performItemClick(null, before.getListFolder().getList().indexOf(row(main, name)), 0);
        // Opening is treated as done once a new fragment is shown and its list is enabled again.
        AppRun.waitFor(() -> shown(main) != before && shown(main).getView() != null
                && shown(main).getView().findViewById(R.id.lv_action).isEnabled());
    }

    /** Logs in as demo and opens My Folder. */
    static MainActivity myFolder() throws Exception {
        MainActivity main = LoginTest.logInAsDemo();
        open(main, "My Folder");
        return main;
    }

    /** Taps the item of the popup shown last whose title is the text of res. */
    static void tap(int res) {
        // Reads the popup Robolectric recorded last, so the popup must have been opened just
        // before; otherwise an older popup's items would be searched.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup tracks = content.findViewById(R.id.tracks);
        String title = RuntimeEnvironment.getApplication().getString(res);
        // Items are matched by their title rather than by position, because the item set differs
        // with the row's state, e.g. favourite against un-favourite or restore in the trash.
        for (int i = 0; i < tracks.getChildCount(); i++) {
            View item = tracks.getChildAt(i);
            if (title.equals(((TextView) item.findViewById(R.id.tv_title)).getText().toString())) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    /** Opens the header menu and taps one of its items. */
    static void header(MainActivity main, int res) {
        main.findViewById(R.id.ic_header_menu_right).performClick();
        tap(res);
    }

    /** Types a name into the name dialog shown last and presses OK. */
    static void typeName(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edName)).setText(name);
        dialog.findViewById(R.id.btOK).performClick();
    }

    /** Waits for the next toast and returns its text. */
    static String toast() throws Exception {
        // Clearing first means only a toast shown after this call counts. A toast raised
        // synchronously by the preceding click is wiped, and the wait then times out after 20
        // seconds; the empty-name check reads such toasts directly instead.
        ShadowToast.reset();
        AppRun.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Scrolls the list to the row named name, as a user would, and returns that row once shown. */
    static View reveal(ListView list, String name) throws Exception {
        // A one-element array lets the lambda hand the found view out, since captured locals must
        // be effectively final.
        View[] row = new View[1];
        AppRun.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof BaseItem && name.equals(((BaseItem) item).mName)) {
                    // setSelection scrolls the row into view; its child index is the adapter
                    // position minus the first visible one, e.g. position 12 with 9 first visible
                    // gives child 3.
                    list.setSelection(i);
                    row[0] = list.getChildAt(i - list.getFirstVisiblePosition());
                    TextView title = row[0] == null ? null : row[0].findViewById(R.id.tv_title);
                    // The row counts as ready only when the view in that slot is shown and
                    // displays this name, since right after scrolling the slot may still hold a
                    // view bound to another row until the next idle lays it out.
                    return title != null && row[0].isShown() && name.equals(title.getText().toString());
                }
            }
            // Also false while the name isn't in the adapter yet, so polling continues until the
            // listing contains it.
            return false;
        });
        return row[0];
    }

    static SubFolderFileCell cell(MainActivity main, String name) throws Exception {
        // The cast relies on every row of the main list being a SubFolderFileCell.
        return (SubFolderFileCell) reveal(shown(main).getView().findViewById(R.id.lv_action), name);
    }

    /** Opens the popup of a row and taps one of its items. */
    static void rowPopup(MainActivity main, String name, int res) throws Exception {
        cell(main, name).tvSubArrow.performClick();
        tap(res);
    }

    /** Opens the "more" menu of a row and taps its row index. */
    static void more(MainActivity main, String name, int index) throws Exception {
        // The more item opens a dialog holding a list; index is a position in that list, and these
        // tests use 0 for rename, 1 for move and 3 for notices.
        rowPopup(main, name, R.string.popup_more);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, index, 0);
    }

    /** Checks rows in the header's multi-select mode for the item res, then presses the done button. */
    static void multiSelect(MainActivity main, int res, String... names) throws Exception {
        // Checkboxes appear only once the header item has switched the list into multi-select
        // mode, hence the wait on each cell before clicking it.
        header(main, res);
        for (String name : names) {
            SubFolderFileCell cell = cell(main, name);
            AppRun.waitFor(() -> cell.imvCheckBox.isShown());
            cell.imvCheckBox.performClick();
        }
        main.findViewById(R.id.iv_header_popup_action).performClick();
    }

    static ListView picker(MainActivity main) throws Exception {
        // The picker is added as a fragment by tag and may appear only after the looper runs, so
        // this waits for it before reading its list.
        AppRun.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_FOLDER_FRAGMENT") != null);
        return main.getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_FOLDER_FRAGMENT").getView().findViewById(R.id.listView);
    }

    /** In the folder picker, goes into each folder of path but the last, selects the last and presses OK. */
    static void pick(MainActivity main, String... path) throws Exception {
        ListView list = picker(main);
        for (int i = 0; i < path.length - 1; i++) {
            // btGoTo descends into a folder instead of selecting it; each descent reloads the
            // list, and reveal then waits for the next name in the path.
            reveal(list, path[i]).findViewById(R.id.btGoTo).performClick();
        }
        View row = reveal(list, path[path.length - 1]);
        // The item click with the row's own view selects the target, and OK then submits it.
        list.performItemClick(row, list.getPositionForView(row), 0);
        list.getRootView().findViewById(R.id.btOK).performClick();
    }

    /** Goes back to the root list and opens the trash. */
    static void trash(MainActivity main) throws Exception {
        // Back returns from the opened folder to the root list, where Trash is one of the rows.
        main.onBackPressed();
        open(main, "Trash");
    }

    /** A local copy, as a download keeps it, of the item name of My Folder. */
    static File local(MainActivity main, String name) {
        FileFolderManager files = FileFolderManager.getInstance(main);
        files.setDefault();
        // getPath is read after setDefault, and the item's path under My Folder is built from it.
        File file = new File(files.getPath() + "My Folder/" + name);
        // mkdirs creates the item as a directory, matching the folders the tests create, along
        // with My Folder when it is absent.
        file.mkdirs();
        return file;
    }

    static void newFolder(MainActivity main, String name) throws Exception {
        header(main, R.string.popup_new_folder);
        typeName(name);
        // Returns only once the new row is listed, so later steps can find it.
        AppRun.waitFor(() -> row(main, name) != null);
    }

    @Test
    public void newFolderChecksTheNameAndCreatesIt() throws Exception {
        MainActivity main = myFolder();
        header(main, R.string.popup_new_folder);
        ShadowToast.reset();
        // This toast is read directly rather than through toast(), which would clear it first.
        typeName("");
        assertEquals(main.getString(R.string.empty_alert), ShadowToast.getTextOfLatestToast());
        typeName("Created");
        assertEquals(main.getString(R.string.action_complete), toast());
        AppRun.waitFor(() -> row(main, "Created") != null);
        header(main, R.string.popup_new_folder);
        typeName("Created");
        // A second folder with the same name is refused with error_request_file.
        assertEquals(main.getString(R.string.error_request_file), toast());
    }

    @Test
    public void favouriteOnAndOff() throws Exception {
        MainActivity main = myFolder();
        newFolder(main, "FavToggle");
        rowPopup(main, "FavToggle", R.string.popup_favorite);
        assertEquals(main.getString(R.string.action_complete), toast());
        // The flag on the row changes only after the list reloads, so it is polled instead of read
        // once.
        AppRun.waitFor(() -> "Y".equals(row(main, "FavToggle").mStart));
        rowPopup(main, "FavToggle", R.string.popup_un_favorite);
        assertEquals(main.getString(R.string.action_complete), toast());
        AppRun.waitFor(() -> "N".equals(row(main, "FavToggle").mStart));
    }

    @Test
    public void renameFromTheMoreMenuRenamesTheLocalCopyToo() throws Exception {
        MainActivity main = myFolder();
        newFolder(main, "RenameMe");
        // The local directory is made before the rename, so afterwards the old path must be gone
        // and a sibling named Renamed must exist.
        File old = local(main, "RenameMe");
        more(main, "RenameMe", 0);
        typeName("Renamed");
        assertEquals(main.getString(R.string.action_complete), toast());
        AppRun.waitFor(() -> row(main, "Renamed") != null);
        assertNull(row(main, "RenameMe"));
        assertFalse(old.exists());
        assertTrue(new File(old.getParentFile(), "Renamed").exists());
    }

    @Test
    public void deleteToTrashThenPermanentlyRemovesTheLocalCopy() throws Exception {
        MainActivity main = myFolder();
        newFolder(main, "DeleteA");
        newFolder(main, "DeleteB");
        File copy = local(main, "DeleteA");
        // Covers both delete paths: the row popup for DeleteA and multi-select for DeleteB.
        rowPopup(main, "DeleteA", R.string.popup_delete);
        assertEquals(main.getString(R.string.action_complete), toast());
        AppRun.waitFor(() -> row(main, "DeleteA") == null);
        assertFalse(copy.exists());
        multiSelect(main, R.string.popup_delete, "DeleteB");
        assertEquals(main.getString(R.string.action_complete), toast());
        AppRun.waitFor(() -> row(main, "DeleteB") == null);
        trash(main);
        // In the trash, DeleteA is marked with mInTrash "Y"; deleting it there removes only that
        // row, and DeleteB is still listed.
        assertEquals("Y", row(main, "DeleteA").mInTrash);
        rowPopup(main, "DeleteA", R.string.popup_delete);
        assertEquals(main.getString(R.string.action_complete), toast());
        AppRun.waitFor(() -> row(main, "DeleteA") == null);
        assertNotNull(row(main, "DeleteB"));
    }

    @Test
    public void restoreFromTrashIntoAChosenFolder() throws Exception {
        MainActivity main = myFolder();
        newFolder(main, "RestoreMe");
        rowPopup(main, "RestoreMe", R.string.popup_delete);
        AppRun.waitFor(() -> row(main, "RestoreMe") == null);
        trash(main);
        rowPopup(main, "RestoreMe", R.string.popup_restore);
        // reveal waits until the picker has loaded, so the loop below sees a full list when it
        // checks that Trash is not offered as a target.
        reveal(picker(main), "My Folder");
        for (int i = 0; i < picker(main).getCount(); i++) {
            Object item = picker(main).getItemAtPosition(i);
            assertFalse(item instanceof BaseItem && "Trash".equals(((BaseItem) item).mName));
        }
        pick(main, "My Folder");
        assertEquals(main.getString(R.string.action_complete), toast());
        // The restored row leaves the trash listing at once and is found in My Folder after going
        // back.
        AppRun.waitFor(() -> row(main, "RestoreMe") == null);
        main.onBackPressed();
        open(main, "My Folder");
        AppRun.waitFor(() -> row(main, "RestoreMe") != null);
    }

    @Test
    public void emptyTrashAfterConfirming() throws Exception {
        MainActivity main = myFolder();
        newFolder(main, "EmptyMe");
        rowPopup(main, "EmptyMe", R.string.popup_delete);
        AppRun.waitFor(() -> row(main, "EmptyMe") == null);
        trash(main);
        AppRun.waitFor(() -> row(main, "EmptyMe") != null);
        header(main, R.string.popup_empty);
        // Emptying happens only after the positive button of the confirmation dialog is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(main.getString(R.string.empty_success), toast());
        AppRun.waitFor(() -> shown(main).getListFolder().getCount() == 0);
    }

    @Test
    public void moveFromTheMoreMenuAndCopySeveral() throws Exception {
        MainActivity main = myFolder();
        newFolder(main, "MoveMe");
        newFolder(main, "Target");
        newFolder(main, "CopyMe");
        more(main, "MoveMe", 1);
        pick(main, "Shared");
        // Picking Shared is refused with no_permission, read straight away; pick then finds the
        // picker again by its tag for the second choice.
        assertEquals(main.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        pick(main, "My Folder", "Target");
        assertEquals(main.getString(R.string.action_complete), toast());
        AppRun.waitFor(() -> row(main, "MoveMe") == null);
        multiSelect(main, R.string.popup_copy, "CopyMe");
        pick(main, "My Folder", "Target");
        assertEquals(main.getString(R.string.action_complete), toast());
        open(main, "Target");
        // Target is opened from My Folder, and both the moved folder and the copy must be listed
        // there.
        AppRun.waitFor(() -> row(main, "MoveMe") != null && row(main, "CopyMe") != null);
    }

    @Test
    public void itemNoticesOnAndOff() throws Exception {
        MainActivity main = myFolder();
        newFolder(main, "NoticeMe");
        // The same index toggles both ways; the toast text shows which way it went.
        more(main, "NoticeMe", 3);
        assertEquals(main.getString(R.string.toast_set_notification_success), toast());
        AppRun.waitFor(() -> row(main, "NoticeMe").isNotification());
        more(main, "NoticeMe", 3);
        assertEquals(main.getString(R.string.toast_cancel_notification_success), toast());
        AppRun.waitFor(() -> !row(main, "NoticeMe").isNotification());
    }
}
