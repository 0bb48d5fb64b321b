/*
 * Shows bills in an expandable list with a count in the header, and lets the user open, edit or
 * delete them. onCreate gives the intent the event content URI when it has no data, wires the
 * header buttons and calls loadContent. loadContent runs again on resume, on a new intent and
 * after a delete. It queries the event provider for a date window set by a preference, swaps in a
 * new adapter and closes the previous cursor. The context menu handlers build row URIs from the
 * intent data, and updateWidget asks three home-screen widget providers to redraw.
 */
package com.obsatra.android.bills.trail.backup;

import android.app.ExpandableListActivity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obsatra.android.bills.trail.Preferences;
import com.obsatra.android.bills.trail.R;
import com.obsatra.android.bills.trail.SimpleCursorOverviewList;
import com.obsatra.android.bills.trail.Utils;
import com.obsatra.android.bills.trail.WidgetProvider;
import com.obsatra.android.bills.trail.WidgetProviderPayable;
import com.obsatra.android.bills.trail.WidgetProviderReceivable;
import com.obsatra.android.bills.trail.add.AddEvent;
import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.db.Event;

import java.util.Calendar;
import java.util.Locale;

public class Overview extends ExpandableListActivity {

	/**
	 * Kept so the anonymous listeners and loadContent can pass this activity where a Context is
	 * needed.
	 */
	Context context;
	ExpandableListView listView;
	/**
	 * Cursor behind the current adapter, held so the next loadContent can stop managing it and
	 * close it.
	 */
	private Cursor listCursor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setContentView(R.layout.overview);
		
		Intent intent = getIntent();

		// Later code appends row ids to getIntent().getData() and builds menu intents from it, so
		// a launch without data falls back to Event.CONTENT_URI.
		if (intent.getData() == null) {
			intent.setData(Event.CONTENT_URI);
		}
		TextView appName = (TextView) findViewById(R.id.title);
		appName.setText(R.string.app_name);
		Utils.setTitleFont(appName, context);

		Button add = (Button) findViewById(R.id.add);
		Button recursive_icon = (Button) findViewById(R.id.recursive_icon);
		Button style = (Button) findViewById(R.id.style);

		style.setVisibility(View.GONE);

		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getBaseContext(), AddEvent.class);
				startActivity(i);
			}
		});

		// In this screen the repeat button only shows the full-version dialog.
		recursive_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.showFullVersionDialog(context);
			}
		});

		loadContent();
	}

	void loadContent() {

		// Called before the query below, so the list reads events as they stand after this update.
		Utils.updateAutoPayEvents(getBaseContext());
		String[] billsCount = { Event.TITLE };
		String selection;

		
		// The same calendar fields build two DateSerializer values that differ only in their last
		// two arguments, 0, 0 and 23, 59; the first gives the query's lower bound, the second the
		// base of the upper bound.
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		int month = cal.get(Calendar.MONTH);
		int year = cal.get(Calendar.YEAR);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		DateSerializer date = new DateSerializer(year, month, day, 0, 0);
		DateSerializer todayEnd = new DateSerializer(year, month, day, 23, 59);
		long upcomingBillDays = Preferences.getUpcomingBillDays(context);

		// Adds one day's worth of milliseconds per upcoming day, so dayOffset ends as
		// upcomingBillDays × 86,400,000; with 7 days it is 604,800,000. A value of zero or less
		// leaves it at 0, so the window ends at todayEnd.
		long dayOffset = 0L;
		for (int i = 1; i <= upcomingBillDays; i++) {
			dayOffset += 86400000L;
		}
		long upcomingEnd = todayEnd.getSerializedDate() + dayOffset;
		todayEnd.getSerializedDate();
		
		/*
		 * Overdue active bills are shown together with active bills from
		 * today up to the end of the upcoming bill days window.
		 */

		selection = Event.EVENT_DATE + " >= " + date.getSerializedDate()
				+ " AND " + Event.EVENT_DATE + " < "
				+ upcomingEnd + " AND "
				+ Event.STATUS + " = 2";

		// The final clause reads ( date < start AND status = 2 ) OR ( date >= start AND date <
		// upcomingEnd AND status = 2 ), so rows with any other status never match. The ascending
		// sort puts the oldest dates first.
		selection = " ( " + Event.EVENT_DATE + " < " + date.getSerializedDate()
				+ " AND " + Event.STATUS + " = 2"
				+ " ) OR ( " + selection + " )";
		
		String sortOrder = Event.EVENT_DATE + " ASC ";

		// CalendarStyle.PROJECTION decides which columns SimpleCursorOverviewList receives.
		final Cursor c = managedQuery(Event.CONTENT_URI,
				CalendarStyle.PROJECTION, selection, null, sortOrder);
		listView = getExpandableListView();

		final ExpandableListAdapter adapter = new SimpleCursorOverviewList(this, c, null);

		setListAdapter(adapter);
		// The old cursor is released only after the new adapter is set, so the list is never bound
		// to a closed cursor. stopManagingCursor comes before close so the activity does not touch
		// that cursor again.
		if (listCursor != null) {
			stopManagingCursor(listCursor);
			listCursor.close();
		}
		listCursor = c;

		// Registers this activity as the context-menu source, which routes long presses to
		// onCreateContextMenu.
		listView.setOnCreateContextMenuListener(this);

		listView.setBackgroundColor(Color.rgb(255, 255, 255));

		ColorDrawable sage = new ColorDrawable(getResources().getColor(
				R.color.list_divider));
		listView.setDivider(sage);
		listView.setDividerHeight(1);

		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
			}
		});

		listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			public void onGroupCollapse(int groupPosition) {
			}
		});

		// Tapping a bill opens AddEvent with the row id as a string extra under the BaseColumns
		// _ID key, the same form the edit context action uses.
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent i = new Intent(getBaseContext(), AddEvent.class);
				i.putExtra(android.provider.BaseColumns._ID, id + "");
				startActivity(i);
				return true;
			}
		});

		// Every scroll state change, whether fling, idle or touch scroll, requests focus from
		// touch on the list.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					listView.requestFocusFromTouch();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					listView.requestFocusFromTouch();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					listView.requestFocusFromTouch();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		TextView summary = (TextView) findViewById(R.id.summary);

		// The header count is the number of rows the query returned. For example, 3 rows show "3 "
		// followed by the bills string, 1 row uses the singular bill string, and 0 rows show
		// no_bills.
		int upcomingCount = c.getCount();

		if (upcomingCount == 0) {
			summary.setText("" + getResources().getString(R.string.no_bills));

		} else if (upcomingCount == 1) {
			summary.setText((upcomingCount + " "
					+ getResources().getString(R.string.bill) + ""));

		} else if (upcomingCount > 1) {
			summary.setText(upcomingCount + " "
					+ getResources().getString(R.string.bills));
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// menuInfo is expected to be an ExpandableListContextMenuInfo; any other type ends here
		// with an empty menu.
		ExpandableListView.ExpandableListContextMenuInfo info;
		try {
			info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		} 
		int groupPos = -1, childPos = -1;

		// Only create a context menu for child items
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);

		// Group headers get no menu: only a packed position of type child goes on past this check.
		if (type != ExpandableListView.PACKED_POSITION_TYPE_CHILD)
			return;

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_context_menu, menu);
		menu.setHeaderTitle("");

		// Append menu items for any other activities that can do stuff with
		// this item. This does a query on the system for any activities that
		// implement the ALTERNATIVE_ACTION for our data, adding a menu item
		// for each one that is found.
		Intent intent = new Intent(null, Uri.withAppendedPath(getIntent()
				.getData(), Integer.toString((int) info.id)));
		// The alternative-actions intent points at the pressed row, built by appending info.id to
		// the intent data URI.
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(
				this, Event.class), null, intent, 0, null);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListView.ExpandableListContextMenuInfo info;
		try {
			info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}
		int groupPosition = -1, childPosition = -1;
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
		} else {
			return false;
		}
		// The row URI is the intent data with info.id appended, which is why onCreate and
		// onNewIntent make sure the data is set.
		Uri eventUri = ContentUris.withAppendedId(getIntent().getData(), info.id);

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.context_delete:
			// After the delete, loadContent requeries so the row disappears and the count updates,
			// and then updateWidget lets the home-screen widgets pick up the change.
			getContentResolver().delete(eventUri, null, null);
			loadContent();
			updateWidget();
			return true;
		case R.id.context_edit:
			Intent event = new Intent(getBaseContext(), AddEvent.class);
			event.putExtra(android.provider.BaseColumns._ID, "" + info.id);
			startActivity(event);
			return true;
		default:
			return super.onContextItemSelected(item);
		}

	}

	/**
	 * Sends one ACTION_APPWIDGET_UPDATE broadcast to each of WidgetProvider, WidgetProviderPayable
	 * and WidgetProviderReceivable, each carrying the ids of that provider's own placed widgets.
	 */
	void updateWidget() {
		Intent intent = new Intent(this, WidgetProvider.class);

		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids = AppWidgetManager.getInstance(getApplication())
				.getAppWidgetIds(
						new ComponentName(getApplication(), WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);

		Intent intentPayable = new Intent(this, WidgetProviderPayable.class);

		intentPayable.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), WidgetProviderPayable.class));
		intentPayable.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intentPayable);

		Intent intentReceivable = new Intent(this, WidgetProviderReceivable.class);

		intentReceivable.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
				new ComponentName(getApplication(), WidgetProviderReceivable.class));
		intentReceivable.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intentReceivable);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requeries each time the screen returns to the front, so bills added or edited in
		// AddEvent show up on return.
		loadContent();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the old one, so later getIntent().getData() calls use its data;
		// it gets the same fallback URI as in onCreate.
		if (intent.getData() == null) {
			intent.setData(Event.CONTENT_URI);
		}
		setIntent(intent);
		loadContent();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Cleared first because this runs each time the menu is shown; otherwise the inflated
		// items would pile up on every opening.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_options_menu, menu);
		/*
		 * Generate any additional actions that can be performed on the
		 * overall list. In a normal install, there are no additional actions
		 * found here, but this allows other applications to extend our menu
		 * with their own actions.
		 */
		Intent intent = new Intent(null, getIntent().getData());

		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// CalendarStyle is the caller component here, so addIntentOptions leaves it out of the
		// matched activities.
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(
				this, CalendarStyle.class), null, intent, 0, null);

		/* Disable the today menu option */
		MenuItem today = menu.findItem(R.id.menu_today);
		today.setEnabled(false);
		today.setVisible(false);

		/* Disable the goto menu option */
		MenuItem goto_date = menu.findItem(R.id.menu_goto);
		goto_date.setEnabled(false);
		goto_date.setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		
		// Nothing is handled locally; every item goes on to the superclass.
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
