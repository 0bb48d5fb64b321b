/*
 * Robolectric tests for the templates list and editor, bill search, the calculator keypad and the
 * history screen. They rely on the static helpers imported from BillEditingTest to start
 * activities, type text and read or count provider rows. next() follows the activity a click
 * launched and builds it from that intent, so each assertion runs against the screen the app
 * itself opened. press() works the calculator through its keypad grid by position, using the
 * position constants.
 */
package com.obsatra.android.bills.trail;

import static com.obsatra.android.bills.trail.BillEditingTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.obsatra.android.bills.trail.add.AddEvent;
import com.obsatra.android.bills.trail.add.AddTemplate;
import com.obsatra.android.bills.trail.calc.Calculator;
import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.db.Event;
import com.obsatra.android.bills.trail.db.Template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12-15: templates, search, calculator, history. */
@RunWith(RobolectricTestRunner.class)
public class ToolsJobsTest {
    /**
     * Asserts that the next activity started by from is of class cls and builds it from that exact
     * intent. If nothing was started, the intent is null and this throws.
     */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Counts rows through the list's adapter, so the result reflects what the screen loaded rather
     * than the table.
     */
    static int rows(Activity a, int listId) {
        return ((ListView) a.findViewById(listId)).getAdapter().getCount();
    }

    @Test
    public void templatesAreAddedEditedDeletedAndMakeBills() {
        Templates list = start(Templates.class, null, null);
        // The add button opens AddTemplate. Choosing item 1 of the date spinner is what stores
        // DATE_VISIBILITY as "1" below.
        list.findViewById(R.id.add_to_list).performClick();
        AddTemplate add = next(list, AddTemplate.class);
        type(add, R.id.event_title, "Gym");
        type(add, R.id.amount, "25");
        ((Spinner) add.findViewById(R.id.disable_date)).setSelection(1);
        add.findViewById(R.id.save).performClick();
        assertTrue(add.isFinishing());

        // A fresh Templates activity is started so the list reloads and shows the saved row.
        list = start(Templates.class, null, null);
        assertEquals(1, rows(list, R.id.list));
        ListView lv = list.findViewById(R.id.list);
        long id = lv.getAdapter().getItemId(0);
        assertEquals("1", read(Template.CONTENT_URI, id, Template.DATE_VISIBILITY));
        shadowOf(lv).performItemClick(0);
        AddTemplate edit = next(list, AddTemplate.class);
        assertEquals("Gym", text(edit, R.id.event_title));
        // Opening an existing template relabels the save button with the update string.
        assertEquals(ctx().getString(R.string.update), text(edit, R.id.save));
        type(edit, R.id.amount, "30");
        edit.findViewById(R.id.save).performClick();
        assertEquals(30, Double.parseDouble(read(Template.CONTENT_URI, id, Template.AMOUNT)), 0);

        // The bills context action opens AddEvent filled from the template, here the edited amount
        // 30.
        list.onContextItemSelected(contextItem(R.id.context_bills, lv, id));
        assertEquals("30", text(next(list, AddEvent.class), R.id.amount));
        list.onContextItemSelected(contextItem(R.id.context_delete, lv, id));
        assertEquals(0, count(Template.CONTENT_URI));
    }

    @Test
    public void templateFromBillRefusesEmptyTitleAndTakesCalculatorAmount() {
        long id = bill("Internet", 35, 1, 2, 0, new DateSerializer().getSerializedDate());
        // The bill is opened by its row id to build a template from it.
        AddEvent bill = start(AddEvent.class, "_id", id);
        bill.onOptionsItemSelected(new RoboMenuItem(R.id.menu_make_template));
        AddTemplate t = next(bill, AddTemplate.class);
        assertEquals("Internet", text(t, R.id.event_title));
        assertEquals("35", text(t, R.id.amount));

        t.findViewById(R.id.amount_icon).performClick();
        // The amount icon launches the calculator with the current amount as its Event.AMOUNT
        // extra.
        Intent calc = shadowOf(t).getNextStartedActivity();
        assertEquals("35", calc.getStringExtra(Event.AMOUNT));
        // A CALC_RESPONSE result carrying CALC_VALUE replaces the amount field.
        shadowOf(t).receiveResult(calc, Utils.CALC_RESPONSE, new Intent().putExtra(Utils.CALC_VALUE, "36.5"));
        assertEquals("36.5", text(t, R.id.amount));

        // A title of only a space is refused like an empty one and nothing is saved.
        type(t, R.id.event_title, " ");
        t.findViewById(R.id.save).performClick();
        assertEquals(ctx().getString(R.string.enter_name), ShadowToast.getTextOfLatestToast());
        type(t, R.id.event_title, "Internet");
        t.findViewById(R.id.save).performClick();
        assertEquals(1, count(Template.CONTENT_URI));
        // Saving a template from a bill adds one template and leaves the bill count at one.
        assertEquals(1, count(Event.CONTENT_URI));
    }

    @Test
    public void searchFindsBillsByTitleOrNotesInDarkTheme() {
        darkTheme();
        long now = new DateSerializer().getSerializedDate();
        long power = bill("Electricity", 50, 1, 2, 0, now);
        // This row matches only through its description, "electric pump".
        insert(Event.CONTENT_URI, Event.TITLE, "Water", Event.DESCRIPTION, "electric pump");
        bill("Rent", 500, 1, 2, 0, now);

        Search s = start(Search.class, null, null);
        type(s, R.id.search, "electric");
        // "electric" finds the title Electricity despite the capital E, as well as the Water
        // description, giving 2 rows.
        assertEquals(2, rows(s, R.id.list));
        assertEquals(View.VISIBLE, s.findViewById(R.id.search_count).getVisibility());

        // "tricity" occurs only inside a title, so one row remains.
        type(s, R.id.search, "tricity");
        assertEquals(1, rows(s, R.id.list));
        shadowOf((ListView) s.findViewById(R.id.list)).performItemClick(0);
        assertEquals("Electricity", text(next(s, AddEvent.class), R.id.event_title));

        // Clearing the box empties the search text and hides the result count.
        s.findViewById(R.id.clear_search_box).performClick();
        assertEquals("", text(s, R.id.search));
        assertEquals(View.GONE, s.findViewById(R.id.search_count).getVisibility());
    }

    /**
     * Builds each key's view from the grid adapter at the given position and clicks it, so keys
     * are pressed in array order.
     */
    static void press(Activity a, int... keys) {
        GridView grid = a.findViewById(R.id.grdButtons);
        for (int k : keys) grid.getAdapter().getView(k, null, grid).performClick();
    }

    // keypad positions (KeypadAdapter)
    static final int C = 0, CE = 1, BACK = 2, PLUS = 3, SEVEN = 4, EIGHT = 5, FIVE = 9, MUL = 11,
            TWO = 13, MINUS = 15, SIGN = 16, DOT = 18, EQUALS = 19;

    @Test
    public void calculatorHandsResultToAmount() {
        // CALC_FROM_PAYMENT makes equals hand the result back and finish; the amount extra seeds
        // the display with 10.
        Intent intent = new Intent(ctx(), Calculator.class)
                .putExtra(Utils.CALC_FROM_PAYMENT, 1).putExtra(Event.AMOUNT, "10");
        Calculator c = Robolectric.buildActivity(Calculator.class, intent).setup().get();
        assertEquals("10", text(c, R.id.txtInput));
        // Operators apply left to right: (10 + 5.5) × 2 = 31. Ordinary precedence would give 21.
        press(c, PLUS, FIVE, DOT, FIVE, MUL, TWO, EQUALS);
        assertEquals(Utils.CALC_RESPONSE, shadowOf(c).getResultCode());
        assertEquals("31", shadowOf(c).getResultIntent().getStringExtra(Utils.CALC_VALUE));
        assertTrue(c.isFinishing());
    }

    @Test
    public void keypadClearsBackspacesAndChangesSignInDarkTheme() {
        darkTheme();
        Calculator c = start(Calculator.class, null, null);
        // BACK removes the last digit: 78 becomes 7.
        press(c, SEVEN, EIGHT, BACK);
        assertEquals("7", text(c, R.id.txtInput));
        press(c, SIGN);
        assertEquals("-7", text(c, R.id.txtInput));
        // -7 - 2 = -9. Without the payment extra used above, equals leaves the calculator open.
        press(c, MINUS, TWO, EQUALS);
        assertEquals("-9", text(c, R.id.txtInput));
        assertTrue(!c.isFinishing());
        // CE clears only the current entry, showing 0. C below also empties the operation stack.
        press(c, FIVE, CE);
        assertEquals("0", text(c, R.id.txtInput));
        press(c, EIGHT, PLUS, C);
        assertEquals("0", text(c, R.id.txtInput));
        assertEquals("", text(c, R.id.txtStack));
    }

    @Test
    public void historyFiltersByDatesAndStatusWithTotalsAndExport() {
        long now = new DateSerializer().getSerializedDate();
        // Month 0 and day 15 of last year, so this bill is outside the default range.
        DateSerializer lastYear = new DateSerializer(new DateSerializer().getYear() - 1, 0, 15, 0, 0);
        bill("Fuel", 30, 1, 1, 0, now);
        bill("Tyres", 10, 1, 2, 0, now);
        bill("Old", 7, 1, 1, 0, lastYear.getSerializedDate());

        History h = start(History.class, null, null);
        // Only this year's two bills are listed by default. The unpaid expense total is the 10.0
        // of Tyres.
        assertEquals(2, rows(h, R.id.event_list));
        assertEquals(total(h, R.string.expense, R.string.unpaid, "10.0"), text(h, R.id.unpaid_payable));

        ((Spinner) h.findViewById(R.id.task_status)).setSelection(2);
        h.findViewById(R.id.start_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(lastYear.getYear(), 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(h.getMainLooper()).idle();
        // The picker's month 0 is shown as month 1 in the formatted date.
        assertEquals(Preferences.getFormattedDate(h, lastYear.getYear(), 1, 1), text(h, R.id.start_date));
        h.findViewById(R.id.go).performClick();
        assertEquals(2, rows(h, R.id.event_list));
        // Paid expense total is Fuel 30 + Old 7 = 37.0.
        assertEquals(total(h, R.string.expense, R.string.paid, "37.0"), text(h, R.id.paid_payable));

        h.findViewById(R.id.export).performClick();
        Intent export = shadowOf(h).getNextStartedActivity();
        assertEquals(Export.class.getName(), export.getComponent().getClassName());
        // The export intent carries the history's where clause, which now filters on status 1.
        assertTrue(export.getStringExtra("where").contains(Event.STATUS + " = 1"));
    }

    @Test
    public void historyWithoutBillsSaysSoInDarkTheme() {
        darkTheme();
        History h = start(History.class, null, null);
        // With no bills only the empty message shows; the summary is gone and export is hidden.
        assertEquals(View.VISIBLE, h.findViewById(R.id.no_event).getVisibility());
        assertEquals(View.GONE, h.findViewById(R.id.summary).getVisibility());
        assertEquals(View.INVISIBLE, h.findViewById(R.id.export).getVisibility());
    }
}
