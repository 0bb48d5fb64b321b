/*
 * Home screen widget that counts and sums unpaid bills (status 2) in three windows: today, overdue
 * before today, and upcoming after today for a number of days set in preferences. onReceive
 * handles every broadcast by looking up all placed instances and calling onUpdate. onUpdate runs
 * the three content queries, writes counts and formatted totals into one RemoteViews, and pushes
 * it to every instance. Tapping the widget opens Main.
 */
package com.obsatra.android.bills.trail;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.RemoteViews;

import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.db.Event;

import java.util.Calendar;
import java.util.Locale;

public class WidgetProvider extends AppWidgetProvider
{
    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
             final int[] appWidgetIds)
    {
    	Utils.setLanguage(context);

        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        final ComponentName widgetComponent = new ComponentName(context, WidgetProvider.class);
        ContentResolver resolver = context.getContentResolver();
        
        String projection[] = new String[]{"_id", Event.TYPE, Event.AMOUNT};
        
        Cursor cur;
        int billCount;
        double totalBills = 0;
        
        // Today's date in the default locale; start and end bound the day from 00:00 to 23:59.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DATE);
		

        DateSerializer start = new DateSerializer(year, month, date, 0, 0);
        DateSerializer end = new DateSerializer(year, month, date, 23, 59);
        
        // Get Today's Bills (status 2 = unpaid)
        String where = Event.EVENT_DATE + " >= " + start.getSerializedDate() + " AND " +
    					Event.EVENT_DATE + " <= " + end.getSerializedDate() + " AND " +
    					Event.STATUS + " = 2";
        cur = resolver.query(Event.CONTENT_URI, projection, where, null, Event.DEFAULT_SORT_ORDER); // Get all unpaid bills
        // On an empty cursor the loop never runs, so the count and total stay 0.
        cur.moveToFirst();
        for(int i=0; i<cur.getCount(); i++){
        	totalBills += cur.getDouble(cur.getColumnIndex(Event.AMOUNT));
        	cur.moveToNext();
        }
        billCount = cur.getCount();
        try{
			if(cur != null)
        		cur.close();
        }catch(Exception e){}

        // Get Overdue Bills
        where = Event.EVENT_DATE + " < " + start.getSerializedDate() + " AND " +
			Event.STATUS + " = 2";
		cur = resolver.query(Event.CONTENT_URI, projection, where, null, Event.DEFAULT_SORT_ORDER); // Get all unpaid bills
		cur.moveToFirst();
		double overdueAmount = 0;
		int overdueCount = 0;
		for(int i=0; i<cur.getCount(); i++){
			overdueAmount += cur.getDouble(cur.getColumnIndex(Event.AMOUNT));
			cur.moveToNext();
		}
		overdueCount = cur.getCount();
		try{
			if(cur != null)
        		cur.close();
        }catch(Exception e){}

		// Get Upcoming Bills
		long upcomingBillDays = Preferences.getUpcomingBillDays(context);
		// Adds one day's milliseconds per day, so 7 days gives 604,800,000 ms; zero or fewer days
		// leaves 0.
		long deltaMillis = 0;
		long millisecondsInADay = 24*60*60*1000;
		for (int i=1; i<=upcomingBillDays; i++) {
			deltaMillis += millisecondsInADay;
		}

		// The upcoming window starts strictly after today's 23:59 mark and runs up to, but not
		// including, the same mark N days later.
		long upcomingEndDate = end.getSerializedDate() + deltaMillis;

		where = Event.EVENT_DATE + " > " + end.getSerializedDate() + " AND " +
				Event.EVENT_DATE + " < " + upcomingEndDate + " AND " +
				Event.STATUS + " = 2";
		cur = resolver.query(Event.CONTENT_URI, projection, where, null, Event.DEFAULT_SORT_ORDER); // Get all unpaid bills
		cur.moveToFirst();
		double upcomingAmount = 0;
		int upcomingCount = 0;
		for(int i=0; i<cur.getCount(); i++){
			upcomingAmount += cur.getDouble(cur.getColumnIndex(Event.AMOUNT));
			cur.moveToNext();
		}
		upcomingCount = cur.getCount();
		try{
			if(cur != null)
				cur.close();
		}catch(Exception e){}

        views.setTextViewText(R.id.title, context.getString(R.string.app_name));
        views.setTextViewText(R.id.count, context.getString(R.string.count));
        views.setTextViewText(R.id.amount, context.getString(R.string.amount));

		views.setTextViewText(R.id.overdueTextView, context.getString(R.string.overdue));
		views.setTextViewText(R.id.todayTextView, context.getString(R.string.today));
		views.setTextViewText(R.id.overdueCount, ""+overdueCount);
		views.setTextViewText(R.id.overdueAmount, Preferences.getFormattedCurrency(context, ""+overdueAmount));
		views.setTextViewText(R.id.todayCount, ""+ billCount);
		views.setTextViewText(R.id.todayAmount, Preferences.getFormattedCurrency(context, ""+totalBills));
		views.setTextViewText(R.id.nextSevenDaysCount, ""+upcomingCount);
		views.setTextViewText(R.id.nextSevenDaysAmount, Preferences.getFormattedCurrency(context, ""+upcomingAmount));

		// One day gets its own singular label; any other count is passed into the next_days format
		// string.
		if (upcomingBillDays == 1) {
			views.setTextViewText(R.id.nextSevenDaysTextView, context.getResources().getString(R.string.next_day));
		} else {
			views.setTextViewText(R.id.nextSevenDaysTextView, context.getString(R.string.next_days, upcomingBillDays));
		}
        
        final Intent bills = new Intent(context, Main.class);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later; request code 0 is
        // used for the single tap target.
        final PendingIntent billsPendingIntent = PendingIntent.getActivity(context, 0, bills, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_layout, billsPendingIntent);
        
        // The update goes by component, so every instance of this provider gets the same views
        // whatever ids onUpdate received.
        appWidgetManager.updateAppWidget(widgetComponent, views);
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // super dispatches the standard widget callbacks; after that, every broadcast refreshes
        // all instances of the runtime class.
        super.onReceive(context, intent);
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final ComponentName thisWidgetComponentName = new ComponentName(context, getClass());
        final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidgetComponentName);
        onUpdate(context, appWidgetManager, appWidgetIds);
    }
    
    public Bitmap buildUpdate(String time, Context context) {
        Bitmap myBitmap = Bitmap.createBitmap(160, 84, Bitmap.Config.ARGB_4444);
        Canvas myCanvas = new Canvas(myBitmap);
        Paint myPaint = new Paint();
        return myBitmap; 
    }
}
