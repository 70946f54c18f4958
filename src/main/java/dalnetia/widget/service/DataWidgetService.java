/*
 * Supplies the rows of a list widget. The service builds one DataViewFactory per adapter intent,
 * and the factory reads the widget id from that intent. On each onDataSetChanged, the factory
 * reloads the widget's menu selection and the saved server history file, then filters the history
 * down to the selected menus. getCount and getViewAt read that cached list to render each row's
 * type label, message, and time with user.
 */
package dalnetia.widget.service;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import dalnetia.v2.model.HistoryItemModel;
import dalnetia.v2.model.ListHistoryModel;
import dalnetia.v2.util.TextUtils;
import dalnetia.widget.model.ListMenuModel;
import dalnetia.widget.model.MenuWidgetController;
import dalnetia.widget.model.ServerDataModel;

import webdisk.globalgroupware.com.vn.hp.R;

public class DataWidgetService extends RemoteViewsService {
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new DataViewFactory(this.getApplicationContext(), intent);
	}

	class DataViewFactory implements RemoteViewsFactory {
		private Context mContext;
		private int mAppWidgetId;
		/**
		 * Cached rows for this widget, rebuilt in onDataSetChanged and read by getCount and
		 * getViewAt.
		 */
		ListHistoryModel listHistory;
		public DataViewFactory(Context context, Intent intent) {
			mContext = context;
			mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}	
		@Override
        public void onCreate() {
		}
		@Override
        public void onDestroy() {
        }
		@Override
		public void onDataSetChanged() {
			MenuWidgetController.getInstance().load(mContext);
			ListMenuModel listMenuModel = MenuWidgetController.getInstance().get(mAppWidgetId).getListSelected();
			ListHistoryModel allHistoryModel = ServerDataModel.getInstance().loadFromFile(mContext, "FILE_STORAGE_MENU_DATA");
			// If either the selection or the saved file is missing, the list from the previous
			// load is kept; only a first load falls back to the empty list below.
			if (listMenuModel != null && allHistoryModel != null) {
				listHistory = ServerDataModel.getInstance().getHistoryByMenuChoose(listMenuModel,allHistoryModel);
			}
			if (listHistory == null) {
				listHistory = new ListHistoryModel();
			}
		}
		@Override
		public int getCount() {
			if (listHistory != null) {
				return listHistory.getCount();
			} else {
				return 0;
			}
		}
		@Override
		public RemoteViews getViewAt(int position) {
			RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.item_data_layout);
			HistoryItemModel data = listHistory.getItem(position);
			// The "Total" row keeps its raw type text; every other type is translated by
			// getTypeString.
			rv.setTextViewText(R.id.tvType, (!data.mType.equals("Total") ? HistoryItemModel.getTypeString(mContext, data.mType) : data.mType));
			rv.setTextViewText(R.id.tvMessage, data.mMessage);
			rv.setTextViewText(R.id.tvDetail, TextUtils.getTimeDDMMYYHHMMSSOfString(data.mTime) + " " + data.mUser);
			// Merged into the list's click template (ACTION_ITEM_LIST_CLICK) when the row is tapped.
			rv.setOnClickFillInIntent(R.id.llItemData, new Intent());
			return rv;
		}
		@Override
		public RemoteViews getLoadingView() {
			// Returning null lets the platform show its default loading view.
			return null;
		}
		@Override
		public int getViewTypeCount() {
			return 1;
		}
		@Override
		public long getItemId(int position) {
			// Every row reports id 0 and ids are declared unstable, so ids carry no row identity.
			return 0;
		}
		@Override
		public boolean hasStableIds() {
			return false;
		}
	}
	
}
