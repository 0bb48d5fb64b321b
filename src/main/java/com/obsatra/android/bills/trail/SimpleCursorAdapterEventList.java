/*
 * Binds each event row from a cursor into the list_item layout: title, formatted amount, status
 * label, a description made of an optional date, category name and type, a priority color strip,
 * an optional paid date and notes, and a theme-based background. For unpaid rows the status view
 * can act as a mark-paid button. Tapping it re-reads the event, opens a date picker preset to the
 * event date, and on confirmation writes the paid date and paid status through the content
 * resolver. getView reads rows from the private cursor field, so changeCursor must keep that field
 * in step with the adapter's cursor.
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
import android.provider.BaseColumns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.obsatra.android.bills.trail.db.Category;
import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.db.Event;
import com.obsatra.android.bills.trail.db.Template;

public class SimpleCursorAdapterEventList extends SimpleCursorAdapter {

	private Context context;
	private Cursor cursor;

	Resources resources;
	/**
	 * Display flags are read from Preferences once in the constructor, so a later change to a
	 * preference only takes effect in a new adapter.
	 */
	boolean isMarkPaidButton;
	boolean showDate;
	boolean isShowPaidDate = false;
	boolean isShowNotes;
	ContentResolver cr;
	/**
	 * Set in onClick and read later in onDateSet, so the update goes to the id from the most
	 * recent tap.
	 */
	Long eventId;
	boolean isDarkTheme = false; // get the theme info
	private DarkTheme darkTheme;
	
	/**
	 * showDate and isMarkPaidButton stay fixed for the adapter's lifetime and decide which status
	 * and date branches getView takes.
	 */
	public SimpleCursorAdapterEventList(Context context, int layout, Cursor c,
			boolean showDate, boolean isMarkPaidButton, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
		this.cursor = c;
		this.resources = context.getResources();
		this.showDate = showDate;
		this.isMarkPaidButton = isMarkPaidButton;
		this.isShowPaidDate = Preferences.getIsShowPaidDate(context);
		this.isShowNotes = Preferences.getIsShowNotes(context);
		this.cr = context.getContentResolver();
		isDarkTheme = Preferences.getIsDarkTheme(context); 
		darkTheme = Preferences.getDarkTheme(context);
	}

	/**
	 * Every field is set or hidden on each call, because convertView may still show values from
	 * another entry.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			// Create a new view
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_item, parent, false);
		}

		TextView title = (TextView) rowView.findViewById(R.id.item_title);
		TextView description = (TextView) rowView.findViewById(R.id.description);
		TextView amount = (TextView) rowView.findViewById(R.id.amount);
		TextView status = (TextView) rowView.findViewById(R.id.status);
		TextView priority_color = (TextView) rowView.findViewById(R.id.priority_color);
		TextView paidDate = (TextView)rowView.findViewById(R.id.paid_date);
		TextView notes = (TextView)rowView.findViewById(R.id.notes);
		
		// All the column reads below depend on this position of the shared cursor.
		cursor.moveToPosition(position);
		String itemTitle = cursor.getString(cursor
				.getColumnIndex(Event.TITLE));
		title.setText(itemTitle);
		double itemValue = cursor.getDouble(cursor
				.getColumnIndex(Event.AMOUNT));
		// The double is turned into text before formatting; for example, 12.5 becomes "12.5".
		amount.setText(Preferences.getFormattedCurrency(context, itemValue + ""));
		int itemStatus = cursor.getInt(cursor
				.getColumnIndex(Event.STATUS));
		String itemStatusValue= "";
		// 2 = unpaid, 1 = paid
		if (itemStatus == Utils.TASK_STATE_UNPAID)
		{
			if (isMarkPaidButton) {
				itemStatusValue = resources.getString(R.string.mark_paid);
				int currentColor = resources.getColor(R.color.paid);
				status.setTextColor(Color.WHITE);
				status.setText(itemStatusValue);
				status.setBackgroundResource(R.drawable.paid_button_bg);
				// The row id goes into the status view's tag as text and onClick parses it back.
				// This is the only place the tag is set, so without the button a click finds no
				// tag and does nothing.
				long itemId = cursor
						.getLong(cursor.getColumnIndex(BaseColumns._ID));
				status.setTag(itemId + "");
			} else {
				itemStatusValue = resources.getString(R.string.unpaid);
				int currentColor = resources.getColor(R.color.unpaid);
				status.setTextColor(currentColor);
				status.setText(itemStatusValue);
				status.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		else if (itemStatus == Utils.TASK_STATE_PAID)
		{
			itemStatusValue = resources.getString(R.string.paid);
			int currentColor = resources.getColor(R.color.paid);
			status.setTextColor(currentColor);
			status.setText(itemStatusValue);
			status.setBackgroundColor(Color.TRANSPARENT);
		}
		
		if (itemStatus == Utils.TASK_STATE_UNPAID) {
			status.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Cursor dateCursor = null;
					// Marks as paid
					try {
						if (v.getTag() != null) {
							String tag = v.getTag().toString();
							eventId = Long.parseLong(tag);
							if (eventId != 0) {
								String entry_selection = BaseColumns._ID + " = "
										+ eventId;
								// Re-queries the entry by id to get its stored event date as the
								// picker's starting day.
								dateCursor = cr.query(Event.CONTENT_URI, CalendarStyle.PROJECTION,
										entry_selection, null,
										Event.DEFAULT_SORT_ORDER);
								if (dateCursor.getCount() != 0) {
									dateCursor.moveToFirst();
									DateSerializer ds = new DateSerializer(
											dateCursor.getLong(dateCursor
													.getColumnIndex(Event.EVENT_DATE)));
									
									// These values go straight into DatePickerDialog, so months
									// count from zero here; the formatting calls below add 1.
									int currentYear = ds.getYear();
									int currentMonth = ds.getMonth();
									int currentDay = ds.getDay();
									
									DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

										@Override
										public void onDateSet(
												DatePicker datePicker,
												int year, int monthOfYear,
												int dayOfMonth) {

											
											// Hours and minutes are zero, so the paid date is
											// stored at the start of the chosen day. The update
											// writes the paid date and the paid status together to
											// the entry's id URI.
											DateSerializer ds = new DateSerializer(
													year, monthOfYear, dayOfMonth, 0, 0);
											Uri uri = ContentUris.withAppendedId(
													Event.CONTENT_URI, eventId);
											ContentValues values = new ContentValues();
											values.put(Event.PAID_DATE, ds.getSerializedDate());
											values.put(Event.STATUS, Utils.TASK_STATE_PAID);
											cr.update(uri, values, null, null);
										}
									};

									DatePickerDialog dialog = new DatePickerDialog(
											context, mDateSetListener,
											currentYear, currentMonth,
											currentDay);
									dialog.setTitle(R.string.event_done_date);
									dialog.show();

								}
							}
						}
					} catch (Exception ex) {

					} finally {
						// Closing here is enough even when the dialog is shown, because the picker
						// only keeps the three ints copied out of the cursor.
						if (dateCursor != null) {
							dateCursor.close();
						}
					}
				}
			});
		} else {
			// A recycled row may still carry the listener of an unpaid entry
			status.setOnClickListener(null);
		}
	
		long categoryId = cursor.getLong(cursor
				.getColumnIndex(Event.CATERGORY_ID));
		// Each row runs its own category query; an id with no matching category shows the
		// no-category string instead.
		String category_selection = BaseColumns._ID + "=" + categoryId;
		ContentResolver cr = context.getContentResolver();
		Cursor categoryCursor = cr.query(Category.CONTENT_URI, CategoryList.PROJECTION,
				category_selection, null,
				Category.DEFAULT_SORT_ORDER);
		String category_name = "";
		if (categoryCursor.getCount() > 0) {
			categoryCursor.moveToFirst();
			category_name = categoryCursor.getString(categoryCursor
					.getColumnIndex(Category.CATERGORY_NAME));
		} else {
			category_name = context.getResources()
					.getString(R.string.entry_list_no_category);
		}

		if (categoryCursor != null) {

			categoryCursor.close();
		}
		String date = "";
		if (showDate) {
			// Without the mark paid button the date is shown only when its visibility flag is 0
			if (isMarkPaidButton) {
				DateSerializer ds = new DateSerializer(cursor.getLong(cursor
						.getColumnIndex(Event.EVENT_DATE)));
				int currentYear = ds.getYear();
				int currentMonth = ds.getMonth();
				int currentDay = ds.getDay();
				// For example, a stored month of 0 is formatted as month 1; the trailing " | "
				// separates the date from the category.
				date = Preferences.getFormattedDate(context, currentYear, currentMonth + 1, currentDay) + " | ";
			}
			else
			{
				// This reads a template column from the event cursor, so the cursor must carry
				// that column whenever the mark-paid button is off.
				int dateVisibility = cursor.getInt(cursor.getColumnIndex(Template.DATE_VISIBILITY));
				if(dateVisibility == Utils.DATE_VISIBILITY_YES)
				{
					DateSerializer ds = new DateSerializer(cursor.getLong(cursor
							.getColumnIndex(Event.EVENT_DATE)));
					int currentYear = ds.getYear();
					int currentMonth = ds.getMonth();
					int currentDay = ds.getDay();
					date = Preferences.getFormattedDate(context, currentYear, currentMonth + 1, currentDay) + " | ";
				}
			}
		}
		
		int eventType = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
		String typeValue = "";
		// 1 = expense, 2 = income
		if (eventType == Utils.TYPE_PAYABLE) {
			typeValue = resources.getString(R.string.expense);
			amount.setTextColor(context.getResources()
					.getColor(R.color.payable));
		} else if (eventType == Utils.TYPE_RECEIVABLE) {
			typeValue = resources.getString(R.string.income);
			amount.setTextColor(context.getResources().getColor(
					R.color.receivable));
		}

		description.setText(date + category_name + " | "
				+ typeValue);

		int priorityValue = cursor.getInt(cursor.getColumnIndex(Event.PRIORITY_ID));
		int priorityColor;
		// Unrecognised priority values fall back to the normal color.
		if (priorityValue == Utils.PRIORITY_LEVEL_HIGH) {
			priorityColor = resources.getColor(R.color.priority_high);
		} else if (priorityValue == Utils.PRIORITY_LEVEL_NORMAL) {
			priorityColor = resources.getColor(R.color.priority_normal);
		} else if (priorityValue == Utils.PRIORITY_LEVEL_LOW) {
			priorityColor = resources.getColor(R.color.priority_low);
		} else {
			priorityColor = resources.getColor(R.color.priority_normal);
		}

		priority_color.setBackgroundColor(priorityColor);

		// The strip's text size grows with the extra lines: 34 by default, 48 with a paid date, 48
		// with notes only (34 + 14), and 62 with both.
		int fontSize = 34;
		priority_color.setText(" ");
		if (itemStatus == Utils.TASK_STATE_PAID)
		{
			if(isShowPaidDate){
				long paidDateLong = cursor.getLong(cursor.getColumnIndex(Event.PAID_DATE));
				// A stored paid date of 0 or less counts as unset and hides the line.
				if(paidDateLong > 0)
				{
					DateSerializer ds = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.PAID_DATE)));
					int currentYear = ds.getYear();
					int currentMonth = ds.getMonth();
					int currentDay = ds.getDay();
					String formattedDate = Preferences.getFormattedDate(context, currentYear, currentMonth+1, currentDay);
					String label = context.getString(R.string.paid) + " : " + formattedDate;
					paidDate.setText(label);
					paidDate.setVisibility(View.VISIBLE);
					fontSize= 48;
				}
				else
					paidDate.setVisibility(View.GONE);
			}
			else
				paidDate.setVisibility(View.GONE);
				
		}
		else
			paidDate.setVisibility(View.GONE);
			
		
		if(isShowNotes)
		{
			String notesStr = cursor.getString(cursor.getColumnIndex(Event.DESCRIPTION));
			// Empty notes hide the notes line and leave the font size unchanged.
			if(notesStr.length() > 0)
			{
				notes.setText(notesStr);
				notes.setVisibility(View.VISIBLE);
				fontSize += 14;
			}
			else
				notes.setVisibility(View.GONE);
		}
		else
			notes.setVisibility(View.GONE);
			
		priority_color.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
		
		// Change the row color based on dark or bright theme
		
		if(isDarkTheme)
		{
			rowView.setBackgroundResource(R.drawable.list_selector_dark);
			title.setTextColor(darkTheme.getTextColor());
			paidDate.setTextColor(darkTheme.getSubTextColor());
			notes.setTextColor(darkTheme.getSubTextColor());
			description.setTextColor(darkTheme.getSubTextColor());
		}
		else if (position % 2 == 0) {
			rowView.setBackgroundResource(R.drawable.list_selector_even);
		} else {
			rowView.setBackgroundResource(R.drawable.list_selector_odd);
		}
		
		
		// The row tag holds the title, separate from the id tag on the status view.
		rowView.setTag(itemTitle);
		return rowView;

	}
	

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		this.cursor = cursor;
	}
}
