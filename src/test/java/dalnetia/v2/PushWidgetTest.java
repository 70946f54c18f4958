/*
 * Drives the app under Robolectric through four flows: push messages before and after a push token
 * is stored, network loss while logged in, placing the list widget and saving its settings, and
 * the widget's recent-history list as the user logs in and out. Each test builds its starting
 * state through LoginTest and steps through started activities with AppRun. The push, widgets and
 * addWidget helpers do what the platform would: route an intent to a manifest-declared service,
 * read back widget views, and bind then configure a widget.
 */
package dalnetia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import dalnetia.v2.activity.AllHistoryActivity;
import dalnetia.v2.activity.LoginActivity;
import dalnetia.v2.activity.MainActivity;
import dalnetia.v2.fragment.CommonFragment;
import dalnetia.v2.pref.Prefs;
import dalnetia.widget.activity.SettingActivity;
import dalnetia.widget.model.SettingModel;
import dalnetia.widget.provider.ListWidgetProvider;
import dalnetia.widget.service.DataWidgetService;
import dalnetia.widget.service.WidgetService;
import webdisk.globalgroupware.com.vn.hp.R;

/** Push notices, network loss, adding the widget, the widget's recent history. */
@RunWith(RobolectricTestRunner.class)
public class PushWidgetTest {

    /**
     * JUnit makes a new test instance per test method, so this field picks up the Application
     * Robolectric created for that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Hands an intent to the app service the manifest declares for its action, as the push host does. */
    private void push(String action, String key, String value) throws Exception {
        // setPackage limits resolution to the app's own services, so resolveService returns the
        // one its manifest declares for the action.
        Intent intent = new Intent(action).setPackage(app.getPackageName()).putExtra(key, value);
        Class<?> type = Class.forName(app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        // IntentService subclasses run onHandleIntent synchronously through handleIntent; any
        // other service gets onStartCommand with flags 0 and start id 1.
        if (IntentService.class.isAssignableFrom(type)) {
            Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent();
        } else {
            Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1);
        }
    }

    @Test
    public void pushMessagesShowNoticesOnTheChannelThatOpenTheMainScreen() throws Exception {
        // These two arrive before any token is stored; the count of 2 checked below only holds if
        // neither posts a notice.
        push("com.google.android.c2dm.intent.RECEIVE", "msg", "dropped: no registration yet");
        push("com.google.firebase.MESSAGING_EVENT", "msg", "dropped too");
        Intent token = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-1");
        // The token intent goes straight to the listener service, which must store it under
        // PushRegistrationID before later messages are shown.
        Robolectric.buildService(dalnetia.v2.fcm.DalneTiaFCMListenerService.class, token).create().startCommand(0, 1);
        assertEquals("tok-1", Prefs.getPreferren(app, "PushRegistrationID"));
        push("com.google.firebase.MESSAGING_EVENT", "msg", "File shared with you");
        push("com.google.android.c2dm.intent.RECEIVE", "msg", "Memo added");

        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Only the two messages sent after the token was stored should have posted a notice.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("DALNETIA_MIRARIA", notice.getChannelId());
        assertNotNull(manager.getNotificationChannel("DALNETIA_MIRARIA"));
        // Sending the notice's PendingIntent records the launched activity on the shadow
        // application, which the next line reads.
        notice.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void losingTheNetworkLogsOutToTheLoginScreen() throws Exception {
        // A logged-in session is needed so that there is something to log out of.
        LoginTest.logInAsDemo();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports that no connection exists.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The broadcast goes to registered receivers, and AppRun.idle runs the main-looper work
        // they queue.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.idle();
        Intent next = AppRun.peekNext();
        // The first screen started in reaction to the loss carries the logout flag.
        assertTrue(next.getBooleanExtra("key_need_logged_out", false));
        AppRun.startNext();
        // Activities the test left started also heard the loss; the login screen follows their requests.
        while (!LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            // Drains the started-activity queue until the login screen's intent turns up.
            next = shadowOf(app).getNextStartedActivity();
        }
        // The logined preference must be cleared by the time the login screen is reached.
        assertFalse(Prefs.getPreferren(app, "logined", false));
    }

    /**
     * The shadow keeps the RemoteViews sent for each bound id and inflates them through
     * getViewFor.
     */
    private ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    /** Places a widget as the home screen does: binds an id, then runs the configure activity its xml names. */
    private SettingActivity addWidget(int id) throws Exception {
        ComponentName provider = new ComponentName(app, ListWidgetProvider.class);
        // Reads the appwidget-provider xml that the receiver's metadata points at.
        XmlResourceParser xml = app.getPackageManager().getReceiverInfo(provider, PackageManager.GET_META_DATA)
                .loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // Skips to the first start tag, the provider root, whose attributes include the configure
        // activity's class name.
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        // The id is bound before configuring so the configure activity and later updates can
        // address widget id.
        widgets().bindAppWidgetId(id, provider);
        android.app.Activity config = AppRun.start(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(app, xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure"))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // The configure activity must return RESULT_OK right away; it then starts the setting
        // screen, which is the next started activity.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(config).getResultCode());
        return (SettingActivity) AppRun.startNext();
    }

    @Test
    public void addingTheWidgetSetsItsTypesTransparencyAndRefreshInTheSettingTabs() throws Exception {
        LoginTest.logInAsDemo();
        SettingActivity setting = addWidget(7);
        View widget = widgets().getViewFor(7);
        // Before any settings are saved, the widget shows the no_data text in its empty view.
        assertEquals(app.getString(R.string.no_data), ((TextView) widget.findViewById(R.id.tvEmpty)).getText().toString());
        assertEquals(2, setting.getSupportActionBar().getTabCount());

        Spinner cycle = setting.findViewById(R.id.spinner_cycle);
        // The spinner has one entry for each value in getTimeRefreshData.
        assertEquals(SettingModel.getTimeRefreshData().length, cycle.getAdapter().getCount());
        cycle.setSelection(2);
        // Cleared so that the next started service is the one the refresh click starts.
        shadowOf(app).clearStartedServices();
        setting.findViewById(R.id.ivFresh).performClick();
        Intent refresh = shadowOf(app).getNextStartedService();
        assertEquals(WidgetService.ACTION_REFRESH, refresh.getAction());
        // Running the service schedules a repeating alarm whose interval is the getTimeRefreshData
        // value at the selected index 2.
        Robolectric.buildService(WidgetService.class, refresh).create().startCommand(0, 1);
        assertEquals(SettingModel.getTimeRefreshData()[2],
                shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().interval);
        SeekBar transparency = setting.findViewById(R.id.sb_zoom);
        // Progress 50 is expected to give an alpha of 128 below, about half of 255.
        transparency.setProgress(50);
        // setProgress does not call onStopTrackingTouch, so the listener is called by hand; that
        // is where the setting reacts to the new value.
        shadowOf(transparency).getOnSeekBarChangeListener().onStopTrackingTouch(transparency);
        setting.findViewById(R.id.btnOK).performClick();
        AppRun.idle();
        // The stored refresh setting is the spinner index 2, not the interval in milliseconds.
        assertEquals(2, SettingModel.getInstance().getTimeRefresh(app));
        assertEquals(View.VISIBLE, widgets().getViewFor(7).findViewById(R.id.lvWidget).getVisibility());
        assertEquals(Color.argb(128, 255, 255, 255),
                ((ColorDrawable) widgets().getViewFor(7).findViewById(R.id.lvWidget).getBackground()).getColor());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void widgetShowsRecentHistoryFromItsAlarmAndFollowsLoginAndLogout() throws Exception {
        // The widget is bound before login so that the refresh service started during login has a
        // widget id to update.
        widgets().bindAppWidgetId(9, new ComponentName(app, ListWidgetProvider.class));
        MainActivity main = LoginTest.logInAsDemo();
        Intent refresh = null;
        // Keeps the last ACTION_REFRESH intent among all services started so far.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            refresh = WidgetService.ACTION_REFRESH.equals(started.getAction()) ? started : refresh;
        }
        assertNotNull(refresh);
        CommonFragment list = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            list = f instanceof CommonFragment ? (CommonFragment) f : list;
        }
        CommonFragment home = list;
        // Waits until the home list has loaded at least one folder from the server.
        AppRun.waitFor(() -> home.getListFolder() != null && home.getListFolder().getCount() > 0);
        // Answers the dialog with code 7 and the name "Widget news" under the first listed
        // folder's key; the later action_complete toast and the new-folder history row show this
        // creates a folder.
        main.onCommonDialogResponse(7, "Widget news", home.getListFolder().getItem(0).mKey);
        AppRun.waitFor(() -> app.getString(R.string.action_complete).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(app).clearNextStartedActivities();
        // The widget's settings button opens the setting screen, and OK saves it.
        widgets().getViewFor(9).findViewById(R.id.btnSettingMain).performClick();
        AppRun.startNext().findViewById(R.id.btnOK).performClick();

        ((CloudiskApp) app).setCurrentLanguage(null); // as in a process the widget alone started again
        // Reruns the captured refresh intent in a new service instance, which schedules an alarm;
        // the alarm's PendingIntent is then fired at once.
        WidgetService service = Robolectric.buildService(WidgetService.class, refresh).create().startCommand(0, 1).get();
        shadowOf((AlarmManager) service.getSystemService(Application.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
        // The factory reads the widget id from the intent extras, here 9.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(DataWidgetService.class).create().get()
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9));
        // Calls onDataSetChanged again on each poll, since the history rows come from the server
        // and may not be there yet.
        AppRun.waitFor(() -> {
            rows.onDataSetChanged();
            return rows.getCount() > 0;
        });
        // the home screen lays the factory's rows, as collection items, into the widget's list
        ListView shown = widgets().getViewFor(9).findViewById(R.id.lvWidget);
        // The array only sets the item count; each row view comes from the factory.
        shown.setAdapter(new ArrayAdapter<Object>(app, 0, new Object[rows.getCount()]) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews row = rows.getViewAt(position);
                // Marks the row as a collection child through reflection, as the home screen does
                // for list items, before it is applied.
                ReflectionHelpers.callInstanceMethod(row, "addFlags", ReflectionHelpers.ClassParameter.from(int.class,
                        ReflectionHelpers.getStaticField(RemoteViews.class, "FLAG_WIDGET_IS_COLLECTION_CHILD")));
                return row.apply(app, parent);
            }
        });
        // Exact 1080 by 1920 specs make the list lay out its children, and getChildAt only sees
        // children that are laid out.
        shown.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        shown.layout(0, 0, 1080, 1920);
        int news = 0; // other tests' folders may be as new
        // Walks the laid-out rows until one mentions the folder created above.
        while (!((TextView) shown.getChildAt(news).findViewById(R.id.tvMessage)).getText().toString().contains("Widget news")) {
            news++;
        }
        View row = shown.getChildAt(news);
        assertEquals(app.getString(R.string.history_type_new_folder), ((TextView) row.findViewById(R.id.tvType)).getText().toString());

        // The item click goes through the row's click intent; AppRun.idle lets the resulting start
        // be recorded.
        shown.performItemClick(row, news, 0);
        AppRun.idle();
        // The started component is an activity alias, so its targetActivity is compared with
        // AllHistoryActivity.
        assertEquals(AllHistoryActivity.class.getName(),
                app.getPackageManager().resolveActivity(AppRun.peekNext(), 0).activityInfo.targetActivity);

        shadowOf(app).clearNextStartedActivities();
        // After exit the widget shows its empty view, and clicking it must lead to the login
        // screen through another alias.
        main.exitApplication();
        AppRun.idle();
        widgets().getViewFor(9).findViewById(R.id.tvEmpty).performClick();
        assertEquals(LoginActivity.class.getName(),
                app.getPackageManager().resolveActivity(shadowOf(app).getNextStartedActivity(), 0).activityInfo.targetActivity);
    }
}
