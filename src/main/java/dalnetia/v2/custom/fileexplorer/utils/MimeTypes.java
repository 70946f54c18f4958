/*
 * Finds a MIME type for a file path. The platform's extension table is tried first, then types
 * added through put, and the wildcard type is the fallback.
 */
package dalnetia.v2.custom.fileexplorer.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {
	private Map<String, String> mMimeTypes = new HashMap<String, String>();

	public void put(String extension, String mimeType) {
		// Despite its name, ext holds the lowercased MIME type. Both key and value are stored
		// lowercase, so lookups ignore case.
		String ext = mimeType.toLowerCase();
		mMimeTypes.put(extension.toLowerCase(), ext);
	}

	public String getMimeType(String path) {
		String extension = FileUtils.getExtension(path);
		if (extension.length() > 0) {
			// The first character of the extension is dropped here, but the custom map below is
			// keyed by the full extension string.
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1).toLowerCase());
			if (mimeType != null)
				return mimeType;
		}

		extension = extension.toLowerCase();

		String mimeType = mMimeTypes.get(extension);
		return mimeType != null ? mimeType : "*/*";
	}

	public String getMimeType(Uri uri) {
		String path = FileUtils.getFile(uri).getName();
		return getMimeType(path);
	}
}
