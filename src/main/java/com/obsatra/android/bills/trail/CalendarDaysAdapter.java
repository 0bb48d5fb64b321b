/*
 * Supplies the seven weekday header cells of the calendar grid, in the same first-day-of-week
 * order that CalendarDateAdapter uses for its date cells. The constructor reads the theme choice
 * and the localized names once, moves Sunday to the front, then rotates the array by
 * CalendarStyleFragment.startDayOfWeek; getView only reads the prepared array, so a changed start
 * day needs a new adapter.
 */
package com.obsatra.android.bills.trail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsatra.android.bills.trail.themes.DarkCalendar;
import com.obsatra.android.bills.trail.themes.Theme;

public class CalendarDaysAdapter extends BaseAdapter {
    private static final String tag = "GridCellAdapter";
    private final Context mContext;
    private static final int DAY_OFFSET = 1;
    private String[] weekdays = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    // Calendar theme
    Theme calendarTheme;
    String sundayStr = "";

    // Calendar is darkTheme
    boolean isDarkTheme;

    public CalendarDaysAdapter(Context context, int textViewResourceId) {
        super();
        this.mContext = context;
        // Get the calendar theme (user selected or default)
        isDarkTheme = Preferences.getIsDarkTheme(context);
        if (isDarkTheme)
            calendarTheme = new DarkCalendar();
        else
            calendarTheme = Preferences.getCalendarTheme(context);
        // Load the weekday names and move the last one (Sunday) to the front
        String[] weekdays_temp = mContext.getResources().getStringArray(R.array.week_days);
        // Sunday's localized name is kept so getView can still recognise its cell by text after
        // the rotation has moved it.
        sundayStr = weekdays_temp[6];
        weekdays = new String[weekdays_temp.length];
        // The first six names shift one slot right and the seventh goes to slot 0, so index 0 is
        // Sunday, matching the Sunday-based weekday index that CalendarDateAdapter computes for
        // its offsets.
        System.arraycopy(weekdays_temp, 0, weekdays, DAY_OFFSET, weekdays_temp.length - 1);
        weekdays[0] = weekdays_temp[weekdays_temp.length - 1];
        // Rotate the names so the list starts with the configured first day of week
        int k = 0;
        // The clone is needed because the two loops overwrite the array they read. With
        // startDayOfWeek 1, Mon..Sat from indexes 1 to 6 fill slots 0 to 5 and the second loop
        // puts Sunday in slot 6; with 0 the order is unchanged.
        String[] weekdays_orig = weekdays.clone();
        for (int i = CalendarStyleFragment.startDayOfWeek; i < 7; i++)
            weekdays[k++] = weekdays_orig[i];
        // Copy the rest
        for (int i = 0; i < CalendarStyleFragment.startDayOfWeek; i++)
            weekdays[7 - CalendarStyleFragment.startDayOfWeek + i] = weekdays_orig[i];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.day_gridcell, parent, false);
        }
        // Find and get the textview for the day
        TextView dayTextView = row.findViewById(R.id.day);
        // Set the day text
        dayTextView.setText(weekdays[position]);
        dayTextView.setTextSize(15.0F);
        // Set the text color of day
        if (calendarTheme.hasSundayColor()) {
            // Sunday is matched by its name rather than by position because its position depends
            // on the rotation.
            if (weekdays[position].equals(sundayStr))
                dayTextView.setTextColor(calendarTheme.getSundayColor());
            else
                dayTextView.setTextColor(calendarTheme.getDayColor());
        } else
            dayTextView.setTextColor(calendarTheme.getDayColor());
        if (calendarTheme.getDayFontStyle(mContext) != null)
            dayTextView.setTypeface(calendarTheme.getDayFontStyle(mContext));
        //Set background color
        if (isDarkTheme) {
            // In the dark theme getDayHeader is applied as a color value, otherwise as a drawable
            // resource id, so each theme's value must suit the branch that uses it.
            dayTextView.setBackgroundColor(calendarTheme.getDayHeader());
            row.setBackgroundColor(calendarTheme.getDayHeader());
        } else {
            dayTextView.setBackgroundResource(calendarTheme.getDayHeader());
            row.setBackgroundResource(calendarTheme.getDayHeader());
        }
        return row;
    }

    @Override
    public int getCount() {
        // Seven after construction, one header cell per weekday.
        return weekdays.length;
    }

    @Override
    public Object getItem(int position) {
        return weekdays[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
