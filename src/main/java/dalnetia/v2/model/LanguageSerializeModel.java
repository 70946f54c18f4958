/*
 * Keeps, for each key, the ordered list of names a folder has carried, stores that table in a
 * local file, and renames local directories to each key's latest name. One shared instance is
 * created on first use from the saved table, or from an empty one if nothing can be read.
 * setNewLanguageData merges a new list of items into the table and writes the table back. It then
 * renames each directory listed by FileFolderManager whose name appears in some key's history.
 */
package dalnetia.v2.model;

import android.content.Context;

import dalnetia.v2.controller.FileFolderManager;
import dalnetia.v2.log.Log;
import dalnetia.v2.pref.LocalPersistence;
import dalnetia.v2.pref.SerializeModel;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LanguageSerializeModel extends SerializeModel {

	private static final String FILE_NAME = "lang.dalnetia";
	/**
	 * Maps an item key to its names in order of arrival; the last entry is the current name and
	 * earlier entries are names it replaced.
	 */
	private Hashtable<String, Vector<String>> mLanguages;
	private Context context;
	private static final long serialVersionUID = 1L;
	private boolean isFirst;
	private static LanguageSerializeModel instance;

	/**
	 * Creates the instance on the first call with that call's context; later calls return the same
	 * instance and ignore their argument.
	 */
	public static LanguageSerializeModel getInstance(Context pContext) {
		if (instance == null)
			instance = new LanguageSerializeModel(pContext);
		
		return instance;
	}

	@SuppressWarnings("unchecked")
	private LanguageSerializeModel(Context pContext) {

		this.context = pContext;
		// Loads the table saved by an earlier run; a null result means no usable saved table, so
		// an empty one is used.
		mLanguages = (Hashtable<String, Vector<String>>) LocalPersistence.readObjectFromFile(pContext, FILE_NAME);
		if (mLanguages == null)
			mLanguages = new Hashtable<String, Vector<String>>();
		this.isFirst = false;
	}

	/**
	 * Logs every stored name of every key, in the Hashtable's enumeration order.
	 */
	public void printLog() {
		for (Enumeration<Vector<String>> e = mLanguages.elements(); e.hasMoreElements();) {

			Vector<String> listName = e.nextElement();
			for (int i = 0; i < listName.size(); i++)
				Log.v(listName.get(i));
		}
	}

	/**
	 * Removes only the first equal entry; because a name is always removed before it is appended
	 * again, a list built here holds each name once.
	 */
	private void removeExistLangName(Vector<String> pVector, String pString) {
		for (int i = 0; i < pVector.size(); i++)
			if (pVector.get(i).equals(pString)) {
				pVector.remove(i);
				return;
			}
	}

	public void setNewLanguageData(ListFileFolderResponse pListFileFolder) {

		if (isFirst) {
			isFirst = true;
			return;
		}

		Log.v("Set language again");

		for (int i = 0; i < pListFileFolder.getCount(); i++) {

			BaseItem iLanguage = pListFileFolder.getItem(i);
			// For an existing key, the name is moved to the end. Example: ["Docs"] with the new
			// name "Documents" becomes ["Docs","Documents"]; receiving "Docs" again then gives
			// ["Documents","Docs"].
			if (mLanguages.containsKey(iLanguage.mKey)) {

				Vector<String> listFolderName = mLanguages.get(iLanguage.mKey);
				removeExistLangName(listFolderName, iLanguage.mName);

				listFolderName.add(iLanguage.mName);
			} else {
				Vector<String> newListLangName = new Vector<String>();
				newListLangName.add(iLanguage.mName);

				mLanguages.put(iLanguage.mKey, newListLangName);
			}
		}

		// The merged table is saved before any directory is renamed, so it is kept even if a
		// rename fails.
		LocalPersistence.witeObjectToFile(context, mLanguages, FILE_NAME);

		// Rename folder
		String[] currentFolderName = FileFolderManager.getInstance(context).getFileNames();

		// Names are read before setDefault is called, and nothing is renamed when the list is null
		// or empty.
		if (currentFolderName != null && currentFolderName.length > 0) {

			FileFolderManager.getInstance(context).setDefault();

			for (int i = 0; i < currentFolderName.length; i++) {

				String pOlderFolderName = currentFolderName[i];

				for (Enumeration<String> e = mLanguages.keys(); e.hasMoreElements();) {

					String key = e.nextElement();
					Vector<String> listFolderName = mLanguages.get(key);

					for (int j = 0; j < listFolderName.size(); j++) {

						if (pOlderFolderName.equals(listFolderName.get(j))) {

							// The target is the last name in the matching list, and a directory
							// that already has that name is left alone. The path is getPath()
							// joined directly to the name, with no separator added here.
							String newFolderName = listFolderName.get(listFolderName.size() - 1);

							if (!newFolderName.equals(pOlderFolderName)) {

								File newDirectory = new File(FileFolderManager.getInstance(context).getPath() + newFolderName);
								File oldDirectory = new File(FileFolderManager.getInstance(context).getPath() + pOlderFolderName);
								// renameTo reports failure by returning false, which is only
								// logged.
								boolean success = oldDirectory.renameTo(newDirectory);
								Log.v("Rename folder : " + success);
							}

							// Ends only the scan of this key's list; the remaining keys are still
							// checked for the same old name.
							break;
						}
					}
				}
			}
		}
	}
}
