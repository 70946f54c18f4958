/*
 * Widget settings screen with two tabs, a menu tab and a settings tab, shown through a ViewPager;
 * the page and the action bar tab are kept in step both ways. The widget id comes from the
 * "appWidgetId" extra on create and on each new intent, and init then loads the per-widget menu
 * list that the tabs reach through getListMenu. setOpacity, getOpacity and startUpdateWidget read
 * and write per-widget data in the shared MenuWidgetController, reloading it first each time.
 * startUpdateWidget then saves the chosen menu, refreshes the widgets and closes the screen.
 */
package dalnetia.widget.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import dalnetia.v2.base.BaseActivity;
import dalnetia.v2.pref.Prefs;
import dalnetia.widget.adapter.TabsPagerAdapter;
import dalnetia.widget.base.AppProvider;
import dalnetia.widget.base.WidgetUtilities;
import dalnetia.widget.model.ListMenuModel;
import dalnetia.widget.model.MenuWidgetController;
import dalnetia.widget.model.WidgetDataMenuModel;

import webdisk.globalgroupware.com.vn.hp.R;

public class SettingActivity extends BaseActivity  implements ActionBar.TabListener{
	private ViewPager viewPager;
	private TabsPagerAdapter mAdapter;
	private ActionBar actionBar;
	private ListMenuModel listMenu;
	private int widgetID;

	public ListMenuModel getListMenu() {
		return listMenu;
	}

	public SettingActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity_layout);
		Intent intent = getIntent();
		// A missing extra gives 0, which init still uses as the lookup key.
		widgetID = intent.getIntExtra("appWidgetId", 0);
		init(widgetID);
		// Initilization
		viewPager = (ViewPager) findViewById(R.id.pager);
		actionBar = getSupportActionBar();
		mAdapter = new TabsPagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(mAdapter);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Adding Tabs
		String title1 = getString(R.string.menu_title);
		String title2 = getString(R.string.setting_title);

		String[] tabs = { title1 , title2};
		for (String tab_name : tabs) {
			actionBar.addTab(actionBar.newTab().setText(tab_name)
					.setTabListener(this));
		}
		/**
		 * on swiping the viewpager make respective tab selected
		 * */
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				// on changing the page
				// make respected tab selected
				actionBar.setSelectedNavigationItem(position);
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only widgetID and listMenu are refreshed here; the pager and tabs built in onCreate stay
		// as they are.
		widgetID = intent.getIntExtra("appWidgetId", 0);
		init(widgetID);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Sends the whole task to the background before the default handling finishes this
		// activity.
		moveTaskToBack(true);
		super.onBackPressed();
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// on tab selected
		// show respected fragment view
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	private void init(int widgetId){
		Context context = getApplicationContext();
		boolean isLogined = Prefs.getPreferren(context,
				"logined", false);
		// When not logged in, listMenu keeps its previous value, which is null on a fresh start,
		// and startUpdateWidget then skips saving.
		if(isLogined) {
			MenuWidgetController.getInstance().loadUI(this);
			this.listMenu = MenuWidgetController.getInstance().getUI(widgetId);
			// There is no saved list for this widget, so the screen starts from the app's default
			// menu with every item marked chosen.
			if (this.listMenu == null) {
				this.listMenu = AppProvider.getDataMenu(this.getApplicationContext());
				for(int i=0;i<this.listMenu.getSize();i++){
					this.listMenu.getItem(i).setChoose(true);
				}
			}
		}

	}
	public void setOpacity(int value){
		MenuWidgetController.getInstance().load(this);
		WidgetDataMenuModel wmmodel = MenuWidgetController.getInstance().get(widgetID);
		if(wmmodel == null) {
			wmmodel =  new WidgetDataMenuModel();
		}
		wmmodel.setOpacity(value);
		MenuWidgetController.getInstance().put(widgetID,wmmodel);
		MenuWidgetController.getInstance().save(this);
	}
	public int getOpacity(){
		MenuWidgetController.getInstance().load(this);
		WidgetDataMenuModel wmmodel = MenuWidgetController.getInstance().get(widgetID);
		if(wmmodel == null) {
			// 255 is returned when this widget has no stored data yet; startUpdateWidget falls
			// back to the same default.
			return 255;
		}
		return  wmmodel.getOpacity();


	}
	public void startUpdateWidget(){
		if(this.listMenu != null) {
			MenuWidgetController.getInstance().load(this);
			WidgetDataMenuModel wmmodel = MenuWidgetController.getInstance().get(widgetID);
			int opacity_value = 255 ;
			if(wmmodel == null){
				opacity_value = 255;
			}else{
				opacity_value = wmmodel.getOpacity();
			}
			// A fresh model is built from the currently chosen items, so only the opacity is
			// carried over from the stored one.
			wmmodel = new WidgetDataMenuModel(this.listMenu.getItemChosen(), 0);
			wmmodel.setOpacity(opacity_value);
			MenuWidgetController.getInstance().put(widgetID, wmmodel);
			MenuWidgetController.getInstance().save(this);
			MenuWidgetController.getInstance().putUI(widgetID, this.listMenu);
			MenuWidgetController.getInstance().saveUI(this);
			// The data and UI lists are saved before the list view and the widget providers are
			// asked to refresh.
			WidgetUtilities.notifyDataSetListView(this, R.id.lvWidget);
			WidgetUtilities.sendRequestUpdateAllWidgetProvider(this );

		}
		// Runs even when listMenu is null, so the screen always closes.
		moveTaskToBack(true);
		finish();

	}
}
