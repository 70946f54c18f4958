/*
 * Gives a view pager two pages, the main screen at position 0 and the settings screen at position
 * 1. getItem builds a new fragment for the position it is asked for, and getCount fixes the page
 * count at NUMBER_OF_FRAGMENT.
 */
package dalnetia.widget.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import dalnetia.widget.fragment.MainFragment;
import dalnetia.widget.fragment.SettingFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter {

	FragmentManager fragmentManager;
	public static final int NUMBER_OF_FRAGMENT = 2;
	
	public static final int KEY_MAIN_FRAGMENT = 0;
	public static final int KEY_SETTING_FRAGMENT = 1;

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
		fragmentManager = fm;
	}

	@Override
	public Fragment getItem(int index) {
		Fragment fragment = null;
		// Any index other than the two keys leaves the result null, so positions must stay within
		// 0 to NUMBER_OF_FRAGMENT - 1.
		switch (index) {
		case KEY_MAIN_FRAGMENT:
			fragment = new MainFragment();
			break;
		case KEY_SETTING_FRAGMENT:
			fragment = new SettingFragment();
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return NUMBER_OF_FRAGMENT;
	}
}
