/*
 * Sets up a list widget for today's events. For each widget id it binds the list to
 * WidgetTodayBillsService, whose factory supplies the rows, and sets the title and a tap target
 * that opens Main. It then marks the list data stale and pushes the layout. onReceive reruns this
 * on every broadcast.
 */
package com.obsatra.android.bills.trail;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

public class WidgetProviderTodayBills extends AppWidgetProvider {
	

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {				
				
		Utils.setLanguage(context);
		
		int count = appWidgetIds.length;
		
	    for (int i = 0; i < count; i++) {
	    	
	    	RemoteViews updateViews = new RemoteViews(context.getPackageName(),R.layout.widget_list); 
	            
	        Intent serviceIntent = new Intent(context, WidgetTodayBillsService.class);
	        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
	            
	        // Storing the intent's own URI as its data makes each widget id's intent compare as
	        // distinct, since extras are ignored in intent matching, so the system keeps a
	        // separate factory per widget.
	        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
	            
	        updateViews.setRemoteAdapter(appWidgetIds[i], R.id.lists, serviceIntent);
	           
	        updateViews.setTextViewText(R.id.title, context.getString(R.string.widget_today_bills));
	            
	        //PENDING INTENT
	        Intent defineIntent = new Intent(context, Main.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,defineIntent, PendingIntent.FLAG_IMMUTABLE);	            
	        
	        updateViews.setOnClickPendingIntent(R.id.mainLayout, pendingIntent);
            
            ComponentName thisWidget = new ComponentName(context, WidgetProviderTodayBills.class);
            
            // Marking the list stale for all ids makes the factory's onDataSetChanged reload its
            // rows.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.lists);
            
            // The update goes by component name, so every instance receives the views of each pass
            // and keeps those built in the final pass.
            appWidgetManager.updateAppWidget(thisWidget, updateViews);
            
	    	}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
 
		ComponentName cn = new ComponentName(context,getClass());
		onUpdate(context, mgr, mgr.getAppWidgetIds(cn));

	}
}
