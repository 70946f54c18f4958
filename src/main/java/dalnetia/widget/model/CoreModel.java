/*
 * Abstract base for serializable models that must supply a copy, with a helper that writes any
 * object to app-private storage using Java serialization.
 */
package dalnetia.widget.model;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class CoreModel<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	public abstract T copy();
	
	// luu file
	public static void saveToFile(Context ctx, String sFileNameSave, Object object) throws IOException {
		// MODE_PRIVATE replaces any existing file. The finally block closes the file even if
		// serialization throws, and the IOException still reaches the caller.
		FileOutputStream fos = ctx.openFileOutput(sFileNameSave, Context.MODE_PRIVATE);
		try {
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(object);
			os.close();
		} finally {
			fos.close();
		}
	}
	
}
