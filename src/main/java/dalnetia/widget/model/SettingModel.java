package dalnetia.widget.model;

import android.content.Context;

import dalnetia.v2.pref.Prefs;

public class SettingModel extends CoreModel <SettingModel>{

	private static final long serialVersionUID = 1L;
	// thoi gian tu dong ket noi server lay du lieu de hien thi
	private static long [] TIME_REFRESH_DATA = null;
	
	private static SettingModel instance = null;
	
	/**
	 * get data refresh time
	 * @return: data refresh
	 */
	public static long [] getTimeRefreshData () {
		if (TIME_REFRESH_DATA == null) {
			TIME_REFRESH_DATA = new long [] {300000L,
					6000000L,
					18000000L,
					32000000L,
					96000000L
			};
		}
		return TIME_REFRESH_DATA;
	}
	
	private SettingModel () {}
	
	public static SettingModel getInstance () {
		if (instance == null) {
			instance = new SettingModel();
		}
		return instance;
	}


	/**
	 * set time to refresh
	 * @param time: time of application that was set refresh
	 */
	public void setTimeRefresh (Context context, int time) {
		Prefs.setPreferren(context, "pref_time_refresh_widget", time);
	}
	
	/**
	 * look the time that was write on shared preference
	 * @return : time refresh of application
	 */
	public int getTimeRefresh (Context context) {
		return Prefs.getIntegerPreferren(context, "pref_time_refresh_widget");
	}

	@Override
	public SettingModel copy() {
		return null;
	}
}
