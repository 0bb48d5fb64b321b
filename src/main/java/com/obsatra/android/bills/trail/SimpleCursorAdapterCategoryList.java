package com.obsatra.android.bills.trail;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.obsatra.android.bills.trail.db.Category;

/**
 * List adapter for categories that builds each row of list_item by hand from a cursor over
 * CategoryList.PROJECTION: the name as the title and the description, when there is one, below
 * it. The from/to mapping handed in is passed on to SimpleCursorAdapter but not used for the rows.
 */
public class SimpleCursorAdapterCategoryList extends SimpleCursorAdapter {

	private Context context;
	private Cursor cursor;
	boolean isDarkTheme = false;
	private DarkTheme darkTheme;

	public SimpleCursorAdapterCategoryList(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
		this.cursor = c;
		isDarkTheme = Preferences.getIsDarkTheme(context);
		darkTheme = Preferences.getDarkTheme(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_item, parent, false);
		}

		TextView title = (TextView) rowView.findViewById(R.id.item_title);
		TextView description = (TextView) rowView.findViewById(R.id.description);

		cursor.moveToPosition(position);
		title.setText(cursor.getString(cursor.getColumnIndex(Category.CATERGORY_NAME)));
		String descriptionText = cursor.getString(cursor.getColumnIndex(Category.CATERGORY_DESCRIPTION));
		// A row without a description shows the name alone.
		if (descriptionText != null && descriptionText.length() > 0) {
			description.setText(descriptionText);
			description.setVisibility(View.VISIBLE);
		} else
			description.setVisibility(View.GONE);

		if (isDarkTheme) {
			rowView.setBackgroundResource(R.drawable.list_selector_dark);
			title.setTextColor(darkTheme.getTextColor());
			description.setTextColor(darkTheme.getSubTextColor());
		} else if (position % 2 == 0) {
			rowView.setBackgroundResource(R.drawable.list_selector_even);
		} else {
			rowView.setBackgroundResource(R.drawable.list_selector_odd);
		}

		return rowView;
	}

	/**
	 * Keeps the field used by getView pointing at the cursor the adapter now holds.
	 */
	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		this.cursor = cursor;
	}
}
