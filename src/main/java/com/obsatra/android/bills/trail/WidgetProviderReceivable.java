/*
 * Builds the income summary widget in the same shared layout. Three queries count and sum events
 * whose status column is 2 and type column is 2. They cover events before today, events within
 * today, and events in a configurable stretch of days after today. The results fill a RemoteViews
 * that is pushed to all instances of this provider. Every broadcast reaching onReceive leads to a
 * full recomputation in onUpdate, with nothing cached between calls. A tap on the widget opens
 * Main.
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

public class WidgetProviderReceivable extends AppWidgetProvider {

	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {

		Utils.setLanguage(context);
		RemoteViews updateViews = new RemoteViews(context.getPackageName(),R.layout.widget);
		ComponentName thisWidget = new ComponentName(context, WidgetProviderReceivable.class);
		ContentResolver cr = context.getContentResolver();

		String[] projection = new String[] { "_id", Event.TYPE, Event.AMOUNT };
		
		Calendar calendar = Calendar.getInstance(Locale.getDefault());

		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// MONTH stays zero-based here. The todayEnd object is 23:59 of today, the inclusive end of
		// today's range.
		DateSerializer today = new DateSerializer(year, month, day, 0, 0);
		DateSerializer todayEnd = new DateSerializer(year, month, day, 23, 59);

		// An event at exactly 00:00 or at todayEnd falls into today's totals, because both
		// comparisons include equality.
		String where = Event.EVENT_DATE + " >= " + today.getSerializedDate()
				+ " AND " + Event.EVENT_DATE + " <= "
				+ todayEnd.getSerializedDate() + " AND " + Event.STATUS
				+ " = 2 AND " + Event.TYPE + " = 2";

		Cursor billCursor = cr.query(Event.CONTENT_URI, projection, where,
				null, Event.DEFAULT_SORT_ORDER);
		int i;

		double totalTodayBillsAmount = 0;

		// With no matching rows the loop runs zero times, leaving the amount at 0 and the count at
		// 0.
		billCursor.moveToFirst();
		for (i = 0; i < billCursor.getCount(); i++) {
			totalTodayBillsAmount = totalTodayBillsAmount
					+ billCursor.getDouble(billCursor.getColumnIndex(Event.AMOUNT));
			billCursor.moveToNext();
		}
		int totalTodayBillsCount = billCursor.getCount();

		if (billCursor != null) {
			try {
				billCursor.close();
			} catch (Exception ex) {
			}
		}

		where = Event.EVENT_DATE + " < " 
				+ today.getSerializedDate() + " AND "	 
				+ Event.STATUS + " = 2 AND " + Event.TYPE + " = 2";

		// Any matching event dated strictly before today's midnight is overdue; the query sets no
		// earliest date.
		billCursor = cr.query(Event.CONTENT_URI, projection, where, null,
				Event.DEFAULT_SORT_ORDER);

		double totalOverDueAmount = 0;
		billCursor.moveToFirst();
		for (i = 0; i < billCursor.getCount(); i++) {
			totalOverDueAmount = totalOverDueAmount
					+ billCursor.getDouble(billCursor.getColumnIndex(Event.AMOUNT));
			billCursor.moveToNext();
		}
		int totalOverdueCount = billCursor.getCount();

		if (billCursor != null) {
			try {
				billCursor.close();
			} catch (Exception ex) {
			}
		}

		long days = Preferences.getUpcomingBillDays(context);
		// For a preference value of 3 the loop yields 3 × 86400000 = 259200000. A value of 0 or
		// below leaves it 0, which collapses the upcoming window to nothing.
		long milliseconds = 0;
		// one day in milliseconds per upcoming day
		for (int d = 1; d <= days; d++) {
			milliseconds = milliseconds + 86400000L;
		}

		// The upcoming range starts strictly after todayEnd and ends strictly before upcomingEnd,
		// so it cannot overlap today's range.
		long upcomingEnd = todayEnd.getSerializedDate() + milliseconds;

		where = Event.EVENT_DATE + " > "	
				+ todayEnd.getSerializedDate() + " AND "
				+ Event.EVENT_DATE + " < " + upcomingEnd + " AND "
				+ Event.STATUS + " = 2 AND " + Event.TYPE + " = 2";

		billCursor = cr.query(Event.CONTENT_URI, projection, where, null,
				Event.DEFAULT_SORT_ORDER);

		// Despite the name, this total spans as many days as the preference gives.
		double totalNextSevenDaysAmount = 0;
		billCursor.moveToFirst();
		for (i = 0; i < billCursor.getCount(); i++) {
			totalNextSevenDaysAmount = totalNextSevenDaysAmount
					+ billCursor.getDouble(billCursor.getColumnIndex(Event.AMOUNT));
			billCursor.moveToNext();
		}
		int totalNextSevenDaysCount = billCursor.getCount();

		if (billCursor != null) {
			try {
				billCursor.close();
			} catch (Exception ex) {
			}
		}

		updateViews.setTextViewText(R.id.title, context.getString(R.string.income));
		
		updateViews.setTextViewText(R.id.count, context.getString(R.string.count));
		updateViews.setTextViewText(R.id.amount, context.getString(R.string.amount));

		updateViews.setTextViewText(R.id.overdueTextView, context.getString(R.string.overdue));
		updateViews.setTextViewText(R.id.todayTextView, context.getString(R.string.today));
		
		updateViews.setTextViewText(R.id.overdueCount, "" + totalOverdueCount);
		// The amount reaches getFormattedCurrency as the double's default string form, for example
		// "40.0".
		updateViews.setTextViewText(R.id.overdueAmount, Preferences.getFormattedCurrency(context, "" + totalOverDueAmount));
		updateViews.setTextViewText(R.id.todayCount, "" + totalTodayBillsCount);
		updateViews.setTextViewText(R.id.todayAmount, Preferences.getFormattedCurrency(context, "" + totalTodayBillsAmount));

		updateViews.setTextViewText(R.id.nextSevenDaysCount, "" + totalNextSevenDaysCount);
		updateViews.setTextViewText(R.id.nextSevenDaysAmount, Preferences.getFormattedCurrency(context, "" + totalNextSevenDaysAmount));

		// Exactly 1 selects next_day; every other value, 0 included, is substituted into
		// next_days.
		if (days == 1){
			updateViews.setTextViewText(R.id.nextSevenDaysTextView, context.getResources().getString(R.string.next_day));
		} else {
			updateViews.setTextViewText(R.id.nextSevenDaysTextView, context.getString(R.string.next_days, days));
		}

		Intent defineIntent = new Intent(context, Main.class);
		// The same request code and extra-free intent mean all taps share one PendingIntent, which
		// FLAG_IMMUTABLE keeps from being modified by whoever fires it.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,defineIntent, PendingIntent.FLAG_IMMUTABLE);
		updateViews.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
		// The ComponentName form sets these views on every instance of this provider; the
		// appWidgetIds passed in are not consulted.
		appWidgetManager.updateAppWidget(thisWidget,updateViews);

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
 
		ComponentName cn = new ComponentName(context,getClass());
		// After the base class dispatches its standard actions, this refresh runs for every
		// instance on any broadcast received.
		onUpdate(context, mgr, mgr.getAppWidgetIds(cn));

	}

	public Bitmap buildUpdate(String time, Context context) {
		// The result is a fresh 160 by 84 ARGB_4444 bitmap with no drawing applied.
		Bitmap myBitmap = Bitmap.createBitmap(160, 84, Bitmap.Config.ARGB_4444);
		Canvas myCanvas = new Canvas(myBitmap);
		Paint paint = new Paint();
		
		return myBitmap;

	}
}
