/*
 * Plays one ringtone at a time: each play stops and drops the current Ringtone before starting the
 * one for the new URI. A shared instance is available through getInstance.
 */
package com.garteno.utilities.sound;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class SimpleRingtonePlayer {

	private Context context;
	private static SimpleRingtonePlayer instance;
	Ringtone ringtone;

	public synchronized static SimpleRingtonePlayer getInstance(Context context) {
		if (instance == null) {
			instance = new SimpleRingtonePlayer(context);
		}
		return instance;
	}

	public SimpleRingtonePlayer(Context context) {
		this.context = context;
	}

	public synchronized void play(String uri) {
		try {
			// Any exception from parsing or playing is swallowed, so a bad URI leaves nothing
			// playing.
			play(Uri.parse(uri));
		} catch (Exception e) {
		}
	}

	public synchronized void play(Uri uri) {
		stop();
		ringtone = RingtoneManager.getRingtone(context, uri);
		ringtone.play();
	}

	public synchronized void stop() {
		if (ringtone != null) {
			if (ringtone.isPlaying()) {
				ringtone.stop();
			}
			ringtone = null;
		}
	}
}
