/*
 * Exercises the main screen after a demo login: browsing folders with paging, pull-to-refresh and
 * back, log out, auto-login on restart, favourites, search, a saved sort order, update notices and
 * a download notice's intent. Fixtures are made on the server through the app's own Volley request
 * classes via send, with System.nanoTime() in their names so items left by other tests never
 * match. Lists are read back from each tab's ListView adapter by item name. Each test starts from
 * AppRun.freshProcess, and most steps wait with AppRun.waitFor because replies arrive
 * asynchronously.
 */
package dalnetia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.android.volley.Request;
import com.android.volley.Response;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import dalnetia.v2.activity.AllHistoryActivity;
import dalnetia.v2.activity.LoginActivity;
import dalnetia.v2.activity.MainActivity;
import dalnetia.v2.activity.PreviewBitmapActivity;
import dalnetia.v2.client.CommonActionRequest;
import dalnetia.v2.client.NewFolderRequest;
import dalnetia.v2.client.SetNotificationRequest;
import dalnetia.v2.client.VolleySingleton;
import dalnetia.v2.model.BaseItem;
import dalnetia.v2.model.CommonResponse;
import dalnetia.v2.model.FileItemModel;
import dalnetia.v2.model.ListFileFolderResponse;
import dalnetia.v2.model.NewFolderResponse;
import dalnetia.v2.pref.Prefs;
import dalnetia.v2.view.SubFolderFileCell;
import webdisk.globalgroupware.com.vn.hp.R;

/** Auto-login, log out, browse, favourites, search, sort, updates notice, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void freshProcess() throws Exception {
        AppRun.freshProcess();
    }

    /**
     * Each frame id holds one tab's fragment; list, items, names, item and tap all look up
     * R.id.lv_action inside the frame they are given.
     */
    private static final int HOME = R.id.framelayout_home;
    private static final int FAVORITE = R.id.framelayout_favorite;
    private static final int SEARCH = R.id.framelayout_search;

    /** The list shown in a tab's frame, or null before its fragment has a view. */
    private static ListView list(Activity main, int frame) {
        return (ListView) main.findViewById(frame).findViewById(R.id.lv_action);
    }

    /**
     * Keeps only adapter entries that are BaseItem and skips any others. A null list, meaning the
     * fragment has no view yet, gives an empty list, so waitFor conditions stay false instead of
     * throwing.
     */
    private static List<BaseItem> items(Activity main, int frame) {
        List<BaseItem> items = new ArrayList<>();
        ListView list = list(main, frame);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof BaseItem) {
                items.add((BaseItem) list.getAdapter().getItem(i));
            }
        }
        return items;
    }

    private static List<String> names(Activity main, int frame) {
        return items(main, frame).stream().map(item -> item.mName).collect(Collectors.toList());
    }

    private static BaseItem item(Activity main, int frame, String name) {
        // An absent name gives index -1, and get then throws IndexOutOfBoundsException, so callers
        // wait for the name before looking it up.
        return items(main, frame).get(names(main, frame).indexOf(name));
    }

    /** Taps the row of that name. */
    private static void tap(Activity main, int frame, String name) {
        int position = names(main, frame).indexOf(name);
        // The click is sent with a null view, and the position doubles as the row id.
        list(main, frame).performItemClick(null, position, position);
        AppRun.idle();
    }

    /** Sends one of the app's own request classes and waits for its reply. */
    @SuppressWarnings("unchecked")
    private static <T> T send(BiFunction<Response.Listener<T>, Response.ErrorListener, Request<T>> request) throws Exception {
        // One AtomicReference serves both listeners, so either the success reply or the Volley
        // error is stored, and the wait ends on whichever comes first. The unchecked cast to T
        // shows up only where a caller assigns the result; an error reply then throws
        // ClassCastException there.
        AtomicReference<Object> reply = new AtomicReference<>();
        VolleySingleton.getInstance(app()).getRequestQueue().add(request.apply(reply::set, reply::set));
        AppRun.waitFor(() -> reply.get() != null);
        return (T) reply.get();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String pref(String key) {
        return Prefs.getPreferren(app(), key);
    }

    /** Makes a folder through the app's own request class; returns its key. */
    private static String newFolder(String parentKey, String name) throws Exception {
        // The session and the domain are read from Prefs, where login stored them, so this needs a
        // completed login.
        String content = NewFolderRequest.createPostNewFolder(pref("cloudisk_session"), name, parentKey);
        NewFolderResponse reply = send((ok, err) -> new NewFolderRequest(app(), pref("cloudisk_domain"), content, ok, err));
        // The test takes status 1 as the server's success.
        assertEquals(1, reply.getStatus());
        return reply.getKey();
    }

    /** A new folder of that name in My Folder with folders f10, f11, ... inside. */
    private static String folderWithChildren(MainActivity main, String name, int children) throws Exception {
        // My Folder's key comes from the home list, so the root listing must have loaded first.
        AppRun.waitFor(() -> names(main, HOME).contains("My Folder"));
        String dir = newFolder(item(main, HOME, "My Folder").mKey, name);
        // Children are named from f10 upward, e.g. 21 children give f10 to f30, so the names stay
        // two digits and sort the same alphabetically and numerically.
        for (int i = 10; i < 10 + children; i++) {
            newFolder(dir, "f" + i);
        }
        return dir;
    }

    /** Uploads a 64x48 picture into the folder the way the main screen hands uploads to its service; returns its name. */
    private static String uploadPicture(MainActivity main, String parentKey) throws Exception {
        File file = new File(app().getFilesDir(), "Pic" + System.nanoTime() + ".png");
        // The 64-pixel width is what browseOpensFoldersPagesRefreshesAndGoesBack later checks on
        // the thumbnail's bitmap.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        FileItemModel item = new FileItemModel();
        item.makeFullPriv();
        item.mName = file.getName();
        item.mSize = Long.toString(file.length());
        item.mPKey = parentKey;
        item.fullPath = file.getAbsolutePath();
        item.mWaitingUploadToSDCard = true;
        ListFileFolderResponse data = new ListFileFolderResponse();
        data.addItem(item);
        // Message code 101, with a one-item ListFileFolderResponse, is how the upload is handed to
        // the main screen's handler. waitForUpload then blocks on the file's name.
        main.sendHandler(101, data);
        AppRun.waitForUpload(main, file.getName());
        return file.getName();
    }

    /** Opens the drawer and taps one of its entries. */
    private static void drawer(MainActivity main, int entry) {
        main.findViewById(R.id.ic_header_menu_left).performClick();
        main.findViewById(entry).performClick();
        AppRun.idle();
    }

    /** Logs out from the drawer; returns the login screen it opens. */
    private static Activity logOut(MainActivity main) throws Exception {
        drawer(main, R.id.vg_menu_left_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        Activity next = AppRun.startNext();
        // The first activity queued after logout is a MainActivity that is already finishing. The
        // login screen comes after it, so two startNext calls are needed.
        assertTrue(next instanceof MainActivity && next.isFinishing());
        return AppRun.startNext();
    }

    private static void search(MainActivity main, String text) {
        // The search icon is clicked before the text is set, so the search field is shown first.
        main.findViewById(R.id.ic_header_search).performClick();
        ((EditText) main.findViewById(R.id.edt_header_search)).setText(text);
        main.findViewById(R.id.ic_header_action_search).performClick();
        AppRun.idle();
    }

    /** Scrolls the list to that row and lets it lay out. */
    private static void scrollTo(ListView list, int position) {
        list.setSelection(position);
        // Running the main looper for 100 ms lets layout and posted callbacks run, including any
        // page load that scrolling near the end starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Drags the list down from its top and lets go. */
    private static void pull(ListView list) {
        // The list is scrolled to the top first, so the drag starts from the first row.
        scrollTo(list, 0);
        long t = SystemClock.uptimeMillis();
        // Down at y=5, moves to 100 and 400, then up: a 395-pixel downward drag over 30 ms of
        // event time.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    @Test
    public void browseOpensFoldersPagesRefreshesAndGoesBack() throws Exception {
        MainActivity main = LoginTest.logInAsDemo();
        String name = "Browse" + System.nanoTime();
        // Twenty-one children are made because the first page holds 20 rows; scrolling to row 19
        // must then load the 21st.
        String dir = folderWithChildren(main, name, 21);
        String pic = uploadPicture(main, item(main, HOME, "My Folder").mKey);
        tap(main, HOME, "My Folder");
        AppRun.waitFor(() -> names(main, HOME).contains(name));
        tap(main, HOME, name);
        AppRun.waitFor(() -> names(main, HOME).contains("f10"));
        assertEquals(20, names(main, HOME).size());

        scrollTo(list(main, HOME), 19);
        AppRun.waitFor(() -> names(main, HOME).size() == 21);

        newFolder(dir, "a0");
        pull(list(main, HOME));
        // a0 is created after the first listing and sorts before f10, so finding it at index 0
        // shows the pull really reloaded the list.
        AppRun.waitFor(() -> names(main, HOME).get(0).equals("a0"));

        // Back goes up to My Folder, which is where the picture was uploaded.
        main.onBackPressed();
        AppRun.waitFor(() -> { // other tests' items come first: load more pages until the picture's row is there
            scrollTo(list(main, HOME), names(main, HOME).size() - 1);
            return names(main, HOME).contains(pic);
        });
        scrollTo(list(main, HOME), names(main, HOME).indexOf(pic));
        AppRun.waitFor(() -> {
            SubFolderFileCell cell = (SubFolderFileCell) item(main, HOME, pic).mCell;
            // The check passes only when the row's icon is a bitmap 64 pixels wide, matching the
            // uploaded picture.
            return cell != null && cell.imvIcon.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) cell.imvIcon.getDrawable()).getBitmap().getWidth() == 64;
        });
        main.onBackPressed();
        // A second back reaches the root, which lists Trash.
        AppRun.waitFor(() -> names(main, HOME).contains("Trash"));
    }

    @Test
    public void logInRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
        LoginActivity login = LoginTest.launch();
        assertNull(LoginTest.logIn(login, TestServer.domain(), "demo", ""));
        assertEquals(app().getString(R.string.login_error_pass), ShadowToast.getTextOfLatestToast());
        // Clearing the toast matters because logIn's wait ends on any latest toast; without the
        // reset, the second attempt would stop on the first toast.
        ShadowToast.reset();
        assertNull(LoginTest.logIn(login, TestServer.domain(), "demo", "wrong"));
        assertEquals(app().getString(R.string.error_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoLoginLogsInByItselfOnTheNextStart() throws Exception {
        LoginActivity login = LoginTest.launch();
        // The auto-login switch is turned on before logging in, so the setting is in place when
        // the session is stored.
        login.findViewById(R.id.sw_auto_login).performClick();
        logOut((MainActivity) LoginTest.logIn(login, TestServer.domain(), "demo", "demo123"));
        // Starting again after logout must lead to the main screen without the form; waitFor is
        // used because the launcher queues its next screen asynchronously.
        AppRun.start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        AppRun.waitFor(() -> AppRun.peekNext() != null);
        assertTrue(AppRun.startNext() instanceof MainActivity);
    }

    @Test
    public void logOutFromTheDrawerShowsTheLoginFormWithTheSessionCleared() throws Exception {
        Activity login = logOut(LoginTest.logInAsDemo());
        assertTrue(login instanceof LoginActivity);
        assertTrue(login.findViewById(R.id.btLogin).isShown());
        assertFalse(Prefs.getPreferren(app(), "logined", false));
    }

    @Test
    public void favouritesTabListsTheStarredFolderAndOpensIt() throws Exception {
        MainActivity main = LoginTest.logInAsDemo();
        String name = "Fav" + System.nanoTime();
        String dir = folderWithChildren(main, name, 1);
        String content = CommonActionRequest.createPostFavorite(pref("cloudisk_session"), new ArrayList<>(List.of(dir)), "ADD");
        // Stars the new folder through the app's favourite request with "ADD"; the reply is not
        // checked.
        MainScreenTest.<CommonResponse>send((ok, err) -> new CommonActionRequest(app(), pref("cloudisk_domain"), content, ok, err));
        drawer(main, R.id.vg_menu_left_favorites);
        AppRun.waitFor(() -> names(main, FAVORITE).contains(name));
        tap(main, FAVORITE, name);
        // Opening the starred folder must replace the favourites list with its single child, f10.
        AppRun.waitFor(() -> names(main, FAVORITE).equals(List.of("f10")));
    }

    @Test
    public void searchOpensAFolderOfTheResultsWhichPagesAndBackAfterANewSearchStaysOnIt() throws Exception {
        MainActivity main = LoginTest.logInAsDemo();
        String name = "Find" + System.nanoTime();
        folderWithChildren(main, name, 21);
        search(main, name);
        AppRun.waitFor(() -> names(main, SEARCH).equals(List.of(name)));
        tap(main, SEARCH, name);
        // The first page of the opened result folder holds at least 20 rows, and scrolling to row
        // 19 loads the 21st.
        AppRun.waitFor(() -> names(main, SEARCH).size() >= 20);
        scrollTo(list(main, SEARCH), 19);
        AppRun.waitFor(() -> names(main, SEARCH).size() == 21);

        search(main, name);
        AppRun.waitFor(() -> names(main, SEARCH).equals(List.of(name)));
        // After a fresh search, back must leave the results untouched, so the list still equals
        // the single found folder.
        main.onBackPressed();
        AppRun.idle();
        assertEquals(List.of(name), names(main, SEARCH));
    }

    @Test
    public void sortReordersTheListAndSaveKeepsItForTheNextStart() throws Exception {
        MainActivity main = LoginTest.logInAsDemo();
        String name = "Sort" + System.nanoTime();
        folderWithChildren(main, name, 2);
        tap(main, HOME, "My Folder");
        AppRun.waitFor(() -> names(main, HOME).contains(name));
        tap(main, HOME, name);
        AppRun.waitFor(() -> names(main, HOME).equals(List.of("f10", "f11")));
        main.findViewById(R.id.ic_header_menu_right).performClick();
        ViewGroup tracks = (ViewGroup) main.quickActionPopup.getContentView().findViewById(R.id.tracks);
        for (int i = 0; i < tracks.getChildCount(); i++) {
            // The sort entry is found by its title text rather than by its position in the popup.
            if (((TextView) tracks.getChildAt(i).findViewById(R.id.tv_title)).getText().toString().equals(main.getString(R.string.sort))) {
                tracks.getChildAt(i).performClick();
            }
        }
        AppRun.idle();
        // The sort dialog is reached through its DialogFragment tag "DIALOG_SORT_FRAGMENT".
        Dialog sort = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DIALOG_SORT_FRAGMENT")).getDialog();
        sort.findViewById(R.id.sort_desc).performClick();
        sort.findViewById(R.id.bt_save).performClick();
        // Descending order puts f11 before f10.
        AppRun.waitFor(() -> names(main, HOME).equals(List.of("f11", "f10")));

        AppRun.start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        // The cast expects the relaunch to go straight to the main screen. Seeing f11 first again
        // shows the saved order survived the restart.
        MainActivity next = (MainActivity) AppRun.startNext();
        AppRun.waitFor(() -> names(next, HOME).contains("My Folder"));
        tap(next, HOME, "My Folder");
        AppRun.waitFor(() -> names(next, HOME).contains(name));
        tap(next, HOME, name);
        AppRun.waitFor(() -> names(next, HOME).equals(List.of("f11", "f10")));
    }

    @Test
    public void aNewUpdateInAWatchedFolderPostsANoticeThatOpensTheNotices() throws Exception {
        MainActivity main = LoginTest.logInAsDemo();
        String dir = folderWithChildren(main, "Watch" + System.nanoTime(), 0);
        // Turns on notices (value 1) for the new folder; adding a child and pulling to refresh
        // must then post exactly one notification.
        String content = SetNotificationRequest.createPostSetNotification(pref("cloudisk_session"), dir, 1);
        MainScreenTest.<CommonResponse>send((ok, err) -> new SetNotificationRequest(app(), pref("cloudisk_domain"), content, ok, err));
        newFolder(dir, "news");
        pull(list(main, HOME));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        AppRun.waitFor(() -> shadowOf(manager).size() == 1);
        // Sending the notification's PendingIntent must open AllHistoryActivity with the boolean
        // extra "key" set to true, the same extra the notices test uses.
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        Activity notices = AppRun.startNext();
        assertTrue(notices instanceof AllHistoryActivity);
        assertTrue(notices.getIntent().getBooleanExtra("key", false));
    }

    @Test
    public void aTappedDownloadNoticeOpensItsFileOnAColdStart() throws Exception {
        LoginTest.logInAsDemo();
        FileItemModel item = new FileItemModel();
        item.makeFullPriv();
        // The check stops at which activity the main screen queues for this intent; the item is
        // never fetched.
        item.mKey = "f1";
        item.mName = "photo.png";
        // The intent DownloadUploadService's notice carries.
        AppRun.start(new Intent(app(), MainActivity.class).putExtra("baseitem", item));
        assertEquals(PreviewBitmapActivity.class.getName(), AppRun.peekNext().getComponent().getClassName());
    }
}
