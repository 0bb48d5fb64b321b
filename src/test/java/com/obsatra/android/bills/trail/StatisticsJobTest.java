/*
 * Robolectric tests of the Statistics tab. Each test writes categories and bills through the app's
 * content provider, then statistics() opens a home screen on its fourth tab, picks a chart kind
 * and presses go. The test then checks the intent that tab starts and, where needed, builds
 * ShowChart or MonthlyIncomeExpenseActivity from that intent to inspect the charts. statistics()
 * stores the screen and its controller in home and homeController, so every later
 * getNextStartedActivity or pause/resume call needs it to have run first. Bill dates come from
 * today() and DAY, so they fall today or forty days back whenever the tests run.
 */
package com.obsatra.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.obsatra.android.bills.trail.db.Category;
import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.db.Event;
import com.obsatra.android.bills.trail.stats.BarChartFragment;
import com.obsatra.android.bills.trail.stats.MonthlyIncomeExpenseActivity;
import com.obsatra.android.bills.trail.stats.PieChartFragment;
import com.obsatra.android.bills.trail.stats.ShowChart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatisticsJobTest {
    /**
     * Milliseconds in one day. The L suffix keeps the constant long, so products like 40 * DAY
     * (3,456,000,000) do not overflow int.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Application context; its content resolver reaches the app's provider, so rows inserted here
     * are what the statistics screens read.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by statistics(); tests read it afterwards to catch the activity the go button starts.
     */
    private AppCompatActivity home;
    /**
     * Kept so a test can drive the home screen's lifecycle, as in the pause/resume check after
     * picking a date.
     */
    private ActivityController<? extends AppCompatActivity> homeController;

    /**
     * Takes year, month and day from a DateSerializer of the current moment and rebuilds it at the
     * given hour, minute 0. The bill therefore lands on today's date at a fixed time rather than
     * at the exact test instant.
     */
    static long today(int hour) {
        DateSerializer d = new DateSerializer();
        return new DateSerializer(d.getYear(), d.getMonth(), d.getDay(), hour, 0).getSerializedDate();
    }

    /**
     * Inserts a category and returns its new id, parsed from the last path segment of the uri the
     * provider hands back.
     */
    private long category(String name) {
        ContentValues v = new ContentValues();
        v.put(Category.CATERGORY_NAME, name);
        return Long.parseLong(ctx.getContentResolver().insert(Category.CONTENT_URI, v).getLastPathSegment());
    }

    /**
     * Inserts one bill with a fixed status of 2. In these tests type 1 bills are the ones the
     * expense chart counts, and type 2 bills the income chart.
     */
    private void bill(String title, int type, double amount, long categoryId, long date) {
        ContentValues v = new ContentValues();
        v.put(Event.TITLE, title);
        v.put(Event.TYPE, type);
        v.put(Event.AMOUNT, amount);
        v.put(Event.CATERGORY_ID, categoryId);
        v.put(Event.STATUS, 2);
        v.put(Event.EVENT_DATE, date);
        ctx.getContentResolver().insert(Event.CONTENT_URI, v);
    }

    /**
     * Writes the value as a string under the preference key named by the string resource. The
     * default shared preferences are what the home screen reads when it is built afterwards.
     */
    private void pref(int key, Object value) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString(ctx.getString(key), value.toString()).commit();
    }

    /**
     * Uses the default home screen, whose tab strip has the id R.id.tabLayout.
     */
    private View statistics(int radioId) {
        return statistics(DefaultTabsHomeScreen.class, R.id.tabLayout, radioId);
    }

    /** Opens the Statistics tab of a home screen and shows the chart kind of the radio button. */
    private View statistics(Class<? extends AppCompatActivity> screen, int tabsId, int radioId) {
        // setup() drives the activity through create, start and resume so its views and fragments
        // exist.
        homeController = Robolectric.buildActivity(screen).setup();
        home = homeController.get();
        ((TabLayout) home.findViewById(tabsId)).getTabAt(3).select();
        // Runs the queued main-thread work so the tab switch's fragment is attached before it is
        // searched for.
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        View view = null;
        // Takes the view of the StatisticsFragment. If no such fragment is attached, view stays
        // null and the next click throws.
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof StatisticsFragment) view = f.getView();
        // A radioId of 0 selects no chart kind, which the no-type test relies on.
        if (radioId != 0) view.findViewById(radioId).performClick();
        view.findViewById(R.id.go).performClick();
        return view;
    }

    /**
     * Returns the first fragment of the given kind hosted by the chart activity, or null when none
     * is attached.
     */
    private static Fragment fragment(ShowChart chart, Class<?> kind) {
        for (Fragment f : chart.getSupportFragmentManager().getFragments())
            if (kind.isInstance(f)) return f;
        return null;
    }

    /**
     * Reads the text of the TextView with this id under the given view; throws if the id is
     * missing or not a TextView.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void expenseByCategoryOpensPieBarLineChartsOfTheTotals() {
        // Only today's expense bills count: Food 40 + 60 = 100 and Home 1300. Salary is type 2 and
        // Old lies outside the default date range, so neither appears.
        long food = category("Food");
        bill("Groceries", 1, 40, food, today(9));
        bill("Dinner", 1, 60, food, today(9));
        bill("Rent", 1, 1300, category("Home"), today(9));
        bill("Salary", 2, 500, food, today(9));
        bill("Old", 1, 70, food, today(9) - 40 * DAY);
        statistics(R.id.payable);

        Intent shown = shadowOf(home).getNextStartedActivity();
        assertEquals(ShowChart.class.getName(), shown.getComponent().getClassName());
        ArrayList<String> data = new ArrayList<>(shown.getStringArrayListExtra("chart_data"));
        // The extra's order is not fixed by this test, so the list is sorted before comparing.
        Collections.sort(data);
        assertEquals(Arrays.asList("Food\n100.0", "Home\n1300.0"), data);

        ShowChart chart = Robolectric.buildActivity(ShowChart.class, shown).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Expense", ((TextView) chart.findViewById(R.id.title)).getText().toString());
        TabLayout tabs = chart.findViewById(R.id.tabLayout);
        assertEquals("Pie Bar Line", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText());
        View pie = fragment(chart, PieChartFragment.class).getView();
        assertEquals(2, ((PieChartView) pie.findViewById(R.id.chart)).getPieChartData().getValues().size());
        ListView list = pie.findViewById(R.id.listview);
        // The adapter follows the order of the unsorted extra, so the row position is looked up
        // there rather than in the sorted copy.
        View row = list.getAdapter().getView(shown.getStringArrayListExtra("chart_data").indexOf("Food\n100.0"), null, list);
        // 100 of the 1400 total is 7.14%, shown to one decimal as 7.1%.
        assertEquals("Food $ 100 7.1%", text(row, R.id.category_name) + " " + text(row, R.id.category_amount)
                + " " + text(row, R.id.category_percent));

        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        ColumnChartView bars = fragment(chart, BarChartFragment.class).getView().findViewById(R.id.chart);
        assertEquals(2, bars.getColumnChartData().getColumns().size());
        // Four label characters fit the largest total, 1300.
        assertEquals(4, bars.getColumnChartData().getAxisYLeft().getMaxLabelChars());
    }

    @Test
    public void aPickedStartDateWidensTheRange() {
        // Category id 0 has no category row, so these bills are labelled with the no-category
        // string.
        bill("Dinner", 1, 60, 0, today(9));
        bill("Old", 1, 70, 0, today(9) - 40 * DAY);
        View view = statistics(R.id.payable);
        String none = ctx.getString(R.string.entry_list_no_category);
        // Only the 60 bill is in the default range; the 70 bill forty days back is not.
        assertEquals(Arrays.asList(none + "\n60.0"), shadowOf(home).getNextStartedActivity().getStringArrayListExtra("chart_data"));

        view.findViewById(R.id.start_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DateSerializer old = new DateSerializer(today(9) - 40 * DAY);
        // DatePickerDialog takes a 0-based month, so getMonth() is passed as is; the formatted
        // check below adds 1.
        picker.updateDate(old.getYear(), old.getMonth(), old.getDay());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing and resuming the home screen must not reset the picked start date.
        homeController.pause().resume(); // back from a chart: the pick stays
        assertEquals(Preferences.getFormattedDate(ctx, old.getYear(), old.getMonth() + 1, old.getDay()),
                text(view, R.id.start_date));
        view.findViewById(R.id.go).performClick();
        // With the range widened, both bills sum to 60 + 70 = 130.
        assertEquals(Arrays.asList(none + "\n130.0"), shadowOf(home).getNextStartedActivity().getStringArrayListExtra("chart_data"));
    }

    @Test
    public void noTypeOrNoBillsGivesAMessageInsteadOfAChart() {
        // No chart kind is chosen, so go only shows the no_stats_type toast while the header stays
        // visible.
        View view = statistics(0);
        assertEquals(View.VISIBLE, view.findViewById(R.id.header).getVisibility());
        assertEquals(ctx.getString(R.string.no_stats_type), ShadowToast.getTextOfLatestToast());
        view.findViewById(R.id.payable_receivable).performClick();
        view.findViewById(R.id.go).performClick();
        // A chart kind with no matching bills gives a toast instead of a chart.
        assertEquals(ctx.getString(R.string.transactions_not_found), ShadowToast.getTextOfLatestToast());
        // Null because statistics() drained earlier launches and neither click above started an
        // activity.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void incomeOfAMissingCategoryIsLabelledNoCategory() {
        // Category 999 was never inserted, so the income chart falls back to the no-category
        // label.
        bill("Refund", 2, 12.5, 999, today(9));
        statistics(R.id.receivable);
        Intent shown = shadowOf(home).getNextStartedActivity();
        assertEquals("Income", shown.getStringExtra("title"));
        assertEquals(Arrays.asList(ctx.getString(R.string.entry_list_no_category) + "\n12.5"),
                shown.getStringArrayListExtra("chart_data"));
    }

    @Test
    public void monthlyCompareSendsTwelveMonthsOfIncomeAndExpenseOfTheChosenYear() {
        bill("Rent", 1, 60, 0, today(9));
        bill("Salary", 2, 2800, 0, today(9));
        View view = statistics(R.id.monthly_revenue_vs_expense);
        // The month index picks this month's entry from the twelve-element lists below.
        int month = new DateSerializer().getMonth();
        String name = Utils.getMonthShortName(month, ctx);

        Intent shown = shadowOf(home).getNextStartedActivity();
        assertEquals(MonthlyIncomeExpenseActivity.class.getName(), shown.getComponent().getClassName());
        ArrayList<String> income = shown.getStringArrayListExtra("bar_data");
        ArrayList<String> expense = shown.getStringArrayListExtra("line_data");
        assertEquals(12, income.size());
        // Income goes out as bar_data and expense as line_data, each entry being the short month
        // name, a newline and the total.
        assertEquals(name + "\n2800.0", income.get(month));
        assertEquals(name + "\n60.0", expense.get(month));
        MonthlyIncomeExpenseActivity compare = Robolectric.buildActivity(MonthlyIncomeExpenseActivity.class, shown).setup().get();
        assertEquals("Income   Expense", text(compare.findViewById(R.id.main_layout), R.id.txt_heading));
        ComboLineColumnChartData both = ((ComboLineColumnChartView) compare.findViewById(R.id.line_column_chart)).getComboLineColumnChartData();
        // Income becomes the columns of the combined chart and expense its single line, both at
        // this month's index.
        assertEquals(2800f, both.getColumnChartData().getColumns().get(month).getValues().get(0).getValue(), 0.001);
        assertEquals(60f, both.getLineChartData().getLines().get(0).getValues().get(month).getY(), 0.001);
        assertEquals(4, both.getAxisYLeft().getMaxLabelChars());

        // Stepping back a year leaves no bills in range, so this month's expense drops to 0.0.
        view.findViewById(R.id.prev_year).performClick();
        view.findViewById(R.id.go).performClick();
        expense = shadowOf(home).getNextStartedActivity().getStringArrayListExtra("line_data");
        assertEquals(name + "\n0.0", expense.get(month));
    }

    @Test
    public void showChartClosesWithoutTitleOrData() {
        // ShowChart finishes at once when either the chart_data or the title extra is absent.
        Intent noData = new Intent(ctx, ShowChart.class).putExtra("title", "Expense");
        assertTrue(Robolectric.buildActivity(ShowChart.class, noData).setup().get().isFinishing());
        Intent noTitle = new Intent(ctx, ShowChart.class)
                .putStringArrayListExtra("chart_data", new ArrayList<>(Arrays.asList("Food\n1")));
        assertTrue(Robolectric.buildActivity(ShowChart.class, noTitle).setup().get().isFinishing());
    }

    @Test
    public void darkThemeRecoloursStatisticsAndChartsAndOtherHomeStylesHideTheHeader() {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putBoolean(ctx.getString(R.string.preference_is_dark_theme), true).commit();
        // Home screen style 2 opens NewTabsHomeScreen, whose tab strip id differs, so statistics()
        // gets both explicitly.
        pref(R.string.preference_home_screen_style, 2);
        bill("Rent", 1, 60, 0, today(9));
        View view = statistics(NewTabsHomeScreen.class, R.id.tab_layout, R.id.payable);
        DarkTheme dark = new DarkTheme();
        assertEquals(dark.getBackgroundColor(), ((ColorDrawable) view.getBackground()).getColor());
        // With this home style the Statistics header is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.header).getVisibility());

        // The intent started by go is used to build the chart, which must pick up the dark colours
        // too.
        ShowChart chart = Robolectric.buildActivity(ShowChart.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(ctx.getColor(R.color.darkgrey),
                ((ColorDrawable) chart.findViewById(R.id.tabLayout).getBackground()).getColor());
        assertEquals(dark.getHeaderColor(),
                ((ColorDrawable) chart.findViewById(R.id.header).getBackground()).getColor());
    }
}
