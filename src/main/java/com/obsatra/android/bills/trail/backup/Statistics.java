/*
 * Lets the user pick a date range or a year and a statistic type, then builds chart data and opens
 * a chart screen. The date pickers and the year buttons only update fields and their text views,
 * and showGraphs reads those fields when Go is tapped. The three range-based modes add up entries
 * between the start and end dates, while the three monthly modes split the chosen year into twelve
 * calendar months. Every data point is a string of the form "label\namount", and the strings are
 * passed as intent extras to MonthlyIncomeExpenseActivity for the monthly comparison or to
 * ShowChart for the other modes.
 */
package com.obsatra.android.bills.trail.backup;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatra.android.bills.trail.Preferences;
import com.obsatra.android.bills.trail.R;
import com.obsatra.android.bills.trail.Utils;
import com.obsatra.android.bills.trail.db.Category;
import com.obsatra.android.bills.trail.db.DBProvider;
import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.stats.MonthlyIncomeExpenseActivity;
import com.obsatra.android.bills.trail.stats.ShowChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Statistics extends Activity{

	Context context;
	EditText endDate;
	ImageView endDateIcon;
	EditText startDate;
	ImageView startDateIcon;
	EditText yearView;
	Button prevYear;
	Button nextYear;
	Button go;
	RadioGroup radioGroup;
	RadioButton payable;
	RadioButton receivable;
	RadioButton payableVsReceivable;
	/**
	 * A zero startYear is what showStartDate treats as not yet chosen, but onCreate sets it to the
	 * current year before any click can reach that check.
	 */
	int startYear = 0;
	int startMonth = 0;
	int startDay = 0;
	/**
	 * Months here and in the start fields use Calendar's zero-based numbering, and they are
	 * shifted by one only when formatted for display.
	 */
	int endYear;
	int endMonth;
	int endDay;
	/**
	 * Only the monthly modes read year, and it is independent of the start and end dates.
	 */
	int year;
	boolean isCustom = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics);	
		context = this;
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.statistics);
		Utils.setTitleFont(title,context);
		Button recursive = (Button)findViewById(R.id.recursive_icon);
		Button add = (Button)findViewById(R.id.add);
		Button style = (Button)findViewById(R.id.style);
		// The shared title bar layout carries buttons that this screen has no use for, so they are
		// hidden.
		add.setVisibility(View.GONE);
		style.setVisibility(View.GONE);
		recursive.setVisibility(View.GONE);
		startDate =(EditText)findViewById(R.id.start_date); 
		startDateIcon =(ImageView)findViewById(R.id.start_date_icon);
		endDate =(EditText)findViewById(R.id.end_date); 
		endDateIcon=(ImageView)findViewById(R.id.end_date_icon);
		yearView = (EditText)findViewById(R.id.year);
		prevYear = (Button)findViewById(R.id.prev_year);
		nextYear = (Button)findViewById(R.id.next_year);
		go = (Button)findViewById(R.id.go);
		startDate.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				showStartDate();
			}
		});
		startDateIcon.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				showStartDate();
			}
		});
		endDate.setOnClickListener(new OnClickListener() {
			
			
			public void onClick(View v) {
				showEndDate();
			}
		});
		endDateIcon.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				showEndDate();	
			}
		});		
		prevYear.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				goPrevYear();	
			}
		});
		nextYear.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				goNextYear();	
			}
		});
		// The default range runs from the first of the current month through today, so on the 15th
		// of March startMonth is 2 and startDay is 1.
		Calendar now = Calendar.getInstance();
		endYear = now.get(Calendar.YEAR);
		endMonth = now.get(Calendar.MONTH);
		endDay = now.get(Calendar.DAY_OF_MONTH);
		startYear = now.get(Calendar.YEAR);
		startMonth = now.get(Calendar.MONTH);
		startDay = 1;
		year = startYear;
		yearView.setText(""+year);
		radioGroup = (RadioGroup)findViewById(R.id.radio_group);
		payable = (RadioButton)findViewById(R.id.payable);
		receivable = (RadioButton)findViewById(R.id.receivable);
		payableVsReceivable = (RadioButton)findViewById(R.id.payable_receivable);
		go.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				showGraphs();
				
			}
		});
		// The date text fields stay blank until these run, because nothing else fills them before
		// a picker is used.
		updateStartDate();
		updateEndDate();
	}
	/**
	 * Year changes have no bounds and no chart is rebuilt; the new year is used the next time Go
	 * is tapped.
	 */
	private void goPrevYear(){
		year--;
		yearView.setText(""+year);
	}
	private void goNextYear(){
		year++;
		yearView.setText(""+year);
	}
	/**
	 * DatePicker reports a zero-based month, which is stored as it comes so that it matches
	 * Calendar and DateSerializer.
	 */
	private OnDateSetListener startDateSetListener = new OnDateSetListener() {
		
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			startYear = year;
            startMonth = monthOfYear;
            startDay = dayOfMonth;
            updateStartDate();
		}
	};
	
	/**
	 * The dialog opens on the stored start date, or on the end date if startYear were still zero.
	 */
	private void showStartDate(){
		if(startYear == 0)
			new DatePickerDialog(context, startDateSetListener, endYear, endMonth, endDay).show();
		else
			new DatePickerDialog(context, startDateSetListener, startYear, startMonth, startDay).show();
	}
	private void showEndDate(){
		new DatePickerDialog(context, endDateSetListener, endYear, endMonth, endDay).show();
	}
	private OnDateSetListener endDateSetListener = new OnDateSetListener() {
		
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			endYear = year;
            endMonth = monthOfYear;
            endDay = dayOfMonth;
            updateEndDate();
		}
	};
	/**
	 * The month is shifted to one-based for formatting, so a stored 2 is shown as month 3.
	 */
	private void updateStartDate(){
		String date = Preferences.getFormattedDate(context, startYear, (startMonth+1), startDay);
		startDate.setText(date);
	}
	
	private void updateEndDate(){
		String date = Preferences.getFormattedDate(context, endYear, (endMonth+1), endDay);
		endDate.setText(date);
	}
	/**
	 * Branches on the checked radio button, fills chartData (and chartData2 for the comparison
	 * mode), and launches a chart activity unless no data was gathered.
	 */
	void showGraphs(){
		ArrayList<String> chartData = new ArrayList<String>();
		ArrayList<String> chartData2 = new ArrayList<String>();
		String titleLine1 = "";
		String titleLine2 = "";
		String title = "";
		// RadioGroup returns -1 when no button is checked, so the user is told to pick a type and
		// nothing is queried.
		int viewId = radioGroup.getCheckedRadioButtonId();
		if(viewId == -1)
		{
			Toast.makeText(context, R.string.no_stats_type, Toast.LENGTH_SHORT).show();
			return ;
		}
		
		else if(viewId == R.id.payable)
		{
			

			
			// The trailing arguments 0,0 and 23,59 widen the range from the start of the first day
			// to the last minute of the end day, so entries made later on the end day are still
			// counted.
			DateSerializer startDate = new DateSerializer(startYear, startMonth, startDay, 0, 0);
			DateSerializer endDate = new DateSerializer(endYear, endMonth, endDay, 23, 59);
			// entry type 1: payable
			HashMap<Long, Double> categoryWisePayment = 
				DBProvider.getTotalPaymentOfAllCategories(getBaseContext(), startDate.getSerializedDate(),
						endDate.getSerializedDate(),
						Utils.TYPE_PAYABLE);
			// All categories are loaded so that the ids keyed in the totals map can be turned into
			// display names.
			HashMap<Long, String> idCategoryMap = new HashMap<Long, String>();
			Cursor cursor = context.getContentResolver().query(Category.CONTENT_URI,CategoryList.PROJECTION, 
	 				null,
					null, Category.DEFAULT_SORT_ORDER);
			// Moving to the first row and looping getCount times visits every row, and an empty
			// table simply gives zero passes.
			cursor.moveToFirst();
			for(int i=0;i<cursor.getCount();i++){
				long categoryId = cursor.getLong(cursor.getColumnIndex("_id"));
				String categoryName = cursor.getString(cursor.getColumnIndex(com.obsatra.android.bills.trail.db.Category.CATERGORY_NAME));
				idCategoryMap.put(categoryId, categoryName);
				cursor.moveToNext();
			}
			if(cursor != null)
				cursor.close();
			// Entry order follows HashMap iteration, not the category sort order, and a total
			// whose id has no matching category row is labelled with the no-category string.
			Set<Map.Entry<Long, Double>> set = categoryWisePayment.entrySet();
			for(Map.Entry<Long, Double> entry : set ){
				long categoryId = entry.getKey().longValue();
				double expense = entry.getValue().doubleValue();
				String name = idCategoryMap.get(categoryId);
				if(name == null)
					name = context.getResources().getString(R.string.entry_list_no_category);
				chartData.add(name+"\n"+expense);
			}
			

			
			Resources res =getResources();
			title = res.getString(R.string.expense);
		}
		else if(viewId == R.id.receivable)
		{

			
			// Matches the payable branch, except that it asks for Utils.TYPE_RECEIVABLE totals and
			// uses the income title.
			DateSerializer startDate = new DateSerializer(startYear, startMonth, startDay, 0, 0);
			DateSerializer endDate = new DateSerializer(endYear, endMonth, endDay, 23, 59);
			// entry type 2: receivable
			HashMap<Long, Double> categoryWiseRevenue = 
				DBProvider.getTotalPaymentOfAllCategories(getBaseContext(),  
						startDate.getSerializedDate(),
						endDate.getSerializedDate(), 
						Utils.TYPE_RECEIVABLE);
			HashMap<Long, String> idCategoryMap = new HashMap<Long, String>();
			Cursor cursor = context.getContentResolver().query(Category.CONTENT_URI,CategoryList.PROJECTION, 
	 				null,
					null, Category.DEFAULT_SORT_ORDER);
			cursor.moveToFirst();
			for(int i=0;i<cursor.getCount();i++){
				long categoryId = cursor.getLong(cursor.getColumnIndex("_id"));
				String categoryName = cursor.getString(cursor.getColumnIndex(com.obsatra.android.bills.trail.db.Category.CATERGORY_NAME));
				idCategoryMap.put(categoryId, categoryName);
				cursor.moveToNext();
			}
			if(cursor != null)
				cursor.close();
			Set<Map.Entry<Long, Double>> set = categoryWiseRevenue.entrySet();
			for(Map.Entry<Long, Double> entry : set ){
				long categoryId = entry.getKey().longValue();
				double expense = entry.getValue().doubleValue();
				String name = idCategoryMap.get(categoryId);
				if(name == null)
					name = context.getResources().getString(R.string.entry_list_no_category);
				chartData.add(name+"\n"+expense);
			}
			Resources res =getResources();
			title = res.getString(R.string.income);
		}
		else if(viewId == R.id.payable_receivable)
		{

			
			DateSerializer startDate = new DateSerializer(startYear, startMonth, startDay, 0, 0);
			DateSerializer endDate = new DateSerializer(endYear, endMonth, endDay, 23, 59);
			double totalRevenue = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(),
					startDate.getSerializedDate(), endDate.getSerializedDate());
				
			double totalExpense = DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(),
					startDate.getSerializedDate(), endDate.getSerializedDate());

			// When both totals are zero nothing is added, and chartData stays empty so that the
			// not-found toast is shown instead of a chart of zeros.
			if(totalRevenue != 0 || totalExpense != 0)
			{ 
				Resources res = getResources();
				chartData.add(res.getString(R.string.income)+" \n"+totalRevenue);
				chartData.add(res.getString(R.string.expense)+" \n"+totalExpense);
			}		
			Resources res =getResources();
			title = res.getString(R.string.income_vs_expense);
		}
		else if(viewId == R.id.monthly_expense){
			// Each month i from 0 to 11 runs from its 1st at 00:00 to its last day at 23:59, and
			// getActualMaximum gives that last day, for example 29 for February in a leap year and
			// 28 otherwise.
			for(int i=0;i<=11;i++){
				Calendar now = Calendar.getInstance();
				now.set(year, i, 1);
				int days = now.getActualMaximum(Calendar.DAY_OF_MONTH);
				
				DateSerializer startDate = new DateSerializer(year, i, 1, 0, 0);
				DateSerializer endDate = new DateSerializer(year, i, days, 23, 59);
				double expense = DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(),
						startDate.getSerializedDate(), endDate.getSerializedDate());
				// Twelve entries are added even when every amount is zero, so the empty-data check
				// below never stops the monthly modes.
				chartData.add(Utils.getMonthShortName(i, context)+"\n"+expense);
			}
			Resources res =getResources();
			title = res.getString(R.string.monthwise_expense);
		} 
		else if(viewId == R.id.monthly_revenue){
			for(int i=0;i<=11;i++){
				Calendar now = Calendar.getInstance();
				now.set(year, i, 1);
				int days = now.getActualMaximum(Calendar.DAY_OF_MONTH);
				
				DateSerializer startDate = new DateSerializer(year, i, 1, 0, 0);
				DateSerializer endDate = new DateSerializer(year, i, days, 23, 59);
				double revenue = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(),
						startDate.getSerializedDate(), endDate.getSerializedDate());
				chartData.add(Utils.getMonthShortName(i, context)+"\n"+revenue);
			}
			Resources res =getResources();
			title = res.getString(R.string.monthwise_income);
		}else if(viewId == R.id.monthly_revenue_vs_expense){
			// Both totals for a month use the same bounds, with expenses going to chartData and
			// revenue to chartData2, so the two lists line up month by month.
			for(int i=0;i<=11;i++){
				Calendar now = Calendar.getInstance();
				now.set(year, i, 1);
				int days = now.getActualMaximum(Calendar.DAY_OF_MONTH);
				
				DateSerializer startDate = new DateSerializer(year, i, 1, 0, 0);
				DateSerializer endDate = new DateSerializer(year, i, days, 23, 59);
				double expense = DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(),
						startDate.getSerializedDate(), endDate.getSerializedDate());
				chartData.add(Utils.getMonthShortName(i, context)+"\n"+expense);
				double revenue = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(),
						startDate.getSerializedDate(), endDate.getSerializedDate());
				chartData2.add(Utils.getMonthShortName(i, context)+"\n"+revenue);
			}
			Resources res =getResources();
			title = res.getString(R.string.monthly_compare_chart);
			titleLine2 = res.getString(R.string.income);
			titleLine1 = res.getString(R.string.expense);
		}
		// Only the payable, receivable and comparison range modes can reach this with no entries,
		// when no category had a total or both totals were zero.
		if(chartData.size() == 0)
		{
			Toast.makeText(getBaseContext(), R.string.transactions_not_found, Toast.LENGTH_LONG).show();
			return ;				  
		}
		// Revenue is sent as the bar series with the income title and expenses as the line series
		// with the expense title, the reverse of the titleLine1 and titleLine2 naming.
		if(viewId == R.id.monthly_revenue_vs_expense)
		{
			Intent intent = new Intent(getBaseContext(), MonthlyIncomeExpenseActivity.class);
			intent.putStringArrayListExtra("bar_data", chartData2);
			intent.putStringArrayListExtra("line_data", chartData);
			intent.putExtra("bar_title",titleLine2);
			intent.putExtra("line_title",titleLine1);
			intent.putExtra("title",title);
			startActivity(intent);
		}
		else
		{
			// The other five modes pass their single list and title to ShowChart.
			Intent intent = new Intent(getBaseContext(), ShowChart.class);
			intent.putStringArrayListExtra("chart_data", chartData);
			intent.putExtra("title",title);
			startActivity(intent);
		}
	}

}
