/*
 * Shows a month grid of days above a list of the selected day's events, with paid and unpaid
 * totals for that day. The fields year, month and date hold the selection. The month buttons, grid
 * taps, the Today and Go To entries (from the options menu or the popup) and event deletion all
 * change or redraw it through setGridCellAdapterToDate. That method rebuilds the grid and then
 * calls updateList, which queries the event provider, swaps the list's cursor and recomputes the
 * totals. init runs from onActivityCreated and again from every onResume, rebinding views and
 * listeners and reapplying the calendar theme and dark colours.
 */
package com.obsatra.android.bills.trail;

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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.obsatra.android.bills.trail.add.AddEvent;
import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.db.Event;
import com.obsatra.android.bills.trail.popup.ActionItem;
import com.obsatra.android.bills.trail.popup.QuickAction;
import com.obsatra.android.bills.trail.themes.DarkCalendar;
import com.obsatra.android.bills.trail.themes.Theme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CalendarStyleFragment extends Fragment implements OnClickListener, OnItemClickListener {
	private static final String tag = "MainActivity";
	/**
	 * Columns fetched by updateList; "_id" is needed by cursor adapters and the list click ids,
	 * and the totals loop looks up AMOUNT, STATUS and TYPE by name, so these must stay in the
	 * projection.
	 */
	public static final String[] PROJECTION = new String[] {
		"_id",
		Event.TITLE,
		Event.EVENT_DATE,
		Event.CATERGORY_ID,
		Event.RECURSIVE_ID,
		Event.PRIORITY_ID,
		Event.AMOUNT,
		Event.STATUS,
		Event.TYPE,    
		Event.REMIND_BEFORE,    
		Event.REMINDER_DATE,   
		Event.PAID_DATE,
		Event.IS_REMIND,
		Event.DESCRIPTION,
		Event.INVOICE_EMITTED,
		Event.INVOICE_DUE,
		Event.IS_AUTO_PAY,
		Event.PHONE_NUMBER,
		Event.WEBSITE,
    };
	
	/**
	 * Static, so it is shared by every instance of the class; init reloads it from preferences on
	 * each call.
	 */
	static int startDayOfWeek;
	private static final int ID_ADD = 1;
	private static final int ID_ACCEPT = 2;
	private static final int ID_UPLOAD = 3;
	/**
	 * True when the home screen style preference is anything but 1; it hides the in-layout header
	 * and selects the action bar options menu.
	 */
	boolean isActionBarView = false;
	boolean isDarkTheme = false;
	
	/**
	 * Action ids of the filter popup and the values kept in filterValue and persisted with
	 * setListTypeVisible; updateList maps ID_PAYABLE to TYPE 1 and ID_RECEIVABLE to TYPE 2.
	 */
	public static int ID_ALL = 1;
	public static int ID_PAYABLE = 2;
	public static int ID_RECEIVABLE = 3;
	Context context;
	View layoutView;
	TextView noEvent;
	
    private Calendar calendar;
    /**
     * The month uses Calendar's zero-based numbering (0 is January, 11 is December), as the wrap
     * logic in onClick shows; -1 marks that no day has been chosen yet.
     */
    private int month = -1, year = -1, date = -1;
    
    private CalendarDateAdapter adapter;
    private TextView monthName;
    private GridView calendarView;
    private GridView weekDaysView;
    private Button prevMonth;
    private Button nextMonth;
    Button addButton;
    Button listFilter;
    Button recursiveButton;
    Resources resources;
    PopupWindow popupWindowDogs;
    String[] popUpContents;
    ListView listView;
    /**
     * Starts at ID_ALL and is read from preferences only when the in-layout header is shown; in
     * action bar mode it keeps its current value.
     */
    int filterValue=ID_ALL;
    /**
     * The cursor behind the list adapter currently on screen, kept so that the next updateList can
     * release it.
     */
    Cursor cursor;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
		// invoked.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.calendar_view, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be set before init, because init and every listener it installs use this context.
		context = getActivity();
		if(getActivity() instanceof SlideMenuHomeScreen){
			((SlideMenuHomeScreen)getActivity()).setActionBarTitle(R.string.calendar);
		}
		
		int homeViewStyle = Preferences.getHomeScreenStyle(context);
		if(homeViewStyle == 1)
			isActionBarView = false;
		else
			isActionBarView = true;
		isDarkTheme = Preferences.getIsDarkTheme(context);
		init();
		// Runs after init; the insets listener looks views up through getView, which is only
		// available once the view exists.
		applyDisplayCutouts();
	}
        
        private void applyDisplayCutouts(){
          // The header bar gets the top inset, while the sections below it get only left and right
          // padding, so content clears the status bar and notches sideways. The insets are
          // returned unconsumed, so descendant views still receive them.
          ViewCompat.setOnApplyWindowInsetsListener(getView().findViewById(R.id.header_title_bar), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

            // Apply the insets paddings to the view.
            v.setPadding(insets.left, insets.top, insets.right, 0);
            getView().findViewById(R.id.calendar_hook).setPadding(insets.left, 0, insets.right, 0);
            getView().findViewById(R.id.calendar_header).setPadding(insets.left, 0, insets.right, 0);
            getView().findViewById(R.id.calendar_day_names).setPadding(insets.left, 0, insets.right, 0);
            getView().findViewById(R.id.calendar).setPadding(insets.left, 0, insets.right, 0);
            getView().findViewById(R.id.event_list).setPadding(insets.left, 0, insets.right, 0);
            getView().findViewById(R.id.no_event).setPadding(insets.left, 0, insets.right, 0);
            getView().findViewById(R.id.summary).setPadding(insets.left, 0, insets.right, 0);

            // Return CONSUMED if we don't want the window insets to keep being passed down
            // to descendant views.
            return windowInsets;
          });
        }
	
	/**
	 * Binds views and installs listeners, and runs on every onResume, so everything here is
	 * rebuilt each time. The selected day survives because it is only reset while month is -1.
	 * setGridCellAdapterToDate is called only after monthName, calendarView, listView and
	 * listFilter are bound, since updateList uses them.
	 */
	void init(){
		startDayOfWeek = Preferences.getWeekStartDay(context);
		
		layoutView = getView();
		// When the header is hidden, the list-type preference is not loaded.
		if(isActionBarView)
			((LinearLayout)layoutView.findViewById(R.id.header)).setVisibility(View.GONE);
		else{
			((LinearLayout)layoutView.findViewById(R.id.header)).setVisibility(View.VISIBLE);
			filterValue = Preferences.getListTypeVisible(context);
		}
		
		resources = getResources();
		
		 final TextView title = (TextView) layoutView.findViewById(R.id.title);
		    title.setText(R.string.app_name);
		    Utils.setTitleFont(title, context);
		noEvent = (TextView)layoutView.findViewById(R.id.no_event);
		
		calendar = Calendar.getInstance(Locale.getDefault());
		
		// Only the first call picks today's date; later calls keep the day the user selected.
		if(month == -1){
			month = calendar.get(Calendar.MONTH);
			year = calendar.get(Calendar.YEAR);
			date = calendar.get(Calendar.DATE);
		}
		
		prevMonth = (Button)layoutView.findViewById(R.id.prevMonth);
		prevMonth.setOnClickListener(this);
		
		monthName = (TextView)layoutView.findViewById(R.id.currentMonth);
		
		nextMonth = (Button)layoutView.findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);
		
		calendarView = (GridView)layoutView.findViewById(R.id.calendar);
		
		weekDaysView = (GridView)layoutView.findViewById(R.id.calendar_day_names);
		
		CalendarDaysAdapter daysAdapter = new CalendarDaysAdapter(context, R.id.day);
		weekDaysView.setAdapter(daysAdapter);
		
		addButton = (Button)layoutView.findViewById(R.id.add);
		recursiveButton = (Button)layoutView.findViewById(R.id.recursive_icon);
		listFilter = (Button)layoutView.findViewById(R.id.style);
		listView = (ListView)layoutView.findViewById(R.id.event_list);
		
		// Initialised
		setGridCellAdapterToDate();
		// A long press on a dated cell selects that day and opens AddEvent with the day at 00:00
		// as a serialized string extra. The tag's middle part goes straight into month, so it
		// shares the zero-based numbering. Cells with no tag return true, so the press counts as
		// handled; dated cells return false.
		calendarView.setOnItemLongClickListener(new OnItemLongClickListener() {
		    @Override
		    public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
		    	Object tag = view.getTag();
		    	if(tag==null)
		    		return true;
		    	String vTag = view.getTag().toString();
		    	if(!vTag.equals("")){
			    	// cell tag has the form date-month-year
			    	String[] parts = vTag.split("-");
			    	date = Integer.parseInt(parts[0]);
			    	month = Integer.parseInt(parts[1]);
			    	year = Integer.parseInt(parts[2]);
			    	
			    	DateSerializer dateSerializer = new DateSerializer(year, month, date, 0, 0);
					Intent add = new Intent(CalendarStyleFragment.this.context,AddEvent.class);
					add.putExtra("date", ""+dateSerializer.getSerializedDate());
					add.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					CalendarStyleFragment.this.context.startActivity(add);
					
					// Redraws the grid and list so that the long-pressed day becomes the selected
					// one.
					setGridCellAdapterToDate();
		    	}
		    	return false;
		    }
		});
		
		// A tap on a dated cell only moves the selection; cells with a null or empty tag are
		// ignored.
		calendarView.setOnItemClickListener(new OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		    	if(view.getTag() != null){
			    	String vTag = view.getTag().toString();
			    	if(!vTag.equals("")){
				    	String[] parts = vTag.split("-");
				    	date = Integer.parseInt(parts[0]);
				    	month = Integer.parseInt(parts[1]);
				    	year = Integer.parseInt(parts[2]);
						setGridCellAdapterToDate();
			    	}
		    	}
		    }
		});
		
		// Prefills the new event with the selected day at 00:00, the same form the long press
		// uses.
		addButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				DateSerializer dateSerializer = new DateSerializer(year, month, date, 0, 0);
				Intent add = new Intent(CalendarStyleFragment.this.context,AddEvent.class);
				add.putExtra("date", ""+dateSerializer.getSerializedDate());
				startActivity(add);
			}
		});
		
		recursiveButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
			    Utils.showFullVersionDialog(context);
			}
		});
		
		// Set the style
		
		 final ActionItem all = new ActionItem(ID_ALL, resources.getString(R.string.all));
    	 final ActionItem payables = new ActionItem(ID_PAYABLE, resources.getString(R.string.expense));
         payables.setTextColor(Color.RED);
    	 final ActionItem receivable = new ActionItem(ID_RECEIVABLE, resources.getString(R.string.income));
         receivable.setTextColor(Color.GREEN);
        
         final QuickAction quickAction = new QuickAction(context, QuickAction.VERTICAL);
         
         quickAction.addActionItem(all);
         quickAction.addActionItem(payables);
         quickAction.addActionItem(receivable);
         
         
         // Each branch acts only when the chosen id differs from the current filter: it stores the
         // id, persists it and reloads the list. Picking the active filter again, or an unknown
         // id, changes nothing.
         quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
                 @Override
                 public void onItemClick(QuickAction source, int pos, int actionId) {
                     quickAction.getActionItem(pos);
                     
                     if (actionId == ID_ALL) {
                    	 if(filterValue != actionId){
                    	 CalendarStyleFragment.this.filterValue = ID_ALL;
                    	 Preferences.setListTypeVisible(CalendarStyleFragment.this.context, actionId);
                    	 CalendarStyleFragment.this.updateList();
                    	 }
                     } else {
                             if (actionId == ID_PAYABLE) {
                            	 if(filterValue != actionId){
                            	 CalendarStyleFragment.this.filterValue = ID_PAYABLE;
                            	 Preferences.setListTypeVisible(CalendarStyleFragment.this.context, actionId);
                            	 CalendarStyleFragment.this.updateList();
                            	 }
                             } else {
                                     if (actionId == ID_RECEIVABLE) {
                                    	 if(filterValue != actionId){
                                    		 CalendarStyleFragment.this.filterValue = ID_RECEIVABLE;
                                    		 Preferences.setListTypeVisible(CalendarStyleFragment.this.context, actionId);
                                    		 CalendarStyleFragment.this.updateList();
                                         }
                                     } 
                                   
                             }
                     }
             }
         });
         
         quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {			
                 @Override
                 public void onDismiss() {
                     
             }
         });
         
         
         // This replaces the icon that updateFilterIcon set during the earlier
         // setGridCellAdapterToDate call; onResume calls updateFilterIcon again after init.
         listFilter.setBackgroundResource(R.drawable.filter);
         listFilter.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View view){    	    			    	    		
				quickAction.show(view);
			}
         });
         
         // A dark theme always uses DarkCalendar, whatever calendar theme is stored in
         // preferences.
         Theme theme = null;
         if(isDarkTheme)
        	 theme = new DarkCalendar();
         else
        	 theme = Preferences.getCalendarTheme(context);
         final RelativeLayout calendarHookLayout = (RelativeLayout) layoutView.findViewById(R.id.calendar_hook);
         final FrameLayout calendarHeaderLayout = (FrameLayout)layoutView.findViewById(R.id.calendar_header);
         final GridView calendarDayNamesGridView = (GridView) layoutView.findViewById(R.id.calendar_day_names);
         final GridView calendarGridView = (GridView) layoutView.findViewById(R.id.calendar);
         final RelativeLayout calendarSumaru = (RelativeLayout)layoutView.findViewById(R.id.summary);
         
         // Without a hook the hook layout is hidden and set to 13dp, and the header's top margin
         // is cleared so the header sits at the top.
         if(!theme.hasHook()){
         	calendarHookLayout.setVisibility(View.GONE);
         	calendarHookLayout.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, this.context.getResources().getDisplayMetrics());
         	
         	RelativeLayout.LayoutParams hl = (RelativeLayout.LayoutParams)calendarHeaderLayout.getLayoutParams();
         	hl.topMargin = 0;
         	calendarHeaderLayout.setLayoutParams(hl );
         }else{
         	calendarHookLayout.setVisibility(View.VISIBLE);
         	calendarHookLayout.bringToFront();
         }
         

         // The same getters are read as colour values for the dark theme and as drawable resource
         // ids otherwise.
         if(isDarkTheme){
        	 calendarDayNamesGridView.setBackgroundColor(theme.getDayHeader());
        	 calendarHeaderLayout.setBackgroundColor(theme.getHeaderBackground());
         }else{
        	 calendarDayNamesGridView.setBackgroundResource(theme.getDayHeader());
        	 calendarHeaderLayout.setBackgroundResource(theme.getHeaderBackground());
         }
         
         // A drawable is applied if the theme has one. A colour is applied if the theme flags one,
         // and also whenever there is no drawable, so a later colour call takes effect over the
         // drawable.
         if(theme.hasDateGridBackground())
         	calendarGridView.setBackgroundResource(theme.getDateGridBackground());
         if(theme.hasDateGridBackgroundColor())
        	 calendarGridView.setBackgroundColor(theme.getDateGridBackgroundColor());
         if(!theme.hasDateGridBackground())
        	 calendarGridView.setBackgroundColor(theme.getDateGridBackgroundColor());
         
         prevMonth.setBackgroundResource(theme.getPreviousMonthIcon());
         nextMonth.setBackgroundResource(theme.getNextMonthIcon());
		
         monthName.setTextColor(theme.getHeaderColor());
         if(theme.getMonthNameFontStyle(context) != null)
        	 monthName.setTypeface(theme.getMonthNameFontStyle(context));
         
         // Cal View Resize
         Display display = getActivity().getWindowManager().getDefaultDisplay();
         int width = display.getWidth(); // deprecated
         // Seven equal columns from the screen width with integer division; for example, 1080 px
         // gives 154 px per column, and the 2 px remainder is dropped.
         width = width / 7;
         calendarDayNamesGridView.setColumnWidth(width);
         calendarGridView.setColumnWidth(width);
         
         calendarSumaru.setBackgroundResource(theme.getSummaryBackground());
         
         
         // each entry is "label::string resource id"
         List<String> popList = new ArrayList<String>();
         // Each entry is split on "::" by the popup adapter, which tags the row with the resource
         // id; onItemClick parses that tag and compares it to R.string.today and R.string.go_to.
         popList.add(getString(R.string.today)+"::"+R.string.today);
         popList.add(getString(R.string.go_to)+"::"+R.string.go_to);
         // popUpContents is filled here, and it must be set before popupWindowDogs builds its
         // adapter on the next line.
         popList.toArray(popUpContents = new String[popList.size()]);

         // A new popup is built on every init, so the "more" listener always shows the latest one.
         popupWindowDogs = popupWindowDogs();
         
 		TextView more = (TextView) layoutView.findViewById(R.id.more);
 		more.setVisibility(View.VISIBLE);
 		more.setOnClickListener(new OnClickListener() {
 			public void onClick(View v) {
 				popupWindowDogs.showAsDropDown(v, -1, 0);
 			}
 		});
 		
 		// The light divider set here is replaced by UpdateTheme when the dark theme is on.
 		ColorDrawable sage = new ColorDrawable(context.getResources().getColor(R.color.list_divider));
 		listView.setDivider(sage);
 		listView.setDividerHeight(1); 
 		
 		UpdateTheme(layoutView);
 		
	}
	
	/**
	 * Does nothing unless the dark theme is on; otherwise it overrides colours and icons that init
	 * already set, so it must run after noEvent, the buttons and listView are bound.
	 */
	void UpdateTheme(View view){
		if(!isDarkTheme)
			return;
		
		DarkTheme theme = Preferences.getDarkTheme(context);
		
		view.findViewById(R.id.main_layout).setBackgroundColor(theme.getBackgroundColor());
		((LinearLayout)view.findViewById(R.id.header)).setBackgroundColor(theme.getHeaderColor());
		view.findViewById(R.id.summary).setBackgroundColor(theme.getHeaderColor());
		noEvent.setTextColor(theme.getTextColor());
		
		recursiveButton.setBackgroundResource(R.drawable.dark_recursive);
		addButton.setBackgroundResource(R.drawable.dark_add);
		
		ColorDrawable sage = new ColorDrawable(getResources().getColor(R.color.list_divider_dark));
	 	listView.setDivider(sage);
	 	listView.setDividerHeight(1); 
	}
	
	/**
	 * Loads events whose EVENT_DATE lies between the selected day at 00:00 and 23:59 inclusive,
	 * narrowed by the type filter and the hide-completed preference and ordered by the sort
	 * preference. It then installs a new adapter, resizes the summary and fills in the totals.
	 */
	void updateList(){
		updateFilterIcon();
		String[] from = new String[] {Event.TITLE};
	    int[] to = new int[] { android.R.id.text1, android.R.id.text2, };
	    
	    DateSerializer startCal = new DateSerializer(year, month, date, 0, 0);
		DateSerializer endCal = new DateSerializer(year, month, date, 23, 59);
		// The serialized dates are inserted unquoted, so the provider compares them as numbers.
		String selection = Event.EVENT_DATE + " >= "+startCal.getSerializedDate() + 
					" AND "+Event.EVENT_DATE + " <= "+ endCal.getSerializedDate();
		
		if(filterValue != ID_ALL){
			if(filterValue == ID_PAYABLE){
				selection += " AND "+Event.TYPE+" = 1";
			}else if(filterValue == ID_RECEIVABLE){
				selection += " AND "+Event.TYPE+" = 2";			
			}
		}
		
		// Sort preferences 1 to 4 choose default, priority descending, type ascending or status
		// descending; any other value falls back to the default order.
		String sortOrderField = Event.DEFAULT_SORT_ORDER;
		int sortBy = Preferences.getSortBy(context);
		if(sortBy == 1)
			sortOrderField = Event.DEFAULT_SORT_ORDER;
		else if(sortBy == 2)
			sortOrderField = Event.PRIORITY_ID +" DESC ";
		else if(sortBy == 3)
			sortOrderField = Event.TYPE +" ASC ";
		else if(sortBy == 4)
			sortOrderField = Event.STATUS +" DESC ";
		else
			sortOrderField = Event.DEFAULT_SORT_ORDER;
		
		// STATUS 1 is the paid state counted in the totals below, so hidden completed events also
		// drop out of the sums.
		if(Preferences.getIsHideCompleted(context)){
			selection += " AND "+ Event.STATUS + " != 1";
		}
		
	    Cursor cursor = context.getContentResolver().query(Event.CONTENT_URI, 
				PROJECTION, selection, null, sortOrderField);
	    // The activity takes over this cursor's lifecycle, deactivating and closing it along with
	    // the activity. The previous call's cursor is released once the new adapter is in place.
	    getActivity().startManagingCursor(cursor);
	    
	    // make the adapter concrete and register for changes
	    SimpleCursorAdapterEventList subAdapter = new SimpleCursorAdapterEventList(context, R.layout.list_item, 
	    															cursor, false, true, from, to);
	    listView.setAdapter(subAdapter);
	    // The new adapter is in place before the old cursor is closed, so the list never holds a
	    // closed cursor. stopManagingCursor comes first so the activity no longer tracks the
	    // cursor it is about to close.
	    if (this.cursor != null) { getActivity().stopManagingCursor(this.cursor); this.cursor.close(); }
	    this.cursor = cursor;
	    // Opens AddEvent for the tapped row, passing its row id as a string "_id" extra.
	    listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position,
                    long id) {
            	
            	Intent intent = new Intent(context, AddEvent.class);
            	intent.putExtra("_id", ""+id);
            	startActivity(intent);
                
            }
	    });
	    // Routes long presses on event rows to onCreateContextMenu and onContextItemSelected.
	    listView.setOnCreateContextMenuListener(this);
	     
	    RelativeLayout summary = (RelativeLayout)layoutView.findViewById(R.id.summary);
	    LinearLayout list = (LinearLayout)layoutView.findViewById(R.id.calendar_list);
	    
	    boolean isSeparateTotal = Preferences.getIsCalendarViewSeparateTotal(context);
	    // The summary is 50dp when separate totals are shown and 25dp when combined, and the list
	    // gets a bottom margin of the same pixel value so its last rows stay above the summary.
	    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, isSeparateTotal ? 50 : 25, 
								getResources().getDisplayMetrics());
	    summary.getLayoutParams().height = px;
	    // The calendar_list container may be absent from the layout, so its margin is only set
	    // when it is found.
	    if (list != null){
	    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);                  
	    	lp.bottomMargin = px;
		    list.setLayoutParams(lp);
	    }
	    
	    TextView paidPayableTextView =  (TextView)layoutView.findViewById(R.id.paid_payable);
		TextView unpaidPayableTextView =  (TextView)layoutView.findViewById(R.id.unpaid_payable);
		TextView paidReceivablesTextView =  (TextView)layoutView.findViewById(R.id.paid_receivables);
		TextView unpaidReceivablesTextView =  (TextView)layoutView.findViewById(R.id.unpaid_receivables);
		
	    // Example: a paid payable of 30 and an unpaid receivable of 20 give "Paid: 30" and
	    // "Unpaid: 20" in combined mode; in separate mode they give expense paid 30, expense
	    // unpaid 0, income paid 0 and income unpaid 20.
	    if(cursor.getCount() > 0){
		    double paidPayable = 0;
		    double unpaidPayable = 0;
		    double paidReceivable = 0;
		    double unpaidReceivable = 0;
			// Any TYPE other than 1 is counted as income, and any STATUS other than 1 as unpaid.
			// Outside touch mode the list has already moved the cursor to its first row.
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				// Columns are found by name, so they must be in PROJECTION.
				double amount = cursor.getDouble(cursor.getColumnIndex(Event.AMOUNT));
				int status = cursor.getInt(cursor.getColumnIndex(Event.STATUS));
				int type = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
				// type 1 is payable, status 1 is paid
				if(type == Utils.TYPE_PAYABLE){
					if(status == Utils.TASK_STATE_PAID)
						paidPayable += amount;
					else
						unpaidPayable += amount;
				}else{
					if(status == Utils.TASK_STATE_PAID)
						paidReceivable += amount;
					else
						unpaidReceivable += amount;
				}    	
		    }
			
			// Separate mode fills all four labelled lines; combined mode writes the sums of both
			// kinds into the payable views and leaves the receivable views unchanged.
			if(isSeparateTotal){
		        paidPayableTextView.setText(resources.getString(R.string.paid)+": "+Preferences.getFormattedCurrency(context, ""+paidPayable));
		        unpaidPayableTextView.setText(resources.getString(R.string.unpaid)+": "+Preferences.getFormattedCurrency(context, ""+unpaidPayable));
		        paidPayableTextView.setText(getString(R.string.expense)+" "+resources.getString(R.string.paid)+": "+Preferences.getFormattedCurrency(context, ""+paidPayable));
		        unpaidPayableTextView.setText(getString(R.string.expense)+" "+resources.getString(R.string.unpaid)+": "+Preferences.getFormattedCurrency(context, ""+unpaidPayable));
		        paidReceivablesTextView.setText(getString(R.string.income)+" "+resources.getString(R.string.paid)+": "+Preferences.getFormattedCurrency(context, ""+paidReceivable));
		        unpaidReceivablesTextView.setText(getString(R.string.income)+" "+resources.getString(R.string.unpaid)+": "+Preferences.getFormattedCurrency(context, ""+unpaidReceivable));
			}else{
				paidPayableTextView.setText(resources.getString(R.string.paid)+": "+Preferences.getFormattedCurrency(context, ""+(paidReceivable+paidPayable)));
				unpaidPayableTextView.setText(resources.getString(R.string.unpaid)+": "+Preferences.getFormattedCurrency(context, ""+(unpaidReceivable+unpaidPayable)));
	        }
			
	        // The summary is shown only when the day has events; the empty branch does not change
	        // its visibility.
	        noEvent.setVisibility(View.GONE);
	        summary.setVisibility(View.VISIBLE);
		}else{
			// When the day has no events, all four totals are blanked and the empty-day message is
			// shown.
			paidPayableTextView.setText("");
			unpaidPayableTextView.setText("");
			paidReceivablesTextView.setText("");
			unpaidReceivablesTextView.setText("");
			noEvent.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Picks a plain, red or green filter icon, each with a dark variant; any unrecognised filter
	 * value gets the plain icon.
	 */
	private void updateFilterIcon(){
		// Style Filter Combo
		if(filterValue == CalendarStyle.ID_ALL){
			if (isDarkTheme){
				listFilter.setBackgroundResource(R.drawable.filter_dark);
			}
			else{
				listFilter.setBackgroundResource(R.drawable.filter);
			}
		}else if(filterValue == CalendarStyle.ID_PAYABLE){
			if (isDarkTheme){
				listFilter.setBackgroundResource(R.drawable.filter_dark_red);
			}
			else{
				listFilter.setBackgroundResource(R.drawable.filter_red);
			}
		}else if(filterValue == CalendarStyle.ID_RECEIVABLE){
			if (isDarkTheme){
				listFilter.setBackgroundResource(R.drawable.filter_dark_green);
			}
			else{
				listFilter.setBackgroundResource(R.drawable.filter_green);
			}
		}else{
			if (isDarkTheme){
				listFilter.setBackgroundResource(R.drawable.filter_dark);
			}
			else{
				listFilter.setBackgroundResource(R.drawable.filter);
			}
		}
		
	}
	
	/**
	 * DatePicker months are zero-based like the month field, so the values are stored unchanged
	 * before the redraw.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            date = selectedDay;
            setGridCellAdapterToDate();
        }
    };
    
	/**
	 * The calendar is first set to day 1, because a lenient Calendar set to the 31st of a 30-day
	 * month would roll into the next month. The maximum is then read from that month. For example,
	 * date 31 with month 3 (April) is clamped to 30 before the adapter is built.
	 */
	private void setGridCellAdapterToDate() {
		// A day past the new month's end (31 in April) moves to its last day.
		calendar.set(year, month, 1);
		date = Math.min(date, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		adapter = new CalendarDateAdapter(context, R.id.day, month, year, date);
		calendar.set(year, month, date);
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);
		monthName.setText(Utils.getMonthAsString(month, context)+" "+year);
		updateList();
	}
	
	/**
	 * In init, only prevMonth and nextMonth register this fragment as their click listener; any
	 * other view passes both checks without effect.
	 */
	@Override
	public void onClick(View view) {
		// January (0) wraps to December (11) of the previous year. The day of month is kept where
		// the new month has it.
		if (view == prevMonth) {
			// Go to prev month
			if (month <= 0) {
				month = 11;
				year--;
			}else{
				month--;
			}
			setGridCellAdapterToDate();
		}
		// December (11) wraps to January (0) of the next year. The day of month is kept where the
		// new month has it.
		if (view == nextMonth) {
			// Go to next month
			if (month >= 11) {
				month = 0;
				year++;
			}else{
				month++;
			}
			setGridCellAdapterToDate();
		}
	}
	
	
    /**
     * The action bar menu also makes the overflow item visible; the in-layout header mode uses the
     * main options menu instead.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
    	if(isActionBarView){
	    	inflater.inflate(R.menu.action_bar_options_menu, menu);
	    	menu.findItem(R.id.menu_overflow).setVisible(true);
    	}else{
    		inflater.inflate(R.menu.main_options_menu, menu);
    	}
    	super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Today reads the current year, month and day from a no-argument DateSerializer; Go To opens a
     * picker preset to the selection that reports back through dateSetListener. Unhandled ids go
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_add_event:
            	startActivity(new Intent(context,AddEvent.class));
                return true;
            case R.id.menu_recurrent_event:
                Utils.showFullVersionDialog(context);
                return true;
            case R.id.menu_today:
        		DateSerializer dateSerializer = new DateSerializer();
        		year = dateSerializer.getYear();
        		month = dateSerializer.getMonth();
        		date = dateSerializer.getDay();
        		
        		setGridCellAdapterToDate();
        		return true;
		case R.id.menu_goto:
			new DatePickerDialog(context, dateSetListener,  year, month, date).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Menu info that is not adapter info produces no menu. Otherwise the list menu is inflated,
     * and activities that handle CATEGORY_ALTERNATIVE for the row's event URI are added, with Main
     * as the caller; the row id is cast to int to build that URI.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
        try {
             info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }
        
        getActivity().getMenuInflater().inflate(R.menu.list_context_menu, menu);
	    
	    // Append to the
        // menu items for any other activities that can do stuff with it
        // as well.  This does a query on the system for any activities that
        // implement the ALTERNATIVE_ACTION for our data, adding a menu item
        // for each one that is found.
        Intent intent = new Intent(null, Uri.withAppendedPath(Event.CONTENT_URI, 
                                        Integer.toString((int) info.id) ));
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);

        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(context, Main.class), null,
                intent, 0, null);
		
	}
	
	/**
	 * Delete removes the event through the provider, refreshes the home screen widgets, then
	 * redraws the grid and list so the removed event disappears from both.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
        try {
             info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }

        Uri noteUri = ContentUris.withAppendedId(Event.CONTENT_URI, info.id);

        switch (item.getItemId()) {
            case R.id.context_edit:
            	Intent intent = new Intent(context, AddEvent.class);
            	intent.putExtra("_id", ""+info.id);
            	startActivity(intent);
                return true;
            case R.id.context_delete:
                context.getContentResolver().delete(noteUri, null, null);
                updateWidget();
                setGridCellAdapterToDate();
                return true;
        }
        return super.onContextItemSelected(item);
	}
	
	
	/**
	 * Rereads the header style and reruns init so that preference and theme changes apply. Because
	 * onActivityCreated also calls init, init runs twice when the fragment is first shown.
	 * updateFilterIcon restores the icon that init resets to the plain filter.
	 */
	@Override
	public void onResume() {
		super.onResume();
		int homeViewStyle = Preferences.getHomeScreenStyle(context);
		if(homeViewStyle == 1)
			isActionBarView = false;
		else
			isActionBarView = true;
		init();
		updateFilterIcon();
	}
	
	/**
	 * Sends an update broadcast carrying each provider's widget ids for four providers. The
	 * today-bills widget is also told that its R.id.lists collection data changed before its
	 * broadcast.
	 */
	void updateWidget(){
    	Intent updateIntent = new Intent(context, WidgetProvider.class); 
          updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE); 
          updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, 
              AppWidgetManager.getInstance(getActivity().getApplication()) 
              .getAppWidgetIds(new ComponentName(getActivity().getApplication(), WidgetProvider.class))); 
        getActivity().sendBroadcast(updateIntent);
        
        // Payable Widget
        updateIntent = new Intent(context, WidgetProviderPayable.class); 
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE); 
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, 
            AppWidgetManager.getInstance(getActivity().getApplication()) 
            .getAppWidgetIds(new ComponentName(getActivity().getApplication(), WidgetProviderPayable.class))); 
      getActivity().sendBroadcast(updateIntent);
      
      // Receivable Widget
      updateIntent = new Intent(context, WidgetProviderReceivable.class); 
      updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE); 
      updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, 
          AppWidgetManager.getInstance(getActivity().getApplication()) 
          .getAppWidgetIds(new ComponentName(getActivity().getApplication(), WidgetProviderReceivable.class))); 
    getActivity().sendBroadcast(updateIntent);
      
      // Today Widget
      updateIntent = new Intent(context, WidgetProviderTodayBills.class); 
      updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE); 
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getActivity().getApplication());
      int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getActivity().getApplication(), WidgetProviderTodayBills.class));
      appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.lists);

      updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds); 
    getActivity().sendBroadcast(updateIntent);

    }
	
	// popup with the "today" and "go to" options
	public PopupWindow popupWindowDogs() {
		 
			// initialize a pop up window type
			PopupWindow popupWindow = new PopupWindow(context);

			// the drop down list is a list view
			ListView listViewDogs = new ListView(context);
			
			// set background color
			listViewDogs.setBackgroundColor(Color.parseColor("#f9f8f9"));
			
			// The divider uses the same colour as the list background, so the rows show no visible
			// separator.
			ColorDrawable sage = new ColorDrawable(Color.parseColor("#f9f8f9"));
		 	listViewDogs.setDivider(sage);

			// set our adapter and pass our pop up window contents
			listViewDogs.setAdapter(dogsAdapter(popUpContents));

			// set the item click listener
			listViewDogs.setScrollingCacheEnabled(false);
			// Popup rows are handled by this fragment's onItemClick; the event list and grid use
			// their own anonymous listeners.
			listViewDogs.setOnItemClickListener(this);
	 
			// some other visual settings for popup window
			popupWindow.setFocusable(true);
			popupWindow.setWidth(Utils.GetDipsFromPixel(160, getResources()));
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	 
			popupWindow.setContentView(listViewDogs);
	 
			// return the popup
			return popupWindow;

	}
	 
	// the list adapter for the pop up window
	private ArrayAdapter<String> dogsAdapter(String dogArray[]) {
	 
		// Each getView call builds a new TextView and ignores convertView. The text after "::"
		// becomes the tag, so every entry must contain that separator or arr[1] throws.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, dogArray) {
	 
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
	 
				// setting the ID and text for every items in the list
				String item = getItem(position);
				String[] arr = item.split("::");
				String text = arr[0];
				String id = arr[1];
	 
				// visual settings for the list item
				TextView listItem = new TextView(context);
	 
				listItem.setText(text);
				listItem.setTag(id);
				listItem.setTextSize(16);
				listItem.setPadding(10, 10, 10, 10);
				listItem.setTextColor(Color.parseColor("#3f3f3f"));
	 
				return listItem;
			}
		};
	 
		return adapter;
	}
	/**
	 * Fires only for popup rows. The row's tag is parsed back into a string resource id and
	 * compared with today and go_to; any other id only closes the popup.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Animation anim = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
		anim.setDuration(10);
		view.startAnimation(anim);
		
		popupWindowDogs.dismiss();
		int tag = Integer.parseInt(((TextView) view).getTag().toString());

		if (tag == R.string.today) {
    		DateSerializer dateSerializer = new DateSerializer();
    		year = dateSerializer.getYear();
    		month = dateSerializer.getMonth();
    		date = dateSerializer.getDay();
    		setGridCellAdapterToDate();
		} else if(tag == R.string.go_to){
    		new DatePickerDialog(context, dateSetListener,  year, month, date).show();
		}

	}
}
