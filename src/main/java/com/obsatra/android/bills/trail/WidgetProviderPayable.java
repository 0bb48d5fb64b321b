/*
 * Builds the expense summary widget. Three content-provider queries select events whose status
 * column is 2 and type column is 1, and count and sum their amounts for three ranges: before
 * today, today, and a configurable number of following days. The results go into one RemoteViews
 * layout, which is pushed to every instance of this provider. onReceive drives onUpdate on every
 * broadcast, and each onUpdate recomputes everything from the database, so no state carries over
 * between calls. Tapping the widget opens Main.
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

public class WidgetProviderPayable extends AppWidgetProvider {

	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {

		Utils.setLanguage(context);
		RemoteViews updateViews = new RemoteViews(context.getPackageName(),R.layout.widget);
		ComponentName thisWidget = new ComponentName(context, WidgetProviderPayable.class);
		ContentResolver cr = context.getContentResolver();

		String[] projection = new String[] { "_id", Event.TYPE, Event.AMOUNT };
		
		Calendar calendar = Calendar.getInstance(Locale.getDefault());

		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// Calendar.MONTH is zero-based and is passed through unchanged. todayEnd
		// marks 23:59 of the current day, so today's window is midnight to 23:59.
		DateSerializer today = new DateSerializer(year, month, day, 0, 0);
		DateSerializer todayEnd = new DateSerializer(year, month, day, 23, 59);

		// Both ends of today's range are inclusive, so an event stamped exactly at todayEnd counts
		// as today and not as upcoming.
		String where = Event.EVENT_DATE + " >= " + today.getSerializedDate()
				+ " AND " + Event.EVENT_DATE + " <= "
				+ todayEnd.getSerializedDate() + " AND " + Event.STATUS
				+ " = 2 AND " + Event.TYPE + " = 1";

		Cursor billCursor = cr.query(Event.CONTENT_URI, projection, where,
				null, Event.DEFAULT_SORT_ORDER);
		int i;

		double totalTodayBillsAmount = 0;

		// On an empty cursor moveToFirst returns false and the loop body never runs, so the sum
		// stays 0 and the count below is 0.
		billCursor.moveToFirst();
		for (i = 0; i < billCursor.getCount(); i++) {
			totalTodayBillsAmount = totalTodayBillsAmount+ billCursor.getDouble(billCursor.getColumnIndex(Event.AMOUNT));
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
				+ Event.STATUS + " = 2 AND " + Event.TYPE + " = 1";

		// Overdue has no lower bound: every matching event strictly before today's midnight is
		// summed, however old.
		billCursor = cr.query(Event.CONTENT_URI, projection, where, null,
				Event.DEFAULT_SORT_ORDER);

		double totalOverDueAmount = 0;
		billCursor.moveToFirst();
		for (i = 0; i < billCursor.getCount(); i++) {
			totalOverDueAmount = totalOverDueAmount+ billCursor.getDouble(billCursor.getColumnIndex(Event.AMOUNT));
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
		// Days come from the preferences; with 7, milliseconds becomes 7 × 86400000 = 604800000.
		// With 0 or a negative value the loop never runs, milliseconds stays 0, and the upcoming
		// query below can match nothing.
		long milliseconds = 0;
		// one day in milliseconds per upcoming day
		for (int d = 1; d <= days; d++) {
			milliseconds = milliseconds + 86400000L;
		}

		// The window is exclusive at both ends, after todayEnd and before upcomingEnd, so it never
		// overlaps today and drops an event stamped exactly at upcomingEnd.
		long upcomingEnd = todayEnd.getSerializedDate() + milliseconds;

		where = Event.EVENT_DATE + " > "	
				+ todayEnd.getSerializedDate() + " AND "
				+ Event.EVENT_DATE + " < " + upcomingEnd + " AND "
				+ Event.STATUS + " = 2 AND " + Event.TYPE + " = 1";

		billCursor = cr.query(Event.CONTENT_URI, projection, where, null,
				Event.DEFAULT_SORT_ORDER);

		// The window length follows the preference value read above, not a fixed seven days.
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

		updateViews.setTextViewText(R.id.title, context.getString(R.string.expense));
		
		updateViews.setTextViewText(R.id.count, context.getString(R.string.count));
		updateViews.setTextViewText(R.id.amount, context.getString(R.string.amount));

		updateViews.setTextViewText(R.id.overdueTextView, context.getString(R.string.overdue));
		updateViews.setTextViewText(R.id.todayTextView, context.getString(R.string.today));
		
		// Each double is turned into text by concatenation, so 12.5 becomes "12.5", before
		// getFormattedCurrency formats it.
		updateViews.setTextViewText(R.id.overdueCount, "" + totalOverdueCount);
		updateViews.setTextViewText(R.id.overdueAmount, Preferences.getFormattedCurrency(context, "" + totalOverDueAmount));
		updateViews.setTextViewText(R.id.todayCount, "" + totalTodayBillsCount);
		updateViews.setTextViewText(R.id.todayAmount, Preferences.getFormattedCurrency(context, "" + totalTodayBillsAmount));

		updateViews.setTextViewText(R.id.nextSevenDaysCount, "" + totalNextSevenDaysCount);
		updateViews.setTextViewText(R.id.nextSevenDaysAmount, Preferences.getFormattedCurrency(context, "" + totalNextSevenDaysAmount));

		// Only a value of exactly 1 uses the singular next_day string; any other value, including
		// 0, is passed as the format argument of next_days.
		if (days == 1){
			updateViews.setTextViewText(R.id.nextSevenDaysTextView, context.getResources().getString(R.string.next_day));
		} else {
			updateViews.setTextViewText(R.id.nextSevenDaysTextView, context.getString(R.string.next_days, days));
		}

		Intent defineIntent = new Intent(context, Main.class);
		// Request code 0 and an intent without extras make every widget tap resolve to the same
		// PendingIntent, and FLAG_IMMUTABLE prevents the sender from filling in or changing it.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,defineIntent, PendingIntent.FLAG_IMMUTABLE);
		updateViews.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
		// Updating by ComponentName ignores the appWidgetIds argument and applies these views to
		// every instance of this provider at once.
		appWidgetManager.updateAppWidget(thisWidget,updateViews);

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
 
		ComponentName cn = new ComponentName(context,getClass());
		// super.onReceive handles the standard widget broadcasts. This call then refreshes all
		// instances of this class whatever action arrived.
		onUpdate(context, mgr, mgr.getAppWidgetIds(cn));

	}

	public Bitmap buildUpdate(String time, Context context) {
		// Returns a new 160 by 84 ARGB_4444 bitmap; nothing is drawn through the canvas or paint,
		// so the bitmap stays blank.
		Bitmap myBitmap = Bitmap.createBitmap(160, 84, Bitmap.Config.ARGB_4444);
		Canvas myCanvas = new Canvas(myBitmap);
		Paint paint = new Paint();
		
		return myBitmap;

	}
}
