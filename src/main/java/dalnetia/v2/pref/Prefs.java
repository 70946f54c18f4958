package dalnetia.v2.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Base64;

import dalnetia.v2.android_permission.model.PermissionSaveModelList;
import dalnetia.v2.controller.CDDigitalController;
import dalnetia.v2.controller.FileFolderManager;
import dalnetia.v2.controller.FileThumbManager;

import com.google.gson.Gson;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class Prefs {

    private static PermissionSaveModelList permissionSaveModelList;

    /**
     * Getting a preferences interface instance.
     *
     * @param appContext The context for accessing preferences.
     */
    public static SharedPreferences get(Context appContext) {
        // Every helper here shares this one file name. Changing it drops all stored values.
        return appContext.getSharedPreferences("CLOUDISK_1.1", Context.MODE_PRIVATE);
    }

    /**
     * Writes a string preference.
     *
     * @param context The context for accessing preferences.
     * @param key   The preference key.
     * @param value The preference value.
     */
    public static void setPreferren(Context context, final String key,
                                    final String value) {
       // commit writes to disk before returning and blocks the caller. Its boolean result is
       // ignored.
       SharedPreferences.Editor editor = get(context).edit();
          editor.putString(key, value);
        editor.commit();
    }

    /**
     * Writes a long preference.
     *
     * @param context The context for accessing preferences.
     * @param key   The preference key.
     * @param value The preference value.
     */
    public static void setPreferren(Context context, final String key,
                                    final long value) {
       SharedPreferences.Editor editor = get(context).edit();
          // Each overload stores its own type. Reading the key back with a getter of a different
          // type throws ClassCastException, so passing 5 stores an int and 5L stores a long.
          editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Writes a boolean preference.
     *
     * @param context The context for accessing preferences.
     * @param key   The preference key.
     * @param value The preference value.
     */
    public static void setPreferren(Context context, final String key,
                                    final boolean value) {
       SharedPreferences.Editor editor = get(context).edit();
          editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Gets a string preference. Returns an empty string if not set.
     *
     * @param context The context for accessing preferences.
     * @param key   The preference key.
     * @return The preference value.
     */
    public static String getPreferren(Context context, final String key) {
      // Never returns null. An absent key and a stored "" both give "".
      String value = get(context).getString(key, "");
        return value;
    }

    /**
     * Gets a boolean preference with the designated default value if none is
     * set.
     *
     * @param context The context for accessing preferences.
     * @param key          The preference key.
     * @param defaultValue A default value.
     * @return The preference value.
     */
    public static boolean getPreferren(Context context, final String key, final boolean defaultValue) {
      boolean value = get(context).getBoolean(key, defaultValue);
        return value;
    }

    /**
     * Gets a long preference with the designated default value if none is set.
     *
     * @param context The context for accessing preferences.
     * @param key          The preference key.
     * @param defaultValue A default value.
     * @return The preference value.
     */
    public static long getPreferren(Context context, final String key, final long defaultValue) {
      long value = get(context).getLong(key, defaultValue);
        return value;
    }

    /**
     * Writes an int preference.
     *
     * @param context The context for accessing preferences.
     * @param key   The preference key.
     * @param value The preference value.
     */
    public static void setPreferren(Context context, final String key,
                                    final int value) {

        SharedPreferences.Editor editor = get(context).edit();
          editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Gets an int preference. Returns 0 if not set.
     *
     * @param context The context for accessing preferences.
     * @param key   The preference key.
     * @return A preference value, or 0 if not set
     */
    public static int getIntegerPreferren(Context context, final String key) {
        int value = get(context).getInt(key, 0);
        return value;
    }

    /**
     * Check the local access.
     */
    public static boolean isLocalAccess(Context context) {
        boolean isLocalUnlock = Prefs.getPreferren(context, "local_access", false);
        String passAccess = Prefs.getPreferren(context, "local_pass");
        // Both the flag and a non-empty password are required. Either one alone gives false.
        return (isLocalUnlock && !TextUtils.isEmpty(passAccess));
    }

    /**
     * Stores the offline-access password as a salted PBKDF2 hash, never as typed.
     */
    public static void setLocalPass(Context context, String pass) {
        setPreferren(context, "local_pass", hashLocalPass(pass, null));
    }

    /**
     * Whether pass is the offline-access password. One stored as typed by an older version
     * matches too, and is then stored hashed.
     */
    public static boolean isLocalPass(Context context, String pass) {
        String stored = getPreferren(context, "local_pass");
        if (!stored.contains(":") && stored.equals(pass)) {
            setLocalPass(context, pass);
            return true;
        }
        return stored.equals(hashLocalPass(pass, stored));
    }

    /**
     * "salt:hash" in Base64. The salt comes from stored when it holds one, else it is new.
     */
    private static String hashLocalPass(String pass, String stored) {
        try {
            byte[] salt = new byte[16];
            if (stored != null && stored.indexOf(':') > 0) {
                salt = Base64.decode(stored.substring(0, stored.indexOf(':')), Base64.NO_WRAP);
            } else {
                new SecureRandom().nextBytes(salt);
            }
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(pass.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * Set config for permission.
     */
    public static void setPermissionConfig(Context c, PermissionSaveModelList model1) {
        // The static cache is updated even if the commit fails.
        setPreferren(c, "pref_permission_save_model_list", new Gson().toJson(model1));
        permissionSaveModelList = model1;
    }

    /**
     * Get Config for permission.
     */
    public static PermissionSaveModelList getPermissionConfig(Context c) {
        // Only the first call per process reads the preference. Later calls return the same cached
        // instance, so changes to it are shared but are not stored until setPermissionConfig.
        if (permissionSaveModelList == null) {
            String json = getPreferren(c, "pref_permission_save_model_list");
            try {
                // An empty string makes Gson return null, and malformed JSON throws. Both end in a
                // new empty list below.
                permissionSaveModelList = new Gson().fromJson(json, PermissionSaveModelList.class);
            } catch (Exception ignore) {
            }
            if (permissionSaveModelList == null) {
                permissionSaveModelList = new PermissionSaveModelList();
            }
        }
        return permissionSaveModelList;
    }

    /**
     * Set state app when app active or in background.
     */
    public static void setStateBackground(Context appContext, boolean isBackground) {
        // Committed on every call, so each change of state writes to disk.
        Prefs.setPreferren(appContext, "pref_is_app_background", isBackground);
    }

    /**
     * Check app is in background or not.
     */
    public static boolean isAppBackground(Context appContext) {
        return Prefs.getPreferren(appContext, "pref_is_app_background", false);
    }

    /**
     * Clear cached data and stored login.
     */
    public static void erase(Context appContext) {
        CDDigitalController.getInstance(appContext).clearFingerPrint(true);
        CDDigitalController.getInstance(appContext).saveAutoLockAppTime(1000L);
        FileFolderManager.getInstance(appContext).clearCached();
        FileThumbManager.getInstance(appContext).clearCached();
        NotificationManagerCompat.from(appContext).cancelAll();
        // These keys get "" or false rather than being removed. getPreferren returns the same
        // value either way.
        Prefs.setPreferren(appContext, "cloudisk_domain", "");
        Prefs.setPreferren(appContext, "cloudisk_id", "");
        Prefs.setPreferren(appContext, "cloudisk_pass", "");
        Prefs.setPreferren(appContext, "cloudisk_auto_login", false);
    }
}
