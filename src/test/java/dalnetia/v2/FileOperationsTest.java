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

/** J10-J17: file operations from the main screen's row popup, more menu and header, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {
    @Before
    public void freshProcess() throws Exception {
        AppRun.freshProcess();
    }


    /** A new app process starts with an empty listing cache; the cache class outlives a test here. */
    /** The list the home tab shows now. */
    static CommonFragment shown(MainActivity main) {
        return (CommonFragment) main.getSupportFragmentManager().findFragmentById(R.id.framelayout_home);
    }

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
        AppRun.waitFor(() -> row(main, name) != null);
        CommonFragment before = shown(main);
        ListView list = before.getView().findViewById(R.id.lv_action);
        list.performItemClick(null, before.getListFolder().getList().indexOf(row(main, name)), 0);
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
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup tracks = content.findViewById(R.id.tracks);
        String title = RuntimeEnvironment.getApplication().getString(res);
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
        ShadowToast.reset();
        AppRun.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Scrolls the list to the row named name, as a user would, and returns that row once shown. */
    static View reveal(ListView list, String name) throws Exception {
        View[] row = new View[1];
        AppRun.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof BaseItem && name.equals(((BaseItem) item).mName)) {
                    list.setSelection(i);
                    row[0] = list.getChildAt(i - list.getFirstVisiblePosition());
                    TextView title = row[0] == null ? null : row[0].findViewById(R.id.tv_title);
                    return title != null && row[0].isShown() && name.equals(title.getText().toString());
                }
            }
            return false;
        });
        return row[0];
    }

    static SubFolderFileCell cell(MainActivity main, String name) throws Exception {
        return (SubFolderFileCell) reveal(shown(main).getView().findViewById(R.id.lv_action), name);
    }

    /** Opens the popup of a row and taps one of its items. */
    static void rowPopup(MainActivity main, String name, int res) throws Exception {
        cell(main, name).tvSubArrow.performClick();
        tap(res);
    }

    /** Opens the "more" menu of a row and taps its row index. */
    static void more(MainActivity main, String name, int index) throws Exception {
        rowPopup(main, name, R.string.popup_more);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, index, 0);
    }

    /** Checks rows in the header's multi-select mode for the item res, then presses the done button. */
    static void multiSelect(MainActivity main, int res, String... names) throws Exception {
        header(main, res);
        for (String name : names) {
            SubFolderFileCell cell = cell(main, name);
            AppRun.waitFor(() -> cell.imvCheckBox.isShown());
            cell.imvCheckBox.performClick();
        }
        main.findViewById(R.id.iv_header_popup_action).performClick();
    }

    static ListView picker(MainActivity main) throws Exception {
        AppRun.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_FOLDER_FRAGMENT") != null);
        return main.getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_FOLDER_FRAGMENT").getView().findViewById(R.id.listView);
    }

    /** In the folder picker, goes into each folder of path but the last, selects the last and presses OK. */
    static void pick(MainActivity main, String... path) throws Exception {
        ListView list = picker(main);
        for (int i = 0; i < path.length - 1; i++) {
            reveal(list, path[i]).findViewById(R.id.btGoTo).performClick();
        }
        View row = reveal(list, path[path.length - 1]);
        list.performItemClick(row, list.getPositionForView(row), 0);
        list.getRootView().findViewById(R.id.btOK).performClick();
    }

    /** Goes back to the root list and opens the trash. */
    static void trash(MainActivity main) throws Exception {
        main.onBackPressed();
        open(main, "Trash");
    }

    /** A local copy, as a download keeps it, of the item name of My Folder. */
    static File local(MainActivity main, String name) {
        FileFolderManager files = FileFolderManager.getInstance(main);
        files.setDefault();
        File file = new File(files.getPath() + "My Folder/" + name);
        file.mkdirs();
        return file;
    }

    static void newFolder(MainActivity main, String name) throws Exception {
        header(main, R.string.popup_new_folder);
        typeName(name);
        AppRun.waitFor(() -> row(main, name) != null);
    }

    @Test
    public void newFolderChecksTheNameAndCreatesIt() throws Exception {
        MainActivity main = myFolder();
        header(main, R.string.popup_new_folder);
        ShadowToast.reset();
        typeName("");
        assertEquals(main.getString(R.string.empty_alert), ShadowToast.getTextOfLatestToast());
        typeName("J11");
        assertEquals(main.getString(R.string.action_complete), toast());
        AppRun.waitFor(() -> row(main, "J11") != null);
        header(main, R.string.popup_new_folder);
        typeName("J11");
        assertEquals(main.getString(R.string.error_request_file), toast());
    }

    @Test
    public void favouriteOnAndOff() throws Exception {
        MainActivity main = myFolder();
        newFolder(main, "J10");
        rowPopup(main, "J10", R.string.popup_favorite);
        assertEquals(main.getString(R.string.action_complete), toast());
        AppRun.waitFor(() -> "Y".equals(row(main, "J10").mStart));
        rowPopup(main, "J10", R.string.popup_un_favorite);
        assertEquals(main.getString(R.string.action_complete), toast());
        AppRun.waitFor(() -> "N".equals(row(main, "J10").mStart));
    }

    @Test
    public void renameFromTheMoreMenuRenamesTheLocalCopyToo() throws Exception {
        MainActivity main = myFolder();
        newFolder(main, "J12");
        File old = local(main, "J12");
        more(main, "J12", 0);
        typeName("J12b");
        assertEquals(main.getString(R.string.action_complete), toast());
        AppRun.waitFor(() -> row(main, "J12b") != null);
        assertNull(row(main, "J12"));
        assertFalse(old.exists());
        assertTrue(new File(old.getParentFile(), "J12b").exists());
    }

    @Test
    public void deleteToTrashThenPermanentlyRemovesTheLocalCopy() throws Exception {
        MainActivity main = myFolder();
        newFolder(main, "J13a");
        newFolder(main, "J13b");
        File copy = local(main, "J13a");
        rowPopup(main, "J13a", R.string.popup_delete);
        assertEquals(main.getString(R.string.action_complete), toast());
        AppRun.waitFor(() -> row(main, "J13a") == null);
        assertFalse(copy.exists());
        multiSelect(main, R.string.popup_delete, "J13b");
        assertEquals(main.getString(R.string.action_complete), toast());
        AppRun.waitFor(() -> row(main, "J13b") == null);
        trash(main);
        assertEquals("Y", row(main, "J13a").mInTrash);
        rowPopup(main, "J13a", R.string.popup_delete);
        assertEquals(main.getString(R.string.action_complete), toast());
        AppRun.waitFor(() -> row(main, "J13a") == null);
        assertNotNull(row(main, "J13b"));
    }

    @Test
    public void restoreFromTrashIntoAChosenFolder() throws Exception {
        MainActivity main = myFolder();
        newFolder(main, "J14");
        rowPopup(main, "J14", R.string.popup_delete);
        AppRun.waitFor(() -> row(main, "J14") == null);
        trash(main);
        rowPopup(main, "J14", R.string.popup_restore);
        reveal(picker(main), "My Folder");
        for (int i = 0; i < picker(main).getCount(); i++) {
            Object item = picker(main).getItemAtPosition(i);
            assertFalse(item instanceof BaseItem && "Trash".equals(((BaseItem) item).mName));
        }
        pick(main, "My Folder");
        assertEquals(main.getString(R.string.action_complete), toast());
        AppRun.waitFor(() -> row(main, "J14") == null);
        main.onBackPressed();
        open(main, "My Folder");
        AppRun.waitFor(() -> row(main, "J14") != null);
    }

    @Test
    public void emptyTrashAfterConfirming() throws Exception {
        MainActivity main = myFolder();
        newFolder(main, "J15");
        rowPopup(main, "J15", R.string.popup_delete);
        AppRun.waitFor(() -> row(main, "J15") == null);
        trash(main);
        AppRun.waitFor(() -> row(main, "J15") != null);
        header(main, R.string.popup_empty);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(main.getString(R.string.empty_success), toast());
        AppRun.waitFor(() -> shown(main).getListFolder().getCount() == 0);
    }

    @Test
    public void moveFromTheMoreMenuAndCopySeveral() throws Exception {
        MainActivity main = myFolder();
        newFolder(main, "J16a");
        newFolder(main, "J16b");
        newFolder(main, "J16c");
        more(main, "J16a", 1);
        pick(main, "Shared");
        assertEquals(main.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        pick(main, "My Folder", "J16b");
        assertEquals(main.getString(R.string.action_complete), toast());
        AppRun.waitFor(() -> row(main, "J16a") == null);
        multiSelect(main, R.string.popup_copy, "J16c");
        pick(main, "My Folder", "J16b");
        assertEquals(main.getString(R.string.action_complete), toast());
        open(main, "J16b");
        AppRun.waitFor(() -> row(main, "J16a") != null && row(main, "J16c") != null);
    }

    @Test
    public void itemNoticesOnAndOff() throws Exception {
        MainActivity main = myFolder();
        newFolder(main, "J17");
        more(main, "J17", 3);
        assertEquals(main.getString(R.string.toast_set_notification_success), toast());
        AppRun.waitFor(() -> row(main, "J17").isNotification());
        more(main, "J17", 3);
        assertEquals(main.getString(R.string.toast_cancel_notification_success), toast());
        AppRun.waitFor(() -> !row(main, "J17").isNotification());
    }
}
