/*
 * Shows bills grouped as overdue, due today and upcoming in an expandable list, and lets the user
 * mark an unpaid bill as paid. The constructor reads every row of the given event cursor once,
 * packs each one into a tab-separated text record, and sorts the records into three fixed groups
 * by comparing the due date with today. The list then calls the getter methods, which read only
 * those two arrays and never the cursor. getChildView splits a record back into fields to fill a
 * row, and for unpaid bills it attaches a button that opens a date picker and writes the paid
 * status through the ContentResolver.
 */
package com.obsatra.android.bills.trail;

import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsatra.android.bills.trail.db.Category;
import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.db.Event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SimpleCursorOverviewList extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * After construction this always holds the three headings in the order overdue, today,
	 * upcoming. Its indexes match the rows of arrChildelements, and getChildView and getGroupView
	 * compare these strings with resources to tell the groups apart.
	 */
	String[] arrGroupelements;
	/**
	 * One row per group. Each cell is a record of the form id, title, category, year-month-day
	 * date with a zero-based month, amount, type, status, priority, description, joined by tabs.
	 * Unused slots are null or an empty string.
	 */
	String[][] arrChildelements;
	Cursor cursor;
	/**
	 * The pay button's click handler writes this field and the date picker's callback reads it
	 * later, so it carries the id from the click to the dialog.
	 */
	Long eventId;
	ContentResolver cr;
	/**
	 * Points at this instance so the anonymous listeners in getChildView can call
	 * notifyDataSetChanged.
	 */
	BaseExpandableListAdapter adapter;
	OverviewFragment overviewFragmentInstance;
	Resources resources;
	int orderType;

	public SimpleCursorOverviewList(Context context, Cursor cursor, OverviewFragment overviewFragment) {
		this.context = context;
		this.cursor = cursor;
		this.overviewFragmentInstance = overviewFragment;
		cr = context.getContentResolver();

		adapter = this;

		List<String> groupElements = new ArrayList<String>();

		int maxChildCount = 0;
		resources = context.getResources();

		HashMap<Long, String> categoryMap = new HashMap<Long, String>();

		// All categories are loaded into a map once, so each event row can turn its category id
		// into a name without running one query per row.
		Cursor categoryCursor = context.getContentResolver().query(Category.CONTENT_URI, CategoryList.PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);

		if (null != categoryCursor) {
			categoryCursor.moveToFirst();
			for (int i = 0; i < categoryCursor.getCount(); i++) {
				long id = categoryCursor.getLong(categoryCursor.getColumnIndex("_id"));
				String categoryName = categoryCursor.getString(categoryCursor.getColumnIndex(Category.CATERGORY_NAME));
				categoryMap.put(id, categoryName);
				categoryCursor.moveToNext();
			}
			if (null != categoryCursor) {
				categoryCursor.close();
			}
		}

		Calendar c = Calendar.getInstance(Locale.getDefault());
		
		int currentMonth = c.get(Calendar.MONTH);
		int currentYear = c.get(Calendar.YEAR);
		int currentday = c.get(Calendar.DATE);

		DateSerializer currentDateSerializer = new DateSerializer(currentYear, currentMonth, currentday, 0, 0);
		
		int occurrenceCount = 0;
		HashMap<String, String> rowsByGroup = new HashMap<String, String>();
		String groupHeading = "";
		String overDue = resources.getString(R.string.overdue);
		String today = resources.getString(R.string.today);
		String nextTenDays = resources.getString(R.string.next_ten_days);

		// If the cursor is empty, rowsByGroup stays empty and maxChildCount stays 0, so every
		// group ends up with zero slots.
		if (cursor.getCount() > 0 && cursor.moveToFirst()) {

			do {
				// ----- Get data from the DB cursor.
				String name = cursor.getString(cursor.getColumnIndex(Event.TITLE));

				// An id that matches no category gives null from the map, and the row then falls
				// back to the no-category label.
				String category = categoryMap.get(cursor.getLong(cursor.getColumnIndex(Event.CATERGORY_ID)));
				if (category == null) {
					category = context.getResources().getString(R.string.entry_list_no_category);
				}

				long eventDate = cursor.getLong(cursor.getColumnIndex(Event.EVENT_DATE));

				DateSerializer eventDateSerializer = new DateSerializer(eventDate);

				int year = eventDateSerializer.getYear();
				int month = eventDateSerializer.getMonth(); // Starts from 0 = Jan
				int day = eventDateSerializer.getDay(); // Starts from 1

				int priority = cursor.getInt(cursor.getColumnIndex(Event.PRIORITY_ID));
				
				// The month stays zero-based here. getChildView adds 1 before formatting, so a
				// stored 11 is shown as month 12.
				String eventDateDB = year + "-" + month + "-" + day;

				double amount = cursor.getDouble(cursor.getColumnIndex(Event.AMOUNT));

				int status = cursor.getInt(cursor.getColumnIndex(Event.STATUS));
				int billType = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
				String desc = cursor.getString(cursor.getColumnIndex(Event.DESCRIPTION));
				if (desc == null)
					desc = "";
				
				// ---- Sort the event into a group by its due date ----

				long daysDif = eventDateSerializer.getSerializedDate() - currentDateSerializer.getSerializedDate();
				
				// Only the sign of the difference matters: negative means overdue and zero means
				// today.
				if (daysDif < 0) {
					groupHeading = overDue;
				} else if (daysDif == 0) {
					groupHeading = today;
				} else {
					// Every positive difference lands here. This code applies no ten-day limit,
					// whatever the heading says.
					groupHeading = nextTenDays;
				}

				// Tab is the field separator in childRecord and line breaks separate records, so any tab
				// or line break inside a text field would shift every later index when split.
				name = name.replaceAll("[\t\r\n]", " ").trim();
				category = category.replaceAll("[\t\r\n]", " ").trim();
				eventDateDB = eventDateDB.replace("\t", " ").trim();
				desc = desc.replaceAll("[\t\r\n]", " ").trim();

				String spliter = "\t";
				// getChildView, getChildId and getChildrenCount read fields by position, so the
				// order of fields here must match the indexes they use.
				String childRecord = cursor.getLong(cursor.getColumnIndex("_id")) + spliter + name + spliter + category + spliter + eventDateDB + spliter + amount
						+ spliter + billType + spliter + status + spliter + priority + spliter + desc;

				// occurrenceCount restarts whenever a new heading appears. The maximum is only
				// right if each heading's rows arrive consecutively. Rows beyond maxChildCount
				// are dropped by the guard in the fill loop below.
				if (!groupElements.contains(groupHeading)) {
					// add it to list of group headings
					groupElements.add(groupHeading);
					rowsByGroup.put(groupHeading, childRecord);
					// Trace for rows overdue, overdue, today, today, today. At the first overdue
					// row the max stays 0 and the count becomes 1, then 2. At the today row the
					// max becomes 2 and the count restarts at 1, then rises to 3. After the loop
					// the max becomes 3.
					maxChildCount = Math.max(maxChildCount, occurrenceCount);
					occurrenceCount = 1;
				} else {
					// group heading is already added.
					String previousHashVal = rowsByGroup.get(groupHeading);
					if (previousHashVal != null) {
						// Records inside one group are joined with line breaks and split apart
						// again in the fill loop below.
						childRecord = previousHashVal + "\n" + childRecord;
					}
					rowsByGroup.put(groupHeading, childRecord);
					occurrenceCount++;
				}
			} while (cursor.moveToNext());
		}

		maxChildCount = Math.max(maxChildCount, occurrenceCount);

		// The headings are rebuilt in a fixed order. Groups then always appear as overdue, today,
		// upcoming, even when one has no rows or its rows came first. rowsByGroup is keyed by
		// these same strings.
		groupElements.clear();
		groupElements.add(overDue);
		groupElements.add(today);
		groupElements.add(nextTenDays);

		arrGroupelements = groupElements.toArray(new String[groupElements.size()]);

		// Every group gets maxChildCount slots. Shorter groups are padded with null, and
		// getChildrenCount skips the nulls.
		arrChildelements = new String[arrGroupelements.length][maxChildCount];

		String[] childElList;
		int i = 0;

		for (String group : arrGroupelements) {
			String childElements = rowsByGroup.get(group);

			// Splitting an empty string gives one empty element, which goes into slot 0 when
			// maxChildCount is above 0. It contains no tab, so getChildrenCount and getGroupView
			// ignore it.
			if (childElements == null) {
				childElements = "";
			}
			childElList = childElements.split("\n");
			int j = 0;
			for (String strVal : childElList) {

				// This keeps the index in range. When the cursor is empty, maxChildCount is 0 and
				// every row is skipped.
				if (j >= arrChildelements[i].length) {
					break;
				}
				arrChildelements[i][j] = strVal;
				j++;

			}
			i++;
		}
	}

	/** Child's data goes in this view */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		// The list passes back recycled views. Every field set below must therefore be set again
		// on each call, or it would keep a value from another row.
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.list_item, null);
		}

		TextView tvTitle = (TextView) v.findViewById(R.id.item_title);
		TextView tvDetails = (TextView) v.findViewById(R.id.description);
		TextView tvAmount = (TextView) v.findViewById(R.id.amount);
		TextView tvStatus = (TextView) v.findViewById(R.id.status);
		TextView tvPriority = (TextView) v.findViewById(R.id.priority_color);
		TextView tvDueDays = (TextView) v.findViewById(R.id.due_days);
		
		// A recycled view may come from a today row, where this label was hidden, so it is shown
		// again before the group is checked.
		tvDueDays.setVisibility(View.VISIBLE);
		
		try {
			String cellContent = arrChildelements[groupPosition][childPosition];
			
			// An empty slot hides the whole row instead of showing blank fields.
			if (cellContent == null || (cellContent != null && cellContent.length() == 0)) {
				tvTitle.setVisibility(View.GONE);
				tvDetails.setVisibility(View.GONE);
				tvAmount.setVisibility(View.GONE);
				tvStatus.setVisibility(View.GONE);
				tvPriority.setVisibility(View.GONE);
				tvDueDays.setVisibility(View.GONE);
				v.setVisibility(View.GONE);
			} else {
				String[] cellData = cellContent.split("\t");
				tvTitle.setText(cellData[1]);
				
				String description = "";
				// String.split drops trailing empty strings. A record with an empty description
				// therefore splits into 8 fields, and the description stays "".
				if (cellData.length > 8) {
					description = cellData[8];
				}
				tvTitle.setText(cellData[1]);
				double amount = 0;
				try {
					// If the amount can't be parsed it stays 0 and is still formatted and shown.
					amount = Double.parseDouble(cellData[4].trim());
				} catch (Exception e) {
				}

				tvAmount.setText(Preferences.getFormattedCurrency(context, "" + amount));

				int intStatus = Integer.parseInt(cellData[6]);

				if (intStatus == Utils.TASK_STATE_UNPAID) {
					String quickPay = resources.getString(R.string.mark_paid);
					int paidBtnBg = resources.getColor(R.color.paid);
					tvStatus.setTextColor(Color.WHITE);
					tvStatus.setText(quickPay);
					tvStatus.setBackgroundResource(R.drawable.paid_button_bg);
					// The event id travels to the click handler in the view's tag. The paid branch
					// clears both the tag and the listener, because a recycled view may still
					// carry them from an unpaid row.
					tvStatus.setTag(""+Long.parseLong(cellData[0]));
				} else if (intStatus == Utils.TASK_STATE_PAID) {
					String paid = resources.getString(R.string.paid);
					tvStatus.setTextColor(resources.getColor(R.color.paid));
					tvStatus.setText(paid);
					tvStatus.setBackgroundColor(Color.TRANSPARENT);
					tvStatus.setTag(null);
					tvStatus.setOnClickListener(null);
				}

				if (intStatus == Utils.TASK_STATE_UNPAID) {
					// Only unpaid rows get a listener. The handler returns early when there is no
					// tag, the id is 0, or no event matches.
					tvStatus.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Cursor cursor = null;
							try {
								if(v.getTag() == null)
									return;
								String eventIdStr = v.getTag().toString();
								
								eventId = Long.parseLong(eventIdStr);

								if (eventId == 0) {
									return;
								}

								String where = "_id = " + eventId;

								// The event is read again by id so the picker starts from its
								// current stored date, not from the record text.
								cursor = cr.query(Event.CONTENT_URI, CalendarStyle.PROJECTION, where, null, Event.DEFAULT_SORT_ORDER);

								if (cursor.getCount() == 0) {
									return;
								}
								cursor.moveToFirst();

								long items_date = cursor.getLong(cursor.getColumnIndex(Event.EVENT_DATE));
								DateSerializer serializer = new DateSerializer(items_date);
								int cyear = serializer.getYear();
								int cmonth = serializer.getMonth(); // Starts from 0 = Jan
								int cday = serializer.getDay(); // Starts from 1

								// The date the user picks becomes PAID_DATE. Nothing is written if
								// the dialog is cancelled.
								DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
									public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

										DateSerializer serializer = new DateSerializer(year, monthOfYear, dayOfMonth, 0, 0);

										final Uri uri = ContentUris.withAppendedId(Event.CONTENT_URI, eventId);

										ContentValues cvs = new ContentValues();
										cvs.put(Event.PAID_DATE, serializer.getSerializedDate());
										cvs.put(Event.STATUS, Utils.TASK_STATE_PAID);

										// After the update the cursor is requeried and the list is
										// notified. The group arrays are built only in the
										// constructor, so notifyDataSetChanged alone redraws the
										// old records; the fragment's loadScreenContent is called
										// next.
										cr.update(uri, cvs, null, null);
										SimpleCursorOverviewList.this.cursor.requery();
										adapter.notifyDataSetChanged();
										overviewFragmentInstance.loadScreenContent();
									}
								};

								final DatePickerDialog dlg = new DatePickerDialog(context, mDateSetListener, cyear, cmonth, cday);
								dlg.setTitle(R.string.event_done_date);
								dlg.show();
							} catch (Exception r) {
								r.printStackTrace();
								return;
							} finally {
								try {
									if(cursor != null)
											cursor.close();
								} catch (Exception e) {
								}
							}
						}
					});
				}

				// stored as year-month-day
				String dateArr[] = cellData[3].split("-");

				int year = Integer.parseInt(dateArr[0].trim());
				int month = Integer.parseInt(dateArr[1].trim());
				int day =  Integer .parseInt(dateArr[2].trim());

				String strDate = Preferences.getFormattedDate(context, year, (month+1), day)+" | ";
				String category = cellData[2];
				int billType = Integer.parseInt(cellData[5]);
				String strDesc = "";

				if (billType == Utils.TYPE_PAYABLE) {
					strDesc = resources.getString(R.string.expense);
					tvAmount.setTextColor(context.getResources().getColor(R.color.payable));
				} else if (billType == Utils.TYPE_RECEIVABLE) {
					strDesc = resources.getString(R.string.income);
					tvAmount.setTextColor(context.getResources().getColor(R.color.receivable));
				}
				strDesc = strDate + category + " | " + strDesc;
				tvDetails.setText(strDesc);

				Calendar c = Calendar.getInstance(Locale.getDefault());
				int currentMonth = c.get(Calendar.MONTH);
				int currentYear = c.get(Calendar.YEAR);
				int currentday = c.get(Calendar.DATE);

				DateSerializer currentDateSerializer = new DateSerializer(currentYear, currentMonth, currentday, 0, 0);

				DateSerializer itemDateSerializer = new DateSerializer(year, month, day, 0, 0);

				// Both branches pass the earlier date first. The constructor's grouping puts
				// overdue items before today and upcoming items after it.
				String groupName = arrGroupelements[groupPosition];
				if (groupName.equals(resources.getString(R.string.overdue))) {
					strDate = Utils.getDateDifference(itemDateSerializer.getSerializedDate(), currentDateSerializer.getSerializedDate(), context) + " " + context.getString(R.string.days_ago);
					tvPriority.setTextSize(50);
				} else if (groupName.equals(resources.getString(R.string.today))) {
					strDate = "";
					tvDueDays.setVisibility(View.GONE);
					tvPriority.setTextSize(34);
				} else if (groupName.equals(resources.getString(R.string.next_ten_days))) {
					strDate = Utils.getDateDifference(currentDateSerializer.getSerializedDate(), itemDateSerializer.getSerializedDate(), context) + " " + context.getString(R.string.days_more);
					tvPriority.setTextSize(50);
				} else {
					strDate = "";
				}
				tvDueDays.setText(strDate);
				
				int priority = Integer.parseInt(cellData[7]);

				// Any priority value other than the three known levels keeps the normal colour.
				int priorityColor = resources.getColor(R.color.priority_normal);
				if (priority == Utils.PRIORITY_LEVEL_HIGH) {
					priorityColor = resources.getColor(R.color.priority_high);
				} else if (priority == Utils.PRIORITY_LEVEL_NORMAL) {
					priorityColor = resources.getColor(R.color.priority_normal);
				} else if (priority == Utils.PRIORITY_LEVEL_LOW) {
					priorityColor = resources.getColor(R.color.priority_low);
				}
				
				tvPriority.setBackgroundColor(priorityColor);
				tvPriority.setText(" ");
				tvTitle.setVisibility(View.VISIBLE);
				tvDetails.setVisibility(View.VISIBLE);
				tvAmount.setVisibility(View.VISIBLE);
				tvStatus.setVisibility(View.VISIBLE);
				tvPriority.setVisibility(View.VISIBLE);
				v.setVisibility(View.VISIBLE);
			}
			
			// Rows alternate backgrounds by their position within the group.
			if (childPosition % 2 == 0) {
				v.setBackgroundResource(R.drawable.list_selector_even);
			} else {
				v.setBackgroundResource(R.drawable.list_selector_odd);
			}
			

		} catch (Exception e) {
			tvTitle.setVisibility(View.GONE);
			tvDetails.setVisibility(View.GONE);
			tvAmount.setVisibility(View.GONE);
			tvStatus.setVisibility(View.GONE);
			tvPriority.setVisibility(View.GONE);
			tvDueDays.setVisibility(View.GONE);
			v.setVisibility(View.GONE);
		}
		return v;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return arrChildelements[groupPosition][childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Returns 0 for empty slots or an unparsable id, so 0 can stand for no event.
		long eventId = 0;
		try {
			String cellContent = arrChildelements[groupPosition][childPosition];

			if (cellContent == null || cellContent =="") {
				return eventId;
			}
			String[] cellData = cellContent.split("\t");
			eventId = Long.parseLong(cellData[0].trim());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return eventId;
	}

	/**
	 * Number of children
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// A cell counts only if it holds a tab, so null padding and the empty string of an empty
		// group are left out. Example: a group with 2 records in 4 slots returns 2.
		int retSize = 0;
		for (int i = 0; i < arrChildelements[groupPosition].length; i++) {
			String strVal = arrChildelements[groupPosition][i];
			if (strVal != null) {
				if (strVal.split("\t").length > 1) {
					retSize++;
				}
			}
		}

		return retSize;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the group's whole array of child records, not its heading.
		return arrChildelements[groupPosition];
	}

	public int getGroupCount() {
		return arrGroupelements.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group gets id 0, which is why hasStableIds reports false.
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		// Each call also expands its group through parent, which must be an ExpandableListView, so
		// groups can't stay collapsed.
		View row = convertView;
		RelativeLayout.LayoutParams layout_params;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_header, null);
		}
		TextView tvHeading = (TextView) row.findViewById(R.id.item_title);
		final TextView tvNoBills = (TextView) row.findViewById(R.id.no_bills);
		
		String heading = "" + arrGroupelements[groupPosition];
		tvHeading.setText(heading);
		boolean hasBills = false;
		for (int i = 0; i < arrChildelements[groupPosition].length; i++) {
			String strVal = arrChildelements[groupPosition][i];
			
			if (strVal != null) {
				if (strVal.split("\t").length > 1) {
					// Zero-size layout params hide the no-bills label while leaving it in the
					// layout, since a recycled header may have shown it.
					layout_params = new RelativeLayout.LayoutParams(0, 0);
					tvNoBills.setLayoutParams(layout_params);
					tvNoBills.setText("");
					hasBills = true;
					break;
				}
			}
		}

		// no bills in this group: show the "no bills" text below the heading
		if (!hasBills) {
			layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout_params.addRule(RelativeLayout.BELOW, R.id.item_title);
			tvNoBills.setLayoutParams(layout_params);
			tvNoBills.setText(resources.getString(R.string.no_bills));
		}

		String strName = arrGroupelements[groupPosition];

		if (strName.equals(resources.getString(R.string.overdue))) {
			tvHeading.setBackgroundResource(R.drawable.red_gradient_bg);
		} else if (strName.equals(resources.getString(R.string.today))) {
			tvHeading.setBackgroundResource(R.drawable.brown_gradient_bg);
		} else if (strName.equals(resources.getString(R.string.next_ten_days))) {
			// The upcoming heading is replaced with a count from preferences, using the singular
			// string when that count is 1.
			long days = Preferences.getUpcomingBillDays(context);
			if(days == 1 ) {
				tvHeading.setText(R.string.next_day);
			} else {
				tvHeading.setText(context.getString(R.string.next_days, days));
			}
			tvHeading.setBackgroundResource(R.drawable.green_cal_gradient_bg);
		} else {
			tvHeading.setBackgroundResource(R.drawable.title_gradient_bg);
		}

		((ExpandableListView) parent).expandGroup(groupPosition);
		return row;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Returns the field itself, not a copy, so changes by the caller alter what the adapter shows.
	 */
	public String[] getGroupArray() {
		return arrGroupelements;
	}

	public String[][] getChildArray() {
		return arrChildelements;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		// Every position counts as selectable, including hidden placeholder rows.
		return true;
	}

}
