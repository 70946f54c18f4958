/*
 * Covers screens reached from a file: the image preview pager with zoom, rotate, share and
 * favourite, memos, an item's history, the all-history list and its notice mode, and the versions
 * screen. Fixtures bypass the UI: put uploads JPEG bytes with a key request plus a raw
 * HttpURLConnection, and post sends commands through HTTPController and extracts the KEY attribute
 * from the reply. The screens are then driven by clicks. find and tap read the home tab's
 * CommonFragment data, choose clicks popup entries by their text, and returnTo passes a finished
 * screen's result back to the main screen.
 */
package dalnetia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import dalnetia.v2.activity.AllHistoryActivity;
import dalnetia.v2.activity.HistoryRevertActivity;
import dalnetia.v2.activity.MainActivity;
import dalnetia.v2.activity.MemoActivity;
import dalnetia.v2.activity.PreviewBitmapActivity;
import dalnetia.v2.custom.zoomimageview.TouchImageView;
import dalnetia.v2.custom.zoomimageview.TouchViewPager;
import dalnetia.v2.client.NewFolderRequest;
import dalnetia.v2.custom.listview.RefreshableListView;
import dalnetia.v2.fragment.CommonFragment;
import dalnetia.v2.http.HTTPController;
import dalnetia.v2.http.RequestBuilder;
import dalnetia.v2.model.HistoryItemModel;
import dalnetia.v2.model.ListFileFolderResponse;
import dalnetia.v2.pref.Prefs;
import dalnetia.v2.util.HTTPUtils;
import dalnetia.v2.view.SubFolderFileCell;
import org.apache.http.client.methods.HttpPost;

import webdisk.globalgroupware.com.vn.hp.R;

/** Image preview, memos, an item's history, all history and notices, versions. */
@RunWith(RobolectricTestRunner.class)
public class PreviewRecordsTest {
    @Before
    public void freshProcess() throws Exception {
        AppRun.freshProcess();
    }


    static CommonFragment shown(MainActivity main) {
        // The fragment is null until the home frame has one, and find treats that as "not listed".
        return (CommonFragment) main.getSupportFragmentManager().findFragmentById(R.id.framelayout_home);
    }

    static int find(MainActivity main, String name) {
        // Searches the fragment's data list rather than the adapter, and returns -1 when the
        // fragment, its list or the name is missing; waiters treat -1 as "not yet".
        ListFileFolderResponse list = shown(main) == null ? null : shown(main).getListFolder();
        for (int i = 0; list != null && i < list.getCount(); i++) {
            if (name.equals(list.getItem(i).mName)) return i;
        }
        return -1;
    }

    /** Taps the row named name on the home tab once it is listed. */
    static void tap(MainActivity main, String name) throws Exception {
        AppRun.waitFor(() -> find(main, name) >= 0);
        ListView list = shown(main).getView().findViewById(R.id.lv_action);
        int i = find(main, name);
        list.performItemClick(null, i, i);
        AppRun.idle();
    }

    /**
     * Puts an image of the given width into folder pkey through the app's own upload requests: PUT
     * for a key, then the bytes to the upload URL (the picker path's key parser needs Android's SAX).
     */
    static long put(String pkey, String name, int width) throws Exception {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // Height is fixed at 40 and width varies; e.g. a width of 2000 gives a 2000x40 image whose
        // rotation rotatingAPictureKeepsAllItsPixels checks.
        ImageIO.write(new BufferedImage(width, 40, BufferedImage.TYPE_INT_RGB), "jpg", image);
        // First step: the name, the byte count as a string and the parent key get a file key.
        // Second step: the bytes are written to the upload URL built with createPostUpload(key,
        // 0).
        String key = post(RequestBuilder.createPostGetFileKey(name, "" + image.size(), pkey));
        HttpURLConnection up = (HttpURLConnection) new URL(RequestBuilder.getURLHttp(TestServer.domain())
                + RequestBuilder.createPostUpload(key, 0)).openConnection();
        up.setDoOutput(true);
        up.getOutputStream().write(image.toByteArray());
        assertEquals(200, up.getResponseCode());
        // The returned byte count is later compared with the listed size after a revert.
        return image.size();
    }

    /** Posts a command the way the app's transfer code does; returns the KEY of the reply. */
    static String post(String command) throws Exception {
        String reply = HTTPUtils.stringFromInputStream(HTTPController.getInstance().requestDirectlyWithHttpPost(
                new HttpPost(RequestBuilder.getURL(TestServer.domain())), command.getBytes()));
        // Takes the first space-prefixed KEY="…" attribute of word characters, and puts the whole
        // reply into the failure message.
        Matcher key = Pattern.compile(" KEY=\"(\\w+)\"").matcher(reply);
        assertTrue(reply, key.find());
        return key.group(1);
    }

    /** Logs in as demo, puts the named image into My Folder and opens it. */
    static MainActivity withImage(String name) throws Exception {
        MainActivity main = LoginTest.logInAsDemo();
        AppRun.waitFor(() -> find(main, "My Folder") >= 0);
        put(shown(main).getListFolder().getItem(find(main, "My Folder")).mKey, name, 40);
        tap(main, "My Folder");
        return main;
    }

    /**
     * Runs the main looper without pause until the condition holds, as a device's main thread runs
     * beside the transfer threads (they read flags its replies set).
     */
    static void await(BooleanSupplier condition) {
        // The 30-second deadline is checked on every pass, and the loop idles the looper back to
        // back with no sleep.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppRun.idle();
        }
    }

    /** Taps the item's detail arrow, which opens its popup. */
    static void openPopup(MainActivity main, String name) throws Exception {
        AppRun.waitFor(() -> find(main, name) >= 0);
        ListView list = shown(main).getView().findViewById(R.id.lv_action);
        int i = find(main, name);
        // The cell is built from the adapter with no convertView, so the row need not be on screen
        // for its arrow to be clicked.
        SubFolderFileCell cell = (SubFolderFileCell) list.getAdapter().getView(i, null, list);
        cell.tvSubArrow.performClick();
    }

    /** Taps the entry titled title in the popup on top. */
    static void choose(int title) {
        // Reads the content of the newest popup window the shadow application recorded.
        View root = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(root, RuntimeEnvironment.getApplication().getString(title));
        AppRun.idle();
    }

    /**
     * Depth-first search for a TextView whose text equals the label. It clicks the TextView's
     * parent row and stops at the first match, so later matches are not clicked.
     */
    static boolean click(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return ((View) v.getParent()).performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Taps row pos of the item's more menu. */
    static void more(MainActivity main, String name, int pos) throws Exception {
        openPopup(main, name);
        choose(R.string.popup_more);
        // Rows of the more dialog are picked by position; the tests use 4 for the item's history
        // and 6 for its versions.
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        rows.performItemClick(null, pos, pos);
        AppRun.idle();
    }

    static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // Unwraps a HeaderViewListAdapter, so counts and positions exclude header and footer
        // views.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static boolean showsImage(TouchViewPager pager, int page) {
        // A page counts as shown only when it is current, its cell exists and its image has a
        // drawable.
        return pager.getCurrentItem() == page && pager.getCurrentCell() != null
                && pager.getCurrentCell().getTouchImageView().getDrawable() != null;
    }

    static void touch(View view, int action, long time) {
        // Every event uses down time 0 and the point (10, 10); only the action and event time
        // vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 10, 10, 0));
    }

    @Test
    public void previewPagesSwipesZoomsRotatesSharesAndReportsAFavourite() throws Exception {
        // TestMediaStore is registered under MediaStore.AUTHORITY before the app starts.
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        MainActivity main = LoginTest.logInAsDemo();
        AppRun.waitFor(() -> find(main, "My Folder") >= 0);
        String folder = post(NewFolderRequest.createPostNewFolder(Prefs.getPreferren(main, "cloudisk_session"), "Pages",
                shown(main).getListFolder().getItem(find(main, "My Folder")).mKey));
        // Twenty-one images, p00 to p20, with widths 40 to 60, so each file's bytes differ; %02d
        // keeps names in numeric order.
        for (int i = 0; i <= 20; i++) {
            put(folder, String.format("p%02d.jpg", i), 40 + i);
        }
        tap(main, "My Folder");
        tap(main, "Pages");
        tap(main, "p19.jpg");
        // The first tap is followed by a wait for a notice naming p19.jpg and for the main screen
        // to stop waiting; only the second tap is expected to open the preview.
        await(() -> AppRun.hasNotice("p19.jpg", null) && !main.isWaiting());
        tap(main, "p19.jpg");
        // The starting intent is kept so the preview's result can be handed back later.
        Intent open = AppRun.peekNext();
        PreviewBitmapActivity preview = (PreviewBitmapActivity) AppRun.startNext();
        TouchViewPager pager = preview.findViewById(R.id.viewPaper);
        // Page 19 of 21 must be shown before any gestures.
        await(() -> showsImage(pager, 19) && pager.getAdapter().getCount() == 21);

        pager.setCurrentItem(18);
        await(() -> showsImage(pager, 18));
        TouchImageView image = pager.getCurrentCell().getTouchImageView();
        for (long t : new long[] {0, 10, 100, 110}) {
            // Times 0 and 100 give ACTION_DOWN, and 10 and 110 give ACTION_UP: two taps 100 ms
            // apart. The scale afterwards must be 2.
            touch(image, t % 100 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, t);
        }
        assertEquals(2f, image.getCurrentScale(), 0.01f);

        preview.findViewById(R.id.ic_header_more).performClick();
        choose(R.string.history_type_edit);
        preview.findViewById(R.id.btRotateBitmap).performClick();
        preview.findViewById(R.id.iv_actionbar_confirm).performClick();
        // The rotation counts as saved once the confirm bar is gone.
        await(() -> preview.findViewById(R.id.vg_actionbar_confirm).getVisibility() == View.GONE);

        preview.findViewById(R.id.ic_header_more).performClick();
        choose(R.string.popup_share);
        Intent share = shadowOf(preview).getNextStartedActivity();
        // The share intent's EXTRA_STREAM must point at a file that exists locally.
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());

        preview.findViewById(R.id.ic_header_more).performClick();
        choose(R.string.popup_favorite);
        await(() -> preview.getString(R.string.action_complete).equals(ShadowToast.getTextOfLatestToast()));
        preview.findViewById(R.id.ic_header_back).performClick();
        // The result is passed with receiveResult and the intent that started the preview, because
        // Robolectric does not deliver it to the main screen by itself.
        shadowOf(main).receiveResult(open, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // the preview marks the shown item at once; the reloaded list brings the new version count
        await(() -> find(main, "p18.jpg") >= 0 && "1".equals(shown(main).getListFolder().getItem(find(main, "p18.jpg")).mHistory));
        assertEquals("Y", shown(main).getListFolder().getItem(find(main, "p18.jpg")).mStart);
    }

    @Test
    public void rotatingAPictureKeepsAllItsPixels() throws Exception {
        MainActivity main = LoginTest.logInAsDemo();
        AppRun.waitFor(() -> find(main, "My Folder") >= 0);
        // The 2000x40 image must come back from the server as exactly 40x2000 after rotation, so
        // no pixel is scaled away.
        put(shown(main).getListFolder().getItem(find(main, "My Folder")).mKey, "wide.jpg", 2000);
        tap(main, "My Folder");
        tap(main, "wide.jpg");
        await(() -> AppRun.hasNotice("wide.jpg", null) && !main.isWaiting());
        tap(main, "wide.jpg");
        PreviewBitmapActivity preview = (PreviewBitmapActivity) AppRun.startNext();
        TouchViewPager pager = preview.findViewById(R.id.viewPaper);
        await(() -> showsImage(pager, pager.getCurrentItem()));
        preview.findViewById(R.id.ic_header_more).performClick();
        choose(R.string.history_type_edit);
        preview.findViewById(R.id.btRotateBitmap).performClick();
        preview.findViewById(R.id.iv_actionbar_confirm).performClick();
        await(() -> preview.findViewById(R.id.vg_actionbar_confirm).getVisibility() == View.GONE);
        // The saved file is read from the server through TransferTest.serverBytes and its key in
        // the refreshed list.
        BufferedImage saved = ImageIO.read(new ByteArrayInputStream(TransferTest.serverBytes(
                shown(main).getListFolder().getItem(find(main, "wide.jpg")).mKey)));
        assertEquals(40, saved.getWidth());
        assertEquals(2000, saved.getHeight());
    }

    @Test
    public void memoPopupWritesListsAndDeletesOwnMemo() throws Exception {
        MainActivity main = withImage("memo.jpg");
        openPopup(main, "memo.jpg");
        choose(R.string.popup_memo);
        MemoActivity memo = (MemoActivity) AppRun.startNext();
        View page = memo.getSupportFragmentManager().findFragmentById(R.id.fr_memo_create).getView();
        ListView list = page.findViewById(R.id.lv_memo);
        // The memo list being enabled is taken as its load having finished; writing before that
        // could race the initial load.
        AppRun.waitFor(list::isEnabled);
        ((EditText) page.findViewById(R.id.edt_memo)).setText("looks good");
        page.findViewById(R.id.iv_done).performClick();
        AppRun.waitFor(() -> rows(list).getCount() == 1);
        View row = rows(list).getView(0, null, list);
        assertEquals("looks good", ((TextView) row.findViewById(R.id.tvCommentText)).getText().toString());
        row.findViewById(R.id.tv_delete).performClick();
        // Deleting the only memo must empty the list.
        AppRun.waitFor(() -> rows(list).getCount() == 0);
    }

    @Test
    public void moreMenuShowsTheItemsHistory() throws Exception {
        MainActivity main = withImage("log.jpg");
        // Row 4 of the more menu opens MemoActivity, whose history fragment lists the item's
        // events.
        more(main, "log.jpg", 4);
        MemoActivity memo = (MemoActivity) AppRun.startNext();
        ListView list = memo.getSupportFragmentManager().findFragmentById(R.id.fr_memo_history).getView()
                .findViewById(R.id.lv_memo);
        AppRun.waitFor(() -> rows(list).getCount() > 0);
        View row = rows(list).getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.tvMessage)).getText().toString().contains("log.jpg uploaded"));
    }

    /** The rows of a history list as "TYPE message" lines. */
    static String lines(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows(list).getCount(); i++) {
            HistoryItemModel row = (HistoryItemModel) rows(list).getItem(i);
            text.append(row.mType).append(' ').append(row.mMessage).append('\n');
        }
        return text.toString();
    }

    @Test
    public void allHistoryListsByType() throws Exception {
        MainActivity main = withImage("all.jpg");
        main.findViewById(R.id.vg_menu_left_update).performClick();
        AllHistoryActivity all = (AllHistoryActivity) AppRun.startNext();
        ListView list = all.findViewById(R.id.listView);
        AppRun.waitFor(() -> list.isEnabled() && lines(list).contains("UPLOAD all.jpg uploaded"));
        all.findViewById(R.id.ic_menu).performClick();
        choose(R.string.history_type_download);
        AppRun.waitFor(list::isEnabled);
        // Removing every DOWNLOAD line must leave nothing, so each listed row has that type; an
        // empty list also passes.
        assertEquals("", lines(list).replaceAll("(?m)^DOWNLOAD .*\n", ""));
        all.findViewById(R.id.ic_menu).performClick();
        choose(R.string.history_type_file_upload);
        AppRun.waitFor(list::isEnabled);
        assertEquals("", lines(list).replaceAll("(?m)^UPLOAD .*\n", ""));
        // The upload filter must still include this image's upload entry.
        assertTrue(lines(list).contains("all.jpg uploaded"));
    }

    @Test
    public void noticesStayNoticesOnRefreshAndAnErrorReplyFreesTheList() throws Exception {
        MainActivity main = withImage("notice.jpg");
        // The "key" extra set to true opens the screen in notices mode directly, without the
        // drawer.
        AllHistoryActivity all = (AllHistoryActivity) AppRun.start(new Intent(main, AllHistoryActivity.class).putExtra("key", true));
        ListView list = all.findViewById(R.id.listView);
        AppRun.waitFor(list::isEnabled);
        String notices = lines(list);
        assertFalse(notices.contains("notice.jpg"));
        ((RefreshableListView.OnRefreshListener) all).onRefresh(false);
        AppRun.waitFor(list::isEnabled);
        assertEquals(notices, lines(list));

        // With a session value the server does not accept, the next request gets an error reply;
        // the test only needs the list to be enabled again after it.
        Prefs.setPreferren(all, "cloudisk_session", "expired");
        all.findViewById(R.id.ic_menu).performClick();
        choose(R.string.history_type_file_upload);
        AppRun.waitFor(list::isEnabled);
    }

    /** The row holder the versions list shows for position pos, bound into holder (recycled) or a new one. */
    static RecyclerView.ViewHolder row(RecyclerView list, RecyclerView.ViewHolder holder, int pos) {
        // Uses view type 0 and binds to pos; passing the same holder again reuses it the way
        // scrolling recycles rows.
        RecyclerView.ViewHolder row = holder != null ? holder : list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, pos);
        return row;
    }

    /** Hands the finished screen's result to the main screen (request 14) and waits for its list to reload. */
    static void returnTo(MainActivity main, Intent open, Activity done) throws Exception {
        AppRun.waitFor(done::isFinishing);
        // Hands over the finished screen's result code and intent, then waits for the main list to
        // be enabled again.
        shadowOf(main).receiveResult(open, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        ListView list = shown(main).getView().findViewById(R.id.lv_action);
        AppRun.waitFor(list::isEnabled);
    }

    @Test
    public void versionsDeleteCheckedThenRevertFromTheBadge() throws Exception {
        MainActivity main = LoginTest.logInAsDemo();
        AppRun.waitFor(() -> find(main, "My Folder") >= 0);
        String folder = shown(main).getListFolder().getItem(find(main, "My Folder")).mKey;
        long first = put(folder, "v.jpg", 60);
        put(folder, "v.jpg", 50);
        put(folder, "v.jpg", 30);
        tap(main, "My Folder");
        more(main, "v.jpg", 6);
        Intent open = AppRun.peekNext();
        HistoryRevertActivity versions = (HistoryRevertActivity) AppRun.startNext();
        RecyclerView list = versions.findViewById(R.id.rv_file);
        // Three uploads of v.jpg leave two older versions listed.
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 2);
        versions.findViewById(R.id.ic_delete).performClick();
        RecyclerView.ViewHolder recycled = row(list, null, 0);
        recycled.itemView.performClick();
        // The holder clicked for row 0 is rebound to row 1 as on a scroll before delete is
        // pressed; afterwards exactly one version must remain.
        row(list, recycled, 1);
        versions.findViewById(R.id.btn_delete).performClick();
        returnTo(main, open, versions);

        AppRun.waitFor(() -> find(main, "v.jpg") >= 0);
        ListView rows = shown(main).getView().findViewById(R.id.lv_action);
        ((SubFolderFileCell) rows.getAdapter().getView(find(main, "v.jpg"), null, rows)).mTvStatus.performClick();
        open = AppRun.peekNext();
        versions = (HistoryRevertActivity) AppRun.startNext();
        RecyclerView left = versions.findViewById(R.id.rv_file);
        AppRun.waitFor(() -> left.getAdapter().getItemCount() == 1);
        row(left, null, 0).itemView.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnTo(main, open, versions);
        // The revert must bring back the first upload, whose byte count put returned, as the
        // item's listed size.
        assertEquals(Long.toString(first), shown(main).getListFolder().getItem(find(main, "v.jpg")).mSize);
    }
}
