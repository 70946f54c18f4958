package dalnetia.v2.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import dalnetia.v2.android_permission.AndroidMPermission;
import dalnetia.v2.base.BaseActivity;

import com.garteno.utilities.utils.Compatible;

/**
 * Keyboard, screen and platform helpers shared by the app's screens.
 */
public class Utils {

    /**
     * True when the running platform is at apiLevel or newer.
     */
    public static boolean isCompatible(int apiLevel) {
        return Compatible.isCompatible(apiLevel);
    }

    /**
     * Hides the keyboard shown for the activity's focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        BaseActivity.hideKeyboard(activity);
    }

    /**
     * Hides the keyboard shown for the given field, which may sit in a dialog's window.
     */
    public static void hideSoftKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Shows the keyboard for a field that already has focus.
     */
    public static void showSoftKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Focuses the field and shows the keyboard after delay milliseconds, so a dialog that is
     * still being laid out has a window for the keyboard to attach to.
     */
    public static void showInputKeyboardDelayed(final Activity activity, final EditText editText, int delay) {
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, delay);
    }

    public static boolean isLandscapeScreen(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Width of the default display in pixels, in the current orientation.
     */
    public static int getDisplayWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Height of the default display in pixels, in the current orientation.
     */
    public static int getDisplayHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Opens this app's page in the system settings.
     */
    public static void startInstalledAppDetailsActivity(Activity activity) {
        AndroidMPermission.startInstalledAppDetailsActivity(activity);
    }
}
