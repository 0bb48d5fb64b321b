/*
 * Filters bills by typed text. Every change to the search box runs updateList, which queries the
 * event content provider for titles or descriptions containing the text and swaps the resulting
 * cursor into the list adapter. The count line is shown only while a cursor is present. A tapped
 * row's id is passed as a string under _id to AddEvent. onDestroy hands the adapter a null cursor
 * so the last query result is released.
 */
package com.obsatra.android.bills.trail;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obsatra.android.bills.trail.add.AddEvent;
import com.obsatra.android.bills.trail.db.Event;

/**
 * Finds bills whose title or notes contain the typed text, as the user types. A tap opens the bill
 * in AddEvent, as the other bill lists do.
 */
public class Search extends AppCompatActivity {

	EditText searchBox;
	TextView searchCount;
	ListView listView;
	Button backButton;
	SimpleCursorAdapterEventList adapter;
	boolean isDarkTheme = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is chosen before super.onCreate so the dark style applies to the inflated
		// layout.
		isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
		if (isDarkTheme)
			setTheme(R.style.AppThemeDark);

		super.onCreate(savedInstanceState);
		Utils.setLanguage(getBaseContext());
		setContentView(R.layout.search);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.search);
		Utils.setTitleFont(title, this);
		findViewById(R.id.recursive_icon).setVisibility(View.GONE);
		findViewById(R.id.add).setVisibility(View.GONE);

		// The header button with id style serves as the back button when the preference shows one.
		backButton = (Button) findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(getBaseContext())) {
			backButton.setBackgroundResource(R.drawable.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			backButton.setVisibility(View.GONE);
		}

		searchBox = (EditText) findViewById(R.id.search);
		searchCount = (TextView) findViewById(R.id.search_count);
		listView = (ListView) findViewById(R.id.list);

		String[] from = new String[] {Event.TITLE};
		int[] to = {android.R.id.text1, android.R.id.text2};
		// The adapter starts with no cursor; updateList supplies one.
		adapter = new SimpleCursorAdapterEventList(this, R.layout.list_item, null, true, true, from, to);
		listView.setAdapter(adapter);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				isDarkTheme ? R.color.list_divider_dark : R.color.list_divider)));
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getBaseContext(), AddEvent.class);
				// The row id goes as a string under _id, the same way Templates opens AddTemplate.
				intent.putExtra("_id", "" + id);
				startActivity(intent);
			}
		});

		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit, including clearing the box, reruns the query.
				updateList();
			}
		});
		findViewById(R.id.clear_search_box).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which empties the list and hides the
				// count.
				searchBox.setText("");
			}
		});

		if (isDarkTheme) {
			DarkTheme darkTheme = Preferences.getDarkTheme(getBaseContext());
			findViewById(R.id.main_layout).setBackgroundColor(darkTheme.getBackgroundColor());
			findViewById(R.id.header).setBackgroundColor(darkTheme.getHeaderColor());
			backButton.setBackgroundResource(darkTheme.getBackArrow());
			searchBox.setTextColor(darkTheme.getTextColor());
			searchCount.setTextColor(darkTheme.getTextColor());
		}

		updateList();
	}

	/**
	 * Shows the bills whose title or notes contain the text; an empty box shows none.
	 */
	void updateList() {
		// Leading and trailing spaces are dropped, so a box holding only spaces counts as empty.
		String text = searchBox.getText().toString().trim();
		Cursor cursor = null;
		if (text.length() > 0) {
			// Typing gas gives %gas%, which matches any title or description containing gas; the
			// pattern is passed as a bound argument for both placeholders rather than joined into
			// the selection text.
			String like = "%" + text + "%";
			cursor = getContentResolver().query(Event.CONTENT_URI, CalendarStyle.PROJECTION,
					Event.TITLE + " LIKE ? OR " + Event.DESCRIPTION + " LIKE ?", new String[] {like, like},
					Event.DEFAULT_SORT_ORDER);
		}
		// changeCursor closes the previous cursor.
		adapter.changeCursor(cursor);
		// A null cursor, from an empty box or from a query that returned none, hides the count.
		if (cursor == null) {
			searchCount.setVisibility(View.GONE);
		} else {
			// For three matches this shows the count string, a colon and 3.
			searchCount.setText(getString(R.string.count) + " : " + cursor.getCount());
			searchCount.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Passing null closes the last cursor before the activity goes away.
		adapter.changeCursor(null);
		super.onDestroy();
	}
}
