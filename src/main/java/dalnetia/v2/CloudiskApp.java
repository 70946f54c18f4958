/*
 * Application subclass that sets up process-wide behaviour at startup and holds in-memory state
 * that screens pass to one another through the application object. onCreate initialises the HTTP
 * controller. It then registers a process lifecycle observer for going to the background, and
 * per-activity callbacks that pin phones to portrait, track foreground state and may open the
 * fingerprint screen on each resume. The item, back-stack, upload-path, data and language fields
 * are plain unsynchronised references that live as long as the process.
 */
package dalnetia.v2;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;

import dalnetia.v2.activity.FingerAuthenticateActivity;
import dalnetia.v2.activity.LoginActivity;
import dalnetia.v2.controller.CDDigitalController;
import dalnetia.v2.http.HTTPController;
import dalnetia.v2.log.Log;
import dalnetia.v2.model.BackStackList;
import dalnetia.v2.model.BaseItem;
import dalnetia.v2.model.LanguageSerializeModel;
import dalnetia.v2.pref.Prefs;

import com.garteno.utilities.utils.Debug;
import com.garteno.utilities.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class CloudiskApp extends MultiDexApplication {

    /**
     * Holds the caller's list itself, so later changes to that list show through getPathsToUpload.
     */
    private ArrayList<String> pathsToUpload;

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    /**
     * Untyped hand-off slot, null until setData is called; readers must cast to whatever the last
     * caller stored.
     */
    private Object data;

    private BaseItem currentItem;
    private BackStackList currentBackStack;

    public BackStackList getCurrentBackStack() {
        return currentBackStack;
    }

    public void setCurrentBackStack(BackStackList currentBackStack) {
        this.currentBackStack = currentBackStack;
    }

    public void setItem(BaseItem finalItem) {
        currentItem = finalItem;
    }

    public BaseItem getItem() {
        return this.currentItem;
    }

    public ArrayList<String> getPathsToUpload() {
        return pathsToUpload;
    }

    public void setPathsToUpload(ArrayList<String> localPaths) {
        this.pathsToUpload = localPaths;
    }

    private BaseItem extItem;

    public void setItemExt(BaseItem finalItem) {
        extItem = finalItem;
    }

    public BaseItem getItemExt() {
        return this.extItem;
    }

    /**
     * True after any activity resumes, false after the process-wide ON_STOP.
     */
    public static boolean appForeground;
    public void setCurrentLanguage(String code){
        currentLanguage = code;
    }

    public String getCurrentLanguage(){
        return currentLanguage;
    }

    private String currentLanguage;

    /**
     * True only for MEDIA_MOUNTED; a read-only mount is available but not writable, so it yields
     * false, as does every other state.
     */
    private boolean checkExternalMedia() {
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // Can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Can't read or write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        return (mExternalStorageAvailable && mExternalStorageWriteable);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v("Start Application");
        // A VM policy built with nothing enabled replaces any earlier one, so no VM-level
        // violations are detected or penalised.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());
        HTTPController.getInstance();
        HTTPController.getInstance().init();

        checkExternalMedia();

        // ON_STOP arrives once for the whole process after its last activity stops, not once per
        // activity; the foreground side is handled in onActivityResumed rather than in ON_START.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            public void onEnterBackground() {
                appForeground = false;
                CDDigitalController.getInstance(getApplicationContext()).enterBackground();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            public void onEnterForeground() {
            }
        });

        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Phones are pinned to portrait while tablets keep rotation; an exception from the
                // request is swallowed so the activity still starts.
                if (!Utils.isTabletDevice(activity)) {
                    try {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Debug.d("onActivityResumed", activity.toString());
                // Set before the early returns, so the login and fingerprint screens also count as
                // foreground.
                appForeground = true;
                // These two return early so the fingerprint check cannot start the fingerprint
                // screen over itself or over the login screen; any other activity re-checks on
                // every resume.
                if (activity instanceof FingerAuthenticateActivity) {
                    return;
                }
                if (activity instanceof LoginActivity) {
                    return;
                }
                if (CDDigitalController.getInstance(getApplicationContext())
                        .isShowFingerPrint()) {
                    FingerAuthenticateActivity.startFingerScreen(activity);
                }
                Prefs.setStateBackground(activity, false);
                CDDigitalController.getInstance(activity).allowScheduleBackground(true);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Runs for every activity; going from screen A to B, A's pause stores true and B's
                // resume stores false, so true persists only if no regular activity resumes next.
                Prefs.setStateBackground(activity, true);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        LanguageSerializeModel.getInstance(this).printLog();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Replaces currentLanguage with the default locale's language code, such as "en", discarding
     * any value given to setCurrentLanguage.
     */
    public void checkLanguage(){
        currentLanguage = Locale.getDefault().getLanguage();
        String preLanguage = Prefs.getPreferren(this, Constant.PREF_CURRENT_LANG);
        currentLanguage.equals(preLanguage);
    }

}
