package dalnetia.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (not a test): Robolectric creates the Application class the manifest names
 * (CloudiskApp), then this starts the launcher activity from the launch intent, follows each screen
 * the app starts by itself, and saves a picture of each to target/screens/. No clicks, no checks.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = AppRun.start(launch);
        int shown = 1;
        AppRun.screen(activity, shown + "-" + activity.getClass().getSimpleName());
        while ((activity = AppRun.startNext()) != null && shown < 5) {
            shown++;
            AppRun.screen(activity, shown + "-" + activity.getClass().getSimpleName());
        }
    }
}
