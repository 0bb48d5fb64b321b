/*
 * Supplies the rows of the today list widget. populateListItem queries events not flagged deleted
 * whose date falls within one day, and keeps name, type and amount per row. It adds a placeholder
 * row when nothing matches. The list is filled in the constructor and refilled in
 * onDataSetChanged; getCount and getViewAt read it by position. getViewAt colours each amount by
 * type and blanks the placeholder's amount.
 */
package com.obsatra.android.bills.trail;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.db.Event;

import java.util.ArrayList;

public class WidgetTodayBillsListProvider implements RemoteViewsService.RemoteViewsFactory {

	private Context context = null;
	private int appWidgetId;
	/**
	 * Raw list holding ListItem objects; getViewAt casts each element back.
	 */
	private ArrayList listItemList = new ArrayList();
	
	class ListItem {
		
		String name;		
		int type;
		double amount;
	
	}

	public WidgetTodayBillsListProvider(Context context, Intent intent) {
		this.context = context;
		appWidgetId = intent.getIntExtra(
		AppWidgetManager.EXTRA_APPWIDGET_ID,
		AppWidgetManager.INVALID_APPWIDGET_ID);

		Utils.setLanguage(context);

		populateListItem();
	}

	private void populateListItem() {
		
		listItemList.clear();
		
		String[] projection = new String[] { "_id", Event.TITLE, Event.AMOUNT, Event.TYPE};

		ContentResolver content = context.getContentResolver();
		
		DateSerializer dateSerializerCurrent = new DateSerializer();

		// The day is taken from a default-constructed DateSerializer, and the window spans 00:00
		// to 23:59 of it, both ends inclusive.
		DateSerializer dateSerializerStart = new DateSerializer(dateSerializerCurrent.getYear(), dateSerializerCurrent.getMonth(), dateSerializerCurrent.getDay(), 0, 0);
		DateSerializer dateSerializerEnd   = new DateSerializer(dateSerializerCurrent.getYear(), dateSerializerCurrent.getMonth(), dateSerializerCurrent.getDay(), 23, 59);

		// A NULL deleted flag has to be accepted explicitly, because NULL compared with != matches
		// nothing in SQL. No status or type condition is added, so both types appear together.
		String selection = " ( "+Event.IS_DELETED +" IS NULL  OR "+ Event.IS_DELETED + " != " + Utils.IS_DELETED + " )  AND "+
		                   Event.EVENT_DATE + " >= " + dateSerializerStart.getSerializedDate() + " AND " +
		                   Event.EVENT_DATE + " <= " + dateSerializerEnd.getSerializedDate();

		Cursor cursor = content.query(Event.CONTENT_URI, projection, selection, null, Event.DEFAULT_SORT_ORDER);

		for (int i = 0; i < cursor.getCount(); i++) {
		
			// Rows are read by index in the provider's default sort order.
			cursor.moveToPosition(i);
			
			ListItem listItem = new ListItem();
			
			listItem.name = cursor.getString(cursor.getColumnIndex(Event.TITLE));
			listItem.type = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
			listItem.amount = cursor.getDouble(cursor.getColumnIndex(Event.AMOUNT));
			
			listItemList.add(listItem);
			
		}
		
		// An empty result becomes one placeholder row with type -1 and the no_bills text, so
		// getCount is never 0.
		if ( listItemList.size() == 0) {
			
			ListItem listItem = new ListItem();

			listItem.name = context.getResources().getString(R.string.no_bills);
			listItem.type = -1;
			listItem.amount = 0;
			
			listItemList.add(listItem);
			
		}
		
		
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception er) {
		 
			}
		}

	}

	@Override
	public int getCount() {
		return listItemList.size();
	}

	@Override
	public long getItemId(int index) {
	
		// Ids are plain positions, in line with hasStableIds returning false.
		return index;
	}

	@Override
	public RemoteViews getLoadingView() {
	
		// Returning null lets the host show its default loading view.
		return null;
	}

	@Override
	public RemoteViews getViewAt(int index) {

		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);

		ListItem listItem = (ListItem) listItemList.get(index);

		rv.setTextViewText(R.id.name, listItem.name);
				
		// Type -1, and any type other than the two known ones, gets the black colour.
		if (listItem.type == Utils.TYPE_PAYABLE) {
			rv.setInt(R.id.amount, "setTextColor", context.getResources().getColor(R.color.payable));
		} else if (listItem.type == Utils.TYPE_RECEIVABLE) {
			rv.setInt(R.id.amount, "setTextColor", context.getResources().getColor(R.color.receivable));
		} else {
			rv.setInt(R.id.amount, "setTextColor", context.getResources().getColor(R.color.black));			
		}
		
		if ( listItem.type != -1 ) {
			// The minus sign is stripped from the text, so -25.5 becomes "25.5"; amounts show
			// unsigned, and colour alone tells the types apart.
			String balance = listItem.amount + "";
			balance = balance.replace("-", "");
			rv.setTextViewText(R.id.amount, Preferences.getFormattedCurrency(context, balance));
		} else {
			rv.setTextViewText(R.id.amount, " ");			
		}
			
		//WIDGET PENDING INTENT
		Intent defineIntent = new Intent(context, Main.class);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, defineIntent, PendingIntent.FLAG_IMMUTABLE);

		rv.setOnClickPendingIntent(R.id.account_row, pendingIntent);

		return rv;

	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public void onCreate() {
		
	}

	@Override
	public void onDataSetChanged() {
		// This callback runs on a binder call from the widget host, so clearing the caller's
		// identity makes the content query run as this app; the token restores the caller's
		// identity afterwards.
		final long token = Binder.clearCallingIdentity();
			
		populateListItem();
		
		Binder.restoreCallingIdentity(token);

	}

	@Override
	public void onDestroy() {
	 

	}

}
