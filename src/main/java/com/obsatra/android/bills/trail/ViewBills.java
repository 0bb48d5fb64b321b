/*
 * Shows the bills of one category, whose id arrives as a string extra, in a list sorted by event
 * date, with the category name in the calendar caption and a summary of paid and unpaid totals for
 * expenses and income. onCreate picks the theme and inflates the layout. loadContent then resolves
 * the category, calls updateList to query events and fill the adapter and totals, and applies
 * theme colours and inset padding; onResume runs loadContent again. Tapping a row opens AddEvent
 * for that row, and the context menu can edit or delete it; a delete refreshes the list and
 * broadcasts updates to the home screen widgets. The where and cursor fields carry state between
 * loadContent, updateList and the delete handler.
 */
package com.obsatra.android.bills.trail;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.obsatra.android.bills.trail.add.AddEvent;
import com.obsatra.android.bills.trail.db.Category;
import com.obsatra.android.bills.trail.db.Event;
import com.obsatra.android.bills.trail.themes.DarkCalendar;
import com.obsatra.android.bills.trail.themes.Theme;

import java.util.Calendar;
import java.util.Locale;

public class ViewBills extends AppCompatActivity {
    private static final String tag = "ListActivity";
	
	Resources resources;
	Button backButton;
	ListView listView;
	TextView noEvent;
	
	Context context;
	
	//Support Variables
	private Calendar calendar;
	/**
	 * -1 marks the date fields as not yet set, so loadContent fills them from today only on its
	 * first run and later runs keep them.
	 */
	private int month=-1, year=-1, date=-1;
	int filterValue;
	/**
	 * SQL filter built in loadContent and reused by updateList; null means the event query has no
	 * filter.
	 */
	String where = null;
	boolean isDarkTheme = false;
	/**
	 * Cursor behind the current adapter, kept so the next updateList can release it after swapping
	 * adapters.
	 */
	Cursor cursor;
			
	// Calendar Caption Variables
	private TextView monthName;
	private Button nextMonth;
	private Button prevMonth;
	
    @Override
    public void onCreate(Bundle savedInstanceState){
        // Any exception is swallowed, so a failure here leaves the default window layout and
        // startup continues.
        try { EdgeToEdge.enable(this); } catch (Exception e) { }
        // false asks for light-coloured status bar icons, which suits dark bar backgrounds.
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
            .setAppearanceLightStatusBars(false);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
            .setAppearanceLightNavigationBars(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q on, this stops the system from drawing a contrast scrim behind the
            // navigation bar.
            getWindow().setNavigationBarContrastEnforced(false);
        }
        // From Android P on, content may extend into cutouts on the short edges;
        // applyDisplayCutouts pads the views to compensate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
    	    getWindow().getAttributes().layoutInDisplayCutoutMode
    	    	= WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    	
    	// Apply the selected Theme
    	isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
		// setTheme has to run before super.onCreate and setContentView, or the already inflated
		// views would keep the default style.
		if(isDarkTheme)
			setTheme(R.style.AppThemeDark);
		
        super.onCreate(savedInstanceState);
    	Utils.setLanguage(getBaseContext());
        setContentView(R.layout.view_bills);
        loadContent();
    }
    
    /**
     * Runs from onCreate and again from every onResume, so a first launch runs it twice. Each run
     * rereads preferences, rebuilds the list and repaints the theme, so changes made on other
     * screens show up on return.
     */
    void loadContent(){
    	Intent intent = getIntent();
        // With no data URI, Event.CONTENT_URI is used; the context menu builds item URIs by
        // appending a row id to this URI.
        if (intent.getData() == null) {
            intent.setData(Event.CONTENT_URI);
        }
        
        
        resources = getResources();
        context = this;
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(R.string.app_name);
        Utils.setTitleFont(title, context);
        
        noEvent = (TextView)findViewById(R.id.no_event);
       
        //Get Support Preferences
		filterValue = Preferences.getListTypeVisible(context);
        
        //Initialize calendar parameters
        calendar = Calendar.getInstance(Locale.getDefault());
        if(month == -1){
	        month = calendar.get(Calendar.MONTH);
			year = calendar.get(Calendar.YEAR);
			date = calendar.get(Calendar.DATE);
        }
        
        //Set the Calendar Caption Visibility
        prevMonth = (Button)findViewById(R.id.prevMonth);
        monthName = (TextView)findViewById(R.id.currentMonth);
        nextMonth = (Button)findViewById(R.id.nextMonth);
        // The month arrows are hidden because the caption shows a category name, not a month.
        prevMonth.setVisibility(View.GONE);
        nextMonth.setVisibility(View.GONE);
        
        /* Remove Recursive Info and Add Buttons from list*/
        Button recursiveButton = (Button) findViewById(R.id.recursive_icon);
        Button addButton = (Button) findViewById(R.id.add);
        addButton.setVisibility(View.GONE);
        recursiveButton.setVisibility(View.GONE);
        // Set back button visibility
        backButton = (Button)findViewById(R.id.style);
        if(Preferences.getIsShownBackButton(context)){
        	backButton.setBackgroundResource(R.drawable.back);
        	backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
            		ViewBills.this.finish();
            	}
        	});
        }else{
        	backButton.setVisibility(View.GONE);
        }
        
        
        listView = (ListView)findViewById(R.id.event_list);
        // The extra must be a string holding a long: Long.parseLong throws NumberFormatException
        // otherwise. For example "7" gives the filter "<CATERGORY_ID column> = 7".
        if(intent.hasExtra(Event.CATERGORY_ID)){
        	long categoryId = Long.parseLong(intent.getStringExtra(Event.CATERGORY_ID));
        	where = Event.CATERGORY_ID+" = "+categoryId;
            String[] projection = new String[] {
                    "_id", Category.CATERGORY_NAME,
            };  
            String filter = "_id = "+categoryId;
            // Looks up the category row with the same id; its name becomes the caption text in
            // monthName.
            Cursor cur = managedQuery(Category.CONTENT_URI, projection, filter, null, Category.DEFAULT_SORT_ORDER);
            if(cur.getCount() > 0){
            	cur.moveToFirst();
            	monthName.setText(cur.getString(cur.getColumnIndex(Category.CATERGORY_NAME)));
            }else{
            	Log.i("Bills", "Invalid Category");
            	finish(); // Finish the activity
            }
            // The cursor is taken out of activity management before closing, so the activity does
            // not later try to requery or close it again.
            stopManagingCursor(cur);
            cur.close();
        }else{
        	Log.i("Bills", "No Data"); // Insufficient Info
        	finish(); // Finish the activity
        }
        
        // Must run after where is set above, since the event query uses it.
        updateList();
        
    	// Calendar Themeing
        Theme calendarTheme = null;
	    // The dark theme overrides whatever calendar theme is saved in preferences.
	    if(isDarkTheme){ // Dark Theme is selected -- overwrite the default theme
	    	calendarTheme = new DarkCalendar();
	    }else
        	calendarTheme = Preferences.getCalendarTheme(context);
        RelativeLayout calendarHook = (RelativeLayout)findViewById(R.id.calendar_hook);
        FrameLayout calendarHeader = (FrameLayout)findViewById(R.id.calendar_header);
        RelativeLayout summary = (RelativeLayout)findViewById(R.id.summary);
        
        // Paint the calendar with the selected theme
    	if(!calendarTheme.hasHook()){
        	// For themes without a hook, the hook is hidden but kept 13 dp tall (26 px at density
        	// 2.0) and the header's top margin is zeroed, so the month caption stays visible.
        	calendarHook.setVisibility(View.GONE);
        	// To show Calendar header (month name), adjust the height and topMargin
        	calendarHook.getLayoutParams().height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, context.getResources().getDisplayMetrics());
        	RelativeLayout.LayoutParams calParams = (RelativeLayout.LayoutParams) calendarHeader.getLayoutParams();
        	calParams.topMargin = 0;
        	calendarHeader.setLayoutParams(calParams);
        }else{
        	calendarHook.setVisibility(View.VISIBLE);
        	// Brought to front so the hook draws over the header.
        	calendarHook.bringToFront();
        }
    	// DarkCalendar's header background is used as a colour value, while other themes supply a
    	// drawable resource id.
    	if(isDarkTheme)
    		calendarHeader.setBackgroundColor(calendarTheme.getHeaderBackground());
    	else
    		calendarHeader.setBackgroundResource(calendarTheme.getHeaderBackground());
        prevMonth.setBackgroundResource(calendarTheme.getPreviousMonthIcon());
        nextMonth.setBackgroundResource(calendarTheme.getNextMonthIcon());
        monthName.setTextColor(calendarTheme.getHeaderColor());
        // A null font leaves the caption in its default typeface.
        if(calendarTheme.getMonthNameFontStyle(context) != null)
        	monthName.setTypeface(calendarTheme.getMonthNameFontStyle(context));
        summary.setBackgroundResource(calendarTheme.getSummaryBackground());
        // Light divider by default; UpdateTheme, called below, replaces it with the dark one when
        // the dark theme is on.
        ColorDrawable sage = new ColorDrawable(getResources().getColor(R.color.list_divider));
        listView.setDivider(sage);
        listView.setDividerHeight(1);
        
        // Support Customization Checks
        UpdateTheme();
        
        applyDisplayCutouts();
    }
    
    /**
     * Pads the screen's views from system bar and cutout insets. The header gets left, top and
     * right padding so the title clears the status bar. The list, calendar parts and empty text
     * get only side padding, and main_layout gets bottom padding so content clears the navigation
     * bar. The insets are returned unconsumed, so child views still receive them.
     */
    private void applyDisplayCutouts() {
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header), (v, windowInsets) -> {
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			v.setPadding(insets.left, insets.top, insets.right, 0);
			findViewById(R.id.calendar_hook).setPadding(insets.left, 0, insets.right, 0);
			findViewById(R.id.calendar_header).setPadding(insets.left, 0, insets.right, 0);
			findViewById(R.id.calendar_day_names).setPadding(insets.left, 0, insets.right, 0);
			findViewById(R.id.calendar).setPadding(insets.left, 0, insets.right, 0);
			findViewById(R.id.event_list).setPadding(insets.left, 0, insets.right, 0);
			findViewById(R.id.no_event).setPadding(insets.left, 0, insets.right, 0);
			findViewById(R.id.main_layout).setPadding(0, 0, 0, insets.bottom);
			return windowInsets;
		});
	}

	/**
	 * Does nothing unless the dark theme is on. It paints the background, header, summary, empty
	 * text and divider from the saved DarkTheme colours, and it must run after loadContent's
	 * divider setup so the gray divider wins.
	 */
	void UpdateTheme(){
        if(!isDarkTheme)
        	return;
        DarkTheme darkTheme = Preferences.getDarkTheme(context);
        findViewById(R.id.main_layout).setBackgroundColor(darkTheme.getBackgroundColor());
        ((LinearLayout)findViewById(R.id.header)).setBackgroundColor(darkTheme.getHeaderColor());
        findViewById(R.id.summary).setBackgroundColor(darkTheme.getHeaderColor());
        noEvent.setTextColor(darkTheme.getTextColor());
        ColorDrawable gray = new ColorDrawable(getResources().getColor(R.color.list_divider_dark));
        listView.setDivider(gray);
        listView.setDividerHeight(1);
    }
    
    /**
     * Queries events matching where, earliest date first, binds them to the list, wires tap and
     * long-press handling, and fills the summary totals from the same cursor.
     */
    void updateList(){
    	String[] from = new String[] { Event.TITLE};
        int[] to = new int[] { android.R.id.text1, android.R.id.text2};
        String sortOrder = Event.EVENT_DATE + " ASC ";
        
        // managedQuery ties the cursor to the activity lifecycle. CalendarStyle.PROJECTION has to
        // supply the AMOUNT, STATUS and TYPE columns read in the summary loop below.
        final Cursor c = managedQuery(Event.CONTENT_URI, CalendarStyle.PROJECTION, where, null, sortOrder);
        final SimpleCursorAdapterEventList listAdapter = new SimpleCursorAdapterEventList(
                this,
                R.layout.list_item,
                c,
                true,
                true,
                from,
                to
        );
        
        listView.setAdapter(listAdapter);
        // The cursor of the previous load is released now that the new adapter is in place.
        if (cursor != null) { stopManagingCursor(cursor); cursor.close(); }
        cursor = c;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			// id is the row id from the cursor's _id column. AddEvent expects it as a String
			// extra.
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				final Intent intent = new Intent( getBaseContext(), AddEvent.class );
				// The row id is sent as a decimal string, e.g. 42 becomes "42".
				intent.putExtra( "_id", "" + id); 
			    startActivity( intent );
			}
        });
        // Registers the activity itself, so a long press on a row reaches onCreateContextMenu.
        listView.setOnCreateContextMenuListener(this);
        
        /*
         * Summary Amount
         */
        RelativeLayout summary = (RelativeLayout)findViewById(R.id.summary);
		TextView paidPayable = (TextView)findViewById(R.id.paid_payable);
		TextView unpaidPayable = (TextView)findViewById(R.id.unpaid_payable);
		TextView paidReceivables = (TextView)findViewById(R.id.paid_receivables);
		TextView unpaidReceivables = (TextView)findViewById(R.id.unpaid_receivables);
        // An empty result hides the summary and shows the no-event text instead.
        if (c.getCount() > 0){
        	double sumExpensePaid = 0;
        	double sumExpenseUnpaid = 0;
        	
        	double sumIncomeReceived = 0;
        	double sumIncomeUnreceived = 0;
        	
        	double tempAmount;
        	int type, status;
	    	// setAdapter has moved the cursor onto a row, so it is put back before the first row
	    	// and the first moveToNext lands on row 0.
	    	c.moveToPosition(-1);
	    	while(c.moveToNext()){
	    		tempAmount = c.getDouble(c.getColumnIndex(Event.AMOUNT));
				status = c.getInt(c.getColumnIndex(Event.STATUS));
				type = c.getInt(c.getColumnIndex(Event.TYPE));
				
	    		// type 1 = expense, status 1 = paid
	    		if(type == Utils.TYPE_PAYABLE){
	    			if(status == Utils.TASK_STATE_PAID)
	    				sumExpensePaid += tempAmount;
	    			else
	    				sumExpenseUnpaid += tempAmount;
	    		}else{
	    			if(status == Utils.TASK_STATE_PAID)
	    				sumIncomeReceived += tempAmount;
	    			else
	    				sumIncomeUnreceived += tempAmount;
	    		}
	    	}
	    	// The total goes to the currency formatter as Java's string form of the double, e.g.
	    	// 15.5 becomes "15.5".
	    	paidPayable.setText(resources.getString(R.string.paid) + ": "+ Preferences.getFormattedCurrency(context, ""+ sumExpensePaid));
			unpaidPayable.setText(resources.getString(R.string.unpaid) + ": "+ Preferences.getFormattedCurrency(context, ""+ sumExpenseUnpaid));
			
			// Each label is prefixed with the localized expense or income word, so paid and unpaid
			// lines can be told apart in the summary.
			paidPayable.setText(getString(R.string.expense) + " " + resources.getString(R.string.paid) + ": "+ Preferences.getFormattedCurrency(context, ""+ sumExpensePaid));
			unpaidPayable.setText(getString(R.string.expense) + " " + resources.getString(R.string.unpaid) + ": "+ Preferences.getFormattedCurrency(context, ""+ sumExpenseUnpaid));
			paidReceivables.setText(getString(R.string.income) + " " + resources.getString(R.string.paid) + ": "+ Preferences.getFormattedCurrency(context, ""+ sumIncomeReceived));
	    	unpaidReceivables.setText(getString(R.string.income) + " " + resources.getString(R.string.unpaid) + ": "+ Preferences.getFormattedCurrency(context, ""+ sumIncomeUnreceived));
	    	
	    	summary.setVisibility(View.VISIBLE);
	    	noEvent.setVisibility(View.GONE);
	    	
		} else {
			summary.setVisibility(View.GONE);
			noEvent.setVisibility(View.VISIBLE);
		}
    }
    

    /**
     * Long-press menu for a list row. Menu info that is not adapter info ends the method with an
     * empty menu. Otherwise it inflates edit and delete entries, then adds entries from any
     * activities that handle the item URI under CATEGORY_ALTERNATIVE.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Inflate menu from XML resource
        MenuInflater inflater = getMenuInflater();
        AdapterView.AdapterContextMenuInfo info;
        // Cast the given Menuinfo to an AdapterContextMenuinfo
        try {
                info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
                return;
        }
        inflater.inflate(R.menu.list_context_menu, menu);
        // The item URI is the list's data URI with the row id appended, e.g. row 5 gives ".../5".
        Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), 
                Integer.toString((int) info.id) ) );
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(this, ViewBills.class), null, intent, 0, null);
    }
    
    /**
     * Edit opens AddEvent with the row id, just as a tap does. Delete removes the row through the
     * content resolver at the item URI; other items go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        try {
                // Casts the incoming data object into the type for 
                // AdapterView objects.
                info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
                // The object is not an AdapterView.AdapterContextMenuInfo,
                // so just return.
                return false;
        }
        // Gets the URI associated with the current list item
        Uri listItemUri = ContentUris.withAppendedId(getIntent().getData(), info.id);
        switch (item.getItemId()) {
            case R.id.context_edit:
            {
                final Intent intent = new Intent( getBaseContext(), AddEvent.class );
				intent.putExtra( "_id", "" + info.id); 
				startActivity( intent ); 
				return true;
            }
            case R.id.context_delete:
            {
            	// Delete the list item associated with the URI
                getContentResolver().delete(listItemUri, null, null);
                // After a delete, the widgets and this list are refreshed so their totals no
                // longer include the removed bill.
                updateWidget();
                updateList();
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
    }

	/**
	 * Reloading on every resume picks up bills changed in AddEvent and preference changes made
	 * elsewhere.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadContent();
	}
	
	/**
	 * Sends ACTION_APPWIDGET_UPDATE to each of the four widget provider classes, carrying that
	 * class's current instance ids. The explicit intents reach only the named provider, and a
	 * class with no placed widgets gets an empty id array.
	 */
	void updateWidget(){
		// Update Widget
        Intent intent = new Intent(this, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int ids[] = AppWidgetManager.getInstance(getApplication())
        		.getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
				
		// Update PayableWidget
        intent = new Intent(this, WidgetProviderPayable.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        ids = AppWidgetManager.getInstance(getApplication())
        		.getAppWidgetIds(new ComponentName(getApplication(), WidgetProviderPayable.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
		
		// Update ReceivableWidget
        intent = new Intent(this, WidgetProviderReceivable.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        ids = AppWidgetManager.getInstance(getApplication())
        		.getAppWidgetIds(new ComponentName(getApplication(), WidgetProviderReceivable.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
		
		// Update TodayBillsWidget 
        intent = new Intent(this, WidgetProviderTodayBills.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
        ids = appWidgetManager.getAppWidgetIds(new ComponentName(getApplication(), WidgetProviderTodayBills.class));
        // The today-bills widget also gets its lists collection marked changed, so its rows are
        // fetched again and not just redrawn.
        appWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.lists);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
	}
}
