/*
 * Static helpers that list notification sounds as title and URI pairs, find a title for a URI, and
 * read the current ringer mode.
 */
package com.garteno.utilities.sound;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Locale;

public class RingToneUtil {

	public static class RingToneItem {
		private String title;
		private String uri;
		
		public RingToneItem() {
			this.title = null;
			this.uri = null;
		}
		public RingToneItem(String title, String uri) {
			this.title = title;
			this.uri = uri;
		}
		public String getTitle() {
			return title;
		}
		public String getUri() {
			return uri;
		}
		@Override
		public boolean equals(Object obj) {
			// Items are equal when their uri strings match, whatever their titles.
			return ((RingToneItem) obj).uri.equals(this.uri);
		}
	}
	
	public static ArrayList<RingToneItem> getRingtoneList(Context context) {
		ArrayList<RingToneItem> ringTones = new ArrayList<RingToneItem>();
		RingtoneManager ringtoneMgr = new RingtoneManager(context);
		// This type selects notification sounds, so ringtones and alarms are not listed.
		ringtoneMgr.setType(RingtoneManager.TYPE_NOTIFICATION);
		Cursor alarmsCursor = ringtoneMgr.getCursor();
		try {
			if(alarmsCursor != null && alarmsCursor.moveToFirst()) {
	            do {
					RingToneItem ringtoneItem = new RingToneItem();
					String id = alarmsCursor.getString(0);
					ringtoneItem.title = alarmsCursor.getString(1);
					// Columns 0, 1 and 2 hold the id, the title and the URI prefix, so a prefix
					// "P" with id "7" gives "P/7".
					ringtoneItem.uri = String.format(Locale.ENGLISH, "%s/%s", alarmsCursor.getString(2), id);
					ringTones.add(ringtoneItem);
	            } while (alarmsCursor.moveToNext());                          
	        }
		} finally {
			// The cursor is closed even if reading a row throws, and a null or empty cursor yields
			// an empty list.
			if(alarmsCursor!=null) 
				alarmsCursor.close();
		}
		return ringTones;
	}
	
	public static final String getRingtoneTitle(Context context, Uri uri) {
		Ringtone defaultRingtone = RingtoneManager.getRingtone(context, uri);
		if (defaultRingtone != null) {
			String title = defaultRingtone.getTitle(context);
			// The method returns "Default" when no Ringtone is found or it has no title, and stops
			// the Ringtone before returning the title.
			if (title == null) {
				title = "Default";
			}
			defaultRingtone.stop();
			return title;
		}
		return "Default";
	}
	
	public static int getCurrentMode(Context context) {
		AudioManager manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		return manager.getRingerMode();
	}
	
	
}
