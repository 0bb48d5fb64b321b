/*
 * Binds each recurring-event row from a cursor into the same list_item layout. Each row shows the
 * title, the formatted amount colored by type, a "category | type" description from a per-row
 * category query, a priority color strip, and a background that alternates by position. getView
 * reads rows from the private cursor field, which changeCursor keeps in step with the adapter's
 * cursor.
 */
package com.obsatra.android.bills.trail;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.obsatra.android.bills.trail.db.Category;
import com.obsatra.android.bills.trail.db.RecursiveEvent;

public class SimpleCursorAdapterRecursiveEventList extends SimpleCursorAdapter {

	private Context context;
	private Cursor cursor;

	Resources resources;
	boolean showDate;

	/**
	 * The cursor is kept in a private field because getView reads rows from it directly rather
	 * than through the parent's binding.
	 */
	public SimpleCursorAdapterRecursiveEventList(Context context, int layout,
			Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
		this.cursor = c;
		this.resources = context.getResources();
		this.showDate = showDate;
	}

	/**
	 * The status view is found but never set here, so it keeps whatever text the layout gives it.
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
		TextView priority_color = (TextView) rowView
				.findViewById(R.id.priority_color);

		// Every column read below depends on this cursor position.
		cursor.moveToPosition(position);
		String itemTitle = cursor.getString(cursor
				.getColumnIndex(RecursiveEvent.TITLE));
		title.setText(itemTitle);
		double itemValue = cursor.getDouble(cursor
				.getColumnIndex(RecursiveEvent.AMOUNT));
		amount.setText(Preferences.getFormattedCurrency(context, itemValue + ""));

		// Each row runs its own category query by id; if no category matches, the no-category
		// string is shown.
		long categoryId = cursor.getLong(cursor
				.getColumnIndex(RecursiveEvent.CATERGORY_ID));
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
			category_name = context.getResources().getString(R.string.entry_list_no_category);
		}

		if (categoryCursor != null) {

			categoryCursor.close();
		}

		
		int eventType = cursor.getInt(cursor
				.getColumnIndex(RecursiveEvent.TYPE));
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

		description.setText(category_name + " | "
				+ typeValue);

		int priorityValue = cursor.getInt(cursor
				.getColumnIndex(RecursiveEvent.PRIORITY_ID));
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
		priority_color.setText(" ");

		// Even positions get one selector and odd positions the other, giving alternating row
		// backgrounds.
		if (position % 2 == 0) {
			rowView.setBackgroundResource(R.drawable.list_selector_even);

		} else {
			rowView.setBackgroundResource(R.drawable.list_selector_odd);

		}
		// The row tag holds the item title.
		rowView.setTag(itemTitle);
		return rowView;

	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		this.cursor = cursor;
	}
}
