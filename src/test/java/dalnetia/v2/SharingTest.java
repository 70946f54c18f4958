/*
 * Drives the logged-in app through Robolectric to share folders with chosen permissions, to edit,
 * add to and remove shares, and to mail a file link, then checks each result against the server.
 * Set-up goes around the app: make and post send XML straight to the server's cloudXml.cgi
 * endpoint with the session stored in the app's preferences. The shares helper reads the share
 * list back through the app's own Volley request. Screen steps search the view tree for the shown
 * list that holds a named row, click that row, and let AppRun run pending work and start the next
 * queued activity.
 */
package dalnetia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dalnetia.v2.activity.MainActivity;
import dalnetia.v2.client.ShareFolderContactRequest;
import dalnetia.v2.client.VolleySingleton;
import dalnetia.v2.model.BaseItem;
import dalnetia.v2.pref.Prefs;
import dalnetia.v2.sharefolder.model.BaseContact;
import dalnetia.v2.sharefolder.model.PermissionItem;
import webdisk.globalgroupware.com.vn.hp.R;

/** Share a folder with permissions (edit, add to, remove shares), e-mail a file link. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    @Test
    public void shareAFolderWithPermissions() throws Exception {
        MainActivity main = LoginTest.logInAsDemo();
        // The folder is created on the server before My Folder is opened, so it is already in the
        // list when that screen loads.
        String team = make("Team", true);
        tap(main, "My Folder");
        Activity org = shareScreen(main, "Team");
        tap(org, "Development");
        // The department's contact screen may start only after background work, so next waits
        // until a start is queued.
        Activity dev = next();
        tap(dev, "Carol Chen");
        menu(dev, R.id.menu_share);
        // Selecting share on the contact screen starts the permission screen at once, so startNext
        // is used without waiting.
        Activity perms = AppRun.startNext();
        tap(perms, main.getString(R.string.per_delete));
        menu(perms, R.id.menu_share);
        // Waiting for the permission screen to finish keeps the toast and share checks from
        // running before the save completes.
        AppRun.waitFor(perms::isFinishing);
        assertEquals(main.getString(R.string.action_complete), ShadowToast.getTextOfLatestToast());
        // Both earlier contact screens must have finished too, so the whole share flow closes back
        // to the main list.
        assertTrue(dev.isFinishing() && org.isFinishing());
        // shares asks the server afresh, so this checks what was stored rather than what the
        // screens showed.
        assertEquals("carol:UDMAS", shares(team));
    }

    @Test
    public void sharesAreEditedAddedToAndRemoved() throws Exception {
        MainActivity main = LoginTest.logInAsDemo();
        String team = make("Crew", true);
        // Two shares are set directly with SHARESET, so the test starts from a known state without
        // the UI; an empty query posts to the bare endpoint.
        post("", "<XML><SHARESET SESSION=\"" + session() + "\" FOLDER=\"" + team + "\"><USER ID=\"carol\" PRIV=\"UDMAS\"/>"
                + "<USER ID=\"bob\" PRIV=\"UD\"/></SHARESET></XML>");
        tap(main, "My Folder");
        Activity shares = shareScreen(main, "Crew");
        tap(shares, "Carol Chen");
        Activity perms = AppRun.startNext();
        // Tapping the edit row turns the first share from UDMAS into UDAS, while the other share
        // stays UD as set.
        tap(perms, main.getString(R.string.per_edit));
        menu(perms, R.id.menu_share);
        AppRun.waitFor(perms::isFinishing);
        assertEquals("carol:UDAS,bob:UD", shares(team));

        // The share screen is opened again because the previous one finished after saving.
        shares = shareScreen(main, "Crew");
        menu(shares, R.id.sub_action_add);
        tap(next(), "Sales");
        // A contact who already holds a share is shown checked; isCheck is read from the adapter's
        // item, not from the row's widgets.
        assertTrue(contact(next(), "Bob Baker").isCheck);

        // In delete mode a tapped row is marked, and share saves what remains, leaving only the
        // first entry.
        menu(shares, R.id.sub_action_delete);
        tap(shares, "Bob Baker");
        menu(shares, R.id.menu_share);
        AppRun.waitFor(shares::isFinishing);
        assertEquals("carol:UDAS", shares(team));
    }

    @Test
    public void mailAFileLinkToAPickedContact() throws Exception {
        MainActivity main = LoginTest.logInAsDemo();
        // A file rather than a folder, so make also uploads a body for it.
        make("note.txt", false);
        tap(main, "My Folder");
        more(main, "note.txt");
        Activity mail = AppRun.startNext();
        mail.findViewById(R.id.iv_email_send).performClick();
        // A send with no recipient is refused with the no_accounts toast, and the screen stays
        // open for the next steps.
        assertEquals(main.getString(R.string.no_accounts), ShadowToast.getTextOfLatestToast());

        mail.findViewById(R.id.btn_add_contact).performClick();
        Activity pick = AppRun.startNext();
        pick.findViewById(R.id.vg_button_contact).performClick();
        tap(pick, "Example Company");
        tap(pick, "Sales");
        tap(pick, "Bob Baker");
        pick.findViewById(R.id.iv_contact_save).performClick();
        // The picker reports its choice by starting an intent, so the test takes that intent and
        // hands it to the mail screen as a new intent.
        Intent picked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        new Instrumentation().callActivityOnNewIntent(mail, picked);
        assertEquals("bob@example.com;", text(mail, R.id.edt_to, null));
        text(mail, R.id.edt_to, "ann@example.com;cy@example.com");
        // The typed value ends without a semicolon, yet the result has one before the picked
        // address, so the app adds the separator itself.
        new Instrumentation().callActivityOnNewIntent(mail, picked);
        assertEquals("ann@example.com;cy@example.com;bob@example.com;", text(mail, R.id.edt_to, null));
        // Recipients are reset to the picked address alone before the real send.
        text(mail, R.id.edt_to, "bob@example.com;");
        text(mail, R.id.edt_subject, "Notes");
        text(mail, R.id.edt_content, "The notes");
        text(mail, R.id.edt_downloadlimit, "5");
        text(mail, R.id.edt_expiredate, "2030/12/31");
        mail.findViewById(R.id.iv_email_send).performClick();
        AppRun.waitFor(mail::isFinishing);
        // The server writes sent mail into its data folder's outbox; that folder ends in the port,
        // got by cutting the domain up to its last colon, so localhost:4321 gives test-data-4321.
        String sent = new String(Files.readAllBytes(Paths.get("target/stub-server/test-data-"
                + TestServer.domain().replaceAll(".*:", ""), "outbox", "mail-1.txt")), StandardCharsets.UTF_8);
        // Checks the recipient and subject lines, a link for the file and the download limit and
        // end date typed into the form.
        assertTrue(sent, sent.contains("To: bob@example.com\nSubject: Notes")
                && sent.contains("note.txt: https://") && sent.contains("(at most 5 downloads, until 2030/12/31)"));

        more(main, "note.txt");
        Activity again = AppRun.startNext();
        // The reopened mail screen is used only after its latest dialog is no longer showing.
        AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        again.findViewById(R.id.btn_add_contact).performClick();
        // The picker intent carries the earlier recipient in its contacts extra, so the last
        // send's recipient is offered for the same file.
        assertEquals("bob@example.com;", AppRun.peekNext().getStringExtra("contacts"));
    }

    /** Opens the more menu of a row of the main list and picks row 5 (share folder / mail link). */
    private static void more(Activity main, String name) throws Exception {
        ListView list = list(main, name);
        int at = position(list, name);
        // A row view exists only while it is on screen; otherwise one is built from the adapter so
        // its arrow can still be clicked.
        View row = list.getChildAt(at - list.getFirstVisiblePosition());
        (row != null ? row : list.getAdapter().getView(at, null, list)).findViewById(R.id.tv_sub_arrow).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View more = find(popup, main.getString(R.string.popup_more));
        // The label found by its text may not own the click listener, so the search climbs to the
        // first ancestor that does.
        while (!more.hasOnClickListeners()) {
            more = (View) more.getParent();
        }
        more.performClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Entry 5 is picked by index, so any change to the menu's order makes this pick a
        // different action.
        menu.performItemClick(menu.getAdapter().getView(5, null, menu), 5, 5);
        AppRun.idle();
    }

    /** Share folder from the more menu; the contact screen the share screen hands on to. */
    private static Activity shareScreen(Activity main, String name) throws Exception {
        more(main, name);
        AppRun.startNext();
        return next();
    }

    private static Activity next() throws Exception {
        // Polls until a start is queued, then starts it; startNext alone would miss a start that
        // background work issues later.
        AppRun.waitFor(() -> AppRun.peekNext() != null);
        return AppRun.startNext();
    }

    /** Taps the row named name of the shown list (waits for it). */
    private static void tap(Activity a, String name) throws Exception {
        ListView list = list(a, name);
        int at = position(list, name);
        // Clicks with a freshly built row view, so rows scrolled off screen can still be tapped;
        // the position doubles as the id.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        AppRun.idle();
    }

    private static BaseContact contact(Activity a, String name) throws Exception {
        ListView list = list(a, name);
        return (BaseContact) list.getAdapter().getItem(position(list, name));
    }

    /** Builds the activity's options menu and selects the item id (sub-menus included). */
    private static void menu(Activity a, int id) {
        // A fresh MenuBuilder on each call means no menu state carries over between selections.
        MenuBuilder menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        a.onOptionsItemSelected(menu.findItem(id));
        AppRun.idle();
    }

    /**
     * With a null value the field is only read; otherwise it is set first and the new text is
     * returned.
     */
    private static String text(Activity a, int id, String value) {
        EditText field = a.findViewById(id);
        if (value != null) {
            field.setText(value);
        }
        return field.getText().toString();
    }

    private static ListView list(Activity a, String name) throws Exception {
        ListView[] found = new ListView[1];
        // The one-element array lets the lambda pass the found list out, and waitFor retries until
        // a shown list holds the row, which covers lists filled by background loads.
        AppRun.waitFor(() -> (found[0] = list(a.getWindow().getDecorView(), name)) != null);
        return found[0];
    }

    private static ListView list(View v, String name) {
        // Depth-first search: a hidden list, or one without the row, is passed over, but its
        // children are still searched.
        if (v instanceof ListView && v.isShown() && position((ListView) v, name) >= 0) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = list(((ViewGroup) v).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int position(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // The name is compared with the field each item type shows; any other item type
            // compares against null and never matches.
            if (name.equals(o instanceof BaseItem ? ((BaseItem) o).mName : o instanceof BaseContact ? ((BaseContact) o).name
                    : o instanceof PermissionItem ? ((PermissionItem) o).title : null)) {
                return i;
            }
        }
        return -1;
    }

    private static View find(View v, String text) {
        // Returns the first text view, in depth-first order, whose text equals the given text
        // exactly.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The folder's shares as the app reads them (SHAREGET): "id:PRIV,...". */
    private static String shares(String folder) throws Exception {
        List<String> got = new ArrayList<>();
        AtomicBoolean done = new AtomicBoolean();
        // The request goes through the app's own queue and request class, so the result reflects
        // how the app parses the share reply.
        VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().add(new ShareFolderContactRequest(
                Prefs.getPreferren(RuntimeEnvironment.getApplication(), "cloudisk_domain"),
                ShareFolderContactRequest.createPostShareFolderContact(session(), folder), response -> {
                    response.getListContact().forEach(c -> got.add(c.id + ":" + c.mPriv));
                    done.set(true);
                }, error -> done.set(true)));
        AppRun.waitFor(done::get);
        // Two shares give, for example, "carol:UDAS,bob:UD", in the order the response lists them.
        return String.join(",", got);
    }

    private static String session() {
        return Prefs.getPreferren(RuntimeEnvironment.getApplication(), "cloudisk_session");
    }

    /** Set-up straight on the stand-in server: makes a folder or a small file in demo's My Folder. */
    private static String make(String name, boolean dir) throws Exception {
        // Lists the top level and takes the key of My Folder, which becomes the parent key of the
        // new item.
        String my = key(post("", "<XML><LIST SESSION=\"" + session() + "\"><DIRKEY OFFSET=\"0\" LIMIT=\"0\"></DIRKEY></LIST></XML>"),
                "My Folder");
        String key = key(post("", "<XML><PUT SESSION=\"" + session() + "\"><" + (dir ? "DIR" : "FILE") + " NAME=\"" + name
                + "\" SIZE=\"5\" PKEY=\"" + my + "\"/></PUT></XML>"), name);
        // Only files get content, through a separate upload call keyed by the new item's key; the
        // five-byte body matches SIZE="5".
        if (!dir) {
            post("?do=upload&key=" + key + "&session=" + session(), "hello");
        }
        return key;
    }

    private static String key(String reply, String name) {
        // Finds the first DIR or FILE tag whose NAME matches exactly; quoting keeps dots in names
        // such as note.txt literal.
        Matcher item = Pattern.compile("<(DIR|FILE)[^>]*NAME=\"" + Pattern.quote(name) + "\"[^>]*>").matcher(reply);
        assertTrue(reply, item.find());
        // The leading space keeps PKEY="..." from matching as KEY.
        Matcher key = Pattern.compile(" KEY=\"([^\"]*)\"").matcher(item.group());
        assertTrue(key.find());
        return key.group(1);
    }

    private static String post(String query, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://" + TestServer.domain() + "/cgi-bin/cloudXml.cgi" + query)
                .openConnection();
        // Enabling output makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream throws on an error status, so a failed call stops the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
