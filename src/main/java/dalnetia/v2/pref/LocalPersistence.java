/*
 * Saves one Java-serialized object per file name in app-private storage and reads it back; both
 * methods must use the same name.
 */
package dalnetia.v2.pref;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores serialized objects in the app's internal storage.
 */
public class LocalPersistence {

  	public static void witeObjectToFile(Context context, Object object, String fileName) {

  		ObjectOutputStream objectOut = null;
  		FileOutputStream fileOut = null;

		try {

			fileOut = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(object);
			// Forces the written bytes to disk before returning. Errors are printed, not thrown,
			// so callers cannot tell a write failed.
			fileOut.getFD().sync();

		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			// Closing objectOut also closes fileOut, so fileOut is closed directly only when
			// objectOut was never created.
			if (objectOut != null) {
				try {
					objectOut.close();
				} catch (IOException ex) {
				}
			} else if (fileOut != null) {
				try {
					fileOut.close();
				} catch (IOException ex) {
				}
			}
		}

	}

	/**
	 * Returns null when the file is missing, unreadable or names an unknown class, and callers
	 * must cast the result.
	 */
	public static Object readObjectFromFile(Context context, String fileName) {

		ObjectInputStream objectIn = null;
		FileInputStream fileIn = null;
		Object object = null;

		try {

			fileIn =  context.getApplicationContext().openFileInput(fileName);
			objectIn = new ObjectInputStream(fileIn);
			object = objectIn.readObject();

		} catch (FileNotFoundException e) {
			// nothing stored yet
		} catch (IOException e) {

			e.printStackTrace();
		} catch (ClassNotFoundException e) {

			e.printStackTrace();
		} finally {
			if (objectIn != null) {
				try {
					objectIn.close();
				} catch (IOException ex) {
				}
			} else if (fileIn != null) {
				try {
					fileIn.close();
				} catch (IOException ex) {
				}
			}
		}

		return object;

	}
}
