/*
 * Shared static helpers and integer codes for the bills app: event type, repeat interval, reminder
 * offset, priority, status and auto-pay codes, plus string keys and paired request/response
 * numbers. calculateNextPaymentDate and calculateReminderDate turn the repeat and reminder codes
 * into millisecond timestamps, using DateSerializer and Calendar for month-based steps.
 * updateAutoPayEvents marks due auto-pay events as paid through the ContentResolver, with the
 * static IS_AUTO_PAY_RUNNING flag as its guard. The other methods format month names and times,
 * apply the chosen language, write text to external storage and build a themed upgrade dialog.
 */
package com.obsatra.android.bills.trail;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.db.Event;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Locale;

public class Utils {

	// Guards updateAutoPayEvents against running twice at once
	public static boolean IS_AUTO_PAY_RUNNING = false;

	public static final int TYPE_PAYABLE = 1;
	public static final int TYPE_RECEIVABLE = 2;
	
	public static final int REMIND_NO = 0;
	public static final int REMIND_YES = 1;

	/**
	 * Repeat codes are matched with == in calculateNextPaymentDate, so each number must stay
	 * distinct; the numbers are not in interval order (three and six months are 8 and 9, four
	 * weeks is 10).
	 */
	public static final int REPEAT_NO = 1;
	public static final int REPEAT_DAILY = 2;
	public static final int REPEAT_WEEKLY = 3;
	public static final int REPEAT_MONTHLY = 4;
	public static final int REPEAT_YEARLY = 5;
	public static final int REPEAT_TWO_WEEKS = 6;
	public static final int REPEAT_THREE_WEEKS = 7;
	public static final int REPEAT_FOUR_WEEKS = 10;
	public static final int REPEAT_FIVE_WEEKS = 11;
	public static final int REPEAT_SIX_WEEKS = 12;
	public static final int REPEAT_SEVEN_WEEKS = 13;
	public static final int REPEAT_EIGHT_WEEKS = 14;
	public static final int REPEAT_TWO_MONTHS = 15;
	public static final int REPEAT_THREE_MONTHS = 8;
	public static final int REPEAT_SIX_MONTHS = 9;

	
	/**
	 * Reminder codes are matched in calculateReminderDate; THREE_DAY is 6 and FOUR_DAYS is 7, so
	 * the numbers do not follow the length of the offset.
	 */
	public static final int REMINDER_BEFORE_NO_REMINDER = 1;
	public static final int REMINDER_BEFORE_SAME_DAY = 2;
	public static final int REMINDER_BEFORE_ONE_DAY = 3;
	public static final int REMINDER_BEFORE_TWO_DAYS = 4;
	public static final int REMINDER_BEFORE_THREE_DAY = 6;
	
	public static final int REMINDER_BEFORE_WEEK = 5;
	public static final int REMINDER_BEFORE_FOUR_DAYS = 7;

	public static final int PRIORITY_LEVEL_LOW = 1;
	public static final int PRIORITY_LEVEL_NORMAL = 2;
	public static final int PRIORITY_LEVEL_HIGH = 3;

	public static final int CALENDAR_PREVIOUS_MONTH_DAY = 1;
	public static final int CALENDAR_PRESENT_MONTH_DAY = 2;
	public static final int CALENDAR_TODAY = 3;
	public static final int CALENDAR_NEXT_MONTH_DAY = 4;

	public static final int AUTO_PAY_YES = 1;
	public static final int AUTO_PAY_NO = 0;
	
	//Statics
	public static final String EVENT_ID = "event_id" ;
	public static final String CHART_TITLE = "title" ;
	public static final String CHART_DATA = "chart_data" ;
	
	public static final int TASK_STATE_PAID = 1;
	public static final int TASK_STATE_UNPAID = 2;

	public static final String TITLE = "title";
	public static final String DATE = "date";
	public static final String WHERE = "where";
	public static String COPY_FROM_BILL = "event_id";
	
	
	public static final int DATE_VISIBILITY_YES = 0;
	public static final int DATE_VISIBILITY_NO = 1;

	public static int IS_NOT_DELETED = 0;
	public static int IS_DELETED = 1;
	
	public static int HAS_PARTIAL_PAYMENTS_YES = 1;
	public static int HAS_PARTIAL_PAYMENTS_NO = 0;
	

	public static final String ALERT_MESSAGE = "alert_message";
	
	public static String CALC_FROM_PAYMENT = "calc_call" ;
	public static final String CALC_TO_AMOUNT = "to_amount" ;
	public static final String CALC_FROM_AMOUNT = "from_amount" ;

	public static final String PREF_CALL = "pref_call" ;
	public static final String PREF_RETURN = "pref_return" ;
	
	public static final int CALC_REQUEST = 1888 ;
	public static final int CALC_RESPONSE = 1889 ;
	
	public static final int PREF_REQUEST = 1892 ;
	public static final int PREF_RESPONSE = 1893 ;

	public static final String LINE_CHART_DATA = "line_data";
	public static final String BAR_CHART_DATA = "bar_data";
	
	public static final String LINE_CHART_TITLE = "line_title";
	public static final String BAR_CHART_TITLE = "bar_title";

	public static final String CALC_VALUE = "value";

	
	
	// Languages
	public static final String LANG_CODE = "lang_code";
	public static final String LANG_NAME = "lang_name";
	
	/**
	 * Index i is zero-based into the list_month string array, so January is 0; an index outside
	 * the array throws ArrayIndexOutOfBoundsException.
	 */
	public static String getMonthAsString(int i, Context context) {
		String monthsName[] = context.getResources().getStringArray(R.array.list_month);
		return monthsName[i];
	}
	
	/**
	 * return short name ,
	 * note : four letters for french, three for other languages
	 */
	public static String getMonthShortName(int i, Context context) {
		Resources res = context.getResources();
		// Default cut length, raised to 4 when the saved language code is "fr"; names shorter than
		// the cut are returned whole instead of throwing from substring.
		int subIndex = 3;
		String lang = Preferences.getLanguageCode(context);
		String str = null;
		if (lang.equalsIgnoreCase("fr")) {
			subIndex = 4;
		}
		str = getMonthAsString(i, context);
		if (str.length()<subIndex) {
			return str;
		}
		return str.substring(0, subIndex);
	}
	
	/**
	 * Case-insensitive match of the saved language code against "vi"; any other code, regional
	 * variants included, gives false.
	 */
	public static boolean getIsVietnameseLang(Context context) {
		boolean b  = false;
		if (Preferences.getLanguageCode(context).equalsIgnoreCase("vi")) {
			b  = true;
		}
		return b;
	}
	
	public static boolean getIsEnglishLang(Context context) {
		boolean b  = false;
		if (Preferences.getLanguageCode(context).equalsIgnoreCase("en")) {
			b  = true;
		}
		return b;
	}
	
	/***
	 * Change the language
	 */
	public static void setLanguage(Context context) {
		String lang = Preferences.getLanguageCode(context);
		// The saved code becomes both the JVM default locale and the resources locale, so later
		// getString calls and default formatting follow it.
		Locale locale = new Locale(lang); 
		Locale.setDefault(locale);
		Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
    	// Layout direction is taken from the same locale, so a right-to-left language also mirrors
    	// layouts.
    	config.setLayoutDirection(config.locale);
	    // Takes effect only for resources read after this call; views already built keep their old
	    // strings.
	    context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	} 
	
	
	/**
	 * Turns a 24-hour hour (0–23) and minutes into 12-hour text: 13 and 5 give "1:05 PM", 0 and 30
	 * give "12:30 AM", 12 and 0 give "12:00 PM".
	 */
	public static String buildTimeString(int hour, int mins) {
		String s1 = null;
		String s2 = null;
		int number;
		if (hour > 12) {
			number = hour - 12;
			s1 = Integer.toString(number);
		} else if (hour == 0) {
			// midnight is shown as 12 AM
			s1 = "12";
		} else {
			s1 = Integer.toString(hour);
		}
		s2 = Integer.toString(mins);
		// Minutes below ten get a leading zero so 7 shows as "07".
		if (mins<10) {
			s2 = "0" + s2;
		}
		String mark = "AM";
		// Noon and every later hour are PM; hours 0 to 11 stay AM.
		if (hour>=12) {
			mark = "PM";
		}
		return s1 + ":" + s2 + " " + mark;
	}
	
	
	/**
	 * A CSV cell holding a comma, a double quote, CR or LF is wrapped in double quotes with inner
	 * quotes doubled; any other cell is returned as it is.
	 */
	public static String csvCell(String cell) {
		// Null comes back as null. Example: a"b becomes "a""b" with outer quotes.
		if (cell != null && (cell.contains(",") || cell.contains("\"") || cell.contains("\r") || cell.contains("\n")))
			return "\"" + cell.replace("\"", "\"\"") + "\"";
		return cell;
	}

	public static void SaveToFile(Context context, Resources resources, String filename, String content) {		
		// Nothing is written unless external storage is mounted; otherwise a short toast tells the
		// user and the method returns.
		Boolean sdPresent = Environment.getExternalStorageState().equals( 
				Environment.MEDIA_MOUNTED);
		if (!sdPresent) {
		Toast toast = Toast.makeText(context,
			          R.string.no_sdcard_detected, Toast.LENGTH_SHORT);
			    toast.show();		
	      return;
		}else{
		try {
			Toast toast = Toast.makeText(context,
			          R.string.config_save_progress_text, Toast.LENGTH_SHORT);
			    toast.show();
			    
				 final String appName = context.getResources().getString(R.string.app_name);

				// Target folder is the app name, as a resource string, directly under the external
				// storage root; mkdir creates only that last level.
				String folderName = Environment.getExternalStorageDirectory().getPath() + File.separator + appName + File.separator;
				File folder = new File(folderName);
				if(!folder.exists()) {
					folder.mkdir();
				}
				// Line feeds become CR LF so the saved text keeps its line breaks in Windows
				// editors.
				String text = content.replace("\n", "\r\n");

				// Spaces and characters that are illegal in file names on common systems become
				// underscores. Example: "May: bills/2" becomes "May__bills_2".
				String safeFileName = filename.trim()
				.replace(" ", "_").replace("\\", "_").replace("/", "_")
				.replace(":", "_").replace("*", "_").replace("?", "_")
				.replace("\"", "_").replace("'", "_").replace("<", "_")
				.replace(">", "_").replace("|", "_");

	        File file = new File(folderName + safeFileName);
	  
		   if (!file.exists()) {
		      file.createNewFile();
		   }
		   
	       // Opened without append, so an existing file with the same name is overwritten. Both
	       // streams are closed even when the write fails.
	       try (FileOutputStream fileout = new FileOutputStream(file);
	            OutputStreamWriter outputwriter = new OutputStreamWriter(fileout)) {
	       outputwriter.append(text);
	       }
		        // Success toast appends the absolute path so the user can find the file.
		        toast = Toast.makeText(context,
		        		resources.getString(R.string.budget_details_amount_saved)+ file.getAbsolutePath(), Toast.LENGTH_SHORT);
				
			    toast.show();
		} catch (Exception e) {
			// Any failure in folder, file or write is shown as a toast with the exception message
			// and printed, and is not passed to the caller.
			Toast toast = Toast.makeText(context,
			          e.getMessage(), Toast.LENGTH_SHORT);
			    toast.show();
			e.printStackTrace();
		}
	}		
	}

	

	/**
	 * Returns the next due time for a repeat code. Week-based codes add a fixed number of days in
	 * milliseconds; month- and year-based codes move to the target month and use maxRepeatDay,
	 * clamped to that month's length, at time 0, 0. REPEAT_NO and any unknown code return date
	 * unchanged.
	 */
	public static long calculateNextPaymentDate(int repeat, long date, int maxRepeatDay) {
		if (repeat == Utils.REPEAT_DAILY) {
			// One day is 86,400,000 ms, so daily adds exactly that to the timestamp.
			return date + (1000 * 60 * 60 * 24);
		}
		if (repeat == Utils.REPEAT_WEEKLY) {
			return date + ( 7 * (1000 * 60 * 60 * 24) ); // week
		}
		
		if (repeat == Utils.REPEAT_TWO_WEEKS) {
			return date + ( 14 * (1000 * 60 * 60 * 24) ); // 2 Week
		}
		
		if (repeat == Utils.REPEAT_THREE_WEEKS) {
			return date + ( 21 * (1000 * 60 * 60 * 24) ); // 3 Week
		}
		
		if (repeat == Utils.REPEAT_FOUR_WEEKS) {
			// From four weeks up the day count is a long literal, keeping the product in long
			// arithmetic.
			return date + ( 28L * (1000 * 60 * 60 * 24) ); // 4week
		}
		
		if (repeat == Utils.REPEAT_FIVE_WEEKS) {
			return date + ( 35L * (1000 * 60 * 60 * 24) ); // 5 week
		}
		
		if (repeat == Utils.REPEAT_SIX_WEEKS) {
			return date + ( 42L * (1000 * 60 * 60 * 24) ); // 6week
		}
		
		if (repeat == Utils.REPEAT_SEVEN_WEEKS) {
			return date + ( 49L * (1000 * 60 * 60 * 24) ); // 7 weeks
		}
		
		if (repeat == Utils.REPEAT_EIGHT_WEEKS) {
			return date + ( 56L * (1000 * 60 * 60 * 24) ); // 8 week
		}
		
		if (repeat == Utils.REPEAT_MONTHLY) {
			DateSerializer ds = new DateSerializer(date);
			int day = ds.getDay();
			int month = ds.getMonth();
			int year = ds.getYear();
			Log.i("DD", year + " - " + month + " - " + day + "  given date " );
			int nextMonth = month + 1;
			// December (month 11, zero-based as in Calendar) wraps to January of the next year.
			if (ds.getMonth() == 11) {
				nextMonth = 0;
				year++;
			}
			Calendar cal = Calendar.getInstance();
			cal.set(year, nextMonth, 1);
			// Number of days in the target month, used to clamp maxRepeatDay.
			int monthMaxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

			// Example: maxRepeatDay 31 from a January date gives 28 or 29 in February, so the due
			// day falls to the month's last day; a later step from February with the same
			// maxRepeatDay returns to 31 in March.
			if (monthMaxDays >= maxRepeatDay) {
				ds = new DateSerializer(year, nextMonth, maxRepeatDay, 0, 0);
				long newDate = ds.getSerializedDate();
				Log.i("DD", ds.getYear() + " - " + ds.getMonth() + " - " + ds.getDay() + " > new " );
				return newDate;
			}
			ds = new DateSerializer(year, nextMonth, monthMaxDays, 0, 0);
			long newDate = ds.getSerializedDate();
			Log.i("DD", ds.getYear() + " - " + ds.getMonth() + " - " + ds.getDay() + " < new " );
			return newDate;
		}
		if (repeat == Utils.REPEAT_TWO_MONTHS) {
			DateSerializer ds = new DateSerializer(date);
			int day = ds.getDay();
			int month = ds.getMonth();
			int year = ds.getYear();
			int nextMonth = month + 2;
			// Two months past November or December wraps into next year: November (10) gives 10 -
			// 10 = 0, January.
			if (nextMonth > 11) {
				nextMonth = month - 10;
				year++;
			}
			Calendar cal = Calendar.getInstance();
			cal.set(year, nextMonth, 1);
			int monthMaxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

			if (monthMaxDays >= maxRepeatDay) {
				ds = new DateSerializer(year, nextMonth, maxRepeatDay, 0, 0);
				long newDate = ds.getSerializedDate();
				Log.i("DD", ds.getYear() + " - " + ds.getMonth() + " - " + ds.getDay() + " > new " );
				return newDate;
			}
			ds = new DateSerializer(year, nextMonth, monthMaxDays, 0, 0);
			long newDate = ds.getSerializedDate();
			Log.i("DD", ds.getYear() + " - " + ds.getMonth() + " - " + ds.getDay() + " < new " );
			return newDate;
		}
		if (repeat == Utils.REPEAT_THREE_MONTHS) {
			DateSerializer ds = new DateSerializer(date);
			int day = ds.getDay();
			int month = ds.getMonth();
			int year = ds.getYear();
			int nextMonth = month + 3;
			// Past the year end, month - 9 equals month + 3 - 12; October (9) gives 0, January of
			// next year.
			if (nextMonth > 11) {
				nextMonth = month - 9;
				year++;
			}
			Calendar cal = Calendar.getInstance();
			cal.set(year, nextMonth, 1);
			int monthMaxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

			if (monthMaxDays >= maxRepeatDay) {
				ds = new DateSerializer(year, nextMonth, maxRepeatDay, 0, 0);
				long newDate = ds.getSerializedDate();
				Log.i("DD", ds.getYear() + " - " + ds.getMonth() + " - " + ds.getDay() + " > new " );
				return newDate;
			}
			ds = new DateSerializer(year, nextMonth, monthMaxDays, 0, 0);
			long newDate = ds.getSerializedDate();
			Log.i("DD", ds.getYear() + " - " + ds.getMonth() + " - " + ds.getDay() + " < new " );
			return newDate;
		}
		if (repeat == Utils.REPEAT_SIX_MONTHS) {
			DateSerializer ds = new DateSerializer(date);
			int day = ds.getDay();
			int month = ds.getMonth();
			int year = ds.getYear();
			int nextMonth = month + 6;
			// Past the year end, month - 6 equals month + 6 - 12; August (7) gives 1, February of
			// next year.
			if (nextMonth > 11) {
				nextMonth = month - 6;
				year++;
			}
			Calendar cal = Calendar.getInstance();
			cal.set(year, nextMonth, 1);
			int monthMaxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

			if (monthMaxDays >= maxRepeatDay) {
				ds = new DateSerializer(year, nextMonth, maxRepeatDay, 0, 0);
				long newDate = ds.getSerializedDate();
				Log.i("DD", ds.getYear() + " - " + ds.getMonth() + " - " + ds.getDay() + " > new " );
				return newDate;
			}
			ds = new DateSerializer(year, nextMonth, monthMaxDays, 0, 0);
			long newDate = ds.getSerializedDate();
			Log.i("DD", ds.getYear() + " - " + ds.getMonth() + " - " + ds.getDay() + " < new " );
			return newDate;
		}
		if (repeat == Utils.REPEAT_YEARLY) {
			DateSerializer ds = new DateSerializer(date);
			int day = ds.getDay();
			int month = ds.getMonth();
			// Yearly keeps the month and adds one to the year; with maxRepeatDay 29 from February
			// into a 28-day February the day becomes 28.
			int year = ds.getYear() + 1;
			
			Calendar cal = Calendar.getInstance();
			cal.set(year, month, 1);
			int monthMaxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			if (monthMaxDays >= maxRepeatDay) {
				ds = new DateSerializer(year, month, maxRepeatDay, 0, 0);
				long newDate = ds.getSerializedDate();
				return newDate;
			}
			ds = new DateSerializer(year, month, monthMaxDays, 0, 0);
			long newDate = ds.getSerializedDate();
			return newDate;
		}
		return date;
	}
	
	/**
	 * Title text gets the bundled font when the asset loads; a load failure is ignored and only
	 * the title color is applied.
	 */
	public static void setTitleFont(TextView tv, Context context) {
		try {
	    	String fontPath = "fonts/kaushan.ttf";
	    	tv.setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
		} catch (Exception e) {
		}
    	tv.setTextColor(context.getResources().getColor(R.color.title));
	}
	
	// return number of days between time1 and time2 , time1 is from and time2 is to
    public static String getDateDifference(long time1, long time2, Context context) {
    	Resources res = context.getResources();
    	// Each time is cut to whole days since the epoch before subtracting, so the result counts
    	// day boundaries crossed, not full 24-hour spans. Example: 86,400,000 and 259,200,000 give
    	// 1 and 3, so "2" plus the localized days word.
    	long t1 = time1/ (1000 * 60 * 60 * 24);
    	long t2 = time2/ (1000 * 60 * 60 * 24);
    	long timeDiff = t2 - t1;
    	return timeDiff+ " " + res.getString(R.string.days);
    }
    
      
    /***
     * Check all payable that is on auto pay , and is not paid on due date , and paid them with the due date
     */
    public static void updateAutoPayEvents(Context context) {
    	if (IS_AUTO_PAY_RUNNING) {
			return;
		}
    	IS_AUTO_PAY_RUNNING = true;
    	DateSerializer curDS = new DateSerializer();
		// Today's year, month and day with 23 and 59, so events due at any time later today are
		// included, not only those already past.
		DateSerializer endOfToday = new DateSerializer(curDS.getYear(), curDS.getMonth(), curDS.getDay(), 23, 59);
		// Selects events due by the end of today that are not yet paid and have auto-pay on.
		String whereCondition = Event.EVENT_DATE + " <= " + endOfToday.getSerializedDate() 
								+ " AND " + Event.STATUS + " != "  + Utils.TASK_STATE_PAID + " AND " 
								+ Event.IS_AUTO_PAY + " = " + Utils.AUTO_PAY_YES;	
		
		String[] projection = new String[] { "_id", Event.TITLE,Event.EVENT_DATE,Event.AMOUNT, Event.STATUS, Event.IS_AUTO_PAY};
		ContentResolver resolver = context.getContentResolver();
		Cursor c = resolver.query(Event.CONTENT_URI, projection, whereCondition, null, Event.DEFAULT_SORT_ORDER);
		// Exceptions during the update loop are swallowed; rows updated before the failure stay
		// paid, and the cursor is closed in finally either way.
		try {
			if (c.getCount() > 0) {
    			c.moveToFirst();
        		for (int k = 0; k < c.getCount(); k++) {
        			
        			long id = c.getLong(c.getColumnIndex("_id"));
        			long eventDate = c.getLong(c.getColumnIndex(Event.EVENT_DATE));
        			
        			ContentValues values = new ContentValues();
            		values.put(Event.STATUS, Utils.TASK_STATE_PAID);
        			// Paid date is the event's own due date, not the moment this pass runs.
        			values.put(Event.PAID_DATE, eventDate);
            		// Each row is updated by its own URI built from its _id, one update call per
            		// event.
            		resolver.update(ContentUris.withAppendedId(Event.CONTENT_URI, id), 
            				values, null, null);
            		c.moveToNext();
        		}
    		}
		} catch (Exception e) {
		} finally {
    		if (c != null) {
    			c.close();
			}
		}
		// Flag is cleared at the end of a completed pass so a later call can run again.
		IS_AUTO_PAY_RUNNING = false;
    }
        
    
    /**
     * Multiplies by the display density and adds 0.5 before truncating to round to the nearest
     * whole number. Example: 3 at density 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int GetDipsFromPixel(int pixels, Resources res)
    {
        // Get the screen's density scale
        final float scale = res.getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }
    
    public static void showFullVersionDialog(final Context context) {
    	// The dialog layout must hold the title, message, yes and no button, title_layout,
    	// layout_root and line_view ids used below, or findViewById returns null and the later
    	// calls throw.
    	final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
    	dialog.setContentView(R.layout.dialog);
    	dialog.setCancelable(true);
    	Resources res = context.getResources();
    	
    	TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
    	TextView tvTexy = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
    	Button yesButton = (Button) dialog.findViewById(R.id.bmessageDialogYes);
    	Button noButton = (Button) dialog.findViewById(R.id.bmessageDialogNo);
    	
    	tvTitle.setText(R.string.download_pro);
    	setTitleFont(tvTitle, context);
    	tvTexy.setText(res.getString(R.string.download_pro_message));
    	yesButton.setText(res.getString(R.string.download));
    	noButton.setText(res.getString(R.string.cancel));
    	
        yesButton.setOnClickListener(new View.OnClickListener() {
            // Yes dismisses the dialog first, then opens the app's Google Play page with an
            // ACTION_VIEW intent.
            public void onClick(View v) {
            	dialog.dismiss();
            	// Start download page
            	context.startActivity(new Intent(Intent.ACTION_VIEW, 
            			Uri.parse("https://play.google.com/store/apps/details?id=com.obsatra.android.bills")));
            }
        });
        
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dialog.dismiss();
            }
        });
    	
    	/*
    	 * DARK THEME
    	 */
    	if (Preferences.getIsDarkTheme(context)) {
    		DarkTheme dTheme = Preferences.getDarkTheme(context);
    		tvTitle.setTextColor(dTheme.getTitleColor());
    		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.title_layout);
    		layout.setBackgroundColor(dTheme.getHeaderColor());
    		tvTitle.setBackgroundColor(dTheme.getHeaderColor());
    		layout = (LinearLayout) dialog.findViewById(R.id.layout_root);
    		layout.setBackgroundColor(dTheme.getBackgroundColor());
    		View line = (View) dialog.findViewById(R.id.line_view);
    		line.setBackgroundColor(dTheme.getBackgroundColor());
    		tvTexy = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
    		tvTexy.setTextColor(dTheme.getTextColor());
    		
    		// SRC_IN keeps each button background's shape and replaces its color with the header
    		// color.
    		PorterDuffColorFilter filter =
    		    new PorterDuffColorFilter (dTheme.getHeaderColor(), PorterDuff.Mode.SRC_IN);
    		Drawable btnFillDrawable = yesButton.getBackground();
    		btnFillDrawable.setColorFilter(filter);
    		btnFillDrawable = noButton.getBackground();
    		btnFillDrawable.setColorFilter(filter);
    		yesButton.setTextColor(dTheme.getMainButtonTextColor());
    		noButton.setTextColor(dTheme.getMainButtonTextColor());
    	}
    	dialog.show();
    }

	/**
	 * Subtracts the reminder offset from the due time. Same-day and no-reminder return date as is;
	 * one day subtracts 86,400,000 ms, one week 604,800,000 ms. Any unknown code leaves the offset
	 * at 0 and also returns date.
	 */
	public static long calculateReminderDate(int remindBefore, long date) {
		int i = 0;
		if (remindBefore == Utils.REMINDER_BEFORE_SAME_DAY
				|| remindBefore == Utils.REMINDER_BEFORE_NO_REMINDER)
			return date;
		if (remindBefore == Utils.REMINDER_BEFORE_ONE_DAY) {
			i = 1000 * 60 * 60 * 24;
		} else if (remindBefore == Utils.REMINDER_BEFORE_TWO_DAYS) {
			i = 1000 * 60 * 60 * 24 * 2;
		} else if (remindBefore == Utils.REMINDER_BEFORE_WEEK) {
			i = 1000 * 60 * 60 * 24 * 7;
		} else if (remindBefore == Utils.REMINDER_BEFORE_THREE_DAY) {
			i = 1000 * 60 * 60 * 24 * 3;
		} else if (remindBefore == Utils.REMINDER_BEFORE_FOUR_DAYS) {
			i = 1000 * 60 * 60 * 24 * 4;
		}
		return date - i;
	}

}
