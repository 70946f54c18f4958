/*
 * Robolectric tests for each upload source reached from the upload list, plus note-painter
 * behaviour. pickSource grants the permissions, logs in, opens the first folder that takes uploads
 * and clicks an upload row. Started activities such as the album chooser, painter and recorder are
 * run and driven, and their result is handed back to MainActivity; the test then waits for the
 * upload by file name. MediaStoreStandIn answers media queries from a static row list that is
 * cleared before each test. The painter tests open ActivityPainter directly and feed it
 * synthesized touch and pinch events.
 */
package dalnetia.v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bririto.RecorderActivity;
import com.garteno.android.mediachoice.activity.MediaChooserActivity;
import com.garteno.android.painting.ActivityPainter;
import com.garteno.android.painting.model.NoteInfo;
import com.garteno.android.painting.note.dialog.ConfirmDialog;
import com.garteno.android.painting.imageview.EditTextMoverView;
import com.garteno.android.painting.imageview.ImageMoverView;
import com.garteno.android.painting.imageview.PaintingWorld;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;
import javax.imageio.ImageIO;

import dalnetia.v2.activity.MainActivity;
import dalnetia.v2.fragment.ActionBarHomeFragment;
import dalnetia.v2.model.BaseItem;
import dalnetia.v2.model.FolderItemModel;
import dalnetia.v2.model.ListFileFolderResponse;
import dalnetia.v2.util.ActivityUtils;
import webdisk.globalgroupware.com.vn.hp.R;

/** The upload sources (camera, album picker, note painter, voice recorder) upload into the current folder. */
@RunWith(RobolectricTestRunner.class)
public class UploadSourcesTest {

    /** Logs in, opens the upload list and picks the row of the given FileUploadAdapter id. */
    private static MainActivity pickSource(int id) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Camera, microphone and storage are granted up front, so no source stops at a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = LoginTest.logInAsDemo();
        openUploadableFolder(main);
        main.findViewById(R.id.ic_header_upload).performClick();
        assertTrue(main.findViewById(R.id.lv_upload).isShown());
        ListView list = main.findViewById(R.id.lv_upload);
        // Assumes the row with id N sits at position N-1. For example, id 5 (note) is position 4,
        // the position clicked again in drawnNoteIsSavedAsPngAndUploaded.
        list.performItemClick(null, id - 1, id - 1);
        AppRun.idle();
        return main;
    }

    /** Taps the first folder of the home list that takes uploads, as a user does, and waits for its list. */
    private static void openUploadableFolder(MainActivity main) throws Exception {
        // Waits until the home list is shown and holds a folder that canUpload accepts.
        AppRun.waitFor(() -> folderList(main) != null && uploadableFolder(folderList(main)) >= 0);
        ListView list = folderList(main);
        int i = uploadableFolder(list);
        list.performItemClick(null, i, i);
        // The opened folder's list counts as ready once the shown lv_action is a different
        // ListView object from the one tapped.
        AppRun.waitFor(() -> folderList(main) != list && folderList(main) != null);
    }

    /**
     * Returns the first FolderItemModel that canUpload accepts, or -1 when there is none.
     */
    private static int uploadableFolder(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FolderItemModel && BaseItem.canUpload((BaseItem) item)) {
                return i;
            }
        }
        return -1;
    }

    private static ListView folderList(MainActivity main) {
        View list = main.findViewById(R.id.lv_action);
        // Returns null when lv_action is absent or hidden, so callers can wait on it.
        return list != null && list.isShown() ? (ListView) list : null;
    }

    /** Pulls the folder list to refresh, as a user does, and waits until the new list from the server names every file. */
    private static void assertListedAfterRefresh(MainActivity main, String... names) throws Exception {
        ListView list = folderList(main);
        // Items are compared by identity. A row counts as newly listed only when the refresh
        // produced a new object, even if an old one equals it.
        Set<Object> before = Collections.newSetFromMap(new IdentityHashMap<>());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            before.add(list.getAdapter().getItem(i));
        }
        // Refresh is triggered on each visible ActionBarHomeFragment, without its argument's other
        // mode.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ActionBarHomeFragment && f.isVisible()) {
                ((ActionBarHomeFragment) f).onRefresh(false);
            }
        }
        // Reads the same ListView captured above, so the refresh must refill this list's adapter
        // rather than replace the list.
        AppRun.waitFor(() -> Arrays.stream(names).allMatch(name -> IntStream.range(0, list.getAdapter().getCount())
                .mapToObj(i -> list.getAdapter().getItem(i)).anyMatch(item -> item instanceof BaseItem
                        && !before.contains(item) && name.equals(((BaseItem) item).mName))));
    }

    /** The device's media store: rows of files on disk, answered by projection; a bucket selection filters by bucket id. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * The rows are static because Robolectric creates the provider instance itself. The tests
         * add rows through add() and read them here.
         */
        static final List<Object[]> rows = new ArrayList<>(); // {kind "images"/"video", _id, bucket_id, bucket name, path}

        static Uri add(String kind, int bucket, File file) {
            rows.add(new Object[] {kind, rows.size() + 1, bucket, "Camera", file.getAbsolutePath()});
            return Uri.parse("content://media/external/" + kind + "/media/" + rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                String id = uri.getLastPathSegment();
                // A row matches when its kind is one of the Uri's path segments. A numeric last
                // segment must equal its id, while a non-numeric one matches all rows. Any
                // selection text is ignored: only args[0] must equal the bucket id.
                if (uri.getPathSegments().contains(row[0]) && (!id.matches("\\d+") || id.equals(String.valueOf(row[1])))
                        && (selection == null || args[0].equals(String.valueOf(row[2])))) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // Columns other than _id, bucket_id and bucket_display_name all get the
                        // file path.
                        values[i] = projection[i].equals("_id") ? row[1] : projection[i].equals("bucket_id") ? row[2]
                                : projection[i].equals("bucket_display_name") ? row[3] : row[4];
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void freshDevice() throws Exception {
        AppRun.freshProcess();
        // The static rows would otherwise carry over from a previous test.
        MediaStoreStandIn.rows.clear();
    }

    /** A file in the device's pictures folder. */
    private static File mediaFile(String name) throws Exception {
        // Each file's content is its own name, so different names give different files.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        return file;
    }

    @Test
    public void cameraPhotoAndVideoAreUploaded() throws Exception {
        MainActivity main = pickSource(1);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes its picture to the file behind the EXTRA_OUTPUT Uri the app made.
        try (FileOutputStream o = new FileOutputStream(ActivityUtils.outputFileUri)) {
            o.write(new byte[] {1, 2, 3, 4});
        }
        // The result carries no data, so the app must upload from the output it chose.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        AppRun.waitForUpload(main, ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());

        // The video camera stores its clip in the media store and hands back its content Uri.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        Uri clip = MediaStoreStandIn.add("video", 1, mediaFile("clip.mp4"));
        main.findViewById(R.id.ic_header_upload).performClick();
        ((ListView) main.findViewById(R.id.lv_upload)).performItemClick(null, 2, 2);
        camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(clip));
        AppRun.waitForUpload(main, "clip.mp4");
    }

    @Test
    public void albumPhotosPickedInTheChooserAreUploaded() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        MediaStoreStandIn.add("images", 7, mediaFile("a.jpg"));
        MediaStoreStandIn.add("images", 7, mediaFile("b.jpg"));
        MainActivity main = pickSource(2);
        // The pick intent is kept before startNext, because the chooser's result is delivered
        // against it.
        Intent pick = AppRun.peekNext();
        MediaChooserActivity chooser = (MediaChooserActivity) AppRun.startNext();
        ListView albums = chooser.findViewById(R.id.listViewFromMediaChooser);
        albums.performItemClick(null, 0, 0);
        AppRun.idle();
        RecyclerView grid = chooser.findViewById(R.id.gridViewFromMediaChooser);
        // A RecyclerView creates its cell views only during layout, so the grid is measured and
        // laid out to get its two children.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(0).findViewById(R.id.btn_check_box).performClick();
        // Clicking a cell rather than its check box opens the pager on that image.
        grid.getChildAt(1).performClick(); // b.jpg opens in the preview pager and is picked there
        AppRun.idle();
        ViewPager pager = chooser.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        View page = pager.getChildAt(0);
        // Keeps the page whose left edge equals the pager's scroll position, which is the page on
        // screen.
        for (int i = 0; i < pager.getChildCount(); i++) {
            page = pager.getChildAt(i).getLeft() == pager.getScrollX() ? pager.getChildAt(i) : page;
        }
        page.findViewById(R.id.btn_select_image).performClick();
        // The chooser title ends in the selection count after its last space: both a.jpg and b.jpg
        // are picked.
        assertEquals("(2)", chooser.getTitle().toString().replaceAll(".* ", ""));
        chooser.onOptionsItemSelected(new RoboMenuItem(R.id.mnu_save));
        assertTrue(chooser.isFinishing());
        shadowOf(main).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        AppRun.waitForUpload(main, "b.jpg");
        // Waiting for b.jpg alone is not enough, so a refresh must list both uploaded files.
        assertListedAfterRefresh(main, "a.jpg", "b.jpg");
    }

    /** Draws a note under this title from the upload list's note row; returns the file the painter saved. */
    private static File drawNote(MainActivity main, String title) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edTitle)).setText(title);
        dialog.findViewById(R.id.btOk).performClick();
        Intent open = AppRun.peekNext();
        ActivityPainter painter = (ActivityPainter) AppRun.startNext();
        // A single stroke, so the saved note is not blank.
        stroke(painter.findViewById(R.id.paintingWorld), 20, 20, 80, 90);
        painter.onOptionsItemSelected(new RoboMenuItem(R.id.mnu_Save));
        assertTrue(painter.isFinishing());
        shadowOf(main).receiveResult(open, shadowOf(painter).getResultCode(), shadowOf(painter).getResultIntent());
        AppRun.waitForUpload(main, title + ".png");
        // The painter's result carries a NoteInfo under "r", whose path is the saved file.
        return new File(((NoteInfo) shadowOf(painter).getResultIntent().getParcelableExtra("r")).getFilePath());
    }

    @Test
    public void drawnNoteIsSavedAsPngAndUploaded() throws Exception {
        MainActivity main = pickSource(5);
        TransferTest.inFront(main);
        drawNote(main, "sketch");
        // after that upload the next note is saved into the folder's local copy, where the upload keeps it
        main.findViewById(R.id.ic_header_upload).performClick();
        ((ListView) main.findViewById(R.id.lv_upload)).performItemClick(null, 4, 4);
        File note = drawNote(main, "sketch2");
        ListFileFolderResponse rows = TransferTest.rows(main);
        // The bytes on the server must equal the file the painter saved.
        assertArrayEquals(TransferTest.serverBytes(rows.getItem(TransferTest.find(rows, "sketch2.png")).mKey),
                Files.readAllBytes(note.toPath()));
        // Guards against both sides being empty.
        assertTrue(note.length() > 0);
    }

    @Test
    public void voiceNoteIsRecordedAndUploaded() throws Exception {
        // The recorder is started with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = pickSource(6);
        Intent open = AppRun.peekNext();
        RecorderActivity recorder = (RecorderActivity) AppRun.startNext();
        recorder.findViewById(R.id.ivIcon).performClick();
        // Over two seconds of real time pass between the start and stop taps.
        Thread.sleep(2100);
        recorder.findViewById(R.id.ivIcon).performClick();
        Thread.sleep(2100);
        TextView status = recorder.findViewById(R.id.record_status);
        // Gives the recording's path a 500 ms length, so the shadow player can play it back and
        // reach its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(open.getStringExtra("data")), new ShadowMediaPlayer.MediaInfo(500, 0));
        status.performClick(); // plays the recording back to its end
        assertEquals(recorder.getString(R.string.recorder_stop), status.getText().toString());
        // One second is more than the 500 ms clip, so playback has ended and the status shows
        // replay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(recorder.getString(R.string.recorder_replay), status.getText().toString());
        shadowOf(recorder).clickMenuItem(R.id.menuSave);
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        String path = shadowOf(recorder).getResultIntent().getStringExtra("data");
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());
        // The recorder returns the recording's path in "data", and the upload is expected under
        // that file's name.
        AppRun.waitForUpload(main, new File(path).getName());
    }

    /** Opens the painter as MainActivity.onCreateNote does. */
    private static ActivityPainter openPainter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Uses the same extras as MainActivity.onCreateNote, with the app's files dir as the save
        // folder.
        return (ActivityPainter) AppRun.start(new Intent(app, ActivityPainter.class).putExtra("key_virtual_name", "n")
                .putExtra("another_app", true).putExtra("p", app.getFilesDir().getPath() + "/"));
    }

    private static void touch(View view, int action, float x, float y) {
        // A single-pointer event with down time 0 and the current uptime.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Checks that shrinking the drawing area does not change the memo's top margin.
     */
    @Test
    public void textMemoKeepsItsPlaceWhenThePageShrinks() throws Exception {
        ActivityPainter painter = openPainter();
        ViewGroup world = painter.findViewById(R.id.paintingWorld);
        painter.findViewById(R.id.btBottomMemo).performClick();
        // With the memo tool on, a tap at (60, 200) adds an EditTextMoverView. The last one among
        // the world's children is taken.
        touch(world, MotionEvent.ACTION_DOWN, 60, 200);
        touch(world, MotionEvent.ACTION_UP, 60, 200);
        View memo = null;
        for (int i = 0; i < world.getChildCount(); i++) {
            memo = world.getChildAt(i) instanceof EditTextMoverView ? world.getChildAt(i) : memo;
        }
        int top = ((ViewGroup.MarginLayoutParams) memo.getLayoutParams()).topMargin;
        // the soft keyboard takes the lower part of the screen
        world.layout(world.getLeft(), world.getTop(), world.getRight(), world.getBottom() - 100);
        assertEquals(top, ((ViewGroup.MarginLayoutParams) memo.getLayoutParams()).topMargin);
    }

    /** One event of a pinch: the first finger rests at (x, y), the second is at (secondX, y). */
    private static void pinch(View view, int action, float x, float y, float secondX) {
        // Pointer ids 0 and 1 share one y, so only the second finger's x changes the spread.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x;
        at[0].y = at[1].y = y;
        at[1].x = secondX;
        // The event carries two pointers from the touchscreen.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    @Test
    public void pinchingAPictureBelowItsSmallestSizeLeavesItsFrameInPlace() throws Exception {
        ActivityPainter painter = openPainter();
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "pinched.png");
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
        painter.findViewById(R.id.btBottomAddImage).performClick();
        shadowOf(painter).receiveResult(shadowOf(painter).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        ViewGroup world = painter.findViewById(R.id.paintingWorld);
        AppRun.waitFor(() -> world.getChildAt(world.getChildCount() - 1) instanceof ImageMoverView);
        View mover = world.getChildAt(world.getChildCount() - 1);
        ViewGroup.MarginLayoutParams frame = (ViewGroup.MarginLayoutParams) mover.getLayoutParams();
        List<Integer> before = Arrays.asList(frame.leftMargin, frame.topMargin, frame.width, frame.height);
        // a finger on the picture, which fills the frame's lower part
        float x = mover.getWidth() / 2f;
        float y = mover.getHeight() - 10;
        touch(mover, MotionEvent.ACTION_DOWN, x, y);
        // The action is POINTER_DOWN for pointer index 1, which is encoded in the action's index
        // bits.
        pinch(mover, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 2000);
        // 1900 starts the pinch; 300 and 290 would make the frame far smaller than allowed
        for (float secondX : new float[] {1900, 300, 290}) {
            // Each move sets the second finger's x while the first stays at (x, y).
            pinch(mover, MotionEvent.ACTION_MOVE, x, y, secondX);
        }
        // Margins and size must be unchanged after a pinch that would shrink the frame below its
        // limit.
        assertEquals(before, Arrays.asList(frame.leftMargin, frame.topMargin, frame.width, frame.height));
    }

    private static void stroke(View world, float x0, float y0, float x1, float y1) {
        touch(world, MotionEvent.ACTION_DOWN, x0, y0);
        // Eight evenly spaced moves. For example, from (20, 20) to (80, 90) the first move lands
        // at (27.5, 28.75) and the eighth at (80, 90).
        for (int i = 1; i <= 8; i++) {
            touch(world, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8);
        }
        touch(world, MotionEvent.ACTION_UP, x1, y1);
    }

    @Test
    public void oneBackPressAsksOnceToLeaveAnUnsavedNote() throws Exception {
        ActivityPainter painter = openPainter();
        stroke(painter.findViewById(R.id.paintingWorld), 20, 100, 200, 100);
        painter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        painter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The main looper is run so that the dialog fragment is added before the count.
        shadowOf(Looper.getMainLooper()).idle();
        int prompts = 0;
        for (Fragment f : painter.getSupportFragmentManager().getFragments()) {
            // Counts ConfirmDialog fragments, and exactly one is expected after a single back
            // press.
            prompts += f instanceof ConfirmDialog ? 1 : 0;
        }
        assertEquals(1, prompts);
    }

    /**
     * Native graphics gives real pixel values for the rendered page.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void undoReplaysAnEraseStrokeAtTheWidthItWasMadeWith() throws Exception {
        ActivityPainter painter = openPainter();
        PaintingWorld world = painter.findViewById(R.id.paintingWorld);
        stroke(world, 20, 100, 200, 100);
        painter.findViewById(R.id.btBottomPen).performClick();
        View pens = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pens.findViewById(R.id.btPenErase).performClick();
        SeekBar size = pens.findViewById(R.id.seekBarSize);
        // The erase stroke crosses the first line at x = 100 with width 30, which is wide enough
        // to clear x = 110.
        size.setProgress(30);
        stroke(world, 100, 60, 100, 140);
        // Dropping the size to 0 after the erase means the undo replay must use the width saved
        // with the stroke.
        size.setProgress(0);
        pens.findViewById(R.id.btPen).performClick();
        stroke(world, 20, 200, 200, 200);
        painter.findViewById(R.id.btBottomUndo).performClick();
        Bitmap page = world.getImage();
        // (40, 100) lies on the first line, and (110, 150) is empty background below the erase
        // stroke's end at y = 140.
        assertNotEquals(page.getPixel(110, 150), page.getPixel(40, 100));
        // (110, 100) is 10 px from the erase line. It matches the background only if the replay
        // erases at width 30.
        assertEquals(page.getPixel(110, 150), page.getPixel(110, 100));
    }
}
