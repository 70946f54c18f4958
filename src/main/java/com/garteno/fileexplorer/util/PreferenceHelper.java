package com.garteno.fileexplorer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.garteno.fileexplorer.R;

import java.io.File;

/**
 * Reads the file explorer's settings from the default shared preferences, the same store whose
 * "theme" changes BaseFileListActivity listens to.
 */
public class PreferenceHelper {

    private SharedPreferences prefs;

    public PreferenceHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * "dark" gives the dark AppCompat theme; anything else, or no value, the app's light theme.
     */
    public int getTheme() {
        if ("dark".equals(prefs.getString("theme", "light"))) {
            return R.style.Theme_AppCompat;
        }
        return R.style.AppTheme;
    }

    /**
     * Whether going up selects the folder just left. On by default.
     */
    public boolean focusOnParent() {
        return prefs.getBoolean("focusOnParent", true);
    }

    /**
     * The folder stored under "defaultDir", or the external storage root when none is stored or
     * the stored one is no longer a folder.
     */
    public File getStartDir() {
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(prefs.getString("defaultDir", root.getAbsolutePath()));
        if (dir.isDirectory()) {
            return dir;
        }
        return root;
    }
}
