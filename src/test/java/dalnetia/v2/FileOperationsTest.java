package dalnetia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dalnetia.v2.activity.MainActivity;
import dalnetia.v2.fragment.CommonFragment;
import dalnetia.v2.model.BaseItem;
import dalnetia.v2.view.SubFolderFileCell;
import webdisk.globalgroupware.com.vn.hp.R;

/** J10-J17: file operations from the main screen's row popup, more menu and header, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {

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
}
