/*
 * Ordered, serializable list of MenuModel entries backed by a Vector, with index-based remove and
 * insert used to reorder entries. It can return the chosen entries and save or load itself as a
 * private file. File errors are only logged, never thrown.
 */
package dalnetia.widget.model;

import android.content.Context;

import dalnetia.v2.log.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

public class ListMenuModel implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The Vector is the whole serialized state of the list.
	 */
	Vector<MenuModel> listMenu = new Vector<MenuModel>();
	public ListMenuModel() {
		
	}
	/**
	 * add to list
	 * @param menu
	 */
	public void addItem(MenuModel menu){
		listMenu.add(menu);
	}
	/**
	 * Appends references to the same MenuModel objects, not copies.
	 */
	public void addList(ListMenuModel list) {
		for (int i = 0; i < list.getSize(); i++) {
			MenuModel menu = list.getItem(i);
			listMenu.add(menu);
		}
	}
	/**
	 * 
	 * @return size of list
	 */
	public int getSize() {
		return listMenu.size();
	}
	public MenuModel getItem(int index){
		return listMenu.get(index);
	}
	public void clear(){
		listMenu.clear();
	}
	public MenuModel removeItemAtIndex(int position){
		return listMenu.remove(position);
	}
	public void insertItem(MenuModel menu, int position){
		// Position may equal the current size to append; beyond that, or below 0, it throws
		// ArrayIndexOutOfBoundsException.
		listMenu.insertElementAt(menu, position);
	}
	/**
	 * Returns a new list in the original order that shares the entry objects, so toggling an entry
	 * here also affects the source. When nothing is chosen the result is empty, never null.
	 */
	public ListMenuModel getItemChosen(){
		ListMenuModel listChoose = new  ListMenuModel();
		for (int i = 0; i< getSize(); i++){
			MenuModel menu = getItem(i);
			if (menu.isChoose()) {
				listChoose.addItem(menu);
			}
		}
		return listChoose;
	}
	/**
	 * save list menu to file
	 * @param ctx
	 * @param sFileNameSave
	 * @param listMenuModel
	 */
	public static void saveToFile(Context ctx, String sFileNameSave, ListMenuModel listMenuModel){
		FileOutputStream fos = null;
		 ObjectOutputStream os = null;
		try {
			fos = ctx.openFileOutput(sFileNameSave, Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fos);
			os.writeObject(listMenuModel);
		} catch (Exception e) {
			Log.v("ListMenuModel: " + e);
		} finally {
			try {
				if (os != null) {
	                // Flushes buffered object data before closing, then closes the underlying file
	                // stream.
	                os.flush();
	                os.close();
				}
				if (fos != null)
					fos.close();
			} catch (Exception e) {
				Log.v("ListMenuModel: " + e);
			}
		}
	}
	
	/**
	 * load list menu from file
	 * @param ctx
	 * @param sFileNameSave
	 */
	public static ListMenuModel loadFromFile(Context ctx, String sFileNameSave){
		ListMenuModel listMenuModel = null;
		FileInputStream fis = null;
		ObjectInputStream is = null;
		try {
			fis = ctx.openFileInput(sFileNameSave);
			is = new ObjectInputStream(fis);
			// A wrong class in the file causes a ClassCastException, which is caught below like a
			// missing file.
			listMenuModel = (ListMenuModel) is.readObject();
		} catch (Exception e) {
			Log.v("ListMenuModel: " + e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fis != null)
					fis.close();
			} catch (Exception e) {
				Log.v("ListMenuModel: " + e);
			}

		}
		// Null when the file is absent, unreadable or of another type, so callers must handle
		// null.
		return listMenuModel;
	}
}
