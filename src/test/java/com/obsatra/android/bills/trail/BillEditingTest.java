/*
 * Robolectric tests drive the bill, template, category and bill-list screens through their views
 * and check what ends up in the content provider. Static helpers seed rows with insert and bill,
 * read values back with read and count, and start an activity with at most one string extra. Each
 * test builds its own rows, and some switch on the dark theme preference before starting a screen.
 * Dialogs, popups and toasts are handled through Robolectric shadows. List actions run through a
 * RoboMenuItem whose menu info carries a row id, so no real long press is needed.
 */
package com.obsatra.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.obsatra.android.bills.trail.add.AddCategory;
import com.obsatra.android.bills.trail.add.AddEvent;
import com.obsatra.android.bills.trail.add.AddRecursiveEvent;
import com.obsatra.android.bills.trail.add.AddTemplate;
import com.obsatra.android.bills.trail.calc.Calculator;
import com.obsatra.android.bills.trail.db.Category;
import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.db.Event;
import com.obsatra.android.bills.trail.db.Template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9-11: add, edit and view bills; categories. */
@RunWith(RobolectricTestRunner.class)
public class BillEditingTest {
    /**
     * The Robolectric application: every helper uses it for the content resolver, the preferences
     * and the string resources.
     */
    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * pairs alternates a column name and a value, so an odd-length array throws
     * ArrayIndexOutOfBoundsException on its last name. Every value goes in as its String.valueOf,
     * so 12.5 becomes "12.5". The new row's id is parsed from the URI that insert returns.
     */
    static long insert(Uri uri, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        return ContentUris.parseId(ctx().getContentResolver().insert(uri, v));
    }

    /**
     * Inserts an Event row with the columns the list and edit screens read. Category 0 is used for
     * a bill with no category: "Other" stays out of the Car list, and deleting a category leaves
     * its bills at "0".
     */
    static long bill(String title, double amount, int type, int status, long category, long date) {
        return insert(Event.CONTENT_URI, Event.TITLE, title, Event.AMOUNT, amount, Event.TYPE, type,
                Event.STATUS, status, Event.CATERGORY_ID, category, Event.EVENT_DATE, date);
    }

    /**
     * Yields the column, as a string, of the row whose _id matches, or null when no row matches.
     * The category tests use that null to confirm a deletion.
     */
    static String read(Uri uri, long id, String column) {
        try (Cursor c = ctx().getContentResolver().query(uri, new String[]{column}, "_id=" + id, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Counts all rows the provider returns for the URI, with no selection.
     */
    static int count(Uri uri) {
        try (Cursor c = ctx().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * commit writes synchronously, so the preference is in place before the next activity's
     * onCreate reads it.
     */
    static void darkTheme() {
        PreferenceManager.getDefaultSharedPreferences(ctx()).edit()
                .putBoolean(ctx().getString(R.string.preference_is_dark_theme), true).commit();
    }

    /**
     * The value always travels as a string extra, matching how the screens' ids are read back with
     * getStringExtra. setup() takes the activity through create, start and resume and makes it
     * visible.
     */
    static <T extends Activity> T start(Class<T> cls, String key, Object value) {
        Intent intent = new Intent(ctx(), cls);
        if (key != null) intent.putExtra(key, String.valueOf(value));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A summary line as the bill lists show it, e.g. "Expense Paid: $ 30". */
    static String total(Activity a, int type, int status, String amount) {
        // Builds, e.g., "Expense Paid: " plus the formatted currency of "30.0", using the same
        // formatter the screen uses.
        return a.getString(type) + " " + a.getString(status) + ": " + Preferences.getFormattedCurrency(a, amount);
    }

    /**
     * Sets the text directly on the view, with no key events.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Reads the current text of a TextView found by id.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the row at position in the list of the dialog the screen opened. */
    static void pickFromDialog(int position) {
        // The latest shown dialog holds the list. Checking that it is no longer showing after the
        // click confirms that picking a row dismisses it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf((ListView) dialog.findViewById(R.id.list)).performItemClick(position);
        assertFalse(dialog.isShowing());
    }

    /**
     * The menu info always reports position 0, whatever the row. Only the row id varies, and that
     * id is what the screens act on.
     */
    static MenuItem contextItem(int itemId, ListView list, long rowId) {
        return new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list, 0, rowId);
            }
        };
    }

    @Test
    public void addsBillWithCategoryPickedFromList() {
        long home = insert(Category.CONTENT_URI, Category.CATERGORY_NAME, "Home");
        AddEvent a = start(AddEvent.class, null, null);
        // A new bill starts on the "no category" label until one is picked.
        assertEquals(ctx().getString(R.string.entry_list_no_category), text(a, R.id.category_name));
        type(a, R.id.event_title, "Rent");
        type(a, R.id.amount, "12.5");
        ((Spinner) a.findViewById(R.id.type)).setSelection(1);
        ((CheckBox) a.findViewById(R.id.auto_pay)).setChecked(true);
        // Tapping the category label opens a list dialog; row 0 is the only category, Home.
        a.findViewById(R.id.category_name).performClick();
        pickFromDialog(0);
        assertEquals("Home", text(a, R.id.category_name));

        // A successful save both inserts the row and finishes the screen.
        a.findViewById(R.id.save).performClick();

        assertTrue(a.isFinishing());
        assertEquals(1, count(Event.CONTENT_URI));
        try (Cursor c = a.getContentResolver().query(Event.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("Rent", c.getString(c.getColumnIndex(Event.TITLE)));
            assertEquals(12.5, c.getDouble(c.getColumnIndex(Event.AMOUNT)), 0);
            assertEquals(home, c.getLong(c.getColumnIndex(Event.CATERGORY_ID)));
            // Type spinner position 1 is stored as type 2.
            assertEquals(2, c.getInt(c.getColumnIndex(Event.TYPE)));
            // Status, remind-before and the rest were never touched, so 2 here is what the form
            // writes by default.
            assertEquals(2, c.getInt(c.getColumnIndex(Event.STATUS)));
            assertEquals(1, c.getInt(c.getColumnIndex(Event.IS_AUTO_PAY)));
            assertEquals(2, c.getInt(c.getColumnIndex(Event.REMIND_BEFORE)));
        }
    }

    @Test
    public void refusesEmptyTitleAndBadAmount() {
        AddEvent a = start(AddEvent.class, null, null);
        // Checks run in order: an empty title is reported first, then a missing amount, then an
        // amount that fails to parse, such as "1.2.3".
        a.findViewById(R.id.save).performClick();
        assertEquals(ctx().getString(R.string.enter_name), ShadowToast.getTextOfLatestToast());
        type(a, R.id.event_title, "Rent");
        a.findViewById(R.id.save).performClick();
        assertEquals(ctx().getString(R.string.enter_amount), ShadowToast.getTextOfLatestToast());
        type(a, R.id.amount, "1.2.3");
        a.findViewById(R.id.save).performClick();
        assertEquals(ctx().getString(R.string.invalid_amount), ShadowToast.getTextOfLatestToast());
        // None of the refused saves closes the screen or writes a row.
        assertFalse(a.isFinishing());
        assertEquals(0, count(Event.CONTENT_URI));
    }

    @Test
    public void editsStoredBillAndDuplicatesIt() {
        // DateSerializer takes Calendar's zero-based month, so 2 is March, as the month-name check
        // below shows.
        long id = bill("Phone", 20, 1, 1, 0, new DateSerializer(2026, 2, 10, 0, 0).getSerializedDate());
        AddEvent a = start(AddEvent.class, "_id", id);
        assertEquals("Phone", text(a, R.id.event_title));
        // A stored 20 is shown without decimals, and status 1 selects the paid entry. In edit mode
        // the save button reads "update".
        assertEquals("20", text(a, R.id.amount));
        assertEquals("10  " + Utils.getMonthShortName(2, a) + "  2026", text(a, R.id.event_date));
        assertEquals(ctx().getString(R.string.paid), ((Spinner) a.findViewById(R.id.task_status)).getSelectedItem());
        assertEquals(ctx().getString(R.string.update), text(a, R.id.save));

        type(a, R.id.amount, "22");
        a.findViewById(R.id.save).performClick();
        // Saving from the edit screen updates the same row id.
        assertEquals(22, Double.parseDouble(read(Event.CONTENT_URI, id, Event.AMOUNT)), 0);

        // Duplicate turns the form into a new bill: the next save inserts instead of updating.
        a = start(AddEvent.class, "_id", id);
        // saveandnew is the button that duplicates the loaded bill.
        a.findViewById(R.id.saveandnew).performClick();
        type(a, R.id.event_title, "Phone copy");
        a.findViewById(R.id.save).performClick();
        assertEquals(2, count(Event.CONTENT_URI));
        // The original row keeps its title; only the copy is renamed.
        assertEquals("Phone", read(Event.CONTENT_URI, id, Event.TITLE));
    }

    @Test
    public void fillsFromTemplateAndFromCalculatorInDarkTheme() {
        darkTheme();
        long gas = insert(Category.CONTENT_URI, Category.CATERGORY_NAME, "Gas");
        insert(Template.CONTENT_URI, Template.TITLE, "Heating", Template.AMOUNT, 40, Template.CATERGORY_ID, gas,
                Template.TYPE, 1, Template.DATE_VISIBILITY, 1);
        AddEvent a = start(AddEvent.class, null, null);
        // Picking the template fills the title, the amount and the category name in one step.
        a.findViewById(R.id.template).performClick();
        pickFromDialog(0);
        assertEquals("Heating", text(a, R.id.event_title));
        assertEquals("40", text(a, R.id.amount));
        assertEquals("Gas", text(a, R.id.category_name));

        // The amount icon starts Calculator with the current amount as a string extra.
        a.findViewById(R.id.amount_icon).performClick();
        Intent calc = shadowOf(a).getNextStartedActivity();
        assertEquals(Calculator.class.getName(), calc.getComponent().getClassName());
        assertEquals("40", calc.getStringExtra(Event.AMOUNT));
        // A result sent with request code CALC_RESPONSE and a CALC_VALUE extra replaces the amount
        // text.
        shadowOf(a).receiveResult(calc, Utils.CALC_RESPONSE, new Intent().putExtra(Utils.CALC_VALUE, "45.5"));
        assertEquals("45.5", text(a, R.id.amount));
    }

    /** Dark theme: answering "no" to date visibility hides the template's date row, "yes" shows it. */
    @Test
    public void templateDateRowFollowsDateVisibilityInDarkTheme() {
        darkTheme();
        AddTemplate a = start(AddTemplate.class, null, null);
        Spinner showDate = a.findViewById(R.id.disable_date);
        showDate.setSelection(1);
        // Spinner selection callbacks are posted to the main looper, so it must be idled before
        // the row's visibility reflects the choice.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.event_date_row).getVisibility());
        showDate.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.event_date_row).getVisibility());
    }

    @Test
    public void recurringBillsStayProOnly() {
        // The screen refuses to open: it shows the download_pro toast and finishes during setup.
        AddRecursiveEvent a = start(AddRecursiveEvent.class, null, null);
        assertEquals(ctx().getString(R.string.download_pro), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void viewBillsListsCategoryWithTotalsInDarkTheme() {
        darkTheme();
        long car = insert(Category.CONTENT_URI, Category.CATERGORY_NAME, "Car");
        long now = new DateSerializer().getSerializedDate();
        // Fuel is the one paid expense in Car (status 1), Tyres an unpaid expense, and Refund an
        // unpaid income (type 2). Other has no category and must not appear.
        long fuel = bill("Fuel", 30, 1, 1, car, now);
        bill("Tyres", 10.5, 1, 2, car, now);
        bill("Refund", 5, 2, 2, car, now);
        bill("Other", 99, 1, 2, 0, now);

        org.robolectric.android.controller.ActivityController<ViewBills> vc = Robolectric.buildActivity(ViewBills.class,
                new Intent(ctx(), ViewBills.class).putExtra(Event.CATERGORY_ID, "" + car)).setup();
        vc.pause().resume(); // back from editing a bill
        ViewBills a = vc.get();
        assertEquals("Car", text(a, R.id.currentMonth));
        ListView list = a.findViewById(R.id.event_list);
        // Three of the four bills are in Car.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(total(a, R.string.expense, R.string.paid, "30.0"), text(a, R.id.paid_payable));
        assertEquals(total(a, R.string.expense, R.string.unpaid, "10.5"), text(a, R.id.unpaid_payable));
        assertEquals(total(a, R.string.income, R.string.unpaid, "5.0"), text(a, R.id.unpaid_receivables));

        // Edit starts the bill screen with the row id as an "_id" string extra.
        a.onContextItemSelected(contextItem(R.id.context_edit, list, fuel));
        assertEquals("" + fuel, shadowOf(a).getNextStartedActivity().getStringExtra("_id"));
        a.onContextItemSelected(contextItem(R.id.context_delete, list, fuel));
        // Four rows minus the deleted Fuel leaves three.
        assertEquals(3, count(Event.CONTENT_URI));
        // The totals are recomputed after the delete: the paid expense total drops from 30 to 0.0.
        assertEquals(total(a, R.string.expense, R.string.paid, "0.0"), text(a, R.id.paid_payable));
    }

    @Test
    public void viewBillsClosesForUnknownCategory() {
        // An id that matches no category and a missing extra both make the screen finish at once.
        assertTrue(start(ViewBills.class, Event.CATERGORY_ID, 42).isFinishing());
        assertTrue(start(ViewBills.class, null, null).isFinishing());
    }

    @Test
    public void addsRenamesAndDeletesCategoriesInDarkTheme() {
        darkTheme();
        CategoryList list = start(CategoryList.class, null, null);
        // The add button starts AddCategory; the test builds that activity from the very intent
        // that was sent.
        list.findViewById(R.id.add_to_list).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        AddCategory a = Robolectric.buildActivity(AddCategory.class, add).setup().get();
        type(a, R.id.category_name, "Food");
        a.findViewById(R.id.save).performClick();
        assertEquals(ctx().getString(R.string.category_added), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // Food is the only category at this point, so the first row is the one just added.
        long food;
        try (Cursor c = ctx().getContentResolver().query(Category.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("Food", c.getString(c.getColumnIndex(Category.CATERGORY_NAME)));
            food = c.getLong(c.getColumnIndex("_id"));
        }
        long shop = insert(Category.CONTENT_URI, Category.CATERGORY_NAME, "Shop");

        // Opening with an "_id" extra loads the stored name into the field.
        a = start(AddCategory.class, "_id", food);
        assertEquals("Food", text(a, R.id.category_name));
        type(a, R.id.category_name, "Groceries");
        a.findViewById(R.id.save).performClick();
        assertEquals(ctx().getString(R.string.category_updated), ShadowToast.getTextOfLatestToast());
        assertEquals("Groceries", read(Category.CONTENT_URI, food, Category.CATERGORY_NAME));

        // Milk belongs to Food, so deleting Food below shows what happens to its bills.
        long milk = bill("Milk", 2, 1, 2, food, new DateSerializer().getSerializedDate());
        list = start(CategoryList.class, null, null);
        ListView lv = list.findViewById(R.id.list);
        // Groceries and Shop are listed; the test expects row 0 to be Groceries.
        assertEquals(2, lv.getAdapter().getCount());
        // A plain tap on a row opens the edit screen with that category's id.
        shadowOf(lv).performItemClick(0);
        assertEquals("" + food, shadowOf(list).getNextStartedActivity().getStringExtra("_id"));
        // The bills action opens a bill list filtered by the category, passed as the category-id
        // extra.
        list.onContextItemSelected(contextItem(R.id.context_bills, lv, food));
        assertEquals("" + food, shadowOf(list).getNextStartedActivity().getStringExtra(Event.CATERGORY_ID));
        list.onContextItemSelected(contextItem(R.id.context_delete, lv, food));
        // Deleting a category removes its row and moves its bills to category "0".
        assertEquals(null, read(Category.CONTENT_URI, food, Category.CATERGORY_NAME));
        assertEquals("0", read(Event.CONTENT_URI, milk, Event.CATERGORY_ID));
        // the last category is kept
        list.onContextItemSelected(contextItem(R.id.context_delete, lv, shop));
        assertEquals(ctx().getString(R.string.delete_error_only_one_category), ShadowToast.getTextOfLatestToast());
        assertEquals("Shop", read(Category.CONTENT_URI, shop, Category.CATERGORY_NAME));
        // and so does Delete in the edit screen's overflow popup
        ShadowToast.reset();
        a = start(AddCategory.class, "_id", shop);
        // The add button here opens the overflow popup, whose content view is a ListView.
        a.findViewById(R.id.add).performClick();
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // onItemClick is called directly with the popup's own list and the view for position 1,
        // Delete.
        a.onItemClick(popup, popup.getAdapter().getView(1, null, popup), 1, 1);
        assertEquals(ctx().getString(R.string.delete_error_only_one_category), ShadowToast.getTextOfLatestToast());
        assertEquals("Shop", read(Category.CONTENT_URI, shop, Category.CATERGORY_NAME));
    }

    @Test
    public void refusesEmptyAndDuplicateCategoryNames() {
        long food = insert(Category.CONTENT_URI, Category.CATERGORY_NAME, "Food");
        long shop = insert(Category.CONTENT_URI, Category.CATERGORY_NAME, "Shop");
        AddCategory a = start(AddCategory.class, null, null);
        a.findViewById(R.id.save).performClick();
        // An empty name is refused before any lookup.
        assertEquals(ctx().getString(R.string.category_name_empty), ShadowToast.getTextOfLatestToast());
        // Names are compared without regard to case: "food" clashes with the stored "Food".
        type(a, R.id.category_name, "food");
        a.findViewById(R.id.save).performClick();
        assertEquals(ctx().getString(R.string.alert_duplicate_name_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // The same check runs when renaming: renaming Shop to Food is refused, no row is added and
        // Shop is unchanged.
        a = start(AddCategory.class, "_id", shop);
        type(a, R.id.category_name, "Food");
        a.findViewById(R.id.save).performClick();
        assertEquals(ctx().getString(R.string.alert_duplicate_name_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(2, count(Category.CONTENT_URI));
        assertEquals("Shop", read(Category.CONTENT_URI, shop, Category.CATERGORY_NAME));

        // "_" and "%" are plain characters of a name, not wildcards matching "Food"
        a = start(AddCategory.class, null, null);
        // "F%" is saved as a new third category.
        type(a, R.id.category_name, "F%");
        a.findViewById(R.id.save).performClick();
        assertEquals(ctx().getString(R.string.category_added), ShadowToast.getTextOfLatestToast());
        assertEquals(3, count(Category.CONTENT_URI));
    }
}
