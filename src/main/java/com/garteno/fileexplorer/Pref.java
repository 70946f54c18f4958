/*
 * Static helpers that read and write string values in a private SharedPreferences file named by
 * PREF_NAME, separate from the default preferences. Writes use commit(), so they finish
 * synchronously before returning. restoreDefault puts ChooserPathActivity.PATH_DEFAULT back under
 * KEY_PATH_FOLDER.
 */
package com.garteno.fileexplorer;

import android.content.Context;
import android.content.SharedPreferences;

import com.garteno.fileexplorer.activity.ChooserPathActivity;

public class Pref {

	public static final String KEY_EXTRA 			= "KEY_PATH";
	public static final String KEY_PATH_FOLDER 	= "path_storage";
	private static final String PREF_NAME 		= "WIDGET_1.0";
	
	public static SharedPreferences get(Context context){
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
	
	public static String getPrefFileExplorer(Context context, String key, String defaultValue){
		return get(context).getString(key, defaultValue);
	}
	
	public static void setPrefFileExplorer(Context context, String key, String value){
		SharedPreferences.Editor edit =  get(context).edit();
		edit.putString(key, value);
		// commit() writes synchronously and returns whether it succeeded. That result is ignored
		// here.
		edit.commit();
	}
	
	public static void restoreDefault(Context context){
		SharedPreferences.Editor edit =  get(context).edit();
		edit.putString(KEY_PATH_FOLDER, ChooserPathActivity.PATH_DEFAULT);
		edit.commit();
	}
}
