/*
 * Reads and writes string and int values in one private SharedPreferences file. Each write opens
 * its own editor and commits it synchronously. getPreferren returns an empty string for a missing
 * name. Reading a name stored through the int overload throws ClassCastException.
 */
package com.pelnoria.pref;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {

    private static final String SHAREDPREFERENCE_FILENAME = "client_pref_push";

    public static SharedPreferences get(Context c) {
        return c.getSharedPreferences(SHAREDPREFERENCE_FILENAME, Context.MODE_PRIVATE);
    }

    public static void setPreferren(Context _context, String name, String value){
        SharedPreferences.Editor editor = get(_context).edit();
        editor.putString(name, value);
        editor.commit();
    }

    public static void setPreferren(Context _context, String name, int value){
        SharedPreferences.Editor editor = get(_context).edit();
        editor.putInt(name, value);
        editor.commit();
    }

    public static String getPreferren(Context _context, String name){
        return get(_context).getString(name,"");
    }
}
