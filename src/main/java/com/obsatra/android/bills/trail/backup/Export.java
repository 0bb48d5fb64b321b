/*
 * Shows a grid with CSV and HTML export tiles and writes the user's bills to a file in the chosen
 * format. In onCreate it queries the bills that are not deleted, oldest first, once; an optional
 * "where" extra can narrow the query. A tap only records the tile position and starts a
 * storage-permission check. That check may pass through a system prompt, a custom dialog or a
 * settings screen. Each path that ends in a grant reaches proceedAfterPermission, which reads
 * gridClickedPosition and the shared cursor to pick and run the export. When a filter was passed
 * in, the activity closes after exporting.
 */
package com.obsatra.android.bills.trail.backup;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.obsatra.android.bills.trail.DarkTheme;
import com.obsatra.android.bills.trail.GridListAdapter;
import com.obsatra.android.bills.trail.Preferences;
import com.obsatra.android.bills.trail.R;
import com.obsatra.android.bills.trail.Utils;
import com.obsatra.android.bills.trail.db.Category;
import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.db.Event;

import java.util.ArrayList;
import java.util.HashMap;

public class Export extends Activity  {

	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
	 * recognise the storage prompt's answer.
	 */
	private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;

	/**
	 * Request code for the app details settings screen; onActivityResult matches it to re-check
	 * the permission when the user comes back.
	 */
	private static final int REQUEST_PERMISSION_SETTING = 101;

	Button backButton;

	Context context;
	Resources resources;
	/**
	 * Base name of the output file, to which ".csv" or ".html" is appended. It is the app name
	 * unless the intent carries a "where" filter, in which case the "title" extra replaces it.
	 */
	String fileName = "";
	/**
	 * Set when the intent carries a "where" filter; proceedAfterPermission then calls finish()
	 * right after exporting.
	 */
	boolean hasWhereCondition = false;
	/**
	 * Grid position of the last tapped tile, kept so permission callbacks that arrive later still
	 * know what to export: 0 is CSV, 1 is HTML, 2 goes to exportPDF. The initial -1 matches no
	 * case, so only the toast would show.
	 */
	int gridClickedPosition = -1;

	/**
	 * Read in onCreate and then reused to pick icon drawables and to decide whether UpdateTheme
	 * recolours anything.
	 */
	boolean isDarkTheme = false;
	/**
	 * Request code for the all-files-access settings screens on Android 11 and later, used by
	 * requestPermission and by the dialog's Allow button.
	 */
	private static final int REQUEST_PERMISSION_SETTING_ANDROID_R = 2296;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is assigned and tested in one step. It must be set before super.onCreate and
		// setContentView so the layout inflates with the dark style.
		if (isDarkTheme = Preferences.getIsDarkTheme(getBaseContext()))
			setTheme(R.style.AppThemeDark);

		super.onCreate(savedInstanceState);

		Utils.setLanguage(getBaseContext());
		setContentView(R.layout.tools);
		// The completion listener does nothing; the ad request below is made without waiting for
		// initialization to finish.
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		// Ad setup sits in a try so a missing view or a load error cannot stop the screen. The
		// banner starts hidden and is shown only once an ad has loaded.
		try {
			mAdView = findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);
				}

				public void onAdFailedToLoad(int code) {
					mAdView.setVisibility(View.GONE);
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		TextView title = findViewById(R.id.title);
		title.setText(R.string.export);
		Utils.setTitleFont(title, Export.this);
		// Only two extras are read from the intent: "where" narrows the query and "title" names
		// the file.
		final Intent intent = getIntent();
		resources = getResources();
		context = Export.this;

		// The shared tools layout carries add and recursive buttons that this screen does not use,
		// so both are hidden.
		Button recursiveIcon = findViewById(R.id.recursive_icon);
		Button add = findViewById(R.id.add);
		add.setVisibility(View.GONE);
		recursiveIcon.setVisibility(View.GONE);
		// The back button is the view with id style; its drawable may be replaced again by
		// UpdateTheme.
		backButton = findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context)) {
			backButton.setBackgroundResource(R.drawable.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					finish();
				}
			});
		} else {
			backButton.setVisibility(View.GONE);
		}
		fileName = resources.getString(R.string.app_name);

		// titles and images are parallel lists, and an index in both is the grid position.
		// proceedAfterPermission maps that position to a format, so adding or reordering tiles
		// must keep its switch in step.
		ArrayList<Integer> titles = new ArrayList<Integer>();
		ArrayList<Integer> images = new ArrayList<Integer>();
		titles.add(R.string.export_csv);
		titles.add(R.string.export_html);

		if (isDarkTheme) {
			images.add(R.drawable.csv_icon_dark);
			images.add(R.drawable.html_icon_dark);
		} else {
			images.add(R.drawable.csv_icon);
			images.add(R.drawable.html_icon);
		}
		// Deleted bills stay out of every export.
		String where = " ( " + Event.IS_DELETED + " IS NULL  OR " + Event.IS_DELETED + " != " + Utils.IS_DELETED + " ) ";

		// The extra is appended unchanged as a raw SQL fragment. For example, an extra "X" gives
		// where = "( ...deleted test... ) AND X".
		if (intent.hasExtra("where")) {
			where += " AND " + intent.getStringExtra("where");
			fileName = intent.getStringExtra("title");
			hasWhereCondition = true;
		}
		// Rows come out oldest event date first, and both exports keep that order.
		String sortOrder = Event.EVENT_DATE + " ASC " ;
		// managedQuery ties the cursor to the activity's lifecycle. The one cursor is shared by
		// every export, and each export rewinds it with moveToFirst before reading.
		cursor = managedQuery(Event.CONTENT_URI, com.obsatra.android.bills.trail.CalendarStyle.PROJECTION,
				where, null, sortOrder);

		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(new GridListAdapter(this, titles, images));

		// A tap does not export straight away; the export may run later, after a dialog or a round
		// trip through settings.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View v, int postion, long id) {
				gridClickedPosition = postion;
				CheckPermissions();

			}
		});
		// Runs last so every view it recolours has already been set up.
		UpdateTheme();
	}

	/**
	 * Does nothing in the light theme. In the dark theme it repaints the layouts with the saved
	 * DarkTheme colours and fixed grey tones, and swaps the back arrow drawable set in onCreate.
	 */
	void UpdateTheme() {
		if (!isDarkTheme)
			return;
		DarkTheme currentTheme = Preferences.getDarkTheme(context);

		LinearLayout linearMain = findViewById(R.id.main_layout);
		linearMain.setBackgroundColor(currentTheme.getBackgroundColor());

		LinearLayout linearHeader = findViewById(R.id.header);
		linearHeader.setBackgroundColor(currentTheme.getHeaderColor());


		findViewById(R.id.drop_shadow_view).setBackgroundColor(Color.parseColor("#5b5a5a"));
		RelativeLayout container = findViewById(R.id.container);
		container.setBackgroundColor(Color.parseColor("#5b5a5a"));
		LinearLayout linearlist = findViewById(R.id.list_container);
		linearlist.setBackgroundResource(R.drawable.dark_rounded_corners);

		findViewById(R.id.add_to_list).setBackgroundColor(currentTheme.getHeaderColor());
		backButton.setBackgroundResource(currentTheme.getBackArrow());

	}

	Cursor cursor;
	AdView mAdView;

	/**
	 * Builds a category id-to-name map, then writes one CSV line per bill with its 13 columns in
	 * the same order as the header. The whole text goes to Utils.SaveToFile in one call; an empty
	 * cursor gives a toast and no file.
	 */
	void exportCSV(Cursor cursor) {
		//fetch categories
				HashMap<Long, String> catHashMap = new HashMap<Long, String>();
				Cursor categoryCursor = getContentResolver().query(Category.CONTENT_URI,
						com.obsatra.android.bills.trail.CategoryList.PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);
				// On an empty category table the loop below runs zero times, so the map stays
				// empty and every category cell is blank.
				categoryCursor.moveToFirst();
				int categoryCount = categoryCursor.getCount();
				for (int i = 0; i < categoryCount; i++) {
					long id = categoryCursor.getLong(categoryCursor.getColumnIndex("_id"));
					String name = categoryCursor.getString(categoryCursor.getColumnIndex(Category.CATERGORY_NAME));
					catHashMap.put(id, name);
		
		
					categoryCursor.moveToNext();
				}
				if(categoryCursor != null)
					categoryCursor.close();

		// Header labels are localised strings joined by commas without passing through csvCell;
		// they name the 13 columns each row fills.
		String header = resources.getString(R.string.name) + ","
				+ resources.getString(R.string.bill_date) + ","
				+ resources.getString(R.string.categories) + ","
				+ resources.getString(R.string.amount) + ","
				+ resources.getString(R.string.status) +","
				+ resources.getString(R.string.event_done_date) + ","
				+ resources.getString(R.string.type)+ ","
				+ resources.getString(R.string.priority) + ","
				+ resources.getString(R.string.invoice_emitted)+ ","
				+ resources.getString(R.string.invoice_due)+ ","
				+ resources.getString(R.string.phone_number)+ ","
				+ resources.getString(R.string.web_site)+ ","
				+ resources.getString(R.string.notes) + "\n";
		String tableContent = "";

		// An empty result skips file creation entirely and only shows the no-transactions toast.
		if(cursor.getCount() > 0) {
		cursor.moveToFirst();
		// The loop is driven by the row count and an explicit moveToNext, so it reads exactly
		// getCount() rows starting from the first.
		for (int i = 0; i < cursor.getCount(); i++) {

			String title = cursor.getString(cursor.getColumnIndex(Event.TITLE));
			// Bills whose category id has no entry in the map get an empty category cell instead
			// of "null".
			String category = catHashMap.get(cursor.getLong(cursor.getColumnIndex(Event.CATERGORY_ID)));
				if(category==null)category="";
			double amount = cursor.getDouble(cursor.getColumnIndex(Event.AMOUNT));
			int type = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
			String strType = "";
			// A type other than payable or receivable leaves the type cell empty.
			if (type ==Utils.TYPE_PAYABLE)
				strType = resources.getString(R.string.expense);
			else if( type ==Utils.TYPE_RECEIVABLE)
				strType = resources.getString(R.string.income);
			int status = cursor.getInt(cursor.getColumnIndex(Event.STATUS));
			String strStatus = "";
			// Any status other than paid, including unknown values, is written as unpaid.
			if (status ==Utils.TASK_STATE_UNPAID)
				strStatus = resources.getString(R.string.unpaid);
			else if( status ==Utils.TASK_STATE_PAID)
				strStatus = resources.getString(R.string.paid);
			else
				strStatus = resources.getString(R.string.unpaid);

			DateSerializer ds = new DateSerializer(
					cursor.getLong(cursor
							.getColumnIndex(Event.EVENT_DATE)));
			int mYear=ds.getYear();
			int mMonth=ds.getMonth();
			int mDay=ds.getDay();

			// The month from DateSerializer is passed plus one; a stored month of 0 is passed to
			// getFormattedDate as 1.
			String formattedDate = Preferences.getFormattedDate(context, mYear, mMonth+1, mDay);
			String donePaid = "";
			// The paid date column is read only for paid bills; every other bill leaves it empty.
			if( status ==Utils.TASK_STATE_PAID)
			{
				DateSerializer dsPD = new DateSerializer(
						cursor.getLong(cursor
								.getColumnIndex(Event.PAID_DATE)));
				int PDYear = dsPD.getYear();
				int PDMonth = dsPD.getMonth();
				int PDDay = dsPD.getDay();
				donePaid = Preferences.getFormattedDate(context, PDYear, PDMonth +1,
						PDDay);
			}
			String desc = cursor.getString(cursor.getColumnIndex(Event.DESCRIPTION));
			int priority = cursor.getInt(cursor.getColumnIndex(Event.PRIORITY_ID));
			String priorityName = "";
			// Unknown priority values fall back to the normal label.
			if (priority ==Utils.PRIORITY_LEVEL_HIGH)
				priorityName = resources.getString(R.string.priority_high);
			else if( priority ==Utils.PRIORITY_LEVEL_NORMAL)
				priorityName = resources.getString(R.string.priority_normal);
			else if( priority ==Utils.PRIORITY_LEVEL_LOW)
				priorityName = resources.getString(R.string.priority_low);
			else
				priorityName = resources.getString(R.string.priority_normal);

			// Free-text fields and the formatted amount go through csvCell, while dates, status,
			// type and priority are inserted as they are. The amount becomes text by concatenation
			// (12.5 becomes "12.5") before currency formatting. Invoice dates appear only when the
			// stored value is above 0; 0 or below gives an empty cell.
			tableContent += Utils.csvCell(title) + ","
					+ (formattedDate) +","
					+ Utils.csvCell(category) +","
					+ Utils.csvCell(Preferences.getFormattedCurrency(context,amount+"")) +","
					+ (strStatus)+","
					+ (donePaid) +","
					+ (strType) +","
					+ priorityName +","
					+ (cursor.getLong(cursor.getColumnIndex(Event.INVOICE_EMITTED)) > 0 ?  Preferences.getFormattedDate(context,
							(new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.INVOICE_EMITTED)))).getYear(),
					(new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.INVOICE_EMITTED)))).getMonth()+1,
								(new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.INVOICE_EMITTED)))).getDay()) : "") + ","
					+ (cursor.getLong(cursor.getColumnIndex(Event.INVOICE_DUE)) > 0 ?  Preferences.getFormattedDate(context,
							(new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.INVOICE_DUE)))).getYear(),
							(new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.INVOICE_DUE)))).getMonth()+1,
							(new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.INVOICE_DUE)))).getDay()) : "") + ","
					+ Utils.csvCell(cursor.getString(cursor.getColumnIndex(Event.PHONE_NUMBER))) + ","
					+ Utils.csvCell(cursor.getString(cursor.getColumnIndex(Event.WEBSITE))) + ","
					+ Utils.csvCell(desc) +"\n";
			cursor.moveToNext();
		}
		
		// The file name is fileName plus ".csv", so a filtered export is named after the caller's
		// "title" extra.
		Utils.SaveToFile(getBaseContext(), resources, fileName + ".csv", header
				+ tableContent);
		} else {
			Toast.makeText(getBaseContext(),
					R.string.all_wallets_no_transactions, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Uses the same category map and field mapping as exportCSV but builds one HTML table with a
	 * coloured header row and alternating row colours. Free text is HTML-escaped with
	 * TextUtils.htmlEncode before insertion, and an empty cursor gives the same toast and no file.
	 */
	void exportHTML(Cursor cursor) {
		//fetch categories
				HashMap<Long, String> catHashMap = new HashMap<Long, String>();
				Cursor categoryCursor = getContentResolver().query(Category.CONTENT_URI,
						com.obsatra.android.bills.trail.CategoryList.PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);
				categoryCursor.moveToFirst();
				int categoryCount = categoryCursor.getCount();
				for (int i = 0; i < categoryCount; i++) {
					long id = categoryCursor.getLong(categoryCursor.getColumnIndex("_id"));
					String name = categoryCursor.getString(categoryCursor.getColumnIndex(Category.CATERGORY_NAME));
					catHashMap.put(id, name);
		
		
					categoryCursor.moveToNext();
				}
				if(categoryCursor != null)
					categoryCursor.close();

		// The page heading always shows the app name, even when the file is named after a filter
		// title.
		String header = "<html><body><center><h1 style='color:#168da5;'>"
				+ resources.getString(R.string.app_name) + "</h1><br/><br/>";
		String table = "<table style='border:1px solid #e3e3e3;border-collapse:collapse;' cellpadding='10' cellspacing='0'>";
		// Thirteen header cells, in the same order as the data cells each row adds below.
		String tableHeader = "<tr  bgcolor='#168da5' style='color: white;'>"
				+ "<td style='border:1px solid #e3e3e3;'><b>"
				+ resources.getString(R.string.name)
				+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
				+ resources.getString(R.string.bill_date)
				+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
				+ resources.getString(R.string.categories)
				+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
				+ resources.getString(R.string.amount)
				+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
				+ resources.getString(R.string.status) 
				+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
				+ resources.getString(R.string.event_done_date) 
				+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
				+ resources.getString(R.string.type)
				+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
				+ resources.getString(R.string.priority)
				+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
				+ resources.getString(R.string.invoice_emitted)
				+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
				+ resources.getString(R.string.invoice_due)
				+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
				+ resources.getString(R.string.phone_number)
				+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
				+ resources.getString(R.string.web_site)
				+ "</b></td><td style='border:1px solid #e3e3e3;'><b>"
				+ resources.getString(R.string.notes)
				+ "</b></td>"
				
				+ "</tr>";
		String tableContent = "";
		if(cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {

				String title = cursor.getString(cursor.getColumnIndex(Event.TITLE));
				String category = catHashMap.get(cursor.getLong(cursor.getColumnIndex(Event.CATERGORY_ID)));
				if(category==null)category="";
				double amount = cursor.getDouble(cursor.getColumnIndex(Event.AMOUNT));
				int type = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
				String strType = "";
				if (type ==Utils.TYPE_PAYABLE)
					strType = resources.getString(R.string.expense);
				else if( type ==Utils.TYPE_RECEIVABLE)
					strType = resources.getString(R.string.income);
				int status = cursor.getInt(cursor.getColumnIndex(Event.STATUS));
				String strStatus = "";
				if (status ==Utils.TASK_STATE_UNPAID)
					strStatus = resources.getString(R.string.unpaid);
				else if( status ==Utils.TASK_STATE_PAID)
					strStatus = resources.getString(R.string.paid);
				else
					strStatus = resources.getString(R.string.unpaid);
				DateSerializer ds = new DateSerializer(
						cursor.getLong(cursor
								.getColumnIndex(Event.EVENT_DATE)));
				int mYear=ds.getYear();
				int mMonth=ds.getMonth();
				int mDay=ds.getDay();

				String formattedDate = Preferences.getFormattedDate(context, mYear, mMonth+1, mDay);
				String donePaid = "";
				if( status ==Utils.TASK_STATE_PAID)
				{
					DateSerializer dsPD = new DateSerializer(
							cursor.getLong(cursor
									.getColumnIndex(Event.PAID_DATE)));
					int PDYear = dsPD.getYear();
					int PDMonth = dsPD.getMonth();
					int PDDay = dsPD.getDay();
					donePaid = Preferences.getFormattedDate(context, PDYear, PDMonth + 1,
							PDDay);
				}
				String desc = cursor.getString(cursor.getColumnIndex(Event.DESCRIPTION));
				int priority = cursor.getInt(cursor.getColumnIndex(Event.PRIORITY_ID));
				String priorityName = "";
				if (priority ==Utils.PRIORITY_LEVEL_HIGH)
					priorityName = resources.getString(R.string.priority_high);
				else if( priority ==Utils.PRIORITY_LEVEL_NORMAL)
					priorityName = resources.getString(R.string.priority_normal);
				else if( priority ==Utils.PRIORITY_LEVEL_LOW)
					priorityName = resources.getString(R.string.priority_low);
				else
					priorityName = resources.getString(R.string.priority_normal);

				// Rows alternate by index starting at 0, so the first data row is white and the
				// next is light grey.
				tableContent += i%2==0 ? "<tr bgcolor='#ffffff'>" : "<tr bgcolor='#f6f6f6'>";
				// String.valueOf turns a null title, phone, website or note into the text "null"
				// before encoding. The category needs no valueOf because it was replaced with ""
				// above. The currency text goes through Html.fromHtml and then Html.toHtml, so it
				// is written out as HTML markup.
				tableContent +=   
						"<td style='border:1px solid #e3e3e3;'>"+TextUtils.htmlEncode(String.valueOf(title))+ "</td>"
					      + "<td style='border:1px solid #e3e3e3;'>"+(formattedDate) + "</td>"
					      + "<td style='border:1px solid #e3e3e3;'>"+TextUtils.htmlEncode(category) + "</td>"
					      + "<td style='border:1px solid #e3e3e3;'>"+(Html.toHtml(Html.fromHtml(Preferences.getFormattedCurrency(context,amount+""))))+ 
					      "</td>"
					      + "<td style='border:1px solid #e3e3e3;'>"+(strStatus)+"</td>"
					      + "<td style='border:1px solid #e3e3e3;'>"+(donePaid) + "</td>"
					      + "<td style='border:1px solid #e3e3e3;'>"+(strType) + "</td>"
					    		+ "<td style='border:1px solid #e3e3e3;'>"+priorityName+"</td>"
					      + "<td style='border:1px solid #e3e3e3;'>"+(cursor.getLong(cursor.getColumnIndex(Event.INVOICE_EMITTED)) > 0 ?  Preferences.getFormattedDate(context,
									(new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.INVOICE_EMITTED)))).getYear(),
									(new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.INVOICE_EMITTED)))).getMonth()+1,
									(new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.INVOICE_EMITTED)))).getDay()) : "")+"</td>"
							+ "<td style='border:1px solid #e3e3e3;'>"+(cursor.getLong(cursor.getColumnIndex(Event.INVOICE_DUE)) > 0 ?  Preferences.getFormattedDate(context,
									(new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.INVOICE_DUE)))).getYear(),
									(new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.INVOICE_DUE)))).getMonth()+1,
									(new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.INVOICE_DUE)))).getDay()) : "")+"</td>"
							+ "<td style='border:1px solid #e3e3e3;'>"+TextUtils.htmlEncode(String.valueOf(cursor.getString(cursor.getColumnIndex(Event.PHONE_NUMBER))))+"</td>"
							+ "<td style='border:1px solid #e3e3e3;'>"+TextUtils.htmlEncode(String.valueOf(cursor.getString(cursor.getColumnIndex(Event.WEBSITE))))+"</td>"
					      + "<td style='border:1px solid #e3e3e3;'>"+TextUtils.htmlEncode(String.valueOf(desc)) + "</td>";
				tableContent += "</tr>";
				cursor.moveToNext();
			}

			// The closing table and page tags are added only in this branch, which means only when
			// there are rows to write.
			String footer = "</table>";
			String finished = "</center></body></html>";
			Utils.SaveToFile(getBaseContext(), resources, fileName + ".html", header
					+ table + tableHeader + tableContent+footer+finished);
		} else {
			Toast.makeText(getBaseContext(),
					R.string.all_wallets_no_transactions, Toast.LENGTH_SHORT).show();
		}
	}

	void exportPDF(Cursor cursor) {


	}

	/**
	 * On Android 11 and later no check is made here and the export runs at once. Older versions
	 * export only if WRITE_EXTERNAL_STORAGE is already granted and otherwise start the request
	 * flow.
	 */
	private void CheckPermissions() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			proceedAfterPermission();
			return;
		}

		if (isPermissionGranted()) {
			// Permission is granted already
			proceedAfterPermission();

		} else {
			requestPermission();

		}
	}

	/**
	 * On Android 11 and later the test is all-files access through
	 * Environment.isExternalStorageManager; on older versions it is the runtime
	 * WRITE_EXTERNAL_STORAGE grant.
	 */
	private boolean isPermissionGranted() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			if (Environment.isExternalStorageManager()) {
				return true;
			} else {
				return false;
			}
		} else
			return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

	}

	/**
	 * On Android 11 and later, a request already recorded in preferences shows the explanatory
	 * dialog. Otherwise this opens the app's all-files-access settings page, falling back to the
	 * general all-files list if that intent cannot be started. Either screen reports back through
	 * onActivityResult; older versions go to CheckPermissionsForOldVersions.
	 */
	private void requestPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			if (Preferences.getWritePermission(context)) {
				showPermissionsDialog(true);
				return;
			}
			try {
				Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
				startActivityForResult(intent, REQUEST_PERMISSION_SETTING_ANDROID_R);
			} catch (Exception e) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
				startActivityForResult(intent, REQUEST_PERMISSION_SETTING_ANDROID_R);
			}
		} else {
			CheckPermissionsForOldVersions();
		}
	}


	/**
	 * Below Android 6 the permission is granted at install, so the export runs directly. On
	 * Android 6 and later without a grant, a shown rationale leads to a dialog that asks again.
	 * Without a rationale but with an earlier recorded request, the system prompt may not appear,
	 * so the dialog sends the user to app settings instead; otherwise the system prompt is shown.
	 */
	void CheckPermissionsForOldVersions() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ActivityCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {

					if (ActivityCompat.shouldShowRequestPermissionRationale(
							this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

						showPermissionsDialog(true);
					} else {
						if (Preferences.getWritePermission(context)) {
							showPermissionsDialog(false);
						} else {
							ActivityCompat.requestPermissions(
									this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									EXTERNAL_STORAGE_PERMISSION_CONSTANT);
						}
					}

					// Recorded after every attempt while not granted, so the next tap takes the
					// dialog path instead of prompting directly.
					Preferences.saveWritePermission(context, true);
				} else {
					proceedAfterPermission();
				}
			} else {
				proceedAfterPermission();

			}
		} catch (Exception ex) {
			// Any exception in the flow is shown to the user as a long toast with its message, and
			// nothing is exported.
			Toast.makeText(getBaseContext(), ex.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Handles only the storage request code. A grant in the first result runs the export; a denial
	 * with a rationale shows the dialog that asks again; any other denial only shows a toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == EXTERNAL_STORAGE_PERMISSION_CONSTANT) {
			// Received permission result for storage permission.
			// Check if the only required permission has been granted
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				proceedAfterPermission();
			} else {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					showPermissionsDialog(true);
				} else {
					Toast.makeText(getBaseContext(), "Unable to get Permission",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * On Android 11 and later the flag is ignored and Allow opens the all-files-access settings.
	 * On older versions, true makes Allow ask for the runtime permission again, and false opens
	 * the app details settings with REQUEST_PERMISSION_SETTING. Cancel only dismisses the dialog,
	 * so nothing is exported.
	 */
	void showPermissionsDialog(boolean allowedRequest) {
		Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);
		Resources res = context.getResources();
		TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
		TextView tvMessage = (TextView) dialog
				.findViewById(R.id.tvmessagedialogtext);
		Button btnYes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
		Button btnNo = (Button) dialog.findViewById(R.id.bmessageDialogNo);

		tvTitle.setText(R.string.permission_storage_title);
		Utils.setTitleFont(tvTitle, context);

		tvMessage.setText(res.getString(R.string.allow_permission));
		btnYes.setText(res.getString(R.string.allow));
		btnNo.setText(res.getString(R.string.cancel));

		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before leaving for settings or the system prompt, so it
				// is not still showing when the user returns.
				dialog.dismiss();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					try {
						Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
						startActivityForResult(intent, REQUEST_PERMISSION_SETTING_ANDROID_R);
					} catch (Exception e) {
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
						startActivityForResult(intent, REQUEST_PERMISSION_SETTING_ANDROID_R);
					}
				} else {
					if (allowedRequest) {
						ActivityCompat.requestPermissions(
								Export.this,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								EXTERNAL_STORAGE_PERMISSION_CONSTANT);
					} else {

						Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						i.setData(Uri.fromParts("package", getPackageName(), null));
						startActivityForResult(i, REQUEST_PERMISSION_SETTING);
						Toast.makeText(
								getBaseContext(),
								"Go to Permissions to Grant Storage",
								Toast.LENGTH_LONG).show();

					}
				}
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// In the dark theme the header, body, divider and message take the DarkTheme colours. Both
		// buttons' backgrounds are tinted with the header colour through an SRC_IN filter.
		if (Preferences.getIsDarkTheme(context)) {
			DarkTheme currentTheme = Preferences.getDarkTheme(context);
			tvTitle.setTextColor(currentTheme.getTitleColor());
			LinearLayout headerLayout = (LinearLayout) dialog.findViewById(R.id.title_layout);
			headerLayout.setBackgroundColor(currentTheme.getHeaderColor());
			tvTitle.setBackgroundColor(currentTheme.getHeaderColor());
			LinearLayout linearlayoutMain = (LinearLayout) dialog.findViewById(R.id.layout_root);
			linearlayoutMain.setBackgroundColor(currentTheme.getBackgroundColor());
			View lineView = dialog.findViewById(R.id.line_view);
			lineView.setBackgroundColor(currentTheme.getBackgroundColor());
			TextView tvmessagedialogtext = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
			tvmessagedialogtext.setTextColor(currentTheme.getTextColor());

			PorterDuffColorFilter newGold = new PorterDuffColorFilter(
					currentTheme.getHeaderColor(),
					PorterDuff.Mode.SRC_IN);
			btnYes.getBackground().setColorFilter(newGold);
			btnNo.getBackground().setColorFilter(newGold);
			btnYes.setTextColor(currentTheme.getMainButtonTextColor());
			btnNo.setTextColor(currentTheme.getMainButtonTextColor());

		}

		dialog.show();
	}

	private boolean sentToSettings = false;

	/**
	 * resultCode is not checked; the actual permission state is queried again on return. From the
	 * all-files screen, access is saved and the export runs if it was granted, otherwise the
	 * dialog reappears. From app details, the export runs only if granted, with no further message
	 * otherwise.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_PERMISSION_SETTING_ANDROID_R) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				if (Environment.isExternalStorageManager()) {
					Preferences.saveWritePermission(context, true);
					proceedAfterPermission();
				} else {
					showPermissionsDialog(true);
				}
			}
		} else {
			if (requestCode == REQUEST_PERMISSION_SETTING) {
				// returning from the app details settings screen
				if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					proceedAfterPermission();
				}
			}
		}
	}

	/**
	 * Every granted path ends here. The toast shows first, then the tapped position chooses the
	 * format, and a filtered launch closes the activity so the caller is returned to after
	 * exporting.
	 */
	private void proceedAfterPermission() {
		Toast.makeText(getBaseContext(),
				R.string.reading_data, Toast.LENGTH_LONG).show();

		switch (gridClickedPosition) {
			case 0:
				exportCSV(cursor);
				if (hasWhereCondition)
					finish();
				break;
			case 1:
				exportHTML(cursor);
				if (hasWhereCondition)
					finish();
				break;
			case 2:
				exportPDF(cursor);
				if (hasWhereCondition)
					finish();
				break;
		}
	}

}
