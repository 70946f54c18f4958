/*
 * Classifies file names by the text after their last dot, compared in lowercase, and maps that
 * extension to a drawable icon. Each method extracts the extension on its own. A name without a
 * dot is treated as if the whole name were the extension, so "JPG" counts as a graphic while
 * "photo" matches nothing. A null name throws NullPointerException.
 */
package dalnetia.v2.controller;

import webdisk.globalgroupware.com.vn.hp.R;

public class ExtMapping {
	
	public static boolean isGraphics(String name) {
		// For "a.tar.gz" only "gz" is kept. A trailing dot gives an empty extension, which matches
		// none of the tests.
		String extesion = name.substring(name.lastIndexOf(".")+1, name.length()).toLowerCase();
		if (extesion.equals("bmp") || extesion.equals("gif") || extesion.equals("jpg") || extesion.equals("png") || extesion.equals("jpeg")) {
			return true;
		}
		return false;
	}
	
	public static boolean isNote(String name) {
		String extesion = name.substring(name.lastIndexOf(".")+1, name.length()).toLowerCase();
		// Only the extension hbr counts here; isTextNote below checks hbt the same way.
		if (extesion.equals("hbr")) {
			return true;
		}
		return false;
	}
	public static boolean isTextNote(String name) {
		String extesion = name.substring(name.lastIndexOf(".")+1, name.length()).toLowerCase();
		if (extesion.equals("hbt")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Walks the chain in order and returns the first icon whose extension matches. An unlisted
	 * extension, for example jpeg, which isGraphics accepts, gets etc_default.
	 */
	public static int getResourceExt(String name) {
		String extesion = name.substring(name.lastIndexOf(".")+1, name.length()).toLowerCase();
		if (extesion.equals("asp")) {
			return R.drawable.etc_asp;
		} else if (extesion.equals("avi")) {
			return R.drawable.etc_avi;
		} else if (extesion.equals("bmp")) {
			return R.drawable.etc_bmp;
		} else if (extesion.equals("chm")) {
			return R.drawable.etc_chm;
		} else if (extesion.equals("cloud")) {
			return R.drawable.etc_cloud;
		} else if (extesion.equals("css")) {
			return R.drawable.etc_css;
		} else if (extesion.equals("csv")) {
			return R.drawable.etc_csv;
		} else if (extesion.equals("doc")) {
			return R.drawable.etc_doc;
		} else if (extesion.equals("docx")) {
			return R.drawable.etc_docx;
		} else if (extesion.equals("exe")) {
			return R.drawable.etc_exe;
		} else if (extesion.equals("gif")) {
			return R.drawable.etc_gif;
		} else if (extesion.equals("gz")) {
			return R.drawable.etc_gz;
		} else if (extesion.equals("html")) {
			return R.drawable.etc_html;
		} else if (extesion.equals("hwp")) {
			return R.drawable.etc_hwp;
		} else if (extesion.equals("java")) {
			return R.drawable.etc_java;
		} else if (extesion.equals("jpg")) {
			return R.drawable.etc_jpg;
		} else if (extesion.equals("js")) {
			return R.drawable.etc_js;
		} else if (extesion.equals("jsp")) {
			return R.drawable.etc_jsp;
		} else if (extesion.equals("mp3")) {
			return R.drawable.etc_mp3;
		} else if (extesion.equals("mp4")) {
			return R.drawable.etc_mp4;
		} else if (extesion.equals("pdf")) {
			return R.drawable.etc_pdf;
		} else if (extesion.equals("php")) {
			return R.drawable.etc_php;
		} else if (extesion.equals("png")) {
			return R.drawable.etc_png;
		} else if (extesion.equals("ppt")) {
			return R.drawable.etc_ppt;
		} else if (extesion.equals("pptx")) {
			return R.drawable.etc_pptx;
		} else if (extesion.equals("rar")) {
			return R.drawable.etc_rar;
		} else if (extesion.equals("smi")) {
			return R.drawable.etc_smi;
		} else if (extesion.equals("swf")) {
			return R.drawable.etc_swf;
		} else if (extesion.equals("txt")) {
			return R.drawable.etc_txt;
		} else if (extesion.equals("wav")) {
			return R.drawable.etc_wav;
		} else if (extesion.equals("wmv")) {
			return R.drawable.etc_wmv;
		} else if (extesion.equals("xls")) {
			return R.drawable.etc_xls;
		} else if (extesion.equals("xlsx")) {
			return R.drawable.etc_xlsx;
		} else if (extesion.equals("zip")) {
			return R.drawable.etc_zip;
		}
		// Fallback for unlisted or empty extensions.
		return R.drawable.etc_default;
	}
}
