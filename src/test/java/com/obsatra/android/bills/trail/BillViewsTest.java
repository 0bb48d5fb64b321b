/*
 * Robolectric tests cover three screens: the upcoming view (Overview, with its expandable-list
 * adapters), the calendar view (CalendarStyle, with its day and date grid adapters) and the month
 * list (ListStyle). They check rows, totals, dialogs and what is written to the provider. bill()
 * inserts an Event row dated at midnight, either on a given Calendar day or a number of days from
 * today. pref() writes a preference synchronously before a screen starts, and status() reads a
 * bill's status back, giving -1 once the row is gone. The lists live in a fragment, so
 * context-menu actions go to the fragment in fragment_container through a RoboMenuItem carrying a
 * supplied ContextMenuInfo.
 */
package com.obsatra.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.obsatra.android.bills.trail.add.AddEvent;
import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.db.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Jobs 6-8: the upcoming, calendar and list views of the bills. */
@RunWith(RobolectricTestRunner.class)
public class BillViewsTest {
    /**
     * The Robolectric application: it serves as the content resolver, preference and resource
     * source for every helper.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Passes Calendar's year, zero-based month and day straight into DateSerializer with hour and
     * minute 0. The amount is stored as the given string, and the description as an empty string.
     */
    private long bill(String title, Calendar day, int type, int status, String amount) {
        ContentValues v = new ContentValues();
        v.put(Event.TITLE, title);
        v.put(Event.EVENT_DATE, new DateSerializer(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DATE), 0, 0).getSerializedDate());
        v.put(Event.TYPE, type);
        v.put(Event.STATUS, status);
        v.put(Event.AMOUNT, amount);
        v.put(Event.DESCRIPTION, "");
        return ContentUris.parseId(ctx.getContentResolver().insert(Event.CONTENT_URI, v));
    }

    /**
     * Negative offsets reach back in time, and Calendar.add rolls over month and year ends: -2
     * from 1 March gives 27 February in a non-leap year.
     */
    private long bill(String title, int daysFromToday, int type, int status, String amount) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        return bill(title, day, type, status, amount);
    }

    /**
     * A Boolean is stored as a boolean and anything else is cast to String, so an Integer value
     * throws ClassCastException. commit makes the write synchronous.
     */
    private void pref(int key, Object value) {
        String k = ctx.getString(key);
        if (value instanceof Boolean)
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(k, (Boolean) value).commit();
        else
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(k, (String) value).commit();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * "" + 50.0 yields "50.0", so the label and formatted amount match what the screens build,
     * e.g. "Paid: " followed by the currency of "50.0".
     */
    private String money(int label, double amount) {
        return ctx.getString(label) + ": " + Preferences.getFormattedCurrency(ctx, "" + amount);
    }

    /**
     * Builds a fresh row view with no view to reuse and reads its item_title.
     */
    private static String title(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.item_title)).getText().toString();
    }

    private static Fragment fragment(Activity a) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * The supplied info reaches the fragment's handler unchanged, as if a long press had produced
     * it.
     */
    private static void contextItem(Activity a, int itemId, ContextMenu.ContextMenuInfo info) {
        fragment(a).onContextItemSelected(new RoboMenuItem(itemId) {
            @Override public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    private static int status(Context ctx, long id) {
        try (Cursor c = ctx.getContentResolver().query(Event.CONTENT_URI, new String[]{Event.STATUS},
                Event._ID + "=?", new String[]{"" + id}, null)) {
            // -1 means no row has that id, which is how the tests confirm that a delete removed
            // the row.
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    // ---- job 6: upcoming
    @Test
    public void upcomingGroupsOverdueTodayAndNextDaysAndOpensABill() {
        // Rent is overdue and unpaid, Power is due today, and Salary is income three days ahead.
        // Phone is paid and Insurance lies outside the upcoming window, so neither is listed.
        bill("Rent", -2, 1, 2, "500");
        long today = bill("Power", 0, 1, 2, "40");
        bill("Salary", 3, 2, 2, "900");
        bill("Phone", 0, 1, 1, "20");      // paid: not listed
        bill("Insurance", 20, 1, 2, "90"); // beyond the 10 upcoming days
        Activity a = Robolectric.buildActivity(Overview.class).setup().get();

        ExpandableListView list = a.findViewById(android.R.id.list);
        SimpleCursorOverviewList adapter = (SimpleCursorOverviewList) list.getExpandableListAdapter();
        // Expanding the first two groups gives their children flat positions, so the item click
        // below can reach Power's row.
        list.expandGroup(0);
        list.expandGroup(1);
        // The summary counts the three listed bills.
        assertEquals("3 " + ctx.getString(R.string.bills), text(a, R.id.summary));
        // Three groups hold one bill each, in order: overdue, today and the coming days.
        assertEquals(3, adapter.getGroupCount());
        String[] titles = {"Rent", "Power", "Salary"};
        for (int g = 0; g < 3; g++) {
            assertEquals(1, adapter.getChildrenCount(g));
            View row = adapter.getChildView(g, 0, true, null, list);
            assertEquals(titles[g], ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        }
        View overdue = adapter.getChildView(0, 0, true, null, list);
        assertEquals("2 days ago", ((TextView) overdue.findViewById(R.id.due_days)).getText().toString());
        View next = adapter.getGroupView(2, true, null, list);
        // With no preference set, the third group covers the next 10 days, which is why Insurance
        // at 20 days is left out.
        assertEquals("Next 10 days", ((TextView) next.findViewById(R.id.item_title)).getText().toString());

        list.performItemClick(null, 3, today); // group 0, its child, group 1, its child
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(AddEvent.class.getName(), started.getComponent().getClassName());
        assertEquals("" + today, started.getStringExtra("_id"));

        // The packed position names child 0 of group 1, Power. Deleting it refreshes the summary
        // to two bills.
        contextItem(a, R.id.context_delete, new ExpandableListView.ExpandableListContextMenuInfo(null,
                ExpandableListView.getPackedPositionForChild(1, 0), today));
        assertEquals("2 " + ctx.getString(R.string.bills), text(a, R.id.summary));
    }

    @Test
    public void upcomingQuickPayStoresThePaidDateInDarkTheme() {
        pref(R.string.preference_is_dark_theme, true);
        // One upcoming day: Water, due tomorrow, is listed, and Gym, three days out, is not.
        pref(R.string.preference_upcoming_days, "1");
        long id = bill("Water", 1, 1, 2, "30");
        bill("Gym", 3, 1, 2, "25"); // outside one upcoming day
        Activity a = Robolectric.buildActivity(Overview.class).setup().get();
        ExpandableListView list = a.findViewById(android.R.id.list);
        SimpleCursorOverviewList adapter = (SimpleCursorOverviewList) list.getExpandableListAdapter();
        assertEquals("1 " + ctx.getString(R.string.bill), text(a, R.id.summary));
        // With a one-day window, the third group header uses the next_day text instead of a count
        // of days.
        assertEquals(ctx.getString(R.string.next_day),
                ((TextView) adapter.getGroupView(2, true, null, list).findViewById(R.id.item_title)).getText().toString());

        // An unpaid row's status view reads mark_paid, and tapping it opens a date picker.
        TextView pay = adapter.getChildView(2, 0, true, null, list).findViewById(R.id.status);
        assertEquals(ctx.getString(R.string.mark_paid), pay.getText().toString());
        pay.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, like DateSerializer's: 0 is January.
        picker.updateDate(2026, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the posted click handling finish before the row is read back.
        shadowOf(a.getMainLooper()).idle();
        assertEquals(1, status(ctx, id));
        try (Cursor c = ctx.getContentResolver().query(Event.CONTENT_URI, new String[]{Event.PAID_DATE},
                Event._ID + "=?", new String[]{"" + id}, null)) {
            c.moveToFirst();
            assertEquals(new DateSerializer(2026, 0, 5, 0, 0).getSerializedDate(), c.getLong(0));
        }
        // Once Water is paid it leaves the upcoming list, so the summary shows no_bills.
        assertEquals(ctx.getString(R.string.no_bills), text(a, R.id.summary));
    }

    @Test
    public void upcomingKeepsTheBillsAfterATitleWithALineBreak() {
        long gas = bill("Gas\nbill", 0, 1, 2, "10");
        long rent = bill("Rent", 0, 1, 2, "500");
        Activity a = Robolectric.buildActivity(Overview.class).setup().get();
        ExpandableListView list = a.findViewById(android.R.id.list);
        SimpleCursorOverviewList adapter = (SimpleCursorOverviewList) list.getExpandableListAdapter();
        // The line break is shown as a space, and Rent still follows as child 1 of today's group.
        assertEquals("Gas bill", ((TextView) adapter.getChildView(1, 0, false, null, list)
                .findViewById(R.id.item_title)).getText().toString());
        assertEquals(rent, adapter.getChildId(1, 1));
        // The older adapter is built on a cursor ordered by _id, and must keep both of today's
        // bills in that same order.
        try (Cursor c = ctx.getContentResolver().query(Event.CONTENT_URI, CalendarStyle.PROJECTION, null, null, "_id")) {
            SimpleCursorOverviewList_OLD old = new SimpleCursorOverviewList_OLD(ctx, c, null);
            assertEquals(gas, old.getChildId(1, 0));
            assertEquals(rent, old.getChildId(1, 1));
        }
    }

    @Test
    public void upcomingPaidRowReusingAnUnpaidRowsViewMarksNothing() {
        bill("Water", 0, 1, 2, "30");
        bill("Phone", 0, 1, 1, "20");
        // A bare ExpandableListView is enough as a parent for getChildView.
        ExpandableListView parent = new ExpandableListView(ctx);
        try (Cursor c = ctx.getContentResolver().query(Event.CONTENT_URI, CalendarStyle.PROJECTION, null, null, "_id")) {
            for (ExpandableListAdapter adapter : new ExpandableListAdapter[]{
                    new SimpleCursorOverviewList(ctx, c, null), new SimpleCursorOverviewList_OLD(ctx, c, null)}) {
                // Water's unpaid row view is passed back in as the view to reuse for Phone, which
                // is paid.
                View row = adapter.getChildView(1, 0, false, null, parent);
                adapter.getChildView(1, 1, false, row, parent).findViewById(R.id.status).performClick();
                // Tapping the status of the paid row must open no date picker, in the new adapter
                // and the old one alike.
                assertNull(ShadowDialog.getLatestDialog());
            }
        }
    }

    @Test
    public void upcomingRecurringBillsStayInTheFullVersion() {
        Activity a = Robolectric.buildActivity(Overview.class).setup().get();
        // The recurring-bill icon opens a dialog titled download_pro instead of a form.
        a.findViewById(R.id.recursive_icon).performClick();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        assertEquals(ctx.getString(R.string.download_pro), title.getText().toString());
    }

    @Test
    public void upcomingKeepsItsRestoredFragmentWhenRecreated() {
        Bundle state = new Bundle();
        // The state comes from a first instance that was set up and then saved.
        Robolectric.buildActivity(Overview.class).setup().saveInstanceState(state);
        ActivityController<Overview> c = Robolectric.buildActivity(Overview.class);
        List<Fragment> created = new ArrayList<>();
        // The callback is registered before setup, so it sees the fragment restored from state as
        // well as any new one.
        c.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle b) {
                created.add(f);
            }
        }, false);
        c.setup(state);
        // One fragment in all: restoring from state must not add a second.
        assertEquals(1, created.size());
    }

    // ---- job 7: calendar
    @Test
    public void calendarListsTheChosenDaysBillsWithTotals() {
        // Two bills fall on today, and Rent on another day of this month, either the 1st or the
        // 2nd, so it never shares today's date.
        bill("Power", 0, 1, 2, "20");
        bill("Refund", 0, 2, 1, "50");
        Calendar other = Calendar.getInstance();
        other.set(Calendar.DATE, other.get(Calendar.DATE) == 1 ? 2 : 1);
        bill("Rent", other, 1, 2, "700");
        Activity a = Robolectric.buildActivity(CalendarStyle.class).setup().get();

        ListView list = a.findViewById(R.id.event_list);
        assertEquals(2, list.getAdapter().getCount());
        // Without the separate-amount preference, totals mix income and expense: 50 paid (the
        // refund) and 20 unpaid (power).
        assertEquals(money(R.string.paid, 50.0), text(a, R.id.paid_payable));
        assertEquals(money(R.string.unpaid, 20.0), text(a, R.id.unpaid_payable));

        GridView grid = a.findViewById(R.id.calendar);
        // Cell tags take the form day-month-year with Calendar's zero-based month. The loop clicks
        // the cell whose tag names Rent's day.
        String tag = other.get(Calendar.DATE) + "-" + other.get(Calendar.MONTH) + "-" + other.get(Calendar.YEAR);
        for (int p = 0; p < grid.getAdapter().getCount(); p++) {
            View cell = grid.getAdapter().getView(p, null, grid);
            if (tag.equals(cell.getTag())) { grid.performItemClick(cell, p, p); break; }
        }
        // The list view is looked up again after the click before it is read.
        list = a.findViewById(R.id.event_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Rent", title(list, 0));
        assertEquals(money(R.string.unpaid, 700.0), text(a, R.id.unpaid_payable));
    }

    @Test
    public void calendarFiltersByTypeWithSeparateTotalsInDarkTheme() {
        pref(R.string.preference_is_dark_theme, true);
        pref(R.string.preference_calendar_view_separate_amount, true);
        bill("Power", 0, 1, 2, "20");
        bill("Refund", 0, 2, 1, "50");
        Activity a = Robolectric.buildActivity(CalendarStyle.class).setup().get();
        // With separate totals, the income paid figure is prefixed with the income label.
        assertEquals(ctx.getString(R.string.income) + " " + money(R.string.paid, 50.0), text(a, R.id.paid_receivables));

        a.findViewById(R.id.style).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView().findViewById(R.id.tracks)).getChildAt(2).performClick();
        ListView list = a.findViewById(R.id.event_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Refund", title(list, 0));
        assertEquals(CalendarStyle.ID_RECEIVABLE, Preferences.getListTypeVisible(ctx));
        a.findViewById(R.id.nextMonth).performClick(); // same day next month: no bills
        // The same day next month has no bills, so the income total text is cleared.
        assertEquals("", text(a, R.id.paid_receivables));
    }

    @Test
    public void calendarGoesToADateAndMovesAcrossTheYear() {
        Calendar day = Calendar.getInstance();
        day.set(2025, 1, 28);
        bill("Last of February", day, 1, 2, "5");
        day.set(2025, 2, 3);
        bill("March", day, 1, 2, "5");
        Activity a = Robolectric.buildActivity(CalendarStyle.class).setup().get();
        // The more button opens a popup list whose item 1 is "go to".
        a.findViewById(R.id.more).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1); // go to
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2025, 0, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
        assertEquals("January 2025", text(a, R.id.currentMonth));
        a.findViewById(R.id.prevMonth).performClick();
        // Going back from January crosses into December of the previous year.
        assertEquals("December 2024", text(a, R.id.currentMonth));
        a.findViewById(R.id.nextMonth).performClick();
        a.findViewById(R.id.nextMonth).performClick();
        assertEquals("February 2025", text(a, R.id.currentMonth));
        ListView list = a.findViewById(R.id.event_list); // the 31st moves to the month's last day
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Last of February", title(list, 0));

        // menu_today brings the calendar back to the current month and year.
        shadowOf(a).clickMenuItem(R.id.menu_today);
        DateSerializer now = new DateSerializer();
        assertEquals(Utils.getMonthAsString(now.getMonth(), ctx) + " " + now.getYear(), text(a, R.id.currentMonth));
    }

    @Test
    public void calendarMarksDaysWithBillsFromTheWeekStart() {
        pref(R.string.preference_week_start_day, "1"); // Monday
        Calendar day = Calendar.getInstance();
        // DateSerializer also takes Calendar's zero-based month, so 5 is June.
        day.set(2025, 5, 10); // June 2025 starts on a Sunday
        bill("Paid", day, 1, 1, "5");
        day.set(2025, 5, 11);
        bill("Unpaid", day, 1, 2, "5");
        day.set(2025, 5, 11);
        bill("Paid too", day, 1, 1, "5");
        day.set(2025, 6, 6); // the last cell, due in the evening
        ContentValues evening = new ContentValues();
        evening.put(Event.EVENT_DATE, new DateSerializer(2025, 6, 6, 20, 0).getSerializedDate());
        ctx.getContentResolver().update(ContentUris.withAppendedId(Event.CONTENT_URI, bill("Late", day, 1, 2, "5")), evening, null, null);
        // The adapter reads the week start from this static field, so it must be set before the
        // adapter is built.
        CalendarStyleFragment.startDayOfWeek = Preferences.getWeekStartDay(ctx);
        // Month 5 and year 2025 select June; the tests leave the other arguments unexplained.
        CalendarDateAdapter cells = new CalendarDateAdapter(ctx, R.id.day, 5, 2025, 1);
        assertEquals(42, cells.getCount());        // 6 days of May, 30 of June, 6 of July
        // With a Monday start, the grid opens on 26 May, and cell 6 is Sunday 1 June, the last
        // cell of the first row.
        assertEquals("26-1-4-2025", cells.getItem(0));
        assertEquals("1-2-5-2025", cells.getItem(6));
        assertEquals("Sun", new CalendarDaysAdapter(ctx, R.id.day).getItem(6));
        GridView grid = new GridView(ctx);
        // Cell 15 is 10 June, with only a paid bill. Cell 16 is 11 June, with one unpaid and one
        // paid bill.
        int paid = shadowOf(cells.getView(15, null, grid).findViewById(R.id.event_indicator).getBackground()).getCreatedFromResId();
        int unpaid = shadowOf(cells.getView(16, null, grid).findViewById(R.id.event_indicator).getBackground()).getCreatedFromResId();
        assertEquals(Preferences.getCalendarTheme(ctx).getPaidEventIndicator(), paid);
        // A day with both paid and unpaid bills shows the unpaid indicator.
        assertEquals(Preferences.getCalendarTheme(ctx).getUnPaidEventIndicator(), unpaid);
        // Cell 41 is 6 July. Its bill is due at 20:00, yet it still marks the day.
        View last = cells.getView(41, null, grid);
        assertEquals(unpaid, shadowOf(last.findViewById(R.id.event_indicator).getBackground()).getCreatedFromResId());
        // Reusing the marked view for 5 July, a day with no bills, must clear the indicator
        // instead of carrying it over.
        assertEquals(null, cells.getView(40, last, grid).findViewById(R.id.event_indicator).getBackground());
    }

    @Test
    public void calendarThemeFontsReachTheMonthNameAndDayHeaders() {
        pref(R.string.preference_calendar, "6"); // a day header font but no date font
        Activity a = Robolectric.buildActivity(CalendarStyle.class).setup().get();
        // The theme's bold month name reaches the month label.
        assertEquals(Typeface.BOLD, ((TextView) a.findViewById(R.id.currentMonth)).getTypeface().getStyle());
        View header = new CalendarDaysAdapter(ctx, R.id.day).getView(0, null, new GridView(ctx));
        // The theme's monospace day font reaches each day header.
        assertEquals(Typeface.MONOSPACE, ((TextView) header.findViewById(R.id.day)).getTypeface());
    }

    // ---- job 8: list
    @Test
    public void listShowsTheMonthsBillsWithTotalsAndEditsOne() {
        pref(R.string.preference_sort_by, "5"); // by date
        Calendar day = Calendar.getInstance();
        // Both bills fall on the 1st and 2nd of the current month, and the third lands in the next
        // month, so only two are listed.
        day.set(Calendar.DATE, 1);
        long rent = bill("Rent", day, 1, 2, "700");
        day.set(Calendar.DATE, 2);
        bill("Salary", day, 2, 1, "900");
        day.add(Calendar.MONTH, 1);
        bill("Next month", day, 1, 2, "1");
        Activity a = Robolectric.buildActivity(ListStyle.class).setup().get();

        ListView list = a.findViewById(R.id.event_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Rent", title(list, 0));
        assertEquals("Salary", title(list, 1));
        // The list screen prefixes its totals with "Ex " and "In ", and keeps the unpaid expense
        // and the paid income on separate lines.
        assertEquals("Ex " + money(R.string.unpaid, 700.0), text(a, R.id.unpaid_payable));
        assertEquals("In " + money(R.string.paid, 900.0), text(a, R.id.paid_receivables));

        // A tap starts the bill screen with the row id as an "_id" string extra.
        list.performItemClick(null, 0, rent);
        assertEquals("" + rent, shadowOf(a).getNextStartedActivity().getStringExtra("_id"));
    }

    @Test
    public void listContextMenuDeletesAndPaysInDarkTheme() {
        pref(R.string.preference_is_dark_theme, true);
        pref(R.string.preference_is_completed, true); // hide paid bills
        long power = bill("Power", 0, 1, 2, "20");
        long phone = bill("Phone", 0, 1, 2, "15");
        Activity a = Robolectric.buildActivity(ListStyle.class).setup().get();
        ListView list = a.findViewById(R.id.event_list);
        assertEquals(2, list.getAdapter().getCount());

        contextItem(a, R.id.context_delete, new AdapterView.AdapterContextMenuInfo(null, 0, power));
        // A delete from the list removes the row, so status() finds nothing.
        assertEquals(-1, status(ctx, power));
        assertEquals(1, list.getAdapter().getCount());
        // After the delete only Phone remains, and its 15 is the whole unpaid expense total.
        assertEquals("Ex " + money(R.string.unpaid, 15.0), text(a, R.id.unpaid_payable));

        // Tapping the remaining row's status opens a date picker, and accepting its default date
        // marks the bill paid.
        list.getAdapter().getView(0, null, list).findViewById(R.id.status).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
        assertEquals(1, status(ctx, phone));
        // Moving away and back reloads the month. With paid bills hidden, Phone drops out and the
        // empty-month notice shows.
        a.findViewById(R.id.nextMonth).performClick();
        a.findViewById(R.id.prevMonth).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_event).getVisibility());
    }
}
