package dalnetia.v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import android.support.v4.content.FileProvider;

import dalnetia.v2.cache.Cache;
import dalnetia.v2.controller.DownloadUploadService;
import dalnetia.v2.controller.FileFolderManager;
import dalnetia.v2.controller.FileUploadDownloadManager;
import dalnetia.v2.controller.PreviewDownloadSyncService;
import webdisk.globalgroupware.com.vn.hp.R;

/** Test helper: starts activities the way Android hands them on, runs the main looper, saves screens. */
public final class AppRun {
    private AppRun() {
    }

    /** Starts the activity an intent names and brings it to the resumed state. */
    public static Activity start(Intent intent) throws ReflectiveOperationException {
        hostBoundServices();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The next activity of this app that the app asked for, or null; other apps' intents are passed over. */
    public static Intent peekNext() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent next;
        while ((next = app.peekNextStartedActivity()) != null && (next.getComponent() == null
                || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))) {
            app.getNextStartedActivity();
        }
        return next;
    }

    /** Starts the next activity of this app that the app asked for, or returns null when it asked for none. */
    public static Activity startNext() throws ReflectiveOperationException {
        Intent next = peekNext();
        return next == null ? null : start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Robolectric hands bindService a null binder; this creates the app's bound services as Android
     * would and hands their own binders on.
     */
    private static void hostBoundServices() throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> type : Arrays.asList(DownloadUploadService.class, PreviewDownloadSyncService.class)) {
            Intent bind = new Intent(app, type);
            if (!hosted.containsKey(type) || hosted.get(type) != app) {
                Service service = Robolectric.buildService(type, bind).create().get();
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
                hosted.put(type, app);
            }
        }
    }

    private static final Map<Class<?>, Application> hosted = new HashMap<>();

    /**
     * Each test is a new app process: the app's process-wide managers, its listing cache and the
     * FileProvider's roots, which Robolectric keeps from one test to the next, start again.
     */
    public static void freshProcess() throws ReflectiveOperationException {
        for (Class<?> type : new Class<?>[] {FileFolderManager.class, FileUploadDownloadManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Cache.getInstance().evictAll();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on other threads, e.g. network, goes on). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Waits until the app tells of the finished upload: its toast, or its notice when no screen of it is in front.
     * The main looper runs without pause meanwhile, as on a device: the upload thread reads the item's upload flag,
     * which MainActivity raises on the "started" message it gets on the main thread.
     */
    public static void waitForUpload(Activity main, String name) {
        String done = main.getString(R.string.upload_success);
        long end = System.currentTimeMillis() + 20000;
        while (!(done + " " + name).equals(ShadowToast.getTextOfLatestToast()) && !hasNotice(name, done)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
        }
    }

    /** Whether the app shows a notice with this title (and text, unless null). */
    public static boolean hasNotice(String title, String text) {
        NotificationManager notices = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(notices).getAllNotifications().stream().anyMatch(n -> title.equals(n.extras.getString(
                Notification.EXTRA_TITLE)) && (text == null || text.equals(n.extras.getString(Notification.EXTRA_TEXT))));
    }

    /** Saves a picture of the activity's window to target/screens/NAME.png. */
    public static File screen(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
