/*
 * Exports the stored bills that are not marked deleted as a CSV or an HTML table, in ascending
 * bill-date order. onCreate builds the SQL selection and the base file name, and a tap on the grid
 * records which format was chosen. CheckPermissions then reaches proceedAfterPermission, directly
 * or after the storage-permission round trips below API 30. That method calls exportCSV or
 * exportHTML. Each export first resolves category names and then builds the whole text in memory.
 * Below API 30 the text is saved at once; from API 30 it waits in fileContent until the document
 * picker result reaches writeFileContent through onActivityResult.
 */
package com.obsatra.android.bills.trail;

import android.Manifest;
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
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.obsatra.android.bills.trail.db.Category;
import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.db.Event;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Export state lives in fields rather than locals because one export spans several callbacks: the
 * grid click, the permission callbacks and the picker result.
 */
public class Export extends AppCompatActivity {

	/**
	 * Kept as a field because UpdateTheme swaps its background for the dark-theme arrow after
	 * onCreate has set it up.
	 */
	Button backButton;
	/**
	 * Set to this activity in onCreate and used for preferences, queries, dialogs and toasts.
	 */
	Context context;

	/**
	 * SQL selection for the event query, shared by both exports; it is only built in onCreate.
	 */
	String where ="";
	/**
	 * Base name without extension; the export appends ".csv" or ".html" to it.
	 */
	String fileName = "";
	/**
	 * Export text waiting for the document picker; onSaveInstanceState copies it to the cache file
	 * so it survives a recreation.
	 */
	String fileContent = "";
	
	/**
	 * Hidden until an ad has loaded, so the layout shows no empty ad area.
	 */
	AdView mAdView;

	/**
	 * True only when the launching intent carried a "where" extra; it decides whether the screen
	 * closes after exporting.
	 */
	boolean hasWhereCondition = false;
	/**
	 * -1 until a grid item is tapped, then 0 for CSV or 1 for HTML, matching the order of
	 * itemList. It must be a field because the export may run later, from a permission or settings
	 * callback.
	 */
	int gridClickedPosition = -1;

	Resources resources;
	
	/**
	 * Read once in onCreate; UpdateTheme and the icon choice both depend on it.
	 */
	boolean isDarkTheme = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception from enabling edge-to-edge is ignored, so the screen still opens with the
		// default window layout.
		try {
			EdgeToEdge.enable(this);
		} catch (Exception e) {

		}
		// Passing false asks for light icons on the status and navigation bars, drawn over the
		// app's own header colour.
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
		// setNavigationBarContrastEnforced exists only from API 29, so it is guarded; turning it
		// off stops the system adding a scrim behind the navigation bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			getWindow().setNavigationBarContrastEnforced(false);
		}
		// Short-edges mode lets content reach into the cutout area; applyDisplayCutouts then pads
		// the views so nothing sits under it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}

		// The theme must be set before super.onCreate and setContentView, otherwise the views
		// would inflate with the default light style.
		isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
		if (isDarkTheme) {
			setTheme(R.style.AppThemeDark);
		}

		super.onCreate(savedInstanceState);
        Utils.setLanguage(getBaseContext());
		setContentView(R.layout.tools);

		// The completion listener does nothing, and the ad request below is sent without waiting
		// for initialization to finish.
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) { }
		});

		// Any failure while setting up the ad view is printed and skipped, so the export screen
		// still works without ads.
		try {
			mAdView = (AdView) findViewById(R.id.adView);
			// The view starts hidden, and the listener's onAdLoaded makes it visible once an ad
			// arrives.
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);
				}

				public void onAdFailedToLoad(int errorCode) {
					mAdView.setVisibility(View.GONE);
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The tools layout is reused here with its title text replaced by the export label.
		TextView title = (TextView) findViewById(R.id.title);

		title.setText(R.string.export);
        Utils.setTitleFont(title, this);
		
		Intent intent = getIntent();

        resources = getResources();
        context = this;

		// The layout carries add and recurring buttons that this screen hides.
		Button recursiveButton = (Button) findViewById(R.id.recursive_icon);
		Button addButton = (Button) findViewById(R.id.add);
		addButton.setVisibility(View.GONE);
		recursiveButton.setVisibility(View.GONE);

		// The button with id style serves as the back button; the preference decides whether it
		// appears, and a tap finishes the activity.
		backButton = (Button) findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(context))
		{
		backButton.setBackgroundResource(R.drawable.back);
	    backButton.setVisibility(View.VISIBLE);
	    backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		}
		else
		{
			backButton.setVisibility(View.GONE);
		}

		// Default base name, used when no filter is passed; a filtered launch replaces it with the
		// "title" extra.
		fileName = resources.getString(R.string.app_name);
		
		// The two lists are parallel: index 0 is the CSV label with its icon and index 1 the HTML
		// one. These indexes are the grid positions that proceedAfterPermission dispatches on.
		ArrayList<Integer> itemList = new ArrayList<Integer>();
		ArrayList<Integer> backIcons = new ArrayList<Integer>();
		itemList.add(R.string.export_csv);
		itemList.add(R.string.export_html);

		if (isDarkTheme) {
			backIcons.add(R.drawable.csv_icon_dark);
			backIcons.add(R.drawable.html_icon_dark);
		} else {
			backIcons.add(R.drawable.csv_icon);
			backIcons.add(R.drawable.html_icon);
		}

		where = " ( " + Event.IS_DELETED + " IS NULL  OR " + Event.IS_DELETED + " != " + Utils.IS_DELETED + " ) ";

		// The selection always drops rows whose IS_DELETED equals Utils.IS_DELETED while keeping
		// rows where it is NULL. A caller's filter X is appended as " AND X", so it narrows that
		// set and cannot bring deleted rows back.
		if (intent.hasExtra("where"))
		{
			where += " AND " + intent.getStringExtra("where");
			fileName = intent.getStringExtra("title");
			hasWhereCondition = true;
		}

		// After a recreation the text waiting for the save picker comes back from the cache file
		// onSaveInstanceState wrote, as it can be too large for the saved state itself.
		if (savedInstanceState != null) {
			File saved = new File(getCacheDir(), "export");
			// File.length is 0 when no cache file exists; FileInputStream then throws
			// FileNotFoundException, which is an IOException, so fileContent stays "".
			byte[] text = new byte[(int) saved.length()];
			try (DataInputStream in = new DataInputStream(new FileInputStream(saved))) {
				in.readFully(text);
				// Decodes with the default charset, the same one getBytes used when
				// onSaveInstanceState wrote the file.
				fileContent = new String(text);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(new GridListAdapter(this, itemList, backIcons));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Stored before the permission check, because the export may be triggered from
				// onRequestPermissionsResult or onActivityResult rather than from here.
				gridClickedPosition = position;
				CheckPermissions();

			}
		});

		// Runs after backButton is assigned, because UpdateTheme sets its background and would
		// fail on a null field.
		UpdateTheme();
		applyDisplayCutouts();
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the whole fileContent on every save, even when it is "", so a stale export from
		// an earlier run is overwritten.
		try (FileOutputStream out = new FileOutputStream(new File(getCacheDir(), "export"))) {
			out.write(fileContent.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void applyDisplayCutouts() {
		LinearLayout header = findViewById(R.id.header);
		// System bar and cutout insets are merged and spread over the layout. For example, a left
		// cutout of 80 px and a top bar of 24 px give the header padding of 80 on the left and 24
		// on top. The container and the ads area get only the side insets, and the main layout
		// gets the bottom one. The insets are returned unconsumed.
		ViewCompat.setOnApplyWindowInsetsListener(header, (v, insets) -> {
			Insets sb = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			v.setPadding(sb.left, sb.top, sb.right, 0);
			View chartsContainer = findViewById(R.id.container);
			chartsContainer.setPadding(sb.left, 0, sb.right, 0);
			View adsLayout = findViewById(R.id.ads_layout);
			adsLayout.setPadding(sb.left, 0, sb.right, 0);
			LinearLayout mainLayout = findViewById(R.id.main_layout);
			mainLayout.setPadding(0, 0, 0, sb.bottom);

			return insets;
		});
	}

	/**
	 * Does nothing in the light theme; in the dark theme it recolours the header, backgrounds and
	 * back arrow from the saved DarkTheme.
	 */
	void UpdateTheme() {
		if (!isDarkTheme)
			return;

		DarkTheme dt = Preferences.getDarkTheme(context);

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		mainLayout.setBackgroundColor(dt.getBackgroundColor());

		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		header.setBackgroundColor(dt.getHeaderColor());

		View dropShadow = findViewById(R.id.drop_shadow_view);
		dropShadow.setBackgroundColor(Color.parseColor("#5b5a5a"));

		RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
		container.setBackgroundColor(Color.parseColor("#5b5a5a"));

		LinearLayout listContainer = (LinearLayout) findViewById(R.id.list_container);
		listContainer.setBackgroundResource(R.drawable.dark_rounded_corners);

		View titleView = findViewById(R.id.add_to_list);
		titleView.setBackgroundColor(dt.getHeaderColor());

		backButton.setBackgroundResource(dt.getBackArrow());
	}

	/**
	 * Builds the CSV in three steps: a category id-to-name map, a localized header line, then one
	 * line per event. It ends in a save or, when no events match, only a toast.
	 */
	void exportCSV()
	{
		HashMap<Long, String> dictionary = new HashMap<Long, String>();
		String catwhere = "";
		catwhere = " ( " + Category.IS_DELETED + " IS NULL  OR " + Category.IS_DELETED + " != " + Utils.IS_DELETED + " ) ";
		// Only categories not marked deleted are loaded, so an event that points to a deleted or
		// unknown category gets an empty category cell.
		Cursor cursor = getContentResolver().query(Category.CONTENT_URI, CategoryList.PROJECTION, catwhere, null, Category.DEFAULT_SORT_ORDER);
		cursor.moveToFirst();
		// Walks the rows by count, advancing with moveToNext after each row; the positions start
		// at the first row from moveToFirst.
		for (int i = 0; i < cursor.getCount(); i++)
		{
			long id = cursor.getLong(cursor.getColumnIndex("_id"));
			String val = cursor.getString(cursor.getColumnIndex(Category.CATERGORY_NAME));
			dictionary.put(id, val);
			cursor.moveToNext();
		}

		if (cursor!=null){
			cursor.close();
		}
		
		// Header order must stay in step with the cell order of each row built below, for example
		// name, bill date, category, amount and so on up to notes.
		String contents =   resources.getString(R.string.name)+","+
									resources.getString(R.string.bill_date)+","+
				resources.getString(R.string.categories)+","+
							resources.getString(R.string.amount)+","+
							resources.getString(R.string.status)+","+
							resources.getString(R.string.event_done_date)+","+
							resources.getString(R.string.type)+","+
							resources.getString(R.string.priority)+","+
							resources.getString(R.string.invoice_emitted)+","+
							resources.getString(R.string.invoice_due)+","+
							resources.getString(R.string.phone_number)+","+
							resources.getString(R.string.web_site)+","+
							resources.getString(R.string.notes)+"\n";

		// Uses the selection built in onCreate, so a filtered launch exports only the caller's
		// subset, sorted by event date ascending.
		cursor = context.getContentResolver().query(Event.CONTENT_URI, CalendarStyle.PROJECTION, where, null, Event.EVENT_DATE + " ASC ");
		// With zero matching events no file is created; the cursor is closed and a toast is shown
		// instead.
		if (cursor.getCount()>0)
		{
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++)
			{    
				String title = cursor.getString(cursor.getColumnIndex(Event.TITLE));
				String category = "";
				// The map lookup returns null for a category id it does not hold, which the check
				// turns into an empty cell.
				String cat = dictionary.get(cursor.getLong(cursor.getColumnIndex(Event.CATERGORY_ID)));
				if (cat != null)
	               
					category = cat;
            
	            double amount = cursor.getDouble(cursor.getColumnIndex(Event.AMOUNT));
                
	            int typeId = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
	            String type = "";
	            // Type codes other than payable and receivable leave the type cell empty.
	            if (typeId == Utils.TYPE_PAYABLE)
	            	type = resources.getString(R.string.expense);
	            if (typeId == Utils.TYPE_RECEIVABLE)
	            	type = resources.getString(R.string.income);

	            int statusId = cursor.getInt(cursor.getColumnIndex(Event.STATUS));
                String status = "";
                // Only the paid status shows as paid; unpaid and any other code both show as
                // unpaid.
                if (statusId==Utils.TASK_STATE_UNPAID)
	                status = resources.getString(R.string.unpaid);
                else if(statusId==Utils.TASK_STATE_PAID)
                	status = resources.getString(R.string.paid);
                else
                	status = resources.getString(R.string.unpaid);

	            DateSerializer data = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.EVENT_DATE)));
	            int year = data.getYear();
	            int month = data.getMonth();
	            int day = data.getDay();
					   
	            // The month from DateSerializer is shifted up by one before formatting, so 0 is
	            // passed as 1; every date in both exports uses the same shift.
	            String dateString = Preferences.getFormattedDate(context, year, month+1, day);
				String dateStringPaid = "";
	            // The paid date is read only for paid events; other rows leave that column blank.
	            if (statusId==Utils.TASK_STATE_PAID){
	            	DateSerializer datapaid = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.PAID_DATE)));
		            year = datapaid.getYear();
		            month = datapaid.getMonth();
		            day = datapaid.getDay();
		           
		            dateStringPaid = Preferences.getFormattedDate(context, year, month+1, day);
	            }
	            
	            String notes = cursor.getString(cursor.getColumnIndex(Event.DESCRIPTION));
				
	            int priorityId = cursor.getInt(cursor.getColumnIndex(Event.PRIORITY_ID));
	            String priority = "";
	            // Unknown priority codes fall back to the normal label.
	            if (priorityId==Utils.PRIORITY_LEVEL_HIGH)
	            	priority = resources.getString(R.string.priority_high);
				else if(priorityId==Utils.PRIORITY_LEVEL_NORMAL)
					priority = resources.getString(R.string.priority_normal);
				else if(priorityId==Utils.PRIORITY_LEVEL_LOW)
					priority = resources.getString(R.string.priority_low);
				else
					priority = resources.getString(R.string.priority_normal);

	           
	            
				// The amount becomes text through string concatenation (12.5 gives "12.5") before
				// the currency formatting, and that result is passed through csvCell like the
				// free-text fields.
				String stringAmount = Preferences.getFormattedCurrency(context,amount+"");

				String invEm = "";
				String invDue = "";
				// An invoice date of 0 or less counts as not set and leaves its cell empty; the
				// due date below follows the same rule.
				if (cursor.getLong(cursor.getColumnIndex(Event.INVOICE_EMITTED)) > 0) {
					DateSerializer pData = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.INVOICE_EMITTED)));
					int pYear = pData.getYear();
					int pMonth = pData.getMonth();
					int pDay = pData.getDay();

					invEm = Preferences.getFormattedDate(context, pYear, pMonth + 1, pDay);
				}
				
				if (cursor.getLong(cursor.getColumnIndex(Event.INVOICE_DUE)) > 0) {
					DateSerializer pData = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.INVOICE_DUE)));
					int pYear = pData.getYear();
					int pMonth = pData.getMonth();
					int pDay = pData.getDay();

					invDue = Preferences.getFormattedDate(context, pYear, pMonth + 1, pDay);
				}

				// Title, category, amount, phone, website and notes go through Utils.csvCell.
				// Dates and the status, type and priority labels are written as they are.
				contents +=   Utils.csvCell(title)+","+
				dateString+","+
				Utils.csvCell(category)+","+
				Utils.csvCell(stringAmount)+","+
				status+","+
				dateStringPaid+","+
				type+","+
				priority+","+
				invEm+","+
				invDue+","+
				Utils.csvCell(cursor.getString(cursor.getColumnIndex(Event.PHONE_NUMBER)))+","+
				Utils.csvCell(cursor.getString(cursor.getColumnIndex(Event.WEBSITE)))+","+
				Utils.csvCell(notes)+"\n";
				
				cursor.moveToNext();
			}
			

			try {
				// Errors while closing the cursor are ignored, so the file is still saved.
				cursor.close();
			} catch(Exception ex){}

			// From API 30 the save goes through the system document picker, which answers later in
			// onActivityResult, so the text is parked in fileContent until writeFileContent writes it
			// there; below API 30 Utils.SaveToFile writes it at once.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
				fileContent = contents;
				SaveToFile_API30(fileName+".csv","text/csv");
			}
			else {
				// Below API 30 the text is handed straight to Utils.SaveToFile, and fileContent is
				// left untouched.
				Utils.SaveToFile(getBaseContext(),resources, fileName+".csv", contents);
			}
		}else
		{

			try {
				cursor.close();
			} catch(Exception ex){}

			// The same message is used for an empty filtered selection and for an empty database.
			Toast.makeText(getBaseContext(), R.string.all_wallets_no_transactions, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Produces the same columns, rows and empty-result handling as exportCSV, but as an HTML page
	 * with a styled table.
	 */
	void exportHTML()
	{
		HashMap<Long, String> dictionary = new HashMap<Long, String>();
		String catwhere = "";
		catwhere = " ( " + Category.IS_DELETED + " IS NULL  OR " + Category.IS_DELETED + " != " + Utils.IS_DELETED + " ) ";
		Cursor cursor = getContentResolver().query(Category.CONTENT_URI, CategoryList.PROJECTION, catwhere, null, Category.DEFAULT_SORT_ORDER);
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++)
		{
			long id = cursor.getLong(cursor.getColumnIndex("_id"));
			String val = cursor.getString(cursor.getColumnIndex(Category.CATERGORY_NAME));
			dictionary.put(id, val);
			cursor.moveToNext();
		}

		if (cursor!=null){
			cursor.close();
		}
		
		// The page heading is always the app name, even when a filter's title became the file
		// name.
		String contents = "<html><body><center><h1 style='color:#168da5;'>"+resources.getString(R.string.app_name)+"</h1><br/><br/>";
		
		contents += "<table style='border:1px solid #e3e3e3;border-collapse:collapse;' cellpadding='10' cellspacing='0'>";
		// Header row, in the same column order as the cells appended for each event below.
		contents += "<tr  bgcolor='#168da5' style='color: white;'>";
		contents += "<td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.name)+"</b></td>";
		contents += "<td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.bill_date)+"</b></td>";
		contents += "<td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.categories)+"</b></td>";
		contents += "<td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.amount)+"</b></td>";
		contents += "<td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.status)+"</b></td>";
		contents += "<td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.event_done_date)+"</b></td>";
		contents += "<td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.type)+"</b></td>";
		contents += "<td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.priority)+"</b></td>";
		contents += "<td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.invoice_emitted)+"</b></td>";
		contents += "<td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.invoice_due)+"</b></td>";
		contents += "<td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.phone_number)+"</b></td>";
		contents += "<td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.web_site)+"</b></td>";
		contents += "<td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.notes)+"</b></td>";
		contents += "</tr>";

		// Same selection and ascending date order as the CSV export, so both formats list the rows
		// identically.
		cursor = context.getContentResolver().query(Event.CONTENT_URI, CalendarStyle.PROJECTION, where, null, Event.EVENT_DATE + " ASC ");
		if (cursor.getCount()>0)
		{
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++)
			{    
				String title = cursor.getString(cursor.getColumnIndex(Event.TITLE));
				String category = "";
				String cat = dictionary.get(cursor.getLong(cursor.getColumnIndex(Event.CATERGORY_ID)));
				if (cat != null)
	               
					category = cat;
            
	            double amount = cursor.getDouble(cursor.getColumnIndex(Event.AMOUNT));
                
	            int typeId = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
	            String type = "";
	            if (typeId == Utils.TYPE_PAYABLE)
	            	type = resources.getString(R.string.expense);
	            if (typeId == Utils.TYPE_RECEIVABLE)
	            	type = resources.getString(R.string.income);

	            int statusId = cursor.getInt(cursor.getColumnIndex(Event.STATUS));
                String status = "";
                if (statusId==Utils.TASK_STATE_UNPAID)
	                status = resources.getString(R.string.unpaid);
                else if(statusId==Utils.TASK_STATE_PAID)
                	status = resources.getString(R.string.paid);
                else
                	status = resources.getString(R.string.unpaid);

	            DateSerializer data = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.EVENT_DATE)));
	            int year = data.getYear();
	            int month = data.getMonth();
	            int day = data.getDay();
					   
	            String dateString = Preferences.getFormattedDate(context, year, month+1, day);
				String dateStringPaid = "";
	            if (statusId==Utils.TASK_STATE_PAID){
	            	DateSerializer datapaid = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.PAID_DATE)));
		            year = datapaid.getYear();
		            month = datapaid.getMonth();
		            day = datapaid.getDay();
		           
		            dateStringPaid = Preferences.getFormattedDate(context, year, month+1, day);
	            }
	            
	            String notes = cursor.getString(cursor.getColumnIndex(Event.DESCRIPTION));
				
	            int priorityId = cursor.getInt(cursor.getColumnIndex(Event.PRIORITY_ID));
	            String priority = "";
	            if (priorityId==Utils.PRIORITY_LEVEL_HIGH)
	            	priority = resources.getString(R.string.priority_high);
				else if(priorityId==Utils.PRIORITY_LEVEL_NORMAL)
					priority = resources.getString(R.string.priority_normal);
				else if(priorityId==Utils.PRIORITY_LEVEL_LOW)
					priority = resources.getString(R.string.priority_low);
				else
					priority = resources.getString(R.string.priority_normal);

	            // Rows alternate colour by cursor index: i = 0 is white, i = 1 is light grey, i =
	            // 2 white again.
	            String rowColor = "'#ffffff'";
		        if (i % 2 == 0)
		            rowColor = "'#ffffff'";
		        else
		        	rowColor = "'#f6f6f6'";

		        // The formatted currency is parsed as HTML and then turned back into HTML, so any
		        // markup in it is rendered rather than shown as text.
		        Spanned formattedAmount = Html.fromHtml(Preferences.getFormattedCurrency(context,amount+""));

				contents += "<tr bgcolor="+rowColor+">"; 
				// String.valueOf turns a null title into the text "null"; htmlEncode escapes
				// characters such as < and & so user text cannot break the table.
				contents += "<td style='border:1px solid #e3e3e3;'>"+TextUtils.htmlEncode(String.valueOf(title))+"</td>";
				contents += "<td style='border:1px solid #e3e3e3;'>"+dateString+"</td>";
				contents += "<td style='border:1px solid #e3e3e3;'>"+TextUtils.htmlEncode(category)+"</td>";
				contents += "<td style='border:1px solid #e3e3e3;'>"+Html.toHtml(formattedAmount)+"</td>";
				contents += "<td style='border:1px solid #e3e3e3;'>"+status+"</td>";
				contents += "<td style='border:1px solid #e3e3e3;'>"+dateStringPaid+"</td>";
				contents += "<td style='border:1px solid #e3e3e3;'>"+type+"</td>";
				contents += "<td style='border:1px solid #e3e3e3;'>"+priority+"</td>";

				String invEm = "";
				String invDue = "";
				// Same rule as the CSV: a stored value of 0 or less means no invoice date and an
				// empty cell.
				if (cursor.getLong(cursor.getColumnIndex(Event.INVOICE_EMITTED)) > 0) {
					DateSerializer pData = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.INVOICE_EMITTED)));
					int pYear = pData.getYear();
					int pMonth = pData.getMonth();
					int pDay = pData.getDay();

					invEm = Preferences.getFormattedDate(context, pYear, pMonth + 1, pDay);
				}

				contents += "<td style='border:1px solid #e3e3e3;'>"+invEm+"</td>";

				if (cursor.getLong(cursor.getColumnIndex(Event.INVOICE_DUE)) > 0) {
					DateSerializer pData = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.INVOICE_DUE)));
					int pYear = pData.getYear();
					int pMonth = pData.getMonth();
					int pDay = pData.getDay();

					invDue = Preferences.getFormattedDate(context, pYear, pMonth + 1, pDay);
				}

				contents += "<td style='border:1px solid #e3e3e3;'>"+invDue+"</td>";

				// Phone, website and notes are escaped like the title, and a null column also
				// appears as "null".
				contents += "<td style='border:1px solid #e3e3e3;'>"+TextUtils.htmlEncode(String.valueOf(cursor.getString(cursor.getColumnIndex(Event.PHONE_NUMBER))))+"</td>";
				contents += "<td style='border:1px solid #e3e3e3;'>"+TextUtils.htmlEncode(String.valueOf(cursor.getString(cursor.getColumnIndex(Event.WEBSITE))))+"</td>";
				contents += "<td style='border:1px solid #e3e3e3;'>"+TextUtils.htmlEncode(String.valueOf(notes))+"</td>";
				contents += "</tr>";
				cursor.moveToNext();
			}
			
			// The table and page are closed only in the non-empty branch; the empty branch builds
			// no page at all.
			contents += "</table>";
			contents += "</center></body></html>";
			
			try {
				cursor.close();
			} catch(Exception ex){}

			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
				fileContent = contents;
				SaveToFile_API30(fileName+".html","text/html");
			}
			else {
				Utils.SaveToFile(getBaseContext(),resources, fileName+".html", contents);
			}
		}else
		{
			try {
				cursor.close();
			} catch(Exception ex){}

			Toast.makeText(getBaseContext(), R.string.all_wallets_no_transactions, Toast.LENGTH_SHORT).show();
		}
		
	}

	void exportPDF(){
	}

	/**
	 * Routes each returning activity by request code. A picker result writes fileContent, a read
	 * result goes to readFileContent, and a return from app settings checks the storage permission
	 * again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("TAG","----------- Req Code "+requestCode);
	    if (requestCode == REQUEST_PERMISSION_SETTING_ANDROID_R_WRITE) {
	        if (resultCode == RESULT_OK) {
	            if (data.getData() != null) {
	            	writeFileContent(data.getData());
	            }
	        }
	        // A filtered screen closes after the picker returns, whether the user saved or
	        // cancelled.
	        if (hasWhereCondition)
	        	finish();
	    }
		if (requestCode == REQUEST_PERMISSION_SETTING_ANDROID_R_READ) {
			if (resultCode == RESULT_OK) {
				if (data.getData() != null) {
					readFileContent( data.getData());
				}

			}
		}

		if (requestCode == REQUEST_PERMISSION_SETTING)
		{
			// Returning from app settings exports only if the user actually granted storage access
			// there; otherwise nothing happens.
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
			{
				proceedAfterPermission();
			}
		}
	}
	
	/**
	 * Request codes only need to differ from one another: 100 tags the runtime permission request,
	 * 101 the settings screen, and 2296 and 2298 the write and read pickers.
	 */
	private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
	private static final int REQUEST_PERMISSION_SETTING = 101;
	private boolean sentToSettings = false;

	private static final int REQUEST_PERMISSION_SETTING_ANDROID_R_WRITE = 2296;
	private static final int REQUEST_PERMISSION_SETTING_ANDROID_R_READ = 2298;


	/**
	 * From API 30 no storage permission is requested, as the document picker grants access to the
	 * single document it returns. Older versions export at once if the permission is held and
	 * otherwise start the request flow.
	 */
	private void CheckPermissions()
	{
		// API 30 and above go this path
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R)
		{
			proceedAfterPermission();
		}
		else if (isPermissionGranted())
		{
			// Permission is granted
			proceedAfterPermission();
		}
		else
		{
			requestPermission();
		}
		
	}

	private boolean isPermissionGranted() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED;
	}

	private void requestPermission() {
		CheckPermissionsForOldVersions();
	}

	/**
	 * Chooses how to ask for storage access. Below API 23 the permission is granted at install, so
	 * the export runs at once. When the system wants a rationale, the dialog re-requests it. When
	 * the saved flag shows an earlier request, the dialog sends the user to app settings.
	 * Otherwise the system prompt is shown.
	 */
	void CheckPermissionsForOldVersions() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				{


					// Check Permissions Now
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
					{
						// user rejected the permission
						showPermissionsDialog(true);
					} else {
						if (Preferences.getWritePermission(context)) {
							showPermissionsDialog(false);
						} else {
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
						}
					}
					// The flag is recorded after any of these branches, so the next refusal
					// without a rationale leads to the settings dialog instead of a silent prompt.
					Preferences.saveWritePermission(context, true);
				}
				else
				{
					proceedAfterPermission();
				}
			}
			else
			{
				proceedAfterPermission();
			}
		}
		catch(Exception cex){
			// Any exception along the way is reported only as a long toast with its message.
			Toast.makeText(getBaseContext(),cex.getMessage(),Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * firstShow picks what Allow does: true asks the system again, and false opens this app's
	 * details settings, whose return onActivityResult handles under REQUEST_PERMISSION_SETTING.
	 */
	void showPermissionsDialog(final boolean firstShow)
	{
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);
		// This local copy shadows the field but reads the same resources of this activity.
		Resources resources = context.getResources();
		TextView title = (TextView) dialog.findViewById(R.id.title);
		TextView text = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
		Button yesButton = (Button) dialog
				.findViewById(R.id.bmessageDialogYes);
		Button noButton = (Button) dialog
				.findViewById(R.id.bmessageDialogNo);

		title.setText(R.string.permission_storage_title);
		text.setText(resources.getString(R.string.allow_permission));

		Utils.setTitleFont(title, context);

		
		yesButton.setText(resources.getString(R.string.allow));
		noButton.setText(resources.getString(R.string.cancel));

		// if button is clicked, close the custom dialog
		yesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (firstShow)
					ActivityCompat.requestPermissions(Export.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
				else
				{
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivityForResult(intent, REQUEST_PERMISSION_SETTING);

					Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
				}
			}
		});

		noButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// In the dark theme, SRC_IN tints both button backgrounds with the header colour while
		// keeping their shapes.
		if(Preferences.getIsDarkTheme(context))
		{
			DarkTheme dt = Preferences.getDarkTheme(context);

			title.setTextColor(dt.getTitleColor());

			LinearLayout title_bg = (LinearLayout) dialog.findViewById(R.id.title_layout);
			title_bg.setBackgroundColor(dt.getHeaderColor());

			title.setBackgroundColor(dt.getHeaderColor());

			LinearLayout main_bg = (LinearLayout) dialog.findViewById(R.id.layout_root);
			main_bg.setBackgroundColor(dt.getBackgroundColor());

			View line = dialog.findViewById(R.id.line_view);
			line.setBackgroundColor(dt.getBackgroundColor());

			text = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
			text.setTextColor(dt.getTextColor());

			PorterDuffColorFilter br = new PorterDuffColorFilter(dt.getHeaderColor(), PorterDuff.Mode.SRC_IN);
			yesButton.getBackground().setColorFilter(br);
			noButton.getBackground().setColorFilter(br);

			yesButton.setTextColor(dt.getMainButtonTextColor());
			noButton.setTextColor(dt.getMainButtonTextColor());
		}

		dialog.show();
	}

	/**
	 * Shows a reading toast, then runs the export for the stored grid position; -1 or any position
	 * without a branch does nothing.
	 */
	private void proceedAfterPermission()
	{
		Toast.makeText(getBaseContext(), R.string.reading_data, Toast.LENGTH_LONG).show();
		if (gridClickedPosition==0)
		{
			exportCSV();
			// When opened with a filter, the activity closes right after the export call; from API
			// 30 it closes once the picker has returned, as a finished activity gets no result.
			if (hasWhereCondition && Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
				finish();
		}
		else if (gridClickedPosition==1)
		{
			exportHTML();
			if (hasWhereCondition && Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
				finish();
		}
		else if(gridClickedPosition == 2) {
			exportPDF();
			if (hasWhereCondition)
				finish();
		}
	}
	
	/**
	 * A grant exports at once, and a refusal that still allows a rationale shows the dialog again.
	 * A permanent refusal only shows a toast. An empty grantResults array, as after an interrupted
	 * request, skips the grant branch.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		 
		if (requestCode == EXTERNAL_STORAGE_PERMISSION_CONSTANT) {
		    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		    {
		        //user has granted our permission
		        proceedAfterPermission();
		    }
		    else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
		    {
		        //user has rejected our permission request
		        showPermissionsDialog(true);
		    }
		    else
		    {
		        Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
		    }
		}
	}

	/**
	 * ACTION_CREATE_DOCUMENT lets the user pick the location and name, suggested as fileName; the
	 * result code routes the chosen URI to writeFileContent.
	 */
	private void SaveToFile_API30(String fileName,String mimeType){
		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		// CATEGORY_OPENABLE restricts the picker to documents that can be opened as a stream,
		// which writeFileContent needs for openFileDescriptor.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(mimeType);
		intent.putExtra(Intent.EXTRA_TITLE, fileName);
		// EXTRA_INITIAL_URI exists only from API 26, so older versions open the picker at its
		// default place. It takes a document Uri, here the Documents folder of the primary storage.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Documents"));
		}

		// The picker's answer comes back to onActivityResult under this code, and the activity
		// must still be running to receive it.
		startActivityForResult(intent, REQUEST_PERMISSION_SETTING_ANDROID_R_WRITE);
	}

	/**
	 * Writes the whole of fileContent to the picked document using the default charset. A null
	 * descriptor means no write and no toast.
	 */
	private void writeFileContent(Uri uri){
		// "w" mode opens the chosen document for writing through a file descriptor, which is
		// closed again even when the write fails.
		try (ParcelFileDescriptor pfd = getContentResolver().
                    openFileDescriptor(uri, "w")) {
            if (pfd!=null){
                FileOutputStream fileOutputStream =
                        new FileOutputStream(pfd.getFileDescriptor());
                byte[] bodyInBytes =fileContent.getBytes();
                fileOutputStream.write(bodyInBytes);
                fileOutputStream.close();
                pfd.close();
                // The success toast shows only after the bytes were written and both streams
                // closed without an exception.
                Toast.makeText(context, resources.getString(R.string.budget_details_amount_saved), Toast.LENGTH_SHORT).show();
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException from opening or writing is shown to the user as its message.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
	}

	/**
	 * Opens the picker for any file type; the chosen Uri comes back under the read request code
	 * and goes to readFileContent.
	 */
	void readFileRequest(String fName) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Documents"));
		}
		startActivityForResult(intent, REQUEST_PERMISSION_SETTING_ANDROID_R_READ);
	}

	/**
	 * Reads the picked document line by line through a descriptor opened in "r" mode, printing
	 * each line; an IOException is only printed.
	 */
	void readFileContent(Uri uri) {
		try {
			ParcelFileDescriptor pfd = getContentResolver().
					openFileDescriptor(uri, "r");
			if (pfd!=null){
				FileInputStream fileInputStream =
						new FileInputStream(pfd.getFileDescriptor());

				BufferedReader br = new BufferedReader(new InputStreamReader(fileInputStream));
				String strLine;
				while ((strLine = br.readLine()) != null) {
					// Print the content on the console
					System.out.println(strLine);
				}
				br.close();
				fileInputStream.close();

				pfd.close();
			}


		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
