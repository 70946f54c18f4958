package com.garteno.utilities.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Rings a tone on the ring stream, over and over, until stopRing. The ring stream's volume
 * applies, so a silenced phone stays silent.
 */
public class Ringer {

	private Context context;
	private MediaPlayer player;

	public Ringer(Context context) {
		this.context = context;
	}

	/**
	 * A tone that cannot be played is skipped, and isRinging stays false.
	 */
	public synchronized void ring(String uri) {
		stopRing();
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(context, Uri.parse(uri));
			mp.setAudioStreamType(AudioManager.STREAM_RING);
			mp.setLooping(true);
			mp.prepare();
			mp.start();
			player = mp;
		} catch (Exception e) {
			mp.release();
		}
	}

	public synchronized boolean isRinging() {
		return player != null;
	}

	public synchronized void stopRing() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
