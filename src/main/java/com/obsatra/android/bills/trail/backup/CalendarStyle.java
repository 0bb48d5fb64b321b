/*
 * Shows a month calendar grid with the events of one selected day listed below it. The chosen
 * year, month and day live in three fields, and the grid taps, month buttons, options menu, date
 * picker and drop-down popup each set them and then call setGridCellAdapterToDate. That method
 * redraws the grid and calls updateList. updateList queries the event provider for that day,
 * applies the saved type filter, sort order and hide-completed setting, and sums the amounts into
 * a paid/unpaid footer. Deleting through the context menu also asks three widget providers to
 * refresh, and onResume reruns onCreate so the screen is rebuilt from current preferences.
 */
package com.obsatra.android.bills.trail.backup;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsatra.android.bills.trail.CalendarDateAdapter;
import com.obsatra.android.bills.trail.CalendarDaysAdapter;
import com.obsatra.android.bills.trail.Preferences;
import com.obsatra.android.bills.trail.R;
import com.obsatra.android.bills.trail.Search;
import com.obsatra.android.bills.trail.SimpleCursorAdapterEventList;
import com.obsatra.android.bills.trail.Templates;
import com.obsatra.android.bills.trail.Utils;
import com.obsatra.android.bills.trail.WidgetProvider;
import com.obsatra.android.bills.trail.WidgetProviderPayable;
import com.obsatra.android.bills.trail.WidgetProviderReceivable;
import com.obsatra.android.bills.trail.add.AddEvent;
import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.db.Event;
import com.obsatra.android.bills.trail.popup.ActionItem;
import com.obsatra.android.bills.trail.popup.QuickAction;
import com.obsatra.android.bills.trail.themes.Theme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Modern calendar style
 * 
 */
public class CalendarStyle extends Activity implements OnClickListener,
		OnItemClickListener {
	private static final String tag = "MainActivity";

	private TextView monthName;
	ListView listView;
	private Button prevMonth;
	private Button nextMonth;
	private GridView calendarView;
	private GridView weekDaysView;
	Button addButton;
	Button recursiveButton;
	private CalendarDateAdapter adapter;
	private Calendar calendar;
	/**
	 * The cursor the event list currently shows; updateList stops managing and closes it when a
	 * new query replaces it.
	 */
	private Cursor listCursor;
	Button listFilter;

	/**
	 * Holds ID_ALL, ID_PAYABLE or ID_RECEIVABLE; read from preferences in onCreate and changed
	 * only by the filter popup, which saves the new value back.
	 */
	int filterValue;
	Resources resources;
	Context context;
	private static final int ID_ADD = 1;
	private static final int ID_ACCEPT = 2;
	private static final int ID_UPLOAD = 3;

	/**
	 * Columns read for every event row; updateList queries with it, and the footer totals look up
	 * AMOUNT and STATUS in it by name.
	 */
	public static final String[] PROJECTION = new String[] { "_id",
			Event.TITLE, Event.EVENT_DATE, Event.CATERGORY_ID,
			Event.RECURSIVE_ID, Event.PRIORITY_ID, Event.AMOUNT, Event.STATUS,
			Event.TYPE, Event.REMIND_BEFORE, Event.REMINDER_DATE,
			Event.PAID_DATE, Event.IS_REMIND, Event.DESCRIPTION,
			Event.INVOICE_EMITTED, Event.INVOICE_DUE, Event.IS_AUTO_PAY,
			Event.PHONE_NUMBER, Event.WEBSITE };

	/**
	 * Action ids of the three filter popup entries; the same number is stored as the visible list
	 * type preference and compared with filterValue.
	 */
	public static int ID_ALL = 1;
	public static int ID_PAYABLE = 2;
	public static int ID_RECEIVABLE = 3;

	/**
	 * Drop-down entries, each written as display text, then "::", then a string resource id; the
	 * popup adapter splits on "::" and tags each row with the id.
	 */
	String[] popUpContents;

	/**
	 * Selected year, month and day, with month zero based as in Calendar; -1 marks that onCreate
	 * has not yet filled them, so later runs of onCreate keep the user's selection.
	 */
	private int month = -1;
	private int year = -1;
	private int date = -1;

	PopupWindow popupWindowDogs;

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_view);

		final Intent intent = getIntent();

		// The context menu builds row URIs from the intent's data, so it must not be null;
		// Event.CONTENT_URI is used when the caller gave none.
		if (intent.getData() == null) {
			intent.setData(Event.CONTENT_URI);
		}

		resources = getResources();
		context = this;
		TextView head = (TextView) findViewById(R.id.title);
		head.setText(R.string.app_name);
		Utils.setTitleFont(head, context);

		this.filterValue = Preferences.getListTypeVisible(context);

		calendar = Calendar.getInstance(Locale.getDefault());

		// Only the first run starts from today; onResume calls onCreate again, and this test keeps
		// whatever day the user had picked.
		if (month == -1) {
			month = calendar.get(Calendar.MONTH);
			year = calendar.get(Calendar.YEAR);
			date = calendar.get(Calendar.DATE);
		}

		prevMonth = (Button) findViewById(R.id.prevMonth);
		prevMonth.setOnClickListener(this);

		monthName = (TextView) findViewById(R.id.currentMonth);
		nextMonth = (Button) findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);
		calendarView = (GridView) findViewById(R.id.calendar);

		weekDaysView = (GridView) findViewById(R.id.calendar_day_names);
		weekDaysView.setAdapter(new CalendarDaysAdapter(context, R.id.day));

		addButton = (Button) findViewById(R.id.add);
		recursiveButton = (Button) findViewById(R.id.recursive_icon);
		listFilter = (Button) findViewById(R.id.style);
		listView = (ListView) findViewById(R.id.event_list);

		// open on the date passed in the intent
		if (intent.hasExtra("date")) {
			// The extra is a string holding the serialized date as a long; a non-numeric string
			// makes parseLong throw. It overrides the current selection each time onCreate runs
			// with this intent.
			long date_l = Long.parseLong(intent.getStringExtra("date"));
			DateSerializer d = new DateSerializer(date_l);
			year = d.getYear();
			month = d.getMonth();
			date = d.getDay();
		}

		// Builds the month grid and, through updateList, the event list for the chosen day.
		this.setGridCellAdapterToDate();

		// ***********************************
		// on long click on calendar grid view
		calendarView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Day cells without a tag are ignored; returning true marks the long press as
				// handled.
				if (v.getTag() == null)
					return true;

				// A cell tag is read as day-month-year joined by hyphens; parts[1] is stored
				// straight into month, so tags must carry the same zero-based month the rest of
				// the class uses.
				String datestr = v.getTag().toString();

				if (datestr.isEmpty()) {
					return false;
				}

				String[] parts = datestr.split("-");

				date = Integer.parseInt(parts[0]);
				month = Integer.parseInt(parts[1]);
				year = Integer.parseInt(parts[2]);

				// on date long click, create add event with pre populated date
				DateSerializer d = new DateSerializer(year, month, date, 0, 0);
				// AddEvent gets the pressed day at midnight as a string extra, the same form
				// onCreate parses back with Long.parseLong.
				Intent i = new Intent(context, AddEvent.class);
				i.putExtra("date", "" + d.getSerializedDate());
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);

				// The grid is redrawn with the pressed day selected, so the list shows that day
				// when the user returns.
				setGridCellAdapterToDate();

				return false;
			}
		});

		// ***********************************
		// handle item clicks on calendar grid view
		calendarView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Same tag parsing as the long press, but it only moves the selection and rebuilds
				// the grid and list.
				if (v.getTag() == null)
					return;

				String datestr = v.getTag().toString();
				if (datestr.isEmpty())
					return;

				String[] parts = datestr.split("-");
				date = Integer.parseInt(parts[0]);
				month = Integer.parseInt(parts[1]);
				year = Integer.parseInt(parts[2]);
				setGridCellAdapterToDate();
			}
		});

		// ***********************************
		// Add button click
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// By default add event with the selected day
				DateSerializer d = new DateSerializer(year, month, date, 0, 0);
				// Uses the selected day at midnight, whereas the options menu add entry always
				// uses day 1 of the shown month.
				Intent intent = new Intent(getBaseContext(), AddEvent.class);
				intent.putExtra("date", "" + d.getSerializedDate());
				startActivity(intent);
			}
		});

		// ***********************************
		// Recursive button click
		recursiveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Utils.showFullVersionDialog(context);
			}
		});

		// *****************************************
		// Event filter dialog box setup
		ActionItem all = new ActionItem(ID_ALL, resources.getString(R.string.all));
		ActionItem payable = new ActionItem(ID_PAYABLE, resources.getString(R.string.expense));
		payable.setTextColor(Color.RED);
		ActionItem receivable = new ActionItem(ID_RECEIVABLE, resources.getString(R.string.income));
		receivable.setTextColor(Color.GREEN);

		// Vertical popup with the three filter entries; their action ids are what the click
		// listener compares.
		final QuickAction quickAction = new QuickAction(this, QuickAction.VERTICAL);
		quickAction.addActionItem(all);
		quickAction.addActionItem(payable);
		quickAction.addActionItem(receivable);

		// Set listener for action item clicked
		quickAction
		.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos,
					int actionId) {
				quickAction.getActionItem(pos);
				// Choosing the filter already in force does nothing; otherwise the choice is saved
				// to preferences and the list is requeried, which also recolors the filter button.
				if (actionId == ID_ALL) {
					if (filterValue != actionId) {
						filterValue = ID_ALL;
						Preferences.setListTypeVisible(context, actionId);
						updateList();
					}
				} else if (actionId == ID_PAYABLE) {
					if (filterValue != actionId) {
						filterValue = ID_PAYABLE;
						Preferences.setListTypeVisible(context, actionId);
						updateList();
					}
				} else if (actionId == ID_RECEIVABLE) {
					if (filterValue != actionId) {
						filterValue = ID_RECEIVABLE;
						Preferences.setListTypeVisible(context, actionId);
						updateList();
					}
				}
			}
		});

		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		listFilter.setBackgroundResource(R.drawable.filter);
		listFilter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				quickAction.show(v);
			}
		});

		// apply the theme
		final Theme theme = Preferences.getCalendarTheme(context);
		// Theme values from preferences are applied to the hook, header, day-name row, date grid,
		// month buttons and footer.
		RelativeLayout hook = (RelativeLayout) findViewById(R.id.calendar_hook);
		FrameLayout header = (FrameLayout) findViewById(R.id.calendar_header);
		GridView calendar_day_names = (GridView) findViewById(R.id.calendar_day_names);
		GridView calendarGrid = (GridView) findViewById(R.id.calendar);
		RelativeLayout summaryBackground = (RelativeLayout) findViewById(R.id.summary);

		// look for the hook theme if existing
		if (!theme.hasHook()) {
			// Because the view is INVISIBLE rather than GONE it still takes up its reduced height
			// in the layout.
			hook.setVisibility(View.INVISIBLE);// Hide it
			// Set it to 13 dip
			hook.getLayoutParams().height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 13, context.getResources()
					.getDisplayMetrics());
		} else {
			hook.setVisibility(View.VISIBLE);// Show it
			// bringToFront draws the hook above the sibling views it overlaps.
			hook.bringToFront();
		}

		calendar_day_names.setBackgroundResource(theme.getDayHeader());
		header.setBackgroundResource(theme.getHeaderBackground());

		// A drawable background is set first; if the theme also has a color, setBackgroundColor
		// then replaces it, since a view holds a single background.
		if (theme.hasDateGridBackground())
			calendarGrid.setBackgroundResource(theme.getDateGridBackground());
		if (theme.hasDateGridBackgroundColor())
			calendarGrid.setBackgroundColor(theme
					.getDateGridBackgroundColor());

		// Themes without a drawable always get the color, whether or not
		// hasDateGridBackgroundColor is true.
		if (!theme.hasDateGridBackground())
			calendarGrid.setBackgroundColor(theme
					.getDateGridBackgroundColor());

		// header icons, colors and font
		prevMonth.setBackgroundResource(theme.getPreviousMonthIcon());
		nextMonth.setBackgroundResource(theme.getNextMonthIcon());
		monthName.setTextColor(theme.getHeaderColor());

		// A null font leaves the month name in the view's default typeface.
		if (theme.getMonthNameFontStyle(context) != null)
			monthName.setTypeface(theme.getMonthNameFontStyle(context));

		// scale the column widths
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Seven columns split the screen width by integer division: on a 720 pixel screen each is
		// 102 pixels and 6 pixels are left over. Both grids get the same width so the day names
		// line up over the dates.
		int cellWidth = screenWidth / 7;
		calendar_day_names.setColumnWidth(cellWidth);
		calendarGrid.setColumnWidth(cellWidth);

		// set summary footer background
		summaryBackground.setBackgroundResource(theme.getSummaryBackground());

		// Get everything ready for the popup but only show it when they touch
		// the "more" view
		List<String> list = new ArrayList<String>();
		// Each entry carries its label and, after "::", the numeric id of its string resource;
		// onItemClick parses that id and compares it with R.string.today and R.string.go_to.
		list.add(getString(R.string.today) + "::" + R.string.today);
		list.add(getString(R.string.go_to) + "::" + R.string.go_to);

		popUpContents = new String[list.size()];
		list.toArray(popUpContents);

		// Built only after popUpContents is filled, because the adapter reads that array.
		popupWindowDogs = popupWindowDogs();

		// on popup click display the popup
		TextView more = (TextView) findViewById(R.id.more);
		more.setVisibility(View.VISIBLE);
		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the popup below the more view, one pixel to the left.
				popupWindowDogs.showAsDropDown(v, -1, 0);
			}
		});
	}

	/**
	 * Creates the events list on the page according to the filter setting
	 */
	void updateList() {
		// The filter button color is synced first, so every refresh, from the popup, a delete or a
		// date change, shows the filter in force.
		updateFilterIcon();

		String[] from = new String[] { Event.TITLE };
		int[] to = new int[] { android.R.id.text1, android.R.id.text2 };

		// The day spans 00:00 to 23:59 of the selected date in serialized form, and both bounds
		// are inlined as numbers so rows with EVENT_DATE between them, inclusive, match.
		DateSerializer d = new DateSerializer(year, month, date, 0, 0);
		DateSerializer d2 = new DateSerializer(year, month, date, 23, 59);
		String filter = Event.EVENT_DATE + " >= " + d.getSerializedDate()
				+ " AND " + Event.EVENT_DATE + " <= "
				+ d2.getSerializedDate();
		// Filter data according to configuration
		if (filterValue != ID_ALL) {
			if (filterValue == ID_PAYABLE) {
				filter = filter + " AND " + Event.TYPE + " = 1";
			} else if (filterValue == ID_RECEIVABLE) {
				filter = filter + " AND " + Event.TYPE + " = 2";
			}
		}

		String orderBy = Event.DEFAULT_SORT_ORDER;
		// Sort preference 1 keeps the default order, 2 lists higher PRIORITY_ID first, 3 orders by
		// TYPE ascending and 4 by STATUS descending; any other value keeps the default.
		int sortBy = Preferences.getSortBy(context);
		if (sortBy == 1) {
			orderBy = Event.DEFAULT_SORT_ORDER;
		} else if (sortBy == 2) {
			orderBy = Event.PRIORITY_ID + " DESC ";
		} else if (sortBy == 3) {
			orderBy = Event.TYPE + " ASC ";
		} else if (sortBy == 4) {
			orderBy = Event.STATUS + " DESC ";
		}

		boolean hideCompleted = Preferences.getIsHideCompleted(context);
		// When completed items are hidden, rows with STATUS 1 are left out of both the list and
		// the totals.
		if (hideCompleted) {
			filter = filter + " AND " + Event.STATUS + " != 1";
		}

		// managedQuery ties the cursor to the activity lifecycle; the old cursor is released only
		// after the new adapter is set, so the list never holds a closed cursor.
		final Cursor cur = managedQuery(Event.CONTENT_URI, PROJECTION, filter,
				null, orderBy);
		TextView noEvent = (TextView) findViewById(R.id.no_event);

		SimpleCursorAdapterEventList simpleCusroAdapter = new SimpleCursorAdapterEventList(
				this, R.layout.list_item, cur, false, true, from, to);
		listView.setAdapter(simpleCusroAdapter);
		if (listCursor != null) {
			// Managing stops before close so the activity does not later try to requery or close
			// that cursor itself.
			stopManagingCursor(listCursor);
			listCursor.close();
		}
		listCursor = cur;
		listView.setBackgroundColor(Color.rgb(255, 255, 255));
		
		ColorDrawable sage = new ColorDrawable(getResources().getColor(
				R.color.list_divider));
		listView.setDivider(sage);
		listView.setDividerHeight(1);

		// open edit activity by item click
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v, int po, long id) {
				Intent intent = new Intent(getBaseContext(), AddEvent.class);
				// Editing passes the row id as a string under _id, the same form the context menu
				// edit entry uses.
				intent.putExtra("_id", "" + id);
				startActivity(intent);
			}
		});

		// enable contextual menu
		listView.setOnCreateContextMenuListener(this);

		// Display paid/unpaid summary at footer
		RelativeLayout summaryBackground = (RelativeLayout) findViewById(R.id.summary);
		// The footer height is reset to 25 dip on each refresh.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				25, getResources().getDisplayMetrics());
		summaryBackground.getLayoutParams().height = px;

		double paidTotal = 0, unpaidTotal = 0, price;
		TextView paidTable = (TextView) findViewById(R.id.paid_payable);
		TextView unpaidTable = (TextView) findViewById(R.id.unpaid_payable);
		// Totals come from the same cursor the adapter shows, so they cover exactly the listed
		// rows. Example: a paid row of 40 plus rows of 25 and 10 in other statuses give paid 40.0
		// and unpaid 35.0.
		if (cur.getCount() > 0) {
			while (cur.moveToNext()) {
				price = cur.getDouble(cur.getColumnIndex(Event.AMOUNT));
				int status = cur.getInt(cur.getColumnIndex(Event.STATUS));
				// Status 1 adds to paidTotal, which is shown as the paid total. Every other
				// status adds to unpaidTotal, shown as unpaid, whatever the event's type.
				if (status == Utils.TASK_STATE_PAID)
				{
					paidTotal=paidTotal+price;
				}
				else
				{
					unpaidTotal=unpaidTotal+price;
				}
			}
			// Add paid total to list summary
			paidTable.setText(resources.getString(R.string.paid)
					+ ": "
					+ Preferences.getFormattedCurrency(context, paidTotal
							+ ""));
			// Add unpaid total to list summary
			unpaidTable.setText(resources.getString(R.string.unpaid)
					+ ": "
							+ Preferences.getFormattedCurrency(context,
									unpaidTotal + ""));

							// The no-event label is hidden and the footer shown only when there
							// are rows.
							noEvent.setVisibility(View.GONE);
							summaryBackground.setVisibility(View.VISIBLE);

		} else {
			// With no rows both totals are cleared and the label shown; the footer keeps whatever
			// visibility it had.
			paidTable.setText("");
			unpaidTable.setText("");
			noEvent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Updates the filter icon
	 */
	private void updateFilterIcon() {
		// Red marks the payable filter and green the receivable one; any other value shows the
		// plain icon, as ID_ALL does.
		if (filterValue == ID_ALL) {
			listFilter.setBackgroundResource(R.drawable.filter);
		} else if (filterValue == ID_PAYABLE) {
			listFilter.setBackgroundResource(R.drawable.filter_red);
		} else if (filterValue == ID_RECEIVABLE) {
			listFilter.setBackgroundResource(R.drawable.filter_green);
		} else {
			listFilter.setBackgroundResource(R.drawable.filter);
		}
	}

	/**
	 * Fills the calendar grid view
	 */
	private void setGridCellAdapterToDate() {
		// A day past the new month's end (31 in April) moves to its last day.
		calendar.set(year, month, 1);
		// Setting day 1 first makes getActualMaximum report the target month's length; for
		// February 2023 that is 28, so a chosen 31 becomes 28.
		date = Math.min(date, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		adapter = new CalendarDateAdapter(getApplicationContext(),
				R.id.day, month, year, date);
		// The calendar field is then moved to the clamped day.
		calendar.set(year, month, date);
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);
		monthName.setText(Utils.getMonthAsString(month, context) + " " + year);

		// Each grid rebuild also refreshes the event list, so callers need not call updateList
		// themselves.
		updateList();
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		if (v == prevMonth) {
			// Month 0 wraps to 11 of the previous year, and 11 wraps to 0 of the next; the day of
			// the month is kept where the new month has it.
			if (month <= 0) {
				month = 11;
				year = year - 1;
			} else {
				month = month - 1;
			}

			setGridCellAdapterToDate();
		}
		// Example: month 11 of 2024 moves to month 0 of 2025; setGridCellAdapterToDate then clamps
		// the day if the new month is shorter.
		if (v == nextMonth) {
			if (month >= 11) {
				month = 0;
				year = year + 1;
			} else {
				month = month + 1;
			}

			setGridCellAdapterToDate();
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and inflated again each time it is prepared, so the alternative
		// entries are not added twice.
		menu.clear();

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_options_menu, menu);

		// Generate any additional actions that can be performed on the
		// overall list. In a normal install, there are no additional
		// actions found here, but this allows other applications to extend
		// our menu with their own actions.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(
				this, CalendarStyle.class), null, intent, 0, null);

		return super.onPrepareOptionsMenu(menu);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Resets the selection from a DateSerializer built with no arguments, the same as the
		// popup's today entry.
		case R.id.menu_today:
			DateSerializer d = new DateSerializer();
			year = d.getYear();
			month = d.getMonth();
			date = d.getDay();
			setGridCellAdapterToDate();
			return true;

		case R.id.menu_add_event:
			// This entry uses day 1 of the displayed month at midnight, not the selected day.
			DateSerializer d2 = new DateSerializer(year, month, 1, 0, 0);
			Intent intent = new Intent(getBaseContext(), AddEvent.class);
			intent.putExtra("date", "" + d2.getSerializedDate());
			startActivity(intent);
			return true;

		case R.id.menu_goto:
			// The picker opens on the current selection, and its result arrives in
			// dateSetListener.
			new DatePickerDialog(context, dateSetListener, year, month, date)
			.show();
			return true;

		case R.id.menu_categories:
			startActivity(new Intent(this, CategoryList.class));
			return true;

		case R.id.menu_templates:
			startActivity(new Intent(this, Templates.class));
			return true;

		case R.id.menu_search:
			startActivity(new Intent(this, Search.class));
			return true;

		case R.id.menu_export:
			startActivity(new Intent(this, com.obsatra.android.bills.trail.Export.class));
			return true;

		case R.id.menu_statistics:
			startActivity(new Intent(this, Statistics.class));
			return true;

		case R.id.menu_preferences:
			startActivity(new Intent(this, Preferences.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Date picker listener
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int monthOfYear, int dayOfMonth) {
			// DatePicker months are zero based like Calendar, so the values are stored as they
			// arrive.
			year = selectedYear;
			month = monthOfYear;
			date = dayOfMonth;

			setGridCellAdapterToDate();
		}
	};

	/** {@inheritDoc} */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		// A ClassCastException means the menu info did not come from an adapter view, and no menu
		// is built.
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_context_menu, menu);

		// Append to the menu items for any other activities that can do stuff
		// with it as well. This does a query on the system for any activities
		// that implement the ALTERNATIVE_ACTION for our data, adding a menu
		// item for each one that is found.
		Intent intent = new Intent(null, Uri.withAppendedPath(getIntent()
				.getData(), Integer.toString((int) info.id)));
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(
				this, CalendarStyle.class), null, intent, 0, null);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}

		// The row URI is the intent's data with the row id appended; only the delete entry uses
		// it.
		Uri noteUri = ContentUris.withAppendedId(getIntent().getData(),
				info.id);

		switch (item.getItemId()) {
		case R.id.context_edit:
			Intent intent = new Intent(getBaseContext(), AddEvent.class);
			intent.putExtra("_id", "" + info.id);
			startActivity(intent);
			return true;

		case R.id.context_delete:
			getContentResolver().delete(noteUri, null, null); // delete event
			// Widgets are told to refresh, then the list is requeried so the deleted row and its
			// amount leave the screen and footer.
			updateWidget();
			updateList(); // update the events list on the screen
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rerunning onCreate rebuilds views, listeners, theme, popup and list from current
		// preferences; the selected day survives because month is no longer -1, unless the intent
		// carries a date extra.
		this.onCreate(null);
		this.updateFilterIcon();
	}

	/**
	 * Sends ACTION_APPWIDGET_UPDATE, with the ids of the placed instances, to each of the three
	 * widget providers in turn.
	 */
	void updateWidget() {
		// The main widget
		Intent intent = new Intent(this, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// AppWidgetManager returns an empty array when no instance of that provider is placed, and
		// the broadcast is still sent.
		int[] ids = AppWidgetManager.getInstance(getApplication())
				.getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);

		// The payable widget
		intent = new Intent(this, WidgetProviderPayable.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		ids = AppWidgetManager.getInstance(getApplication())
				.getAppWidgetIds(new ComponentName(getApplication(), WidgetProviderPayable.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);

		// The receiveable widget
		intent = new Intent(this, WidgetProviderReceivable.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		ids = AppWidgetManager.getInstance(getApplication())
				.getAppWidgetIds(new ComponentName(getApplication(), WidgetProviderReceivable.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
	}

	/**
	 * Popup window management
	 */
	public PopupWindow popupWindowDogs() {
		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);

		// the drop down list is a list view
		ListView listViewDogs = new ListView(this);

		// set our adapter and pass our pop up window contents
		listViewDogs.setAdapter(dogsAdapter(popUpContents));

		// set the item click listener
		listViewDogs.setScrollingCacheEnabled(false);
		// Row clicks go to this activity's onItemClick, which handles the today and go-to entries.
		listViewDogs.setOnItemClickListener(this);

		// some other visual settings
		popupWindow.setFocusable(true);
		// The width is 160 passed through Utils.GetDipsFromPixel; the height wraps the two rows.
		popupWindow.setWidth(Utils.GetDipsFromPixel(160, getResources()));
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listViewDogs);

		return popupWindow;
	}

	/**
	 * Popup list adapter
	 */
	private ArrayAdapter<String> dogsAdapter(String dogsArray[]) {

		ArrayAdapter<String> dogsAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, dogsArray) {

			// Each row is a new TextView that shows the text before "::" and keeps the id after it
			// as the tag onItemClick reads.
			public View getView(int position, View convertView, ViewGroup parent) {

				// setting the ID and text for every items in the list
				String item = getItem(position);
				// An entry without "::" would make parts[1] throw ArrayIndexOutOfBoundsException.
				String[] parts = item.split("::");
				String text = parts[0];
				String id = parts[1];

				// visual settings for the list item
				TextView listItem = new TextView(CalendarStyle.this);

				listItem.setText(text);
				listItem.setTag(id);
				listItem.setTextSize(20);
				listItem.setPadding(10, 10, 10, 10);
				listItem.setTextColor(Color.WHITE);

				return listItem;
			}
		};

		return dogsAdapter;
	}

	/**
	 * Fires when a popup menu item is clicked
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The row's context is cast back to this activity to reach its popup field and dismiss the
		// popup.
		CalendarStyle context = (CalendarStyle) view.getContext();

		Animation hyperspaceJump = AnimationUtils.loadAnimation(
				view.getContext(), android.R.anim.fade_in);
		// A 10 millisecond fade plays on the clicked row as the popup closes.
		hyperspaceJump.setDuration(10);

		view.startAnimation(hyperspaceJump);

		context.popupWindowDogs.dismiss();

		// The tag holds a string resource id as text; today resets the selection like the menu
		// entry, and go to opens the date picker.
		int res = Integer.parseInt(((TextView) view).getTag().toString());

		if (res == R.string.today) {
			DateSerializer d = new DateSerializer();
			year = d.getYear();
			month = d.getMonth();
			date = d.getDay();
			setGridCellAdapterToDate();
		} else if (res == R.string.go_to)
		{
			// this.context is the activity field, not the local variable of the same name declared
			// above.
			new DatePickerDialog(this.context, dateSetListener, year, month, date)
			.show();
		}
	}

}
