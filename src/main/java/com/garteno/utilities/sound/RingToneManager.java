/*
 * Keeps one process-wide instance wrapping a Ringer and plays the system default ringtone only
 * while the phone reports no call activity. Play and stop are synchronized on that instance.
 */
package com.garteno.utilities.sound;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class RingToneManager {

	private Context context;
	private static RingToneManager instance;
	private Ringer ringer;

	/**
	 * The context from the first call is kept, and contexts passed later are ignored.
	 */
	public synchronized static RingToneManager getInstance(Context context) {
		if (instance == null) {
			instance = new RingToneManager(context);
		}
		return instance;
	}

	private RingToneManager(Context context) {
		this.context = context;
		ringer = new Ringer(context);
	}

	public synchronized void play() {
		boolean state;
		TelephonyManager tManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
			state = true;
		} else {
			state = false;
		}
		if (state && !ringer.isRinging()) {
			ringer.ring(Settings.System.DEFAULT_RINGTONE_URI.toString());
		}
	}

	public synchronized void stop() {
		if (ringer.isRinging()) {
			ringer.stopRing();
		}
	}
}
