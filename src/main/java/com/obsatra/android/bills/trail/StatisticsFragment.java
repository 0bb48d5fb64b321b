/*
 * A screen where the user picks a date range or a year and one statistics type from a radio group,
 * then sees a chart of totals read through DBProvider. onCreateView inflates the layout,
 * onActivityCreated sets default dates, and init wires the date pickers, year buttons and Go
 * button. The picker listeners and year buttons write into shared int fields, and showGraphs reads
 * those fields when Go is pressed. showGraphs builds lists of "label\nvalue" strings and sends
 * them as Intent extras to ShowChart, or to MonthlyIncomeExpenseActivity for the monthly
 * comparison.
 */
package com.obsatra.android.bills.trail;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.obsatra.android.bills.trail.db.Category;
import com.obsatra.android.bills.trail.db.DBProvider;
import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.stats.MonthlyIncomeExpenseActivity;
import com.obsatra.android.bills.trail.stats.ShowChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the chosen dates and year as plain ints rather than Calendar objects, so every chart query
 * rebuilds its DateSerializer bounds from these fields at click time.
 */
public class StatisticsFragment extends Fragment {

    /**
     * Set from getActivity() in onActivityCreated, so it is null until then; every picker, toast
     * and DBProvider call depends on it.
     */
    Context context;

    /**
     * View references found again on every init call, so after the view is recreated they point at
     * the current layout.
     */
    EditText startDate;
    ImageView startDateIcon;
    EditText endDate;
    ImageView endDateIcon;
    EditText yearView;
    Button prevYear;
    Button nextYear;
    Button go;
    RadioButton payable;
    RadioButton payableVsReceivable;
    RadioButton receivable;
    RadioGroup radioGroup;

    // Used for showing computed stats.
    int startYear = 0;
    int startMonth = 0;
    int startDay = 0;
    /**
     * Like the start fields, months use Calendar's zero-based numbering, as returned by both
     * Calendar.get and the DatePicker callback.
     */
    int endYear;
    int endMonth;
    int endDay;
    /**
     * Year for the three monthly charts only; the payable, receivable and comparison charts ignore
     * it and use the start and end dates instead.
     */
    int year;
    boolean isCustom = false;

    // Used for selecting date view from DatePicker.
	private DatePickerDialog.OnDateSetListener startDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            // Stores the picked day and refreshes the start field's text, adding one to the month
            // for display.
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
            	startYear = year;
                startMonth = monthOfYear;
                startDay = dayOfMonth;
                updateStartDate();
            }
    };

    /**
     * Same pattern as the start listener, but for the end fields; the chosen end day is later
     * widened to 23:59 in showGraphs so that whole day is counted.
     */
    private DatePickerDialog.OnDateSetListener endDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                endYear = year;
                endMonth = monthOfYear;
                endDay = dayOfMonth;
                updateEndDate();
            }
    };

    /**
     * True hides the in-layout header, because the host's action bar shows the title; home screen
     * style 1 keeps the in-layout header.
     */
    boolean isActionBarView = false;
    /**
     * Read only in onActivityCreated; onResume does not read it again, so a theme change shows
     * only after the fragment is recreated.
     */
    boolean isDarkTheme = false;
    
    /**
     * Sets the date defaults before init, so init's startYear == 0 branch is skipped on this first
     * pass and the pickers open on these values.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	context = getActivity();
    	if( getActivity() instanceof SlideMenuHomeScreen) {
    		((SlideMenuHomeScreen)getActivity()).setActionBarTitle(R.string.statistics);    		
    	}
    	// The same style check is repeated in onResume, so a style changed while the screen was
    	// paused takes effect on return.
    	if( Preferences.getHomeScreenStyle(context) == 1){
    		isActionBarView = false;    		
    	} else {
    		isActionBarView = true;
    	}
    	// Example: if today is the 17th of month index 4 of year Y, the end date becomes Y/4/17,
    	// the start date Y/4/1 and the selected year Y.
    	Calendar c = Calendar.getInstance();
        endYear = c.get(Calendar.YEAR);
        endMonth = c.get(Calendar.MONTH);
        endDay = c.get(Calendar.DAY_OF_MONTH);
        startYear = c.get(Calendar.YEAR);
        startMonth = c.get(Calendar.MONTH);
        startDay = 1;
        year = startYear;
    	isDarkTheme = Preferences.getIsDarkTheme(context);
        // init needs getView(), which is available here because onCreateView has already returned
        // the inflated layout.
        init();
	    applyDisplayCutouts();
    }

	/**
	 * Adjusts padding for the system bars and display cutout so the header, content and Go button
	 * are not drawn under them.
	 */
	private void applyDisplayCutouts(){
		ViewCompat.setOnApplyWindowInsetsListener(getView().findViewById(R.id.header_title_bar), (v, windowInsets) -> {
			Insets insets = windowInsets.getInsets(
					WindowInsetsCompat.Type.systemBars()
							| WindowInsetsCompat.Type.displayCutout());
			// Only the header takes the top inset; its bottom padding is zero, so the content
			// below keeps its own spacing.
			v.setPadding(insets.left, insets.top, insets.right, 0);
			ViewGroup contentLayout = getView().findViewById(R.id.content_layout);
			contentLayout.setPadding(insets.left, 0, insets.right, 0);
			getView().findViewById(R.id.go).setPadding(insets.left, 0, insets.right, 0);
			// The insets are returned unchanged, so other views in the hierarchy can still receive
			// them.
			return windowInsets;
		});
	}

    /**
     * Only inflates the layout; views are looked up later in init, after the activity is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
     // Declares that this fragment takes part in the options menu of the host activity.
     setHasOptionsMenu(true);
        return inflater.inflate(R.layout.statistics, container, false);
    }
    
    /**
     * Runs from both onActivityCreated and onResume, so on first display it runs twice and sets
     * listeners again each time. Views must be found before updateStartDate, updateEndDate and
     * UpdateTheme run, because those methods use the fields assigned here.
     */
    void init()
    {
        View view = getView();
        // Header visibility follows isActionBarView, so this must run after that flag is set from
        // the home screen style.
        if( isActionBarView ) {
       		((LinearLayout)view.findViewById(R.id.header)).setVisibility(View.GONE);
       	} else{
    		((LinearLayout)view.findViewById(R.id.header)).setVisibility(View.VISIBLE);
       	}

       	TextView titleView = (TextView)view.findViewById(R.id.title);
        titleView.setText(R.string.statistics);
        Utils.setTitleFont(titleView, context);

       	// The shared header has add, style and recursive buttons meant for other screens; they are
       	// hidden here because this screen has no use for them.
       	Button recursive = (Button) view.findViewById(R.id.recursive_icon);
    	Button add = (Button) view.findViewById(R.id.add);
    	Button style = (Button) view.findViewById(R.id.style);
    	add.setVisibility(View.GONE);
    	style.setVisibility(View.GONE);
    	recursive.setVisibility(View.GONE);
    	
    	// Each date can be opened by tapping either the text field or its calendar icon; both call
    	// the same show method.
    	startDate = (EditText) view.findViewById(R.id.start_date);
        startDateIcon = (ImageView)view.findViewById(R.id.start_date_icon);
    	endDate = (EditText) view.findViewById(R.id.end_date);
    	endDateIcon = (ImageView)view.findViewById(R.id.end_date_icon);
        yearView = (EditText) view.findViewById(R.id.year);
        prevYear = (Button) view.findViewById(R.id.prev_year);
    	nextYear = (Button) view.findViewById(R.id.next_year);
    	go = (Button) view.findViewById(R.id.go);

    	// add click listeners to the date fields and year buttons
        startDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showStartDate();
            }
        });
        startDateIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showStartDate();
            }
        });
    	endDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showEndDate();
            }
        });
    	endDateIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showEndDate();
            }
        });
    	prevYear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goPrevYear();
            }
        });
    	nextYear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goNextYear();
            }
        });
        // A startYear of 0 means no date is set yet; otherwise the dates and the year keep their
        // values (the defaults set in onActivityCreated, or the user's picks), so a resume does
        // not undo the picks.
        if (startYear == 0) {
    	// get the current date
        final Calendar c = Calendar.getInstance();
        // The defaults are today for the end date and the 1st of the current month for the start
        // date.
        endYear = c.get(Calendar.YEAR);
        endMonth = c.get(Calendar.MONTH);
        endDay = c.get(Calendar.DAY_OF_MONTH);
        startYear = c.get(Calendar.YEAR);
        startMonth = c.get(Calendar.MONTH);
        startDay = 1;
        year = startYear;
        }
        // Concatenating with an empty string turns the int year into text, for example 2 becomes
        // "2".
        yearView.setText("" + year);
        
        radioGroup = (RadioGroup)view.findViewById(R.id.radio_group);
        payable = (RadioButton)view.findViewById(R.id.payable);
        receivable = (RadioButton)view.findViewById(R.id.receivable);
        payableVsReceivable = (RadioButton)view.findViewById(R.id.payable_receivable);
        // Go reads whichever radio button is checked at click time, so no state is kept between
        // clicks apart from the date and year fields.
        go.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showGraphs();
            }
        });
        
        // Writes the current date fields into the two text fields, either the defaults or the
        // values picked before a pause.
        updateStartDate();
        updateEndDate();
        // Must come after the radio buttons are assigned, because UpdateTheme tints their
        // drawables through these fields.
        UpdateTheme(view);
    }
    
    /**
     * Applies the dark theme colors from Preferences when that theme is on; in the light theme the
     * layout keeps its own colors.
     */
    void UpdateTheme(View view) {
    	if( isDarkTheme == false)
    		return;
    	
    	DarkTheme theme = Preferences.getDarkTheme(context);
    	LinearLayout mainLayout = (LinearLayout)view.findViewById(R.id.main_layout);
    	LinearLayout headerLayout = (LinearLayout)view.findViewById(R.id.header);
    	mainLayout.setBackgroundColor(theme.getBackgroundColor());
    	headerLayout.setBackgroundColor(theme.getHeaderColor());
    	(view.findViewById(R.id.drop_shadow_view)).setBackgroundColor(Color.parseColor("#5b5a5a"));
    	RelativeLayout contentLayout = (RelativeLayout)view.findViewById(R.id.content_layout);
    	contentLayout.setBackgroundColor(Color.parseColor("#5b5a5a"));    
    	ImageView imageView = (ImageView)view.findViewById(R.id.start_date_icon);
    	imageView.setImageResource(R.drawable.calendar_icon_dark);
    	imageView = (ImageView)view.findViewById(R.id.end_date_icon);
    	imageView.setImageResource(R.drawable.calendar_icon_dark);
    	ScrollView scrollView = (ScrollView)view.findViewById(R.id.content_scrollbar);
    	scrollView.setBackgroundResource(R.drawable.dark_rounded_corners);  	
    	
    	TextView textView = (TextView)view.findViewById(R.id.start_date_TextView);
    	textView.setTextColor(theme.getTextColor());
    	textView = (TextView)view.findViewById(R.id.end_date_TextView);
    	textView.setTextColor(theme.getTextColor());
    	textView = (TextView)view.findViewById(R.id.year_title);
    	textView.setTextColor(theme.getTextColor());
    	startDate.setTextColor(theme.getTextColor());
    	endDate.setTextColor(theme.getTextColor());
    	yearView.setTextColor(theme.getTextColor());
    	payable.setTextColor(theme.getTextColor());
    	payableVsReceivable.setTextColor(theme.getTextColor());
    	receivable.setTextColor(theme.getTextColor());
    	((RadioButton)view.findViewById(R.id.monthly_expense)).setTextColor(theme.getTextColor());
    	((RadioButton)view.findViewById(R.id.monthly_revenue)).setTextColor(theme.getTextColor());
    	((RadioButton)view.findViewById(R.id.monthly_revenue_vs_expense)).setTextColor(theme.getTextColor());
    	
    	// SRC_IN keeps each drawable's shape and alpha but replaces its color with the theme's
    	// text color, so underlines, year buttons and radio circles all match the text.
    	PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(theme.getTextColor(), PorterDuff.Mode.SRC_IN);
    	
    	Drawable drawable = startDate.getBackground();
        drawable.setColorFilter(colorFilter);
    	drawable = endDate.getBackground();
        drawable.setColorFilter(colorFilter);
    	drawable = yearView.getBackground();
        drawable.setColorFilter(colorFilter);
    	drawable = prevYear.getBackground();
        drawable.setColorFilter(colorFilter);
    	drawable = nextYear.getBackground();
        drawable.setColorFilter(colorFilter);        
        
    	// For radio buttons the circle is the button drawable, not the background, so it is tinted
    	// separately from the text.
    	drawable = payable.getButtonDrawable();
        drawable.setColorFilter(colorFilter);
    	drawable = payableVsReceivable.getButtonDrawable();
        drawable.setColorFilter(colorFilter);
    	drawable = receivable.getButtonDrawable();
        drawable.setColorFilter(colorFilter);
        drawable = ((RadioButton)view.findViewById(R.id.monthly_expense)).getButtonDrawable();
        drawable.setColorFilter(colorFilter);
        drawable = ((RadioButton)view.findViewById(R.id.monthly_revenue)).getButtonDrawable();
        drawable.setColorFilter(colorFilter);
        drawable = ((RadioButton)view.findViewById(R.id.monthly_revenue_vs_expense)).getButtonDrawable();
        drawable.setColorFilter(colorFilter);
        
        // The Go button is tinted with the header color instead of the text color so that it
        // stands out as the main action, and its text takes the theme's main button text color.
        PorterDuffColorFilter mainFilter = new PorterDuffColorFilter(theme.getHeaderColor(), PorterDuff.Mode.SRC_IN);
        Drawable mainColorDrawable = go.getBackground();
        mainColorDrawable.setColorFilter(mainFilter);
        go.setTextColor(theme.getMainButtonTextColor());
    }
    
    /**
     * No lower or upper limit is enforced; the year only changes the monthly charts and the text
     * shown in the year field.
     */
    private void goPrevYear() {
    	year--;
    	yearView.setText("" + year);
    }
    
    private void goNextYear() {
    	year++;
    	yearView.setText("" + year);
    }
    
    private void showStartDate() {
    	// A startYear of 0 means no start date has been set yet, and the picker then opens on the
    	// end date. onActivityCreated sets a non-zero year before any click can reach this.
    	if (startYear == 0) {
    		new DatePickerDialog(context, startDateSetListener, endYear, endMonth, endDay).show();
    	} else {
    		new DatePickerDialog(context, startDateSetListener, startYear, startMonth, startDay).show();
    	}
    }
    
    /**
     * Always opens on the current end date, which onActivityCreated sets to today before any
     * click.
     */
    private void showEndDate() {
    		new DatePickerDialog(context, endDateSetListener, endYear, endMonth, endDay).show();
    }
    
    /**
     * The month is shifted from Calendar's zero-based value to a one-based value, so a picker
     * month of 2 is formatted as 3.
     */
    private void updateStartDate()
    {
    	startDate.setText(Preferences.getFormattedDate(context, startYear, startMonth + 1, startDay));
    }
  
    private void  updateEndDate()
    {
    	endDate.setText(Preferences.getFormattedDate(context, endYear, endMonth + 1, endDay));
    }
    
    /**
     * Builds chart rows for the checked statistics type and opens a chart screen, or shows a toast
     * when there is nothing to plot. Each row is "label\nvalue". The range types use the start and
     * end fields, and the monthly types use year.
     */
    void showGraphs() {
    	ArrayList<String> in = new ArrayList<String>();
    	ArrayList<String> out = new ArrayList<String>();
    	String lineTitle = "";
    	String barTitle = "";
    	String title = "";
    	int resID = radioGroup.getCheckedRadioButtonId();
    	// RadioGroup returns -1 when no button is checked, so the method stops before any query
    	// runs.
    	if (resID == -1) {
    		Toast.makeText(context, R.string.no_stats_type, Toast.LENGTH_SHORT).show();
    		return;
    	} else if (resID == R.id.payable) {
    		// The start bound is 00:00 of the start day and the end bound 23:59 of the end day, so
    		// both end days are included; months are passed zero-based, as stored.
    		DateSerializer startDate = new DateSerializer(startYear, startMonth, startDay, 0, 0);
    		DateSerializer endDate = new DateSerializer(endYear, endMonth, endDay, 23, 59);
    		HashMap<Long, Double> data = DBProvider.getTotalPaymentOfAllCategories(context,
    			startDate.getSerializedDate(), endDate.getSerializedDate(), Utils.TYPE_PAYABLE);
    		// This section is used to prepare a map of category-id <-> category-name.
    		HashMap<Long, String> categoryMap = new HashMap<Long, String>();
    		// Builds an id to name lookup from every category row, because the totals map is keyed
    		// only by category id.
    		Cursor cursor = context.getContentResolver().query(Category.CONTENT_URI, CategoryList.PROJECTION,
    			    null, null, Category.DEFAULT_SORT_ORDER);
    		// The loop runs getCount times from the first row, so an empty category table leaves
    		// the map empty and every total gets the no-category label.
    		cursor.moveToFirst();
    		for (int i = 0; i < cursor.getCount(); i++) {
    			long categoryId = cursor.getLong(cursor.getColumnIndex("_id"));
    			String categoryName = cursor.getString(cursor.getColumnIndex(Category.CATERGORY_NAME));
    			categoryMap.put(categoryId, categoryName);	
    			cursor.moveToNext();
    		}
    		if (cursor != null) {
    			cursor.close();
    		}
    		// Rows follow HashMap iteration order, not the category sort order of the query.
    		for (Map.Entry<Long, Double> datum : data.entrySet()){
    			Long id = datum.getKey();
    			Double payment = datum.getValue();
    			String categoryName = categoryMap.get(id);
    			// Totals whose id has no category row are labeled with the no-category string
    			// instead of showing a null name.
    			if (categoryName == null) {
    				categoryName = context.getResources().getString(R.string.entry_list_no_category);
    			}
    			in.add(categoryName +"\n" + payment.doubleValue());
    		}
    		title = getResources().getString(R.string.expense);
    	} else if (resID == R.id.receivable) {
    		DateSerializer startDate = new DateSerializer(startYear, startMonth, startDay, 0, 0);
    		DateSerializer endDate = new DateSerializer(endYear, endMonth, endDay, 23, 59);
    		HashMap<Long, Double> data = DBProvider.getTotalPaymentOfAllCategories(context,
    			startDate.getSerializedDate(), endDate.getSerializedDate(), Utils.TYPE_RECEIVABLE);
    		HashMap<Long, String> categoryMap = new HashMap<Long, String>();
    		Cursor cursor = context.getContentResolver().query(Category.CONTENT_URI, CategoryList.PROJECTION,
    			    null, null, Category.DEFAULT_SORT_ORDER);
    		cursor.moveToFirst();
    		for (int i = 0; i < cursor.getCount(); i++) {
    			long categoryId = cursor.getLong(cursor.getColumnIndex("_id"));
    			String categoryName = cursor.getString(cursor.getColumnIndex(Category.CATERGORY_NAME));
    			categoryMap.put(categoryId, categoryName);	
    			cursor.moveToNext();
    		}
    		if (cursor != null) {
    			cursor.close();
    		}
    		for (Map.Entry<Long, Double> datum : data.entrySet()){
    			Long id = datum.getKey();
    			Double payment = datum.getValue();
    			String categoryName = categoryMap.get(id);
    			if (categoryName == null) {
    				categoryName = context.getResources().getString(R.string.entry_list_no_category);
    			}
    			in.add(categoryName +"\n" + payment.doubleValue());
    		}
    		title = getResources().getString(R.string.income);
    	} else if (resID == R.id.payable_receivable) {
    		DateSerializer startDate = new DateSerializer(startYear, startMonth, startDay, 0, 0);
    		DateSerializer endDate = new DateSerializer(endYear, endMonth, endDay, 23, 59);
    		// Revenue and expense are summed over the same bounds, giving two rows to compare.
    		double revenue = DBProvider.getTotalRevenueFromDateToDate(context,
        			startDate.getSerializedDate(), endDate.getSerializedDate());
    		double expense = DBProvider.getTotalExpenditureFromDateToDate(context,
        			startDate.getSerializedDate(), endDate.getSerializedDate());
    		// When both totals are zero no rows are added, so the transactions-not-found toast is
    		// shown instead of an empty chart.
    		if (revenue != 0 || expense != 0) {
    			Resources rs = getResources();
    			in.add(rs.getString(R.string.income) + " \n" + revenue);
    			in.add(rs.getString(R.string.expense) + " \n" + expense);
    		}
    		title = getResources().getString(R.string.income_vs_expense);
    	} else if (resID == R.id.monthly_expense) {
    		// One query per month index 0 to 11 of the selected year, so this always produces
    		// twelve rows, zero months included.
    		for (int i = 0; i <= 11; i++) {
    			final Calendar c = Calendar.getInstance();
    			c.set(year,  i,  1);
    			// Gives the month's real length for the end bound, for example 31 for month index
    			// 0, and 29 or 28 for month index 1 depending on leap year.
    			int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
    			DateSerializer startDate = new DateSerializer(year, i, 1, 0, 0);
        		DateSerializer endDate = new DateSerializer(year, i, days, 23, 59);
    			double expense = DBProvider.getTotalExpenditureFromDateToDate(context,
            			startDate.getSerializedDate(), endDate.getSerializedDate());
    			in.add(Utils.getMonthShortName(i, context)+"\n" + expense);
    		}
    		title = getResources().getString(R.string.monthwise_expense);
    	} else if (resID == R.id.monthly_revenue) {
    		for (int i = 0; i <= 11; i++) {
    			final Calendar c = Calendar.getInstance();
    			c.set(year,  i,  1);
    			int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
    			DateSerializer startDate = new DateSerializer(year, i, 1, 0, 0);
        		DateSerializer endDate = new DateSerializer(year, i, days, 23, 59);
    			double revenue = DBProvider.getTotalRevenueFromDateToDate(context,
            			startDate.getSerializedDate(), endDate.getSerializedDate());
    			in.add(Utils.getMonthShortName(i, context)+"\n" + revenue);
    		}
    		title = getResources().getString(R.string.monthwise_income);
    	} else if (resID == R.id.monthly_revenue_vs_expense) {
    		for (int i = 0; i <= 11; i++) {
    			final Calendar c = Calendar.getInstance();
    			c.set(year,  i,  1);
    			int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
    			DateSerializer startDate = new DateSerializer(year, i, 1, 0, 0);
        		DateSerializer endDate = new DateSerializer(year, i, days, 23, 59);
    			double expense = DBProvider.getTotalExpenditureFromDateToDate(context,
            			startDate.getSerializedDate(), endDate.getSerializedDate());
    			// In this mode in holds expenses and out holds revenue for the same month; both
    			// lists get twelve rows in the same month order.
    			in.add(Utils.getMonthShortName(i, context)+"\n" + expense);
    			double revenue = DBProvider.getTotalRevenueFromDateToDate(context,
            			startDate.getSerializedDate(), endDate.getSerializedDate());
    			out.add(Utils.getMonthShortName(i, context)+"\n" + revenue);
    		}
    		title = getResources().getString(R.string.monthly_compare_chart);
    		barTitle = getResources().getString(R.string.income);
    		lineTitle = getResources().getString(R.string.expense);
    	}
    	// Only the payable, receivable and income-vs-expense types can reach here with no rows;
    	// the monthly types always add twelve.
    	if (in.size() == 0) {
    		Toast.makeText(context, R.string.transactions_not_found, Toast.LENGTH_LONG).show();
    	} else {
    		// out, holding revenue, becomes the bar data under the income title, and in, holding
    		// expense, becomes the line data under the expense title.
    		if (resID == R.id.monthly_revenue_vs_expense) {
    			Intent i = new Intent(context, MonthlyIncomeExpenseActivity.class);
    			i.putStringArrayListExtra("bar_data", out);
    			i.putStringArrayListExtra("line_data", in);
    			i.putExtra("bar_title", barTitle);
    			i.putExtra("line_title", lineTitle);
    			i.putExtra("title", title);
    			startActivity(i);
    		} else {
    			// Every other type sends a single list under the chart_data key with its title.
    			Intent i = new Intent(context, ShowChart.class);
        		i.putStringArrayListExtra("chart_data", in);
        		i.putExtra("title", title);
        		startActivity(i);
    		}
    	}    	
    }
    
    /**
     * On every return to the screen the style flag is read again and init runs, keeping the dates
     * and year as they were, since startYear is no longer 0.
     */
    @Override
    public void onResume()
    {
    	super.onResume();
    	if( Preferences.getHomeScreenStyle(context) == 1){
    		isActionBarView = false;    		
    	} else {
    		isActionBarView = true;
    	}
    	// init() re-attaches all listeners and shows the dates and year picked before the pause.
    	init();
    }
}
