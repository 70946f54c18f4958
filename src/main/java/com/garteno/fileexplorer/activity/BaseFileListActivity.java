/*
 * Base activity for file-list screens. It applies the saved theme before the framework's onCreate,
 * watches the default SharedPreferences for theme or quick-action changes to raise restartFileExp,
 * and offers toast and storage-permission helpers. The preference listener registered in onCreate
 * is unregistered in onDestroy, so the two calls must stay paired.
 */
package com.garteno.fileexplorer.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.garteno.fileexplorer.util.PreferenceHelper;

import java.io.File;

/**
 * The lint check for a manifest entry is suppressed because this class serves as a base for other
 * activities.
 */
@SuppressLint("Registered")
public class BaseFileListActivity extends AppCompatActivity {

    public static final int PERMISSION_STORAGE_REQUEST_CODE = 1;
    protected PreferenceHelper prefs;
    protected File currentDir, previousOpenDirChild;
    protected static final String CURRENT_DIR = "current-dir";
    protected boolean restartFileExp = false;
    /**
     * Kept in a field because SharedPreferences holds listeners weakly, and onDestroy must
     * unregister this same instance.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener;
    protected CharSequence[] gotoPosition;
    protected ArrayAdapter<CharSequence> mSpinnerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        prefs = new PreferenceHelper(this);
        // setTheme has to run before super.onCreate so the theme applies before any views are
        // created.
        setTheme(prefs.getTheme());
        super.onCreate(savedInstanceState);
        listenToThemeChange();
    }

    private void listenToThemeChange() {
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(
                    SharedPreferences sharedPreferences, String key) {
                // Both keys only raise the flag. Nothing here restarts the activity.
                if ("theme".equals(key)) {
                    restartFileExp = true;
                }
                if ("useQuickActions".equals(key)) {
                    restartFileExp = true;
                }
            }
        };
        PreferenceManager
                .getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(listener);
    }

    public synchronized PreferenceHelper getPreferenceHelper() {
        return prefs;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PreferenceManager
                .getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(listener);
    }

    protected void initNameFileToGo(String[] value) {
        gotoPosition = value;
    }

    public void showToastMessage(int msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    public void showToastMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public boolean checkStoragePermission() {
        return  (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    public void requestStoragePermission() {
        // The result comes back through onRequestPermissionsResult with
        // PERMISSION_STORAGE_REQUEST_CODE (1).
        ActivityCompat.requestPermissions(this,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSION_STORAGE_REQUEST_CODE);
    }

}
