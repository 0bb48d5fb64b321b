/*
 * Shows one month of bills as a list, with a header to step between months, a filter for expense
 * or income, and a summary of paid and unpaid totals. onCreate wires up the views, theme, quick
 * action and popup, then calls updateList. updateList builds a date-range query for the month held
 * in the fields month and year, applies the filter and sort preferences, attaches the cursor to
 * the list and sums the amounts. The arrow buttons, quick action, menus, date picker and popup
 * change those fields and then call updateList. onResume reruns onCreate so that preference
 * changes made elsewhere take effect.
 */
package com.obsatra.android.bills.trail.backup;

import android.app.Activity;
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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsatra.android.bills.trail.CalendarDateAdapter;
import com.obsatra.android.bills.trail.Preferences;
import com.obsatra.android.bills.trail.R;
import com.obsatra.android.bills.trail.Search;
import com.obsatra.android.bills.trail.SimpleCursorAdapterEventList;
import com.obsatra.android.bills.trail.Templates;
import com.obsatra.android.bills.trail.Utils;
import com.obsatra.android.bills.trail.WidgetProvider;
import com.obsatra.android.bills.trail.WidgetProviderPayable;
import com.obsatra.android.bills.trail.WidgetProviderReceivable;
import com.obsatra.android.bills.trail.add.AddEvent;
import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.db.Event;
import com.obsatra.android.bills.trail.popup.ActionItem;
import com.obsatra.android.bills.trail.popup.QuickAction;
import com.obsatra.android.bills.trail.themes.Theme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The activity is the click listener for the two month arrows and the item listener for the
 * drop-down popup list.
 */
public class ListStyle extends Activity implements OnClickListener,OnItemClickListener{

	Button addButton;
	ListView listView;
	private Button nextMonth;
	private Button prevMonth;
	Button listFilter;
	private TextView monthName;
	/**
	 * Month (zero-based like Calendar.MONTH; the arrow buttons wrap it between 0 and 11), year and
	 * day being shown. A value of -1 means not yet set, and onCreate fills them from the current
	 * date only in that case.
	 */
	private int month = -1;
	private int year = -1 ;
	private int date = -1;
	private Calendar calendar;    
	/**
	 * Cursor currently behind the list, kept so that updateList can stop managing and close it
	 * once a new one replaces it.
	 */
	private Cursor listCursor;
	private CalendarDateAdapter adapter;
	/**
	 * Active type filter, one of CalendarStyle.ID_ALL, ID_PAYABLE or ID_RECEIVABLE, loaded from
	 * and saved to Preferences.
	 */
	int filterValue;
	Resources resources;
	Context context;
	private static final String tag="ListActivity";
	Button recursiveButton ;
	/**
	 * Entries of the drop-down popup, each made of a label, then "::", then the decimal string
	 * resource id. They are filled in onCreate before popupWindowDogs reads them.
	 */
	String[] popUpContents;
	PopupWindow popupWindowDogs;

	/**
	 * Moves the list to the picked year and month. The picked day is ignored and date keeps its
	 * old value, so the next dialog opens on that old day.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener =
    	new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			year = selectedYear;
			month = selectedMonth;
			updateList();
		}
	};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bills_list_view);

        // If no data was given in the intent (because we were started
        // as a MAIN activity), then use our default content provider.
        Intent intent = getIntent();
        // Context menu and option intents append event ids to this URI, so it has to be set even
        // when the activity was started without data.
        if (intent.getData() == null) {
            intent.setData(Event.CONTENT_URI);
        }

        resources = getResources();
        context = this;
        TextView title=(TextView)findViewById(R.id.title);
    	title.setText(R.string.app_name);
    	Utils.setTitleFont(title, context);
    	
    	// Restores the type filter that the quick action last saved.
    	filterValue = Preferences.getListTypeVisible(context);
        
        //using current date
        calendar = Calendar.getInstance(Locale.getDefault());
        // Skipped on reruns from onResume, where month already holds the shown month.
        if(month == -1){
	        month = calendar.get(Calendar.MONTH);
	        year = calendar.get(Calendar.YEAR);
	        date = calendar.get(Calendar.DAY_OF_MONTH);
        }
        prevMonth = (Button) this.findViewById(R.id.prevMonth);
        prevMonth.setOnClickListener(this);
        monthName = (TextView) this.findViewById(R.id.currentMonth);
        nextMonth = (Button) this.findViewById(R.id.nextMonth);
        nextMonth.setOnClickListener(this);
        addButton = (Button) this.findViewById(R.id.add);
        recursiveButton= (Button) this.findViewById(R.id.recursive_icon);
        listFilter =(Button) this.findViewById(R.id.style);
        listView = (ListView) this.findViewById(R.id.event_list);
        if (intent.hasExtra("date")){
	    	// The extra is a decimal string of a long; a non-numeric value makes parseLong throw
	    	// NumberFormatException.
	    	Long dateMilli = Long.parseLong(intent.getStringExtra("date"));
	    	DateSerializer ser = new DateSerializer(dateMilli);
	    	year = ser.getYear();
	        month = ser.getMonth();
	        date = ser.getDay();			        
	    	// Applied once: onResume reruns this setup and keeps the month shown since then.
	    	intent.removeExtra("date");
	    }
        // First fill of the list. It needs monthName, listFilter and listView to be found above,
        // because updateList writes to all three.
        updateList();
        addButton.setOnClickListener(new OnClickListener() {
    	 	public void onClick(View v) {
	 			Intent i;
	 			i = new Intent(getBaseContext(), AddEvent.class);
	 			startActivity(i);
	    	 }

    	});
        recursiveButton.setOnClickListener(new OnClickListener() {
       	 	public void onClick(View v) {
    			Utils.showFullVersionDialog(context);
	    	}

       });
        /**
         * Quick action
         * */
        final ActionItem all = new ActionItem(CalendarStyle.ID_ALL, resources.getString(R.string.all));
    	final ActionItem payable = new ActionItem(CalendarStyle.ID_PAYABLE, resources.getString(R.string.expense));
    	final ActionItem receivable = new ActionItem(CalendarStyle.ID_RECEIVABLE, resources.getString(R.string.income));

    	// Vertical quick action with three items; its listener below changes the filter.
    	final QuickAction quickAction = new QuickAction(this, QuickAction.VERTICAL);
    	
    	quickAction.addActionItem(all);
    	quickAction.addActionItem(payable);
    	quickAction.addActionItem(receivable);
    	
    	//setup the action item click listener
    	quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
                    public void onItemClick(QuickAction source, int pos, int actionId) {
                    	ActionItem actionItem = quickAction.getActionItem(pos);
                    	
                    	// Each branch acts only if the choice differs from the current filter. It
                    	// saves the choice so the onResume rebuild reads the same value, then
                    	// requeries. For example, picking expense while ID_ALL is active sets
                    	// filterValue to ID_PAYABLE, and updateList then adds the TYPE = 1 clause.
                    	if (actionId == CalendarStyle.ID_ALL) {
                    	 	if(filterValue != actionId){
			 					filterValue = CalendarStyle.ID_ALL;
			 					Preferences.setListTypeVisible(context, actionId);
			 				    updateList();
			 				}
                    	 } else if (actionId == CalendarStyle.ID_PAYABLE) {
                    		 if(filterValue != actionId){
			 					filterValue = CalendarStyle.ID_PAYABLE;
			 					Preferences.setListTypeVisible(context, actionId);
			 				    updateList();
			 				}
                    	} else if (actionId == CalendarStyle.ID_RECEIVABLE){
                    		if(filterValue != actionId){
	 							filterValue = CalendarStyle.ID_RECEIVABLE;
	 							Preferences.setListTypeVisible(context, actionId);
	 				    		updateList();
	 				    	}
                    	}
                    }
                });
        		
                //setup on dismiss listener
                quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {			
                    public void onDismiss() {
                    	
                    }
                });
                
        listFilter.setBackgroundResource(R.drawable.filter);
        listFilter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				quickAction.show(v);
			}
        });
		Theme theme = Preferences.getCalendarTheme(context);
		RelativeLayout hook=(RelativeLayout)findViewById(R.id.calendar_hook);
		FrameLayout frameHeader=(FrameLayout)findViewById(R.id.calendar_header);
        RelativeLayout summaryBackground=(RelativeLayout)findViewById(R.id.summary);
        // Themes without a hook hide it and shrink its height to 13 dip, converted to pixels for
        // this display's density. Themes with a hook show it and raise it above its siblings.
        if(!theme.hasHook()){
			hook.setVisibility(View.INVISIBLE);
			hook.getLayoutParams().height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 13, context
							.getResources().getDisplayMetrics());
		}else{
			hook.setVisibility(View.VISIBLE);
			hook.bringToFront();
		}
		frameHeader.setBackgroundResource(theme.getHeaderBackground());
		prevMonth.setBackgroundResource(theme.getPreviousMonthIcon());
		nextMonth.setBackgroundResource(theme.getNextMonthIcon());
		monthName.setTextColor(theme.getHeaderColor());
		// A null font style leaves the month name in its default typeface.
		if (theme.getMonthNameFontStyle(context) != null){
			monthName.setTypeface(theme.getMonthNameFontStyle(context));
		}
		summaryBackground.setBackgroundResource(theme.getSummaryBackground());
         //----------------Pop up---------------------//
         List<String> menu = new ArrayList<String>();
	
	     // Each entry pairs the visible text with its resource id after "::". The popup adapter
	     // stores the id as the view tag, and onItemClick compares it against R.string ids.
	     menu.add(getString(R.string.current_month) + "::" + R.string.current_month);
	     menu.add(getString(R.string.go_to) + "::" + R.string.go_to);
	     menu.toArray(popUpContents = new String[menu.size()]);
	     // Built only after popUpContents is filled, because the adapter takes that array.
	     popupWindowDogs =popupWindowDogs();
	     final TextView more = (TextView)findViewById(R.id.more);
	     more.setVisibility(View.VISIBLE);
	     more.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				popupWindowDogs.showAsDropDown(v, -1, 0);
			}
		});
    }


    /**
     * Rebuilds the list and summary for month and year. It sets the header text and queries events
     * from the first day at 0:00 to the last day at 23:59 of the month, with the type and
     * completed filters and the chosen sort order. It then swaps in the new cursor and either
     * fills the four totals or shows the empty message.
     */
    void updateList(){
    	updateFilterIcon();
    	monthName.setText(Utils.getMonthAsString(this.month, this.context) + " " + this.year);
        
        // Used to map event items from the Cursor to views.
        String[] fromFields = new String[] { Event.TITLE };
        int[] toViews = new int[] { android.R.id.text1, android.R.id.text2 };
        
        Calendar c=Calendar.getInstance();
        // Setting the day to 1 together with year and month keeps the calendar in the target
        // month; keeping today's day could roll a February into March on the 30th.
        // getActualMaximum then gives, for example, 29 for February of a leap year and 30 for
        // April.
        c.set(year, month, 1);
        int lastDate = c.getActualMaximum(Calendar.DATE);
        DateSerializer ser1 = new DateSerializer(this.year, this.month, 1,0,0);
		DateSerializer ser2 = new DateSerializer(this.year, this.month, lastDate,23,59);
		// Both bounds are inclusive, so an event at 23:59 on the last day still appears.
		String where = Event.EVENT_DATE+ " >= "+ser1.getSerializedDate()+" AND "+Event.EVENT_DATE+" <= "+ser2.getSerializedDate();
        // ID_ALL adds nothing; payable restricts TYPE to 1 and receivable to 2. Any other value
        // also leaves all types in.
        if((filterValue == CalendarStyle.ID_ALL)){
			
		} else if(filterValue == CalendarStyle.ID_PAYABLE){
			where = where + " AND "+Event.TYPE+" = 1";
		} else if(filterValue == CalendarStyle.ID_RECEIVABLE){
			where = where + " AND "+Event.TYPE+" = 2";
		}
		
		
		String sortOrder = Event.DEFAULT_SORT_ORDER;
		// Sort codes: 1 is the default order, 2 is priority descending, 3 is type ascending, 4 is
		// status descending and 5 is event date ascending. Any other code keeps the default.
		int sortType = Preferences.getSortBy(context);
		if(sortType == 1) {
    		sortOrder = Event.DEFAULT_SORT_ORDER;
    	} else if (sortType == 2 ) {
    		sortOrder = Event.PRIORITY_ID + " DESC ";
    	} else if (sortType == 3) {
    		sortOrder = Event.TYPE + " ASC ";
    	} else if (sortType == 4) {
    		sortOrder = Event.STATUS + " DESC ";
    	} else if ( sortType == 5){
    		sortOrder = Event.EVENT_DATE + " ASC ";
    	}
		boolean isHideCompletedChecked = Preferences.getIsHideCompleted(context);
		// Hiding completed items drops rows whose STATUS is 1.
		if (isHideCompletedChecked) {
			where = where + " AND "+Event.STATUS +" != 1";
		}
        // Perform a managed query. The Activity will handle closing
        // and requerying the cursor when needed.
        Cursor events = managedQuery(Event.CONTENT_URI,
                CalendarStyle.PROJECTION,
                where,
                null,sortOrder);
        SimpleCursorAdapterEventList adapter = new SimpleCursorAdapterEventList(
                this,
                R.layout.list_item,
                events,
                true,
                true,
                fromFields,
                toViews);
        // The new adapter is attached before the old cursor is closed, so the list is not left
        // holding a closed cursor. stopManagingCursor keeps the activity from requerying or
        // closing the old cursor again later.
        listView.setAdapter(adapter);
        if (listCursor != null) {
        	stopManagingCursor(listCursor);
        	listCursor.close();
        }
        listCursor = events;
        
        listView.setBackgroundColor(Color.rgb(255, 255, 255));
        ColorDrawable devideColor= new ColorDrawable(getResources().getColor(R.color.list_divider));
        listView.setDivider(devideColor);
        listView.setDividerHeight(1);
        // Tapping a row opens AddEvent with the row id passed as the string extra "_id", the same
        // way as the edit context item.
        listView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView view, View v, int position, long id) {
            	Intent i;
    			i = new Intent(getBaseContext(), AddEvent.class);
    			i.putExtra("_id", ""+id);
    			startActivity(i);
            }
        });
        // Long presses go to this activity's onCreateContextMenu.
        listView.setOnCreateContextMenuListener(this);
        RelativeLayout summary = (RelativeLayout) this.findViewById(R.id.summary);
        TextView paidPayable = (TextView) this.findViewById(R.id.paid_payable);
        TextView unpaidPayable =(TextView) this.findViewById(R.id.unpaid_payable);
        TextView paidReceivables =(TextView) this.findViewById(R.id.paid_receivables);
        TextView unpaidReceivables = (TextView) this.findViewById(R.id.unpaid_receivables);
        TextView no_event = (TextView) this.findViewById(R.id.no_event);
        // The totals loop walks the same cursor the adapter uses. Any type other than
        // Utils.TYPE_PAYABLE counts as a receivable, and any status other than
        // Utils.TASK_STATE_PAID counts as unpaid. For example, a paid payable of 40 and an unpaid
        // one of 10 give paid 40.0 and unpaid 10.0 before formatting.
        if( events.getCount() > 0 ){
        	// sum paid and unpaid amounts per event type
        	double totalPaidPayable = 0;
        	double totalUnpaidPayable = 0;
        	double totalPaidReceivables = 0;
        	double totalUnpaidReceivables = 0;
    		while (events.moveToNext()) {
				double amount = events.getDouble(events.getColumnIndex(Event.AMOUNT));
				int status = events.getInt(events.getColumnIndex(Event.STATUS));
				int type = events.getInt(events.getColumnIndex(Event.TYPE));
				if(type == Utils.TYPE_PAYABLE){
					if(status == Utils.TASK_STATE_PAID)
						totalPaidPayable += amount;
					else
						totalUnpaidPayable += amount;
				}else{
					if(status == Utils.TASK_STATE_PAID)
						totalPaidReceivables += amount;
					else
						totalUnpaidReceivables += amount;
				}
			}
    		// Totals reach getFormattedCurrency as the string form of a double, such as "40.0".
    		paidPayable.setText(resources.getString(R.string.paid)+": "+Preferences.getFormattedCurrency(context, ""+totalPaidPayable));
    		unpaidPayable.setText(resources.getString(R.string.unpaid)+": "+Preferences.getFormattedCurrency(context, ""+totalUnpaidPayable));
    		paidPayable.setText("Pay " +resources.getString(R.string.paid)+": "+Preferences.getFormattedCurrency(context, ""+totalPaidPayable));
    		unpaidPayable.setText("Pay "+resources.getString(R.string.unpaid)+": "+Preferences.getFormattedCurrency(context, ""+totalUnpaidPayable));
    		paidReceivables.setText("Rec "+resources.getString(R.string.paid)+": "+Preferences.getFormattedCurrency(context, ""+totalPaidReceivables));
    		unpaidReceivables.setText("Rec "+resources.getString(R.string.unpaid)+": "+Preferences.getFormattedCurrency(context, ""+totalUnpaidReceivables));
    		summary.setVisibility(View.VISIBLE);
    		no_event.setVisibility(View.GONE);
        }else{
    		// With no rows, the summary is hidden and the no-event message is shown.
    		summary.setVisibility(View.GONE);
    		no_event.setVisibility(View.VISIBLE);
        }
    }
    /**
     * The filter button drawable follows filterValue: filter for all or unknown values, filter_red
     * for payable and filter_green for receivable.
     */
    private void updateFilterIcon() {
    	if(filterValue == CalendarStyle.ID_ALL){
			listFilter.setBackgroundResource(R.drawable.filter);
		}else if(filterValue == CalendarStyle.ID_PAYABLE){
			listFilter.setBackgroundResource(R.drawable.filter_red);
		}else if(filterValue == CalendarStyle.ID_RECEIVABLE){
			listFilter.setBackgroundResource(R.drawable.filter_green);
		}else
			listFilter.setBackgroundResource(R.drawable.filter);
	}
	/**
	 * The arrows step one month and wrap the year. Going back from month 0 gives 11 of the
	 * previous year, and going forward from 11 gives 0 of the next. The day is left as it is.
	 */
	public void onClick(View v) {
		if (v == prevMonth) {
                if (month <= 0){
                        month = 11;
                        year--;
                }else{
                        month--;
                }
                updateList();
        }

        if (v == nextMonth) {
                if (month >= 11) {
                        month = 0;
                        year++;
                }else{
                        month++;
                }
                updateList();
        }
	}
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cleared and inflated on every preparation so that items don't pile up each time the menu
        // opens.
        menu.clear();

        MenuInflater inf= getMenuInflater();
		inf.inflate(R.menu.main_options_menu, menu);
        // Adds menu entries for activities that declare CATEGORY_ALTERNATIVE for the list's data
        // URI.
        Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(this, CalendarStyle.class), null, intent, 0, null);
        // In this view, the today item is relabelled with the current-month string.
        MenuItem switchItem = menu.findItem(R.id.menu_today);
		switchItem.setTitle(R.string.current_month);

        return super.onPrepareOptionsMenu(menu);
    }

	
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()){
        	// Jumps to the year and month of a DateSerializer built with no arguments; the day
        	// field is not changed.
        	case R.id.menu_today:
        		DateSerializer ser = new DateSerializer();
        		year = ser.getYear();
        		month = ser.getMonth();
	            updateList();
        		return true;
        	case R.id.menu_add_event:
        		// A new event gets the first day of the shown month at 0:00, passed as a
        		// serialized-date string.
        		ser = new DateSerializer(this.year,this.month, 1,0,0);
        		Intent i;
    			i = new Intent(getBaseContext(), AddEvent.class);
    			i.putExtra("date", ""+ser.getSerializedDate());
    			startActivity(i);
                return true;
            case R.id.menu_goto:
            	// The picker opens on the shown year and month and the stored day; dateSetListener
            	// applies the result.
            	DatePickerDialog dg = new DatePickerDialog(this.context,dateSetListener,year,month,date);
                dg.show();
                return true;	      	
        	case R.id.menu_statistics:
        		Intent intent = new Intent(this, Statistics.class);
             	startActivity(intent);
                return true;
            case R.id.menu_categories:
                intent = new Intent(this, CategoryList.class);
                startActivity(intent);
                return true;
            case R.id.menu_templates:
                intent = new Intent(this, Templates.class);
                startActivity(intent);
                return true;            
            case R.id.menu_export:
                intent = new Intent(this, com.obsatra.android.bills.trail.Export.class);
                startActivity(intent);
                return true;
        	case R.id.menu_preferences:
        		intent = new Intent(this, com.obsatra.android.bills.trail.Preferences.class);
                startActivity(intent);
                return true;   
        	case R.id.menu_search:
        		intent = new Intent(this, com.obsatra.android.bills.trail.Search.class);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
	}
    
    /**
     * The handling of long press on an event
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// Only adapter views supply AdapterContextMenuInfo; for anything else, no menu is built.
		AdapterContextMenuInfo info;
        try {
             info = (AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }
        MenuInflater inf= getMenuInflater();
        inf.inflate(R.menu.list_context_menu, menu);
        // The row id is appended to the intent's data URI so that alternative actions act on that
        // one event.
        Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), 
                Integer.toString((int) info.id) ));
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(this, ListStyle.class), null, intent, 0, null);
	}
  
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterContextMenuInfo info;
        try {
             info = (AdapterContextMenuInfo) item.getMenuInfo();

        } catch (ClassCastException e) {
            return false;
        }

        // The item URI is the list's data URI with the row id added as its last path segment, for
        // example id 7 appended as "7".
        Uri eventUri = ContentUris.withAppendedId(getIntent().getData(), info.id);
        switch (item.getItemId()) {
        	case R.id.context_delete:
                // After the delete, widgets are asked to refresh, and then the list and totals are
                // rebuilt.
                getContentResolver().delete(eventUri, null, null);
                updateWidget();
                updateList();
                return true;
             case R.id.context_edit:
                 Intent i = new Intent(getBaseContext(), AddEvent.class);
	 			 i.putExtra("_id", ""+info.id);
	 			 startActivity(i);
                 return true;
         }
        return super.onContextItemSelected(item);
    }
    
    @Override
	protected void onResume() {
		// At launch the system has already called onCreate, so the setup runs a second time here.
		super.onResume();
		// Re-runs the whole setup on every resume, so the filter, theme and list are rebuilt from
		// current preferences. month and year survive, because month is no longer -1, and a "date"
		// extra in the launching intent was removed when first applied.
		onCreate(null);
		updateFilterIcon();
	}
    
    /**
     * Updates the widgets
     */
	void updateWidget(){
		{
	    	// Each of the three blocks sends an ACTION_APPWIDGET_UPDATE broadcast to one provider
	    	// class, with the ids of that provider's placed widgets. With none placed, the array
	    	// is empty.
	    	Intent intent = new Intent(this, WidgetProvider.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
					new ComponentName(getApplication(), WidgetProvider.class));
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
			sendBroadcast(intent);
		} 
        {
	    	Intent intent = new Intent(this, WidgetProviderPayable.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
					new ComponentName(getApplication(), WidgetProviderPayable.class));
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
			sendBroadcast(intent);
		} {
	    	Intent intent = new Intent(this, WidgetProviderReceivable.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(
					new ComponentName(getApplication(), WidgetProviderReceivable.class));
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
			sendBroadcast(intent);
		}
	}

   /**
    * Pop up
    * */
    
    public PopupWindow popupWindowDogs() {

	    // Builds the popup: a ListView over popUpContents whose clicks go to this activity's
	    // onItemClick. Its width is 160 passed through Utils.GetDipsFromPixel, and its height
	    // wraps the content.
	    PopupWindow popupWindow = new PopupWindow(this);
	    
	    ListView list = new ListView(this);
	    list.setAdapter(dogsAdapter(popUpContents));
	    list.setScrollingCacheEnabled(false);
	    list.setOnItemClickListener(this);
	 
	    popupWindow.setFocusable(true);
	    popupWindow.setWidth(Utils.GetDipsFromPixel(160,getResources()));
	    popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
	 
	    popupWindow.setContentView(list);
	 
	    return popupWindow;
    }

	/**
	 * Renders each "text::id" entry as a new white TextView with 20sp text and padding, holding
	 * the id string as its tag.
	 */
	private ArrayAdapter<String> dogsAdapter(String dogsArray[]) {
		    
		    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dogsArray) {
		    	@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					// entries are "text::tag"
					String entry = getItem(position);
					// An entry without "::" leaves a single element, and parts[1] then throws.
					// Text containing "::" would split early, so labels must not contain it.
					String[] parts = entry.split("::");
					String text = parts[0];
					String id = parts[1];
					
					TextView popUpText = new TextView(ListStyle.this);
					popUpText.setText(text);
					popUpText.setTag(id);
					
					popUpText.setTextSize(20);
			      	popUpText.setPadding(10, 10, 10, 10);
			      	
			      	popUpText.setTextColor(Color.WHITE);
			      	
					return popUpText;
				}
		    };
		    
		    return adapter;
	 }

	@Override
	public void onItemClick(AdapterView<?> list, View view, int pos, long id) {
		// The popup rows are created with ListStyle.this, so the view's context is this activity.
		ListStyle activity = (ListStyle)view.getContext();
		
		Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in); 
		// A 10 ms fade-in gives brief feedback on the tapped row before the popup closes.
		animation.setDuration(10);
		view.startAnimation(animation);
	    
		activity.popupWindowDogs.dismiss();
		// The tag holds the resource id string from the entry and is turned back into an int to
		// match R.string ids. For example, an entry ending in "::" plus the value of
		// R.string.go_to opens the date picker.
		int clickedItem = Integer.parseInt((((TextView)view).getTag()).toString());
		// Current month resets year and month the same way as the today menu item.
		if(R.string.current_month == clickedItem) {
			DateSerializer ser = new DateSerializer();
    		year = ser.getYear();
    		month = ser.getMonth();
            updateList();
		}
		else if(clickedItem == R.string.go_to) {
			DatePickerDialog dg = new DatePickerDialog(this.context,dateSetListener,year,month,date);
            dg.show();
		}
	}
}
