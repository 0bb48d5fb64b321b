/*
 * Shows one month of bill and income events as a list, with totals for paid and unpaid amounts and
 * controls to change month, filter by type, add, edit or delete events. onActivityCreated and
 * onResume both call init, which finds the views, applies the theme, wires the listeners and ends
 * up in updateList. updateList builds a content-provider query from the month, year and
 * filterValue fields and the stored sort and hide-completed preferences, puts the cursor into the
 * list and sums the summary totals from the same cursor. Month buttons, the options menu, the date
 * picker and the popup list only change month or year and then call updateList again, so those
 * fields are the shared state every view is rebuilt from.
 */
package com.obsatra.android.bills.trail;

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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.obsatra.android.bills.trail.add.AddEvent;
import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.db.Event;
import com.obsatra.android.bills.trail.popup.ActionItem;
import com.obsatra.android.bills.trail.popup.QuickAction;
import com.obsatra.android.bills.trail.themes.DarkCalendar;
import com.obsatra.android.bills.trail.themes.Theme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ListStyleFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String tag = "ListActivity";

	private Calendar calendar;
	private TextView monthName;
	private Button nextMonth;
	private Button prevMonth;
	/**
	 * month, year and date start at -1 so that init fills them with today only once; after that,
	 * init on resume keeps whatever month the user navigated to.
	 */
	private int month = -1;
	private int year = -1;
	private int date = -1;
	/**
	 * Holds the type filter that updateList adds to its query. In the header layout it is reloaded
	 * from preferences by init; in the action-bar layout it keeps its current value.
	 */
	int filterValue = CalendarStyle.ID_ALL;
	private CalendarDateAdapter adapter;
	ListView listView;
	Button listFilter;
	Button recursiveButton;
	Button addButton;
	Context context;
	View layoutView;
	Resources resources;
	TextView noEvent;
	String[] popUpContents;
	PopupWindow popupWindowDogs;
	/**
	 * Holds the cursor behind the current list adapter so the next updateList can stop managing
	 * and close it once the new one is in place.
	 */
	Cursor cursor;

	boolean isActionBarView = false;
	boolean isDarkTheme = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.bills_list_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		if (getActivity() instanceof SlideMenuHomeScreen) {
			((SlideMenuHomeScreen) getActivity())
					.setActionBarTitle(R.string.list);
		}
		// A home screen style of 1 means the fragment draws its own header; any other value hides
		// it and puts the options in the action bar.
		if (Preferences.getHomeScreenStyle(context) == 1) {
			isActionBarView = false;
		} else {
			isActionBarView = true;
		}
		isDarkTheme = Preferences.getIsDarkTheme(context);
		init();
		applyDisplayCutouts();
	}

	/**
	 * Pads the views so content stays clear of system bars and display cutouts. Only the title bar
	 * takes the top inset, and the views below it take just the left and right insets. The insets
	 * are returned as received, not consumed, so other inset listeners still see them.
	 */
	private void applyDisplayCutouts() {
		ViewCompat.setOnApplyWindowInsetsListener(
				getView().findViewById(R.id.header_title_bar), (v, windowInsets) -> {
					Insets systemBarsInsets = windowInsets.getInsets(
							WindowInsetsCompat.Type.systemBars()
									| WindowInsetsCompat.Type.displayCutout());
					v.setPadding(systemBarsInsets.left, systemBarsInsets.top, systemBarsInsets.right, 0);
					getView().findViewById(R.id.calendar_hook).setPadding(systemBarsInsets.left, 0,
							systemBarsInsets.right, 0);
					getView().findViewById(R.id.calendar_header).setPadding(systemBarsInsets.left, 0,
							systemBarsInsets.right, 0);
					getView().findViewById(R.id.calendar_day_names).setPadding(systemBarsInsets.left, 0,
							systemBarsInsets.right, 0);
					getView().findViewById(R.id.calendar).setPadding(systemBarsInsets.left, 0,
							systemBarsInsets.right, 0);
					getView().findViewById(R.id.event_list).setPadding(systemBarsInsets.left, 0,
							systemBarsInsets.right, 0);
					getView().findViewById(R.id.no_event).setPadding(systemBarsInsets.left, 0,
							systemBarsInsets.right, 0);
					getView().findViewById(R.id.summary).setPadding(systemBarsInsets.left, 0,
							systemBarsInsets.right, 0);
					return windowInsets;
				});
	}

	/**
	 * Runs on every onActivityCreated and onResume, so each call rebinds the views, recreates the
	 * listeners and popups and reruns the query. Nothing in it may assume a first run except the
	 * month == -1 check.
	 */
	void init() {

		layoutView = this.getView();
		if (isActionBarView) {
			((LinearLayout) layoutView.findViewById(R.id.header))
					.setVisibility(View.GONE);
		} else {
			((LinearLayout) layoutView.findViewById(R.id.header))
					.setVisibility(View.VISIBLE);
			filterValue = Preferences.getListTypeVisible(context);
		}
		resources = getResources();
		TextView title = (TextView) layoutView.findViewById(R.id.title);
		title.setText(R.string.app_name);
		Utils.setTitleFont(title, context);
		noEvent = (TextView) layoutView.findViewById(R.id.no_event);
		calendar = Calendar.getInstance(Locale.getDefault());
		// Only the first call sets today's date. Later calls keep the month the user is viewing.
		if (month == -1) {
			month = calendar.get(Calendar.MONTH);
			year = calendar.get(Calendar.YEAR);
			date = calendar.get(Calendar.DATE);
		}
		prevMonth = (Button) layoutView.findViewById(R.id.prevMonth);
		prevMonth.setOnClickListener(this);

		monthName = (TextView) layoutView.findViewById(R.id.currentMonth);

		nextMonth = (Button) layoutView.findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);
		addButton = (Button) layoutView.findViewById(R.id.add);
		recursiveButton = (Button) layoutView.findViewById(R.id.recursive_icon);
		listFilter = (Button) layoutView.findViewById(R.id.style);
		listView = (ListView) layoutView.findViewById(R.id.event_list);

		updateList();

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent addEvent = new Intent(context, AddEvent.class);
				startActivity(addEvent);
			}
		});
		recursiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Utils.showFullVersionDialog(context);
			}
		});

		ActionItem allAction = new ActionItem(CalendarStyleFragment.ID_ALL,
				resources.getString(R.string.all));
		ActionItem payableAction = new ActionItem(CalendarStyleFragment.ID_PAYABLE,
				resources.getString(R.string.expense));
		payableAction.setTextColor(Color.RED);
		ActionItem receivableAction = new ActionItem(CalendarStyleFragment.ID_RECEIVABLE,
				resources.getString(R.string.income));
		receivableAction.setTextColor(Color.GREEN);

		final QuickAction quickAction = new QuickAction(context, QuickAction.VERTICAL);
		quickAction.addActionItem(allAction);
		quickAction.addActionItem(payableAction);
		quickAction.addActionItem(receivableAction);

		// Picking the filter that is already active does nothing. Any other choice is saved to
		// preferences, so the next init in header mode restores it, and then the list is
		// requeried.
		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

					@Override
					public void onItemClick(QuickAction source, int pos,
											int actionId) {
						quickAction.getActionItem(pos);
						if (actionId == CalendarStyle.ID_ALL) {
							if (filterValue != actionId) {
								filterValue = CalendarStyle.ID_ALL;
								Preferences.setListTypeVisible(context, actionId);
								updateList();
							}
						} else if (actionId == CalendarStyle.ID_PAYABLE) {
							if (filterValue != actionId) {
								filterValue = CalendarStyle.ID_PAYABLE;
								Preferences.setListTypeVisible(context, actionId);
								updateList();
							}
						} else if (actionId == CalendarStyle.ID_RECEIVABLE) {
							if (filterValue != actionId) {
								filterValue = CalendarStyle.ID_RECEIVABLE;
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
		listFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				quickAction.show(view);
			}
		});

		Theme theme;
		if (isDarkTheme) {
			theme = new DarkCalendar();
		} else {
			theme = Preferences.getCalendarTheme(context);
		}
		RelativeLayout hookLayout = (RelativeLayout) layoutView
				.findViewById(R.id.calendar_hook);
		FrameLayout headerLayout = (FrameLayout) layoutView
				.findViewById(R.id.calendar_header);
		RelativeLayout summaryLayout = (RelativeLayout) layoutView
				.findViewById(R.id.summary);
		// A theme without a hook hides the hook view, sets its height to 13 dp (for example 26 px
		// at a density of 2.0) and removes the header's top margin so the header sits at the top.
		if (!theme.hasHook()) {
			hookLayout.setVisibility(View.GONE);
			hookLayout.getLayoutParams().height = (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, context
							.getResources().getDisplayMetrics());
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout
					.getLayoutParams();
			layoutParams.topMargin = 0;
			headerLayout.setLayoutParams(layoutParams);
		} else {
			hookLayout.setVisibility(View.VISIBLE);
			hookLayout.bringToFront();
		}

		// The dark theme returns a color value from getHeaderBackground and the other themes
		// return a drawable resource id, so the same getter feeds two different setters.
		if (isDarkTheme) {
			headerLayout.setBackgroundColor(theme.getHeaderBackground());
		} else {
			headerLayout.setBackgroundResource(theme.getHeaderBackground());
		}
		prevMonth.setBackgroundResource(theme.getPreviousMonthIcon());
		nextMonth.setBackgroundResource(theme.getNextMonthIcon());
		monthName.setTextColor(theme.getHeaderColor());
		if (theme.getMonthNameFontStyle(context) != null)
			monthName.setTypeface(theme.getMonthNameFontStyle(context));
		summaryLayout.setBackgroundResource(theme.getSummaryBackground());
		// Each popup entry is encoded as its label, then "::", then the decimal value of its
		// string resource id. dogsAdapter splits it to show the label and keep the id as the view
		// tag, and onItemClick parses the tag back to compare with the resource ids. A label that
		// contained "::" would be split in the wrong place.
		List<String> popItems = new ArrayList<>();
		popItems.add(getString(R.string.current_month) + "::"
				+ R.string.current_month);
		popItems.add(getString(R.string.go_to) + "::" + R.string.go_to);
		popUpContents = new String[popItems.size()];
		popUpContents = popItems.toArray(popUpContents);
		popupWindowDogs = popupWindowDogs();
		TextView morePopupBtn = (TextView) layoutView.findViewById(R.id.more);
		morePopupBtn.setVisibility(View.VISIBLE);
		morePopupBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindowDogs.showAsDropDown(v, -1, 0);
			}
		});

		ColorDrawable divideColor = new ColorDrawable(
				context.getResources().getColor(R.color.list_divider));
		listView.setDivider(divideColor);
		listView.setDividerHeight(1);

		UpdateTheme();
	}

	/**
	 * Runs after the normal theming in init and overrides backgrounds, text color, button icons
	 * and the list divider. It does this only when the dark theme preference is on; otherwise it
	 * returns at once.
	 */
	void UpdateTheme() {
		if (!isDarkTheme) {
			return;
		}
		DarkTheme theme = Preferences.getDarkTheme(context);
		layoutView.findViewById(R.id.main_layout)
				.setBackgroundColor(theme.getBackgroundColor());
		((LinearLayout) layoutView.findViewById(R.id.header))
				.setBackgroundColor(theme.getHeaderColor());
		layoutView.findViewById(R.id.summary).setBackgroundColor(
				theme.getHeaderColor());
		noEvent.setTextColor(theme.getTextColor());
		recursiveButton.setBackgroundResource(R.drawable.dark_recursive);
		addButton.setBackgroundResource(R.drawable.dark_add);

		ColorDrawable divideColor = new ColorDrawable(
				context.getResources().getColor(R.color.list_divider_dark));
		listView.setDivider(divideColor);
		listView.setDividerHeight(1);
	}

	/**
	 * Rebuilds the list and the summary for the month in month and year. Callers change only those
	 * fields or filterValue and then call this method. It must run after init has bound the views,
	 * since it writes to monthName, listView and the summary text views.
	 */
	void updateList() {
		updateFilterIcon();
		monthName.setText(Utils.getMonthAsString(month, context) + " "
				+ year);
		String[] from = {Event.TITLE};
		int[] to = {android.R.id.text1, android.R.id.text2};
		// getActualMaximum gives the real last day of the month. For month 1 of year 2024
		// (February) it is 29, so the range runs from the 1st at 00:00 to the 29th at 23:59.
		Calendar tempCal = Calendar.getInstance();
		tempCal.set(year, month, 1);
		int days = tempCal.getActualMaximum(Calendar.DAY_OF_MONTH);
		DateSerializer startDate = new DateSerializer(year, month, 1, 0, 0);
		DateSerializer endDate = new DateSerializer(year, month, days, 23, 59);
		String selection = Event.EVENT_DATE + " >= "
				+ startDate.getSerializedDate() + " AND " + Event.EVENT_DATE + " <= "
				+ endDate.getSerializedDate();
		// Payable rows are those with TYPE 1 and receivable rows those with TYPE 2. With ID_ALL,
		// or with any unknown filter value, no type clause is added.
		if (filterValue != CalendarStyle.ID_ALL) {
			if (filterValue == CalendarStyle.ID_PAYABLE) {
				selection += " AND " + Event.TYPE + " = 1";
			} else if (filterValue == CalendarStyle.ID_RECEIVABLE) {
				selection += " AND " + Event.TYPE + " = 2";
			}
		}
		// Sort preference values 1 to 5 pick an order. Any other value keeps DEFAULT_SORT_ORDER,
		// the same order as value 1.
		String sortOrder = Event.DEFAULT_SORT_ORDER;
		int sortId = Preferences.getSortBy(context);
		if (sortId == 1) {
			sortOrder = Event.DEFAULT_SORT_ORDER;
		} else if (sortId == 2) {
			sortOrder = Event.PRIORITY_ID + " DESC ";
		} else if (sortId == 3) {
			sortOrder = Event.TYPE + " ASC ";
		} else if (sortId == 4) {
			sortOrder = Event.STATUS + " DESC ";
		} else if (sortId == 5) {
			sortOrder = Event.EVENT_DATE + " ASC ";
		}
		// With hide-completed on, rows whose STATUS is 1 are left out. This changes both the list
		// and the totals, since both read this one cursor.
		boolean isHideCompleted = Preferences.getIsHideCompleted(context);
		if (isHideCompleted) {
			selection += " AND " + Event.STATUS + " != 1";
		}
		Cursor cursor = context.getContentResolver().query(Event.CONTENT_URI,
				CalendarStyle.PROJECTION, selection, null, sortOrder);
		// The activity owns the cursor's lifecycle. Every updateList call opens a new cursor, and
		// the adapter and the totals loop below both read it. The previous call's cursor is
		// released once the new adapter is in place.
		getActivity().startManagingCursor(cursor);
		SimpleCursorAdapterEventList calendarAdapter = new SimpleCursorAdapterEventList(
				context, R.layout.list_item, cursor, true, true, from, to);
		listView.setAdapter(calendarAdapter);
		if (this.cursor != null) { getActivity().stopManagingCursor(this.cursor); this.cursor.close(); }
		this.cursor = cursor;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View clickedView,
									int position, long id) {
				Intent editEvent = new Intent(context, AddEvent.class);
				editEvent.putExtra("_id", "" + id);
				startActivity(editEvent);
			}
		});
		// Long-pressing a row builds its menu in onCreateContextMenu on this fragment, and the
		// chosen item is handled in onContextItemSelected.
		listView.setOnCreateContextMenuListener(this);
		RelativeLayout summaryLayout = (RelativeLayout) layoutView
				.findViewById(R.id.summary);
		TextView paidPayable = (TextView) layoutView
				.findViewById(R.id.paid_payable);
		TextView unpaidPayable = (TextView) layoutView
				.findViewById(R.id.unpaid_payable);
		TextView paidReceiable = (TextView) layoutView
				.findViewById(R.id.paid_receivables);
		TextView unpaidReceiable = (TextView) layoutView
				.findViewById(R.id.unpaid_receivables);
		// With no rows the summary is hidden and the empty message shown. The totals are only
		// computed when at least one event matched.
		if (cursor.getCount() > 0) {
			double unPaidPayable = 0.0;
			double unPaidReceivable = 0.0;
			double paidpayable = 0.0;
			double paidReceivable = 0.0;
			// Outside touch mode the list has already moved the cursor to its first row, so it is
			// put back before it and moveToNext visits every row once.
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				double money = cursor.getDouble(cursor
						.getColumnIndex(Event.AMOUNT));
				int status = cursor.getInt(cursor
						.getColumnIndex(Event.STATUS));
				// Any TYPE other than Utils.TYPE_PAYABLE counts as receivable, and any status
				// other than TASK_STATE_PAID counts as unpaid.
				if (cursor.getInt(cursor.getColumnIndex(Event.TYPE)) == Utils.TYPE_PAYABLE) {
					if (status == Utils.TASK_STATE_PAID) {
						paidpayable += money;
					} else {
						unPaidPayable += money;
					}
				} else {
					if (status == Utils.TASK_STATE_PAID) {
						paidReceivable += money;
					} else {
						unPaidReceivable += money;
					}
				}
			}
			// 9 is the longest label length, in characters, that is shown in full. For example, if
			// expense reads "Expense" and paid reads "Paid", "Expense Paid" has 12 characters, so
			// the labels become "Ex Paid: ..." instead.
			int measure = 9;
			// Long labels are shortened to the first two letters of the type
			if (((getString(R.string.expense) + " " + resources
					.getString(R.string.paid)).length() > measure)
					|| ((getString(R.string.income) + " " + resources
					.getString(R.string.unpaid)).length() > measure)) {
				// Labels of two characters or fewer are kept whole. This also keeps substring(0,
				// 2) from throwing on a one-letter label.
				if (getString(R.string.expense).toString().length() > 2) {
					// Each total goes to getFormattedCurrency as the plain string form of a
					// double; for example, 12.5 becomes "12.5" and an empty total becomes "0.0".
					paidPayable
							.setText(getString(R.string.expense).toString()
									.substring(0, 2)
									+ " "
									+ resources.getString(R.string.paid)
									+ ": "
									+ Preferences.getFormattedCurrency(
									context, "" + paidpayable));
					unpaidPayable.setText(getString(R.string.expense)
							.toString().substring(0, 2)
							+ " "
							+ resources.getString(R.string.unpaid)
							+ ": "
							+ Preferences.getFormattedCurrency(context,
							"" + unPaidPayable));
				} else {
					paidPayable.setText(getString(R.string.expense)
							+ " "
							+ resources.getString(R.string.paid)
							+ ": "
							+ Preferences.getFormattedCurrency(context,
							"" + paidpayable));
					unpaidPayable.setText(getString(R.string.expense)
							+ " "
							+ resources.getString(R.string.unpaid)
							+ ": "
							+ Preferences.getFormattedCurrency(context,
							"" + unPaidPayable));
				}
				if (getString(R.string.income).toString().length() > 2) {
					paidReceiable
							.setText(getString(R.string.income).toString()
									.substring(0, 2)
									+ " "
									+ resources.getString(R.string.paid)
									+ ": "
									+ Preferences.getFormattedCurrency(
									context, "" + paidReceivable));
					unpaidReceiable.setText(getString(R.string.income)
							.toString().substring(0, 2)
							+ " "
							+ resources.getString(R.string.unpaid)
							+ ": "
							+ Preferences.getFormattedCurrency(context,
							"" + unPaidReceivable));
				} else {
					paidReceiable.setText(getString(R.string.income)
							+ " "
							+ resources.getString(R.string.paid)
							+ ": "
							+ Preferences.getFormattedCurrency(context,
							"" + paidReceivable));
					unpaidReceiable.setText(getString(R.string.income)
							+ " "
							+ resources.getString(R.string.unpaid)
							+ ": "
							+ Preferences.getFormattedCurrency(context,
							"" + unPaidReceivable));
				}
			} else {
				paidPayable.setText(getString(R.string.expense)
						+ " "
						+ resources.getString(R.string.paid)
						+ ": "
						+ Preferences.getFormattedCurrency(context, ""
						+ paidpayable));
				unpaidPayable
						.setText(getString(R.string.expense)
								+ " "
								+ resources.getString(R.string.unpaid)
								+ ": "
								+ Preferences.getFormattedCurrency(context, ""
								+ unPaidPayable));
				paidReceiable.setText(getString(R.string.income)
						+ " "
						+ resources.getString(R.string.paid)
						+ ": "
						+ Preferences.getFormattedCurrency(context, ""
						+ paidReceivable));
				unpaidReceiable.setText(getString(R.string.income)
						+ " "
						+ resources.getString(R.string.unpaid)
						+ ": "
						+ Preferences.getFormattedCurrency(context, ""
						+ unPaidReceivable));
			}

			summaryLayout.setVisibility(View.VISIBLE);
			noEvent.setVisibility(View.GONE);
		} else {
			summaryLayout.setVisibility(View.GONE);
			noEvent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Chooses the filter button icon from filterValue and the theme: plain for all, red for
	 * payable, green for receivable. Any other value gets the plain icon.
	 */
	private void updateFilterIcon() {
		if (filterValue == CalendarStyle.ID_ALL) {
			if (isDarkTheme) {
				listFilter.setBackgroundResource(R.drawable.filter_dark);
			} else {
				listFilter.setBackgroundResource(R.drawable.filter);
			}
		} else if (filterValue == CalendarStyle.ID_PAYABLE) {
			if (isDarkTheme) {
				listFilter.setBackgroundResource(R.drawable.filter_dark_red);
			} else {
				listFilter.setBackgroundResource(R.drawable.filter_red);
			}
		} else if (filterValue == CalendarStyle.ID_RECEIVABLE) {
			if (isDarkTheme) {
				listFilter.setBackgroundResource(R.drawable.filter_dark_green);
			} else {
				listFilter.setBackgroundResource(R.drawable.filter_green);
			}
		} else if (isDarkTheme) {
			listFilter.setBackgroundResource(R.drawable.filter_dark);
		} else {
			listFilter.setBackgroundResource(R.drawable.filter);
		}
	}

	@Override
	public void onClick(View view) {

		// Month runs 0 to 11 and wraps into the year: going back from 0 gives 11 of the previous
		// year, and going forward from 11 gives 0 of the next year.
		if (view == prevMonth) {
			if (month <= 0) {
				month = 11;
				year = year - 1;
			} else {
				month = month - 1;
			}
			updateList();
		}
		if (view == nextMonth) {
			if (month >= 11) {
				month = 0;
				year = year + 1;
			} else {
				month = month + 1;
			}
			updateList();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (isActionBarView) {
			inflater.inflate(R.menu.action_bar_options_menu, menu);
			menu.findItem(R.id.menu_overflow).setVisible(true);
		} else {
			inflater.inflate(R.menu.main_options_menu, menu);
		}
		menu.findItem(R.id.menu_today).setTitle(R.string.current_month);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.menu_add_event:
				Intent addEvent = new Intent(context, AddEvent.class);
				startActivity(addEvent);
				return true;
			case R.id.menu_recurrent_event:
				Utils.showFullVersionDialog(context);
				return true;
			// The picker opens on the viewed year and month with date as the day. date is only set
			// on the first init, so it stays today's day of the month.
			case R.id.menu_goto:
				(new DatePickerDialog(context, dateSetListener, year, month,
						date)).show();
				return true;
			// Only year and month are reset to today; date is left as it was.
			case R.id.menu_today:
				DateSerializer today = new DateSerializer();
				this.year = today.getYear();
				this.month = today.getMonth();
				updateList();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The chosen day is ignored because the list always shows a whole month; only year and month
	 * are kept before requerying.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			ListStyleFragment.this.year = year;
			ListStyleFragment.this.month = monthOfYear;
			updateList();
		}
	};

	/**
	 * A menu whose info is not adapter info gets no items. Otherwise, apart from the inflated
	 * items, addIntentOptions adds one entry for each activity that offers an alternative action
	 * on this event's content URI.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}
		getActivity().getMenuInflater().inflate(R.menu.list_context_menu, menu);
		Intent intent = new Intent(null, Uri.withAppendedPath(
				Event.CONTENT_URI, Integer.toString((int) info.id)));
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(context, Main.class), null, intent, 0, null);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}
		// info.id is the row id the cursor adapter reports for the pressed item, so the URI
		// addresses that event in the provider.
		Uri noteUri = ContentUris.withAppendedId(Event.CONTENT_URI, info.id);
		switch (item.getItemId()) {
			case R.id.context_edit:
				Intent editEvent = new Intent(context, AddEvent.class);
				// The id goes to AddEvent as a string extra under "_id", the same way the list's
				// tap listener passes it.
				editEvent.putExtra("_id", "" + info.id);
				startActivity(editEvent);
				return true;
			case R.id.context_delete:
				// The widgets and this list are refreshed after the delete so they stop showing
				// the removed event.
				context.getContentResolver().delete(noteUri, null, null);
				updateWidget();
				updateList();
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The home screen style is read again because it may have changed while the fragment was
		// paused. init then rebuilds the layout to match.
		if (Preferences.getHomeScreenStyle(context) == 1) {
			isActionBarView = false;
		} else {
			isActionBarView = true;
		}
		init();
		updateFilterIcon();
	}

	/**
	 * Sends an app widget update broadcast to each of the four widget providers with the ids of
	 * its placed widgets, so every widget redraws with current data. The today-bills widgets are
	 * also told that their collection view changed, so it fetches its rows again.
	 */
	void updateWidget() {
		Intent intent = new Intent(context, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids = AppWidgetManager
				.getInstance(getActivity().getApplication())
				.getAppWidgetIds(
						new ComponentName(getActivity().getApplication(),
								WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		getActivity().sendBroadcast(intent);
		Intent payableIntent = new Intent(context,
				WidgetProviderPayable.class);
		payableIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] payableIds = AppWidgetManager
				.getInstance(getActivity().getApplication())
				.getAppWidgetIds(
						new ComponentName(getActivity().getApplication(),
								WidgetProviderPayable.class));
		payableIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, payableIds);
		getActivity().sendBroadcast(payableIntent);
		Intent receivableIntent = new Intent(context, WidgetProviderReceivable.class);
		receivableIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] receivableIds = AppWidgetManager
				.getInstance(getActivity().getApplication())
				.getAppWidgetIds(
						new ComponentName(getActivity().getApplication(),
								WidgetProviderReceivable.class));
		receivableIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, receivableIds);
		getActivity().sendBroadcast(receivableIntent);
		Intent todayBillsIntent = new Intent(context, WidgetProviderTodayBills.class);
		todayBillsIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(getActivity().getApplication());
		ids = appWidgetManager.getAppWidgetIds(new ComponentName(getActivity()
				.getApplication(), WidgetProviderTodayBills.class));
		appWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.lists);
		todayBillsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		getActivity().sendBroadcast(todayBillsIntent);
	}

	/**
	 * Builds the popup used by the "more" button. Taps on its rows go to this fragment's
	 * onItemClick, which dismisses the popup and acts on the tapped entry. It is focusable, so it
	 * takes input while shown.
	 */
	public PopupWindow popupWindowDogs() {

		PopupWindow popupWindow = new PopupWindow(context);
		// the drop down list is a list view
		ListView listViewDogs = new ListView(context);
		listViewDogs.setBackgroundColor(Color.parseColor("#f9f8f9"));
		listViewDogs.setDivider(new ColorDrawable(Color.parseColor("#f9f8f9")));
		// set our adapter and pass our pop up window contents
		listViewDogs.setAdapter(dogsAdapter(popUpContents));
		listViewDogs.setScrollingCacheEnabled(false);
		// setting the ItemClickListener
		listViewDogs.setOnItemClickListener(this);
		// some other visual settings
		popupWindow.setFocusable(true);
		popupWindow.setWidth(Utils.GetDipsFromPixel(160,
				getResources()));
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// set the list view as pop up window content
		popupWindow.setContentView(listViewDogs);
		return popupWindow;
	}

	/**
	 * Each row is a new TextView showing the label part of its entry and tagged with the id part.
	 * The row view passed in for reuse is ignored, which is fine for this two-entry list.
	 */
	private ArrayAdapter<String> dogsAdapter(String dogsArray[]) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, dogsArray) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// setting the ID and text for every items in the list
				String item = getItem(position);
				String[] itemArr = item.split("::");
				String text = itemArr[0];
				String id = itemArr[1];
				// visual settings for the list item
				TextView listItem = new TextView(context);
				listItem.setText(text);
				listItem.setTag(id);
				listItem.setTextSize(16);
				listItem.setPadding(10, 10, 10, 10);
				listItem.setTextColor(Color.parseColor("#3f3f3f"));

				return listItem;
			}
		};
		return adapter;
	}

	/**
	 * Used only by the popup list. It gives the tapped row a 10 ms fade-in, closes the popup, and
	 * then either jumps to the current month or opens the date picker. The tag is the resource-id
	 * string set in dogsAdapter, so parseInt fails only if an entry was built without "::".
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View clickedView,
							int position, long id) {

		Animation animation = AnimationUtils.loadAnimation(
				clickedView.getContext(), android.R.anim.fade_in);
		animation.setDuration(10);
		clickedView.startAnimation(animation);
		// dismissing the pop up
		popupWindowDogs.dismiss();
		int selectedId = Integer.parseInt(((TextView) clickedView).getTag().toString());
		if (selectedId == R.string.current_month) {
			DateSerializer today = new DateSerializer();
			this.year = today.getYear();
			this.month = today.getMonth();
			updateList();
		} else if (selectedId == R.string.go_to) {
			(new DatePickerDialog(context, dateSetListener, year, month, date))
					.show();
		}

	}
}
