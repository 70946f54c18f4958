package dalnetia.widget.model;

import android.content.Context;

import dalnetia.v2.log.Log;
import dalnetia.v2.model.HistoryItemModel;
import dalnetia.v2.model.ListHistoryModel;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ServerDataModel implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private static ServerDataModel instance = null;
	private ListHistoryModel lists = new ListHistoryModel();

	public static ServerDataModel getInstance () {
		
		if (instance == null){
			instance = new ServerDataModel();
		}
		return instance;
	}
	
	private ServerDataModel () {
		
	}
	
	/**
	 * get maps of data
	 * @return, ListHistoryModel
	 */
	public ListHistoryModel getMaps () {
		return lists;
	}
	
	/**
	 * set list of history data
	 * @param maps
	 */
	public void setMaps (ListHistoryModel maps) {
		// Stores the given reference, so later changes the caller makes to maps show here.
		lists = maps;
	}
	
	/**
	 * clear data map
	 */
	public void clear () {
		lists.clear();
	}
	
	/**
	 * look for history that user's menu selected
	 * @param menuChoose: menu to do for
	 * @param desHis: data that was found before
	 * @return: list data that was found
	 */
	public ListHistoryModel getHistoryByMenuChoose (ListMenuModel menuChoose, ListHistoryModel desHis) {
		
		ListHistoryModel result = new ListHistoryModel ();
		for (int i = 0; i < menuChoose.getSize(); i ++) {
			
			MenuModel iMenu = menuChoose.getItem(i);
			for (int j = 0; j < desHis.getCount(); j ++) {
				
				HistoryItemModel ui = desHis.getItem(j);
				if (iMenu.getNameMenu().equalsIgnoreCase(ui.mType)) {
					
					result.addItem(ui);
				}
			}
		}
		return result;
	}
	
	/**
	 * save data of application on file
	 * @param context: application context
	 */
	public void saveToFile (Context context, String nameFile, ListHistoryModel models) {
		
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = context.openFileOutput(nameFile, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(models);
		} catch (Exception err) {
			Log.v("ServerDataModel: "+err);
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
				Log.v("ServerDataModel: "+err2);
			}
		}
	}
	
	/**
	 * load data from file
	 * @param context: application context
	 */
	public ListHistoryModel loadFromFile (Context context, String nameFile) {

		FileInputStream fis = null;
		ObjectInputStream ois = null;
		ListHistoryModel model = null;
		try {
			fis = context.openFileInput(nameFile);
			ois = new ObjectInputStream(fis);
			model = (ListHistoryModel) ois.readObject();
		} catch (Exception err) {
			Log.v("ServerDataModel: "+err);
		} finally {
			try {
				if(ois != null){
					ois.close();					
				}
				if(fis != null){
					fis.close();
				}
			} catch (Exception err2){
				Log.v("loadFromFile from ServerDataModel");
			}
		}
		return model;
	}

}
