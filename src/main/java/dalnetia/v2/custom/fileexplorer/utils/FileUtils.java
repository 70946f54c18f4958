package dalnetia.v2.custom.fileexplorer.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import dalnetia.v2.util.ActivityUtils;

import java.io.File;

/**
 * File name and MIME type helpers for the file explorer. A type that cannot be told is the
 * wildcard type.
 */
public class FileUtils {
	private static MimeTypes sMimeTypes;

	/**
	 * The extension with its dot, e.g. ".pdf" for "a/b.pdf", or "" when there is none.
	 */
	public static String getExtension(String uri) {
		if (uri == null) {
			return null;
		}
		int dot = uri.lastIndexOf(".");
		if (dot >= 0 && dot > uri.lastIndexOf("/")) {
			return uri.substring(dot);
		}
		return "";
	}

	/**
	 * The file a file Uri points at, or null when the Uri has no path.
	 */
	public static File getFile(Uri uri) {
		if (uri != null) {
			String filepath = uri.getPath();
			if (filepath != null) {
				return new File(filepath);
			}
		}
		return null;
	}

	public static String getMimeType(Context context, File file) {
		return getMimeTypes().getMimeType(file.getName());
	}

	/**
	 * A content Uri is asked of its provider first; a file Uri, or a provider that does not tell,
	 * falls back to the name's extension.
	 */
	public static String getMimeType(Context context, Uri uri) {
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			String type = context.getContentResolver().getType(uri);
			if (type != null) {
				return type;
			}
			String name = uri.getLastPathSegment();
			return getMimeTypes().getMimeType(name != null ? name : "");
		}
		if (getFile(uri) == null) {
			return "*/*";
		}
		return getMimeTypes().getMimeType(uri);
	}

	/**
	 * The platform table answers first; these are the types it does not know that the viewer
	 * launch in ActivityUtils relies on.
	 */
	private static synchronized MimeTypes getMimeTypes() {
		if (sMimeTypes == null) {
			sMimeTypes = new MimeTypes();
			sMimeTypes.put(".hwp", ActivityUtils.MIME_TYPE_HWP);
		}
		return sMimeTypes;
	}
}
