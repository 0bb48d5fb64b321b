/*
 * Binds the today list widget to its row source: each request returns a new
 * WidgetTodayBillsListProvider built from the application context and the request intent.
 */
package com.obsatra.android.bills.trail;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetTodayBillsService extends RemoteViewsService {
	
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		 	
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,	AppWidgetManager.INVALID_APPWIDGET_ID);
		// The factory reads the widget id from the same intent itself.
		return new WidgetTodayBillsListProvider(this.getApplicationContext(), intent);
	}
}
