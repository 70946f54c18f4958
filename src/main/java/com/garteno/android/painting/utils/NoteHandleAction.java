package com.garteno.android.painting.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garteno.android.painting.ActivityPainter;
import com.garteno.android.painting.model.NoteInfo;

public class NoteHandleAction {

	/**
	 * The extra keys are what the painter activity receives. The parameter named inside is stored
	 * under "another_app".
	 */
	public static void startNoteActivity(Activity activity, int request_code, String p, boolean ir, boolean inside) {
		Intent intent = new Intent(activity, ActivityPainter.class);
		Bundle extrasBundle = new Bundle();
		extrasBundle.putString("p", p);
		extrasBundle.putBoolean("ir", ir);
		extrasBundle.putBoolean("another_app", inside);
		intent.putExtras(extrasBundle);
		activity.startActivityForResult(intent, request_code);
	}

	/**
	 * @param activity
	 *            : This param using at onActivityResult to capture result from module
	 * @param request_code
	 *            : This param using to capture result on onActivityResult
	 * @param p
	 *            : path of note file
	 * @param ir
	 *            : isStartForReturn flag passed to the note activity
	 * */
	public static void startNoteModuleActivity(Activity activity, int request_code, String p, boolean ir) {
		// Always marks the launch as coming from another app.
		startNoteActivity(activity, request_code, p, ir, true);
	}
	
	public static NoteInfo getNoteInfoExtras(Intent intent) {
		if (intent != null) {
			// The result is read under key "r". A null intent gives null.
			return (NoteInfo) intent.getParcelableExtra("r");
		}
		return null;
	}
	
}
