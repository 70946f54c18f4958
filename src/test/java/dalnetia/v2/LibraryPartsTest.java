/*
 * Exercises the local file explorer library as the app uses it: first opening it from the drawer
 * to pick a device file, which MainActivity then opens with a view intent, and then copying,
 * pasting, renaming, cutting and deleting files inside the explorer. A third test sends the login
 * request through the app's Volley queue and checks the reply text. The helpers find explorer rows
 * by the File each FileItem holds, reach the action mode through a private field, and confirm the
 * latest alert dialog. All files are written under the explorer's default path, so files left by
 * earlier tests in the same JVM can still be present there.
 */
package dalnetia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.garteno.fileexplorer.activity.ChooserPathActivity;
import com.garteno.fileexplorer.activity.FileExplorerActivity;
import com.garteno.fileexplorer.model.FileItem;
import com.garteno.lib.httpclient.XMLRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import dalnetia.v2.activity.MainActivity;
import dalnetia.v2.client.VolleySingleton;
import webdisk.globalgroupware.com.vn.hp.R;

/** The drawer's explorer and the local file explorer. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    /** The explorer's start folder (fixed once per JVM, as in an app process). */
    private static File downloads() throws Exception {
        File dir = new File(ChooserPathActivity.PATH_DEFAULT);
        // Created when absent so writing into it works on a fresh run.
        dir.mkdirs();
        return dir;
    }

    private static File write(File dir, String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Each file holds "content of NAME" in UTF-8, which the paste check later compares
            // byte for byte.
            out.write(("content of " + name).getBytes("UTF-8"));
        }
        return file;
    }

    private static void tapRow(FileExplorerActivity explorer, File file, boolean longClick) throws Exception {
        ListView list = explorer.findViewById(R.id.listView);
        // The explorer lists folders asynchronously, so the position is found only after the row
        // shows up.
        AppRun.waitFor(() -> position(list, file) >= 0);
        int position = position(list, file);
        if (longClick) {
            // The long-click passes the first child as its view; the position is what selects the
            // row.
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), position, 0);
        } else {
            list.performItemClick(null, position, 0);
        }
        AppRun.idle();
    }

    private static int position(ListView list, File file) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((FileItem) list.getAdapter().getItem(i)).getPath().equals(file)) {
                return i;
            }
        }
        // -1 when the file isn't listed, which is what the wait above polls on.
        return -1;
    }

    /** Long-clicks the row and picks an item of its action mode. */
    private static void act(FileExplorerActivity explorer, File file, int menuId) throws Exception {
        tapRow(explorer, file, true);
        // The action mode exists only after the long-click in tapRow, and it is read from the
        // explorer's private field.
        Field field = explorer.getClass().getDeclaredField("mCurrentActionMode");
        field.setAccessible(true);
        ((ActionMode) field.get(explorer)).getMenu().performIdentifierAction(menuId, 0);
        AppRun.idle();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
    }

    @Test
    public void drawerExplorerPicksADeviceFileAndOpensIt() throws Exception {
        File picked = write(downloads(), "report.txt");
        MainActivity main = LoginTest.logInAsDemo();
        main.findViewById(R.id.vg_menu_left_explorer).performClick();
        // The drawer starts the explorer for a result; resolving the intent checks that it targets
        // FileExplorerActivity.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        ResolveInfo answer = main.getPackageManager().resolveActivity(request.intent, 0);
        assertEquals(FileExplorerActivity.class.getName(), answer.activityInfo.name);

        // Robolectric doesn't launch the requested activity, so it is built here from the same
        // intent with its class set.
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class,
                new Intent(request.intent).setClassName(main, answer.activityInfo.name)).setup().get();
        tapRow(explorer, picked, false);
        // Tapping a file finishes the explorer and returns the file's URI as its result.
        assertTrue(explorer.isFinishing());
        Intent result = shadowOf(explorer).getResultIntent();
        assertEquals(Uri.fromFile(picked), result.getData());

        // The result is fed back to MainActivity, which must then start a view intent whose type,
        // text/plain, matches the .txt name.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(picked), view.getData());
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void explorerCopiesPastesRenamesAndDeletesLocalFiles() throws Exception {
        File file = write(downloads(), "a.txt");
        File folder = new File(downloads(), "box");
        folder.mkdirs();
        // Write permission is granted before the explorer starts, since paste, rename and delete
        // all write to storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FileExplorerActivity.class)).setup().get();

        act(explorer, file, R.id.menu_copy);
        // Tapping the folder opens it, and Paste is offered there because a copied file is
        // pending.
        tapRow(explorer, folder, false);
        assertTrue(pasteShown(explorer));
        explorer.onOptionsItemSelected(new RoboMenuItem(R.id.menu_paste));
        confirm();
        File copy = new File(folder, "a.txt");
        // The paste finishes after the confirmation, so the copy is polled for instead of checked
        // once.
        AppRun.waitFor(copy::exists);
        assertEquals("content of a.txt", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
        assertTrue(file.exists());

        act(explorer, copy, R.id.menu_rename);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("b.txt");
        confirm();
        assertTrue(new File(folder, "b.txt").exists());
        assertFalse(copy.exists());

        act(explorer, new File(folder, "b.txt"), R.id.menu_cut);
        // Back goes up to the default path, so pasting the cut file there moves b.txt out of box.
        explorer.onBackPressed();
        explorer.onOptionsItemSelected(new RoboMenuItem(R.id.menu_paste));
        confirm();
        File moved = new File(downloads(), "b.txt");
        AppRun.waitFor(moved::exists);
        assertFalse(pasteShown(explorer)); // the moved file is no longer there to paste

        act(explorer, moved, R.id.menu_delete);
        confirm();
        AppRun.waitFor(() -> !moved.exists());
    }

    /** The README's library example as it stands, but for the domain. */
    @Test
    public void readmeVolleyExampleGetsTheLoginReply() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();
        // POSTs the login XML to the server's cgi endpoint; fromXML returns the raw reply, so the
        // logged message is the reply text.
        queue.add(new XMLRequest<String>(Request.Method.POST, "https://" + TestServer.domain() + "/cgi-bin/cloudXml.cgi", null,
                "<XML><LOGIN ID=\"demo\" PASSWORD=\"ZGVtbzEyMw==\" ENCODE=\"base64\"/></XML>",
                reply -> Log.i("login", reply), error -> Log.e("login", "failed", error)) {
            @Override
            protected String fromXML(String xml) {
                return xml;
            }
        });
        // Either callback logs under "login", so the wait ends on success or failure; the
        // assertion message then shows whatever was logged.
        AppRun.waitFor(() -> !ShadowLog.getLogsForTag("login").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("login").get(0).msg, ShadowLog.getLogsForTag("login").get(0).msg.contains("<LOGIN RESULT="));
    }

    /** Whether the explorer's action bar shows Paste. */
    private static boolean pasteShown(FileExplorerActivity explorer) {
        // Idling first lets a pending menu update be drawn before Paste is looked up.
        AppRun.idle();
        View paste = explorer.findViewById(R.id.menu_paste);
        return paste != null && paste.isShown();
    }
}
