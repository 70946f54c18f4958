/*
 * Keeps two maps keyed by widget id in one shared instance: the menu selection data for each
 * widget and the menu list shown for it. Callers change the maps in memory with put, putUI and
 * remove. save and saveUI write each map to its own private app file, and load and loadUI replace
 * the in-memory map with the stored one. Each map is stored and read on its own, so both calls of
 * a pair are needed to keep them in step. I/O errors are printed or logged, never thrown.
 */
package dalnetia.widget.model;

import android.content.Context;

import dalnetia.v2.log.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class MenuWidgetController {

	private static MenuWidgetController instance = null;
	private static final String MENU_HASH_MAP_FILE_NAME = "MENU_HASH_MAP_FILE_NAME";
	private static final String MENU_HASH_MAP_FILE_NAME_UI = "MENU_HASH_MAP_FILE_NAME_UI";
	
	// save vector of menu choosed by user
	private HashMap<Integer, WidgetDataMenuModel> hashMap = new HashMap<Integer, WidgetDataMenuModel>();
	// variable for store user interface.
	private HashMap<Integer, ListMenuModel> hashMapUI = new HashMap<Integer, ListMenuModel>();
	
	/**
	 * The first call creates the instance and later calls return it, so both maps live as long as
	 * the process.
	 */
	public static MenuWidgetController getInstance () {
		
		if (instance == null){
			instance = new MenuWidgetController();
		}
		return instance;
	}
	
	private MenuWidgetController () {}
	
	public void put (int widgetId, WidgetDataMenuModel data) {
		hashMap.put(widgetId, data);
	}

	public void putUI (int widgetId, ListMenuModel list) {
		hashMapUI.put(widgetId, list);
	}
	
	/**
	 * An unknown id gives a new empty model that is not stored, so changes to it are lost unless
	 * the caller passes it to put.
	 */
	public WidgetDataMenuModel get (int widgetId) {
		WidgetDataMenuModel result = hashMap.get(widgetId);
		if (result == null) {
			result = new WidgetDataMenuModel();
		}
		return result;
	}
	
	/**
	 * Unlike get, this returns null for an id with no entry.
	 */
	public ListMenuModel getUI (int widgetId) {
		return hashMapUI.get(widgetId);
	}
	
	/**
	 * Drops the id from both maps in memory only; the files keep it until save and saveUI run.
	 */
	public void remove (int appWidgetId) {
		hashMap.remove(appWidgetId);
		hashMapUI.remove(appWidgetId);
	}
	
	/**
	 * save hash map
	 * @param context: the context
	 */
	public void save (Context context) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces the old file, so each save writes the whole map.
			fos = context.openFileOutput(MENU_HASH_MAP_FILE_NAME, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(hashMap);
		} catch (Exception err) {
			err.printStackTrace();
		} finally {
			try {
				if(oos != null){
					oos.flush();
					oos.close();
				}
				if(fos != null){
					fos.close();
				}
			} catch (Exception err2){
				err2.printStackTrace();
			}
		}
	}
	
	/**
	 * save menu user interface map
	 * @param context
	 */
	public void saveUI (Context context) {

		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = context.openFileOutput(MENU_HASH_MAP_FILE_NAME_UI, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(hashMapUI);
		} catch (Exception err) {
			err.printStackTrace();
		} finally {
			try {
				if(oos != null){
					oos.flush();
					oos.close();
				}
				if(fos != null){
					fos.close();
				}
			} catch (Exception err2){
				err2.printStackTrace();
			}
		}
	}
	
	/**
	 * load hash map
	 * @param context: the context
	 */
	@SuppressWarnings("unchecked")
	public void load (Context context) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(MENU_HASH_MAP_FILE_NAME);
			ois = new ObjectInputStream(fis);
			// If reading fails, for example when no file exists yet, the map keeps its current
			// contents.
			hashMap = (HashMap<Integer, WidgetDataMenuModel>) ois.readObject();
		} catch (Exception err) {
			Log.v("MenuWidgetController: "+err);
		} finally {
			try {
				if(ois != null){
					ois.close();					
				}
				if(fis != null){
					fis.close();
				}
			} catch (Exception err2){
				Log.v("MenuWidgetController: "+err2);
			}
		}
		// Covers a file that holds a serialized null, so get and put can always use the map.
		if (hashMap == null) {
			hashMap = new HashMap<Integer, WidgetDataMenuModel>();
		}
		
	}
	
	/**
	 * load menu 
	 * @param context
	 */
	@SuppressWarnings("unchecked")
	public void loadUI (Context context) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(MENU_HASH_MAP_FILE_NAME_UI);
			ois = new ObjectInputStream(fis);
			hashMapUI = (HashMap<Integer, ListMenuModel>) ois.readObject();
		} catch (Exception err) {
			Log.v("MenuWidgetController: "+err);
		} finally {
			try {
				if(ois != null){
					ois.close();					
				}
				if(fis != null){
					fis.close();
				}
			} catch (Exception err2){
				Log.v("MenuWidgetController: "+err2);
			}
		}
		// Same guard as in load, applied to the display map.
		if (hashMapUI == null) {
			hashMapUI = new HashMap<Integer, ListMenuModel>();
		}
	
	}
	
}
