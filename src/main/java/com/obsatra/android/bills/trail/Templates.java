/*
 * Lists saved bill templates through a managed cursor on the template content provider. onCreate
 * builds the ad banner, header, list and add button, then calls UpdateTheme last so the dark
 * colours replace the light ones set before it. Row ids from the list flow into the tap and
 * context menu handlers. From there they reach AddTemplate as a string extra, or makeBill, which
 * reads the row and copies its values into extras for a new AddEvent. Delete goes straight to the
 * provider.
 */
package com.obsatra.android.bills.trail;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.obsatra.android.bills.trail.add.AddEvent;
import com.obsatra.android.bills.trail.add.AddTemplate;
import com.obsatra.android.bills.trail.db.Event;
import com.obsatra.android.bills.trail.db.Template;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The template list: a tap edits a template, the context menu edits, deletes or makes a bill from
 * one, and the add button opens an empty AddTemplate.
 */
public class Templates extends AppCompatActivity {

	/**
	 * Every column AddTemplate, AddEvent's template list and SimpleCursorAdapterEventList read from
	 * a template row.
	 */
	public static final String[] PROJECTION = new String[] {
		"_id",
		Template.TITLE,
		Template.TYPE,
		Template.CATERGORY_ID,
		Template.PRIORITY_ID,
		Template.AMOUNT,
		Template.REMIND_BEFORE,
		Template.EVENT_DATE,
		Template.PAID_DATE,
		Template.STATUS,
		Template.DESCRIPTION,
		Template.PHONE_NUMBER,
		Template.WEBSITE,
		Template.DATE_VISIBILITY
	};

	private ListView listView;
	AdView mAdView;
	Button backButton, addTemplate;
	/**
	 * Read once in onCreate; it decides both the activity style and whether UpdateTheme changes
	 * anything.
	 */
	boolean isDarkTheme = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
		if (isDarkTheme)
			setTheme(R.style.AppThemeDark);

		super.onCreate(savedInstanceState);
		Utils.setLanguage(getBaseContext());

		setContentView(R.layout.list_layout);

		// The completion callback does nothing, and the banner request below is made without
		// waiting for it.
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		// As in CategoryList, the banner stays hidden until an ad has loaded.
		mAdView = (AdView) findViewById(R.id.adView);
		mAdView.setVisibility(View.GONE);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mAdView.setVisibility(View.VISIBLE);
			}
		});
		mAdView.loadAd(new AdRequest.Builder().build());

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.templates);
		Utils.setTitleFont(title, this);
		findViewById(R.id.recursive_icon).setVisibility(View.GONE);
		findViewById(R.id.add).setVisibility(View.GONE);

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

		listView = (ListView) findViewById(R.id.list);
		String[] from = new String[] {Template.TITLE};
		int[] to = new int[] {android.R.id.text1, android.R.id.text2};
		// The managed cursor follows the template table, so edits and deletes show at once.
		Cursor cursor = managedQuery(Template.CONTENT_URI, PROJECTION, null, null, Template.DEFAULT_SORT_ORDER);
		// The same adapter class as Search, built here with a live cursor and the flags true,
		// false where Search passes true, true.
		SimpleCursorAdapter adapter = new SimpleCursorAdapterEventList(this, R.layout.list_item, cursor, true, false, from, to);
		listView.setAdapter(adapter);
		// Light divider first; UpdateTheme replaces it when the dark theme is on.
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		listView.setDividerHeight(1);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The row id is passed on unchanged to AddTemplate.
				editTemplate(id);
			}
		});
		// Long presses on rows open the menu built in onCreateContextMenu and handled in
		// onContextItemSelected.
		listView.setOnCreateContextMenuListener(this);

		addTemplate = (Button) findViewById(R.id.add_to_list);
		addTemplate.setText(R.string.add_template);
		addTemplate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getBaseContext(), AddTemplate.class));
			}
		});

		// Must run after the views above exist, because it recolours the back button, the add
		// button and the list divider.
		UpdateTheme();
	}

	/**
	 * Recolours the screen for the dark theme and returns at once for the light theme. Background
	 * and header colours come from the DarkTheme preference; the drop shadow and container get a
	 * fixed grey.
	 */
	void UpdateTheme() {
		if (!isDarkTheme)
			return;

		DarkTheme dtheme = Preferences.getDarkTheme(getBaseContext());
		((LinearLayout) findViewById(R.id.list_layout)).setBackgroundColor(dtheme.getBackgroundColor());
		((LinearLayout) findViewById(R.id.header)).setBackgroundColor(dtheme.getHeaderColor());
		findViewById(R.id.drop_shadow_view).setBackgroundColor(Color.parseColor("#5b5a5a"));
		((RelativeLayout) findViewById(R.id.container)).setBackgroundColor(Color.parseColor("#5b5a5a"));
		backButton.setBackgroundResource(dtheme.getBackArrow());
		((LinearLayout) findViewById(R.id.list_container)).setBackgroundResource(R.drawable.dark_rounded_corners);
		// SRC_IN keeps the button background's shape and alpha but paints it entirely in the
		// header colour.
		ColorFilter colorFilter = new PorterDuffColorFilter(dtheme.getHeaderColor(), PorterDuff.Mode.SRC_IN);
		addTemplate.getBackground().setColorFilter(colorFilter);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider_dark)));
		listView.setDividerHeight(1);
	}

	/**
	 * Opens AddTemplate on an existing template by passing its id as a string under _id; the add
	 * button starts AddTemplate without this extra.
	 */
	void editTemplate(long id) {
		Intent intent = new Intent(getBaseContext(), AddTemplate.class);
		intent.putExtra("_id", "" + id);
		startActivity(intent);
	}

	/**
	 * Opens a new bill with the template's amount and category, and its date when the template
	 * shows one: the extras AddEvent reads.
	 */
	void makeBill(long id) {
		// Reads the single template row with this id, using the shared projection.
		Cursor cursor = getContentResolver().query(Template.CONTENT_URI, PROJECTION, "_id = ?",
				new String[] {"" + id}, Template.DEFAULT_SORT_ORDER);
		// A null cursor from the provider means no bill screen is opened.
		if (cursor == null)
			return;
		// If no row matches, for example after the template was deleted, nothing opens but the
		// cursor is still closed below.
		if (cursor.moveToFirst()) {
			Intent intent = new Intent(getBaseContext(), AddEvent.class);
			double amount = cursor.getDouble(cursor.getColumnIndex(Template.AMOUNT));
			// The amount is written with '.' and at most three decimals, without grouping: 20.0
			// becomes 20 and 3.14159 becomes 3.142.
			intent.putExtra(Event.AMOUNT, new DecimalFormat("###.###", new DecimalFormatSymbols(Locale.US)).format(amount));
			// The category id is sent as a string under AddEvent's category key.
			intent.putExtra(Event.CATERGORY_ID, "" + cursor.getLong(cursor.getColumnIndex(Template.CATERGORY_ID)));
			// The date extra is added only when the template's date visibility equals
			// DATE_VISIBILITY_YES; otherwise the intent carries no date.
			if (cursor.getInt(cursor.getColumnIndex(Template.DATE_VISIBILITY)) == Utils.DATE_VISIBILITY_YES)
				intent.putExtra("date", "" + cursor.getLong(cursor.getColumnIndex(Template.EVENT_DATE)));
			startActivity(intent);
		}
		// Reached whether or not a row was found, so the cursor is closed after every non-null
		// query.
		cursor.close();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// Only long presses on list rows carry AdapterContextMenuInfo; anything else gets no menu.
		if (!(menuInfo instanceof AdapterView.AdapterContextMenuInfo))
			return;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_context_menu, menu);
		// The bills entry makes a bill from the template here.
		MenuItem bills = menu.findItem(R.id.context_bills);
		bills.setTitle(R.string.add_to_bill);
		bills.setVisible(true);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Same guard as onCreateContextMenu; returning false leaves the item to other handlers.
		if (!(item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo))
			return false;
		// The id of the row the menu was opened on.
		long id = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;
		int itemId = item.getItemId();
		if (itemId == R.id.context_edit) {
			editTemplate(id);
			return true;
		} else if (itemId == R.id.context_bills) {
			makeBill(id);
			return true;
		} else if (itemId == R.id.context_delete) {
			// Removes the row through the provider by appending the id to the template URI. No
			// confirmation is asked.
			getContentResolver().delete(ContentUris.withAppendedId(Template.CONTENT_URI, id), null, null);
			return true;
		}
		// Other entries of the shared menu fall through to the default handling.
		return super.onContextItemSelected(item);
	}
}
