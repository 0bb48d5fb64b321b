/*
 * Hosts the calendar screen: onCreate applies the dark theme when the preference asks for it, sets
 * the saved language, inflates the container layout and places a fresh CalendarStyleFragment in
 * it. PROJECTION lists the event columns that CalendarDateAdapter requests, and the
 * setActionBarTitle overloads let the hosted fragment change the toolbar text.
 */
package com.obsatra.android.bills.trail;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.obsatra.android.bills.trail.db.Event;

public class CalendarStyle extends AppCompatActivity {

    /**
     * CalendarDateAdapter reads EVENT_DATE and STATUS from rows fetched with this column list, so
     * those two must stay in it.
     */
    public static final String[] PROJECTION = new String[]{"_id"
            , Event.TITLE
            , Event.EVENT_DATE
            , Event.CATERGORY_ID
            , Event.RECURSIVE_ID
            , Event.PRIORITY_ID
            , Event.AMOUNT
            , Event.STATUS
            , Event.TYPE
            , Event.REMIND_BEFORE
            , Event.REMINDER_DATE
            , Event.PAID_DATE
            , Event.IS_REMIND
            , Event.DESCRIPTION
            , Event.INVOICE_EMITTED
            , Event.INVOICE_DUE
            , Event.IS_AUTO_PAY
            , Event.PHONE_NUMBER
            , Event.WEBSITE};
    // Event type menu ids
    public static int ID_ALL = 0x1;
    public static int ID_PAYABLE = 0x2;
    public static int ID_RECEIVABLE = 0x3;
    // Is Dark theme
    boolean isDarkTheme = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Check if we in dark mode
        isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
        // Set the dark theme for this
        if (isDarkTheme)
            setTheme(R.style.AppThemeDark);
        // setTheme runs before this call so the dark style is already in effect when the layout is
        // inflated.
        super.onCreate(savedInstanceState);
        Utils.setLanguage(getBaseContext());
        setContentView(R.layout.fragment_activity);
        CalendarStyleFragment calendarStyleFragment = new CalendarStyleFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace is used rather than add, so the container ends up holding a single calendar
        // fragment.
        fragmentTransaction.replace(R.id.fragment_container, calendarStyleFragment);
        fragmentTransaction.commit();
    }

    /**
     * Set Action bar title
     *
     * @param title New title
     */
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Set the Actionbar title
     *
     * @param titleId Title id
     */
    public void setActionBarTitle(int titleId) {
        getSupportActionBar().setTitle(titleId);
    }
}
