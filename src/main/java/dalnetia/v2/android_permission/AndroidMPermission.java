/*
 * Decides whether the app may continue past its permission gate and builds the text shown when
 * asking for permissions. Agreement is read from the PermissionSaveModelList that Prefs stores,
 * and grant state comes from ContextCompat.checkSelfPermission. isRequiredPermissionGranted
 * combines the two and checks stored agreement first. The required set is the four-entry array
 * returned by getListPermissionRequired, which other classes also index by position. The message
 * builders put the app name into string resources, and startInstalledAppDetailsActivity opens the
 * system settings page for this app.
 */
package dalnetia.v2.android_permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import dalnetia.v2.android_permission.model.PermissionSaveModelList;
import dalnetia.v2.pref.Prefs;
import dalnetia.v2.util.Utils;

import com.pelnoria.R;

import java.util.Locale;

public final class AndroidMPermission {
    /**
     * Codes like these are passed to requestPermissions so that a result callback can tell which
     * request it answers. Code 12 below is the one used for the full required set.
     */
    public static final int REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE = 1;
    public static final int REQUEST_CODE_PERMISSION_READ_PHONE_STATE = 2;
    public static final int REQUEST_CODE_PERMISSION_RECORD_AUDIO = 3;
    public static final int REQUEST_CODE_PERMISSION_CAMERA = 4;
    public static final int REQUEST_CODE_PERMISSION_ACCESS_FINE_LOCATION = 5;


    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 12;


    private static final String[] PERMISSION_REQUIRED_LIST_SIMPLE = new String[]{
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.GET_ACCOUNTS"

    };
    private static final String[] PERMISSION_REQUIRED_LIST_FULL = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.RECORD_AUDIO",
            "android.permission.CAMERA"
    };

    public static final String[] PERMISSION_VOICE_CALL_LIST = new String[]{
            "android.permission.RECORD_AUDIO",
            "android.permission.PROCESS_OUTGOING_CALLS"
    };

    public static final String[] PERMISSION_VIDEO_CALL_LIST = new String[]{
            "android.permission.RECORD_AUDIO",
            "android.permission.CAMERA",
            "android.permission.PROCESS_OUTGOING_CALLS"
    };

    public static final String PERMISSION_KOREA_AGREE_ALL = "PERMISSION_KOREA_AGREE_ALL";

    /**
     * Returns the shared array itself, not a copy, so callers must not change its contents. Its
     * order also fixes the row order of the splash screen list.
     */
    public static final String[] getListPermissionRequired() {
        return PERMISSION_REQUIRED_LIST_FULL;
    }

    /**
     * Stops at the first required permission that is not marked as agreed. For example, a list
     * with CAMERA unset returns false even when the other three are set.
     */
    public static boolean isAllPermissionAgree(PermissionSaveModelList permissionSaveModelList) {
        String[] requiredPermissions = getListPermissionRequired();
        for (String perm : requiredPermissions) {
            if (!permissionSaveModelList.hasAgreePermission(perm)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isUserAllowAllPermission(Context context) {
        PermissionSaveModelList prefs = Prefs.getPermissionConfig(context);
        // Besides each real permission name, a separate PERMISSION_KOREA_AGREE_ALL key must also
        // be agreed. A list holding only the four names therefore still returns false.
        return isAllPermissionAgree(prefs) && prefs.hasAgreePermission(PERMISSION_KOREA_AGREE_ALL);
    }

    public static boolean isRequiredPermissionGranted(Context context) {
        // Stored agreement is checked before runtime grants, so a device that has granted every
        // permission still fails until the user has pressed accept.
        if (!isUserAllowAllPermission(context)) return false;

        return isRequiredPermissionGrantedNotCheckAgree(context);
    }

    public static boolean isRequiredPermissionGrantedNotCheckAgree(Context context) {
        // When Utils.isCompatible(M) is false, no check runs and the method returns true.
        if (Utils.isCompatible(Build.VERSION_CODES.M)) {

            for (String permission : getListPermissionRequired()) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runs the same check over a caller-supplied array; an empty array returns true.
     */
    public static boolean isPermissionGrantedWithPermissionList(Context context, String[] permissions) {
        if (Utils.isCompatible(Build.VERSION_CODES.M)) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isGrantedWithPermission(Context context, String permission) {
        if (Utils.isCompatible(Build.VERSION_CODES.M)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static void startInstalledAppDetailsActivity(final Activity context) {
        Intent intent = new Intent();
        // The "package:" URI picks this app's own details page. NEW_TASK starts it in a new task,
        // and NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen off the back stack and
        // out of the recents list.
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    public static String getCommonPermissionMessage(Context context) {
        // The app name is passed twice so the format string can place it in two spots.
        // Locale.ENGLISH keeps formatting the same whatever the device locale is.
        String appName = context.getString(R.string.app_name);

        return String.format(Locale.ENGLISH, context.getString(webdisk.globalgroupware.com.vn.hp.R.string.common_permission_message_information), appName, appName);
    }

    /**
     * This and each builder below format one resource with the app name as the only argument.
     */
    public static String getCameraPermissionMessage(Context context) {
        String appName = context.getString(R.string.app_name);

        return String.format(Locale.ENGLISH, context.getString(webdisk.globalgroupware.com.vn.hp.R.string.camera_permission_message_information), appName);
    }


    public static String getRecorderPermissionMessage(Context context) {
        String appName = context.getString(R.string.app_name);

        return String.format(Locale.ENGLISH, context.getString(webdisk.globalgroupware.com.vn.hp.R.string.microphone_permission_message_information), appName);
    }

    public static String getCallPhonePermissionMessage(Context context) {
        String appName = context.getString(R.string.app_name);

        return String.format(Locale.ENGLISH, context.getString(webdisk.globalgroupware.com.vn.hp.R.string.call_phone_permission_message_information), appName);
    }

    public static String getVoiceCallPermissionMessage(Context context) {
        String appName = context.getString(R.string.app_name);

        return String.format(Locale.ENGLISH, context.getString(webdisk.globalgroupware.com.vn.hp.R.string.voice_call_permission_message_information), appName);
    }

    public static String getVideoCallPermissionMessage(Context context) {
        String appName = context.getString(R.string.app_name);

        return String.format(Locale.ENGLISH, context.getString(webdisk.globalgroupware.com.vn.hp.R.string.video_call_permission_message_information), appName);
    }
}
