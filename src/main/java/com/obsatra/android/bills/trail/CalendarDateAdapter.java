package com.obsatra.android.bills.trail;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.db.Event;
import com.obsatra.android.bills.trail.themes.DarkCalendar;
import com.obsatra.android.bills.trail.themes.Theme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Individual day view adapter
 */
public class CalendarDateAdapter extends BaseAdapter {
    // Days in Current Month
    private int daysInMonth;
    private static final String tag = "GridCellAdapter";
    private final Context mContext;
    private final List<String> list;
    private static final int DAY_OFFSET = 1;
    /**
     * Indexed by zero-based Calendar month, so index 1 is February; getNumberOfDaysOfMonth
     * replaces its 28 with 29 in leap years.
     */
    private final int[] daysOfMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    // Current Day Information
    private int currentDayOfMonth;
    /**
     * The selected day of month
     */
    private int selectedDate;
    private int currentWeekDay;
    /**
     * Days with events
     */
    private final HashMap<Long, Integer> eventsList;
    /**
     * Calendar theme to be used in this calendar
     */
    Theme calendarTheme;
    /**
     * Today date
     */
    private DateSerializer today;
    /**
     * Cursor containing all events
     */
    Cursor eventCursor;

    /**
     * Initialization method
     * @param context Calling context (usually the fragment activity)
     * @param textViewResourceId Not used
     * @param month The month to create the calendar for
     * @param year The year of the month to create the calendar for
     * @param selectedDate The current tapped date that is given as input for highlighting it
     */
    public CalendarDateAdapter(Context context, int textViewResourceId, int month, int year, int selectedDate) {
        super();
        this.mContext = context;
        list = new ArrayList<>();
        eventsList = new HashMap<>();
        // Store the current day to be used for highlighting it
        Calendar calendar = Calendar.getInstance();
        setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
        setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
        // Initialize the selected date
        this.selectedDate = selectedDate;
        // Initialize today date
        today = new DateSerializer();
        // Build and display the calendar for current month and year
        buildCalendar(month, year);
        // Get the calendar theme (user selected or default)
        if (Preferences.getIsDarkTheme(context))
            calendarTheme = new DarkCalendar();
        else
            calendarTheme = Preferences.getCalendarTheme(context);
        // Query to get all events from days in buildCalendar
        String[] temp = list.get(0).split("-");
        // Cells are stored as "day-kind-month-year", where kind is 1 for the previous month, 2 for
        // the shown month and 4 for the next month; index 1 is skipped here. The list is never
        // empty because every month adds at least 28 cells.
        int startDay = Integer.parseInt(temp[0]);
        int startMonth = Integer.parseInt(temp[2]);
        int startYear = Integer.parseInt(temp[3]);
        // The range starts at the first leading cell, not at day 1, so events on greyed days of
        // the previous month are loaded too.
        DateSerializer from = new DateSerializer(startYear, startMonth, startDay, 0, 0);
        // Likewise the range ends at the last minute of the last trailing cell, which may fall in
        // the next month, so bills due later on that day are loaded too.
        temp = list.get(list.size() - 1).split("-");
        int endDay = Integer.parseInt(temp[0]);
        int endMonth = Integer.parseInt(temp[2]);
        int endYear = Integer.parseInt(temp[3]);
        DateSerializer to = new DateSerializer(endYear, endMonth, endDay, 23, 59);
        // Build the filter for the shown date range
        String whereClause = Event.EVENT_DATE + " >= " + from.getSerializedDate() +
                " AND " + Event.EVENT_DATE + " <= " + to.getSerializedDate();
        // Check if we should hide the completed events
        if (Preferences.getIsHideCompleted(mContext))
            whereClause += " AND " + Event.STATUS + " != 1";
        eventCursor = context.getContentResolver()
                .query(Event.CONTENT_URI
                        , CalendarStyle.PROJECTION
                        , whereClause
                        , null
                        , Event.DEFAULT_SORT_ORDER);
        // Check that the query returned a cursor
        if (eventCursor != null) {
            // Populate the events list
            while (eventCursor.moveToNext()) {
                // Get the serialized date of the event
                long eventDate = eventCursor.getLong(eventCursor.getColumnIndex(Event.EVENT_DATE));
                // Hours and minutes are zeroed so every event on one day maps to the same key,
                // matching the key getView builds with 0, 0.
                DateSerializer eventSD = new DateSerializer(eventDate);
                // Reset the time to get the number based on only the date
                eventSD.setHours(0);
                eventSD.setMinutes(0);
                // Add a new entry to the hash map (if this event date, did not added before)
                long serializedEventDate = eventSD.getSerializedDate();
                // Get the event status
                int eventStatus = eventCursor.getInt(eventCursor.getColumnIndex(Event.STATUS));
                // A status of 1 counts as paid. Once a date holds any other status it is kept, so
                // a day shows as paid only if all its events are.
                if (eventsList.containsKey(serializedEventDate)) {
                    // Replace a paid status so that an unpaid event on the same date wins
                    if (eventsList.get(serializedEventDate) == Utils.TASK_STATE_PAID)
                        eventsList.put(serializedEventDate, eventStatus);
                } else
                    eventsList.put(serializedEventDate, eventStatus);
            }
        }
        // Close the cursor
        try {
            // Errors on close are ignored; the map already holds everything getView needs.
            if (eventCursor != null)
                eventCursor.close();
        } catch (Exception e) {
        }
    }

    /**
     * Get number of days in a specific month
     * @param month The month to get the number of days in it
     * @param year The year of the month to get the number of days in it
     * @return number of days
     */
    private int getNumberOfDaysOfMonth(int month, int year) {
        // Month 1 is February in zero-based Calendar numbering; for example 2024 gives 29 and 2023
        // gives 28.
        if (month == 1) {
            GregorianCalendar gregorianCalendar = new GregorianCalendar(year, month, 1);
            // Check if it is a leap year
            if (gregorianCalendar.isLeapYear(gregorianCalendar.get(GregorianCalendar.YEAR)))
                return 29;
            else
                return daysOfMonth[month];
        } else
            return daysOfMonth[month];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Return the name of the date
     * @param position position to get the string date from
     * @return String date
     */
    @Override
    public String getItem(int position) {
        return list.get(position);
    }


    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Builds the list of cells for the month
     *
     * @param month month
     * @param year  year
     */
    private void buildCalendar(int month, int year) {
        // Get the number of days of the month
        daysInMonth = getNumberOfDaysOfMonth(month, year);
        // Create the date for the first day of the month
        GregorianCalendar firstDayMonthCal = new GregorianCalendar(year, month, 1);
        // Find where to start in the calendar
        int nbPrevDays, nextYear, nextMonth, prevMonth, prevYear;
        // December: the trailing cells belong to January of the next year.
        if (month == 11) {
            prevMonth = month - 1;
            nextYear = year + 1;
            nextMonth = 0;
            prevYear = year;
            nbPrevDays = getNumberOfDaysOfMonth(prevMonth, year);
        } else if (month == 0) {
            // January: the leading cells come from December of the previous year, so that month's
            // length is taken for prevYear.
            prevMonth = 11;
            prevYear = year - 1;
            nextYear = year;
            nextMonth = 1;
            nbPrevDays = getNumberOfDaysOfMonth(prevMonth, prevYear);
        } else { // default
            prevMonth = month - 1;
            nextMonth = month + 1;
            nextYear = year;
            prevYear = year;
            nbPrevDays = getNumberOfDaysOfMonth(prevMonth, year);
        }
        // Start adding days from before
        int monthWeekDay = firstDayMonthCal.get(Calendar.DAY_OF_WEEK) - 1;
        // Count the days of the previous month shown before the first day
        int nbBeforeDays;
        // monthWeekDay runs from 0 for Sunday to 6 for Saturday, and this branch equals
        // (monthWeekDay - startDayOfWeek + 7) % 7. For example, with weeks starting Monday (1) and
        // a month starting on Sunday (0), 7 - 1 + 0 gives 6 leading cells. startDayOfWeek must use
        // the same 0 to 6 numbering.
        if (monthWeekDay == CalendarStyleFragment.startDayOfWeek)
            nbBeforeDays = 0;
        else if (monthWeekDay > CalendarStyleFragment.startDayOfWeek)
            nbBeforeDays = monthWeekDay - CalendarStyleFragment.startDayOfWeek;
        else nbBeforeDays = 7 - CalendarStyleFragment.startDayOfWeek + monthWeekDay;
        for (int i = 0; i < nbBeforeDays; i++) {
            // Leading cells are the last days of the previous month: with 30 days and 3 leading
            // cells they are 28, 29 and 30.
            list.add(String.valueOf(nbPrevDays - nbBeforeDays + 1 + i) + "-" + Utils.CALENDAR_PREVIOUS_MONTH_DAY + "-" + prevMonth + "-" + prevYear);
        }
        // Add days
        for (int i = 1; i <= daysInMonth; i++) {
            // After these cells, the loop below pads with next-month days until the count is a
            // multiple of 7; for example 31 cells get 4 more, making 35.
            list.add(String.valueOf(i) + "-" + Utils.CALENDAR_PRESENT_MONTH_DAY + "-" + month + "-" + year);
        }
        // Add dates from month after (the bound is re-evaluated as the list grows)
        for (int i = 0; i < list.size() % 7; i++)
            list.add(String.valueOf(i + 1) + "-" + Utils.CALENDAR_NEXT_MONTH_DAY + "-" + nextMonth + "-" + nextYear);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        boolean isSelectedDay = false;
        // Only a missing cell is inflated; otherwise the view handed back by the grid is reused.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.date_gridcell, parent, false);
        }


        // Find and get the textview for the day and circular view
        TextView dayTextView = row.findViewById(R.id.day);
        ImageView circularView = row.findViewById(R.id.event_indicator);
        // A reused cell may still carry the indicator of the day it showed before.
        circularView.setBackgroundResource(0);
        circularView.setVisibility(View.VISIBLE);


        // Get a date from the list by the position
        String[] dateString = list.get(position).split("-");
        // Get numeric day, month and year
        int day = Integer.parseInt(dateString[0]);
        // dateString[1] holds the kind marker that is checked below.
        int month = Integer.parseInt(dateString[2]);
        int year = Integer.parseInt(dateString[3]);


        // Bring the day text on top of the cell
        dayTextView.bringToFront();
        dayTextView.setText("" + day);
        // Select the background resource based on the theme selected
        row.setBackgroundResource(calendarTheme.getDateGridCellBackground());
        // Check font color
        // If it is the current day, set a different color
        if (today.getYear() == year && today.getMonth() == month && today.getDay() == day)
            dayTextView.setTextColor(calendarTheme.getTodayDateFontColor());
        else {
            // check if the theme is highlighting sunday
            // Set the date font color based on the date for the rest of the days
            if (calendarTheme.hasSundayColor()) {
                Calendar cal = Calendar.getInstance();
                // The stored month is zero-based, as Calendar.set expects.
                cal.set(year, month, day);
                if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                    dayTextView.setTextColor(calendarTheme.getSundayColor());
                else
                    dayTextView.setTextColor(calendarTheme.getDateFontColor());
            } else
                dayTextView.setTextColor(calendarTheme.getDateFontColor());
        }
        // Set the font style based on the theme
        if (calendarTheme.getDateFontStyle(mContext) != null)
            dayTextView.setTypeface(calendarTheme.getDateFontStyle(mContext));
        // Only cells of the shown month can be selected, because selectedDate is a bare day number
        // that can also appear in leading or trailing cells.
        if (dateString[1].equals(String.valueOf(Utils.CALENDAR_PRESENT_MONTH_DAY))) {
            row.setTag(day + "-" + month + "-" + year);
            if (day == selectedDate) {
                dayTextView.setTextColor(calendarTheme.getActiveDateFontColor());
                row.setBackgroundResource(calendarTheme.getActiveDateGridCellBackground());
                // Marks the cell so that a fill-style event indicator does not overwrite its
                // active background below.
                isSelectedDay = true;
                if (calendarTheme.isFillEventIndicator())
                    circularView.setVisibility(View.GONE);
            }
        }
        // If the day's month before or after, make the font color grayish
        if (dateString[1].equals(String.valueOf(Utils.CALENDAR_PREVIOUS_MONTH_DAY)) || dateString[1].equals(String.valueOf(Utils.CALENDAR_NEXT_MONTH_DAY))) {
            // For days outside the shown month this overrides the today and Sunday colours chosen
            // above.
            dayTextView.setTextColor(calendarTheme.getDisabledDateFontColor());
            // The tag leaves out the kind marker, so every cell carries the same day-month-year
            // form.
            row.setTag(day + "-" + month + "-" + year);
        } else
            row.setTag(day + "-" + month + "-" + year);
        // Show the event indicator if the day has events
        DateSerializer hasEventSerializer = new DateSerializer(year, month, day, 0, 0);
        if (eventsList.containsKey(hasEventSerializer.getSerializedDate())) {
            int indicatorResource;
            // Status 1 shows the paid indicator; any other status shows the unpaid one.
            if (eventsList.get(hasEventSerializer.getSerializedDate()) == Utils.TASK_STATE_PAID)
                indicatorResource = calendarTheme.getPaidEventIndicator();
            else
                indicatorResource = calendarTheme.getUnPaidEventIndicator();
            // Fill-style themes paint the whole cell; other themes paint only the small indicator
            // view.
            if (calendarTheme.isFillEventIndicator()) {
                if (!isSelectedDay)
                    row.setBackgroundResource(indicatorResource);
            } else
                circularView.setBackgroundResource(indicatorResource);
        }
        return row;
    }

    /**
     * Needed by the calling app to identify the current day
     *
     * @return current day of month
     */
    public int getCurrentDayOfMonth() {
        return currentDayOfMonth;
    }

    /**
     * Set the current day of month
     * @param currentDayOfMonth the day to set as current day
     */
    private void setCurrentDayOfMonth(int currentDayOfMonth) {
        this.currentDayOfMonth = currentDayOfMonth;
    }

    /**
     * Set the current weekday
     *
     * @param currentWeekDay current weekday
     */
    public void setCurrentWeekDay(int currentWeekDay) {
        this.currentWeekDay = currentWeekDay;
    }

    /**
     * get the current day of Week
     *
     * @return current Weekday
     */
    public int getCurrentWeekDay() {
        return currentWeekDay;
    }

}
