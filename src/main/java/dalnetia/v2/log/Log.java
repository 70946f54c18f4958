/*
 * Wraps android.util.Log under a single app tag, and shows short toasts. Every call is gated on
 * the DEBUG flag.
 */
package dalnetia.v2.log;

import android.content.Context;
import android.widget.Toast;

public class Log {
	public static final String LOGTAG = "CLOUDDISKAPP";
	public static final boolean DEBUG = true; 
	
	public static void v(String msg){
		if (DEBUG) android.util.Log.v(LOGTAG, msg);
	}
	
	/**
	 * The extra tag is added to the app tag after a space, so tag "Net" logs under "CLOUDDISKAPP
	 * Net".
	 */
	public static void v(String tag ,String msg){
		if (DEBUG) android.util.Log.v(LOGTAG + " " + tag, msg);
	}
	
	public static void e(String msg){
		if (DEBUG) android.util.Log.e(LOGTAG, msg);
	}
	
	public static void w(String msg){
		if (DEBUG) android.util.Log.w(LOGTAG, msg);
	}
	
	public static void d(String msg){
		if (DEBUG) android.util.Log.d(LOGTAG, msg);
	}
	
	public static void i(String msg){
		if (DEBUG) android.util.Log.i(LOGTAG, msg);
	}
	
	public static void ShowToast(Context context, String content)
	{
		if (DEBUG) Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}

}
