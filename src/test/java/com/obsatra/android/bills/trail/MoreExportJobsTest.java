/*
 * Robolectric tests for the More menu, bill export, database backup and restore, and the storage
 * permission path. Bills and categories are written through the content resolver with the helpers
 * below. An export test clicks a cell in the export screen's grid, answers the create-document
 * picker intent with a URI for a temporary file, and reads the file back as UTF-8. A second Export
 * class, in the backup package, writes its CSV and HTML straight into a folder on external storage
 * with no picker. The last tests drive the backup and restore preferences in Settings and the
 * permission callbacks.
 */
package com.obsatra.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.obsatra.android.bills.trail.calc.Calculator;
import com.obsatra.android.bills.trail.db.Category;
import com.obsatra.android.bills.trail.db.DBExportImport;
import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.db.Event;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Jobs 17 (More menu) and 18 (export of bills). */
@RunWith(RobolectricTestRunner.class)
public class MoreExportJobsTest {
    /**
     * Each test gets its own folder of new files, removed when the test ends.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The test and the activities it builds share the application's preferences and content
     * provider.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private void setDark(boolean dark) {
        // commit() writes at once, so a screen built on the next line already reads the new theme.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.preference_is_dark_theme), dark).commit();
    }

    /**
     * Inserts an expense (type 1) with fixed dates. The month argument counts from zero, so (2026,
     * 2, 4) shows as "4 Mar 2026" in the export and (2026, 2, 5) as "5 Mar 2026". A deleted value
     * of Utils.IS_DELETED keeps the bill out of exports.
     */
    private void insertBill(String title, long categoryId, String amount, int status, int deleted) {
        ContentValues v = new ContentValues();
        v.put(Event.TITLE, title);
        v.put(Event.CATERGORY_ID, categoryId);
        v.put(Event.AMOUNT, amount);
        v.put(Event.TYPE, 1);
        v.put(Event.STATUS, status);
        v.put(Event.PAID_DATE, new DateSerializer(2026, 2, 4, 0, 0).getSerializedDate());
        v.put(Event.EVENT_DATE, new DateSerializer(2026, 2, 5, 0, 0).getSerializedDate());
        v.put(Event.IS_DELETED, deleted);
        context.getContentResolver().insert(Event.CONTENT_URI, v);
    }

    private long insertCategory(String name) {
        ContentValues v = new ContentValues();
        v.put(Category.CATERGORY_NAME, name);
        // The new category's id is the last path segment of the URI that insert returns.
        return Long.parseLong(context.getContentResolver().insert(Category.CONTENT_URI, v).getLastPathSegment());
    }

    /** Job 17: every entry of the More tab opens its screen, the last one the pro store page. */
    @Test
    public void moreEntriesOpenTheirScreens() {
        // The whole check runs once in each theme, with a new More screen each time.
        for (boolean dark : new boolean[]{false, true}) {
            setDark(dark);
            More more = Robolectric.buildActivity(More.class).setup().get();
            ListView list = more.findViewById(android.R.id.list);
            // Eight entries: the seven screens listed below at positions 0 to 6, then the store
            // page at position 7.
            assertEquals(8, list.getAdapter().getCount());
            Class<?>[] screens = {Calculator.class, History.class, Templates.class, CategoryList.class,
                    Search.class, Export.class, Preferences.class};
            for (int i = 0; i < screens.length; i++) {
                // A null view is enough for the click listener, which only uses the position.
                list.performItemClick(null, i, i);
                assertEquals(screens[i].getName(),
                        shadowOf(more).getNextStartedActivity().getComponent().getClassName());
            }
            list.performItemClick(null, 7, 7);
            Intent pro = shadowOf(more).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, pro.getAction());
            assertEquals(MoreFragment.PRO_APP_PLAY_URL, pro.getDataString());
            TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title);
            assertEquals(context.getString(R.string.calculator), first.getText().toString());
            // The row at position 1 uses the odd list selector in the light theme and the dark
            // selector in the dark theme.
            assertEquals(dark ? R.drawable.list_selector_dark : R.drawable.list_selector_odd,
                    shadowOf(list.getAdapter().getView(1, null, list).getBackground()).getCreatedFromResId());
        }
    }

    /**
     * Builds the export screen from the given intent and taps one grid cell: position 0 exports
     * CSV and position 1 exports HTML in the tests below.
     */
    private Activity clickExport(Intent intent, int position) {
        Activity export = Robolectric.buildActivity(Export.class, intent).setup().get();
        GridView grid = export.findViewById(R.id.gridview);
        grid.performItemClick(null, position, position);
        return export;
    }

    /**
     * Checks the picker intent: a create-document action, the suggested file name in EXTRA_TITLE
     * and a content-scheme starting folder. It then answers RESULT_OK with a file URI so the
     * screen writes to it, and returns what was written.
     */
    private String saveThroughPicker(Activity export, String expectedName) throws Exception {
        Intent picker = shadowOf(export).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals(expectedName, picker.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("content", ((Uri) picker.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI)).getScheme());
        File out = tmp.newFile();
        shadowOf(export).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    }

    /** Job 18: bills go out as CSV, a cell with a comma or quote quoted; deleted bills stay out; categories and statuses are named. */
    @Test
    public void exportsBillsAsCsvThroughThePicker() throws Exception {
        long cat = insertCategory("Utilities");
        // The title holds a comma and quotes. The expected cell doubles each quote and wraps the
        // whole title in quotes: "Power ""A"", gas".
        insertBill("Power \"A\", gas", cat, "42.5", 1, 0);
        insertBill("Gone", cat, "9", 2, Utils.IS_DELETED);
        Activity export = clickExport(new Intent(context, Export.class), 0);
        String csv = saveThroughPicker(export, "Bills Organizer.csv");
        // Only the header and one bill remain after the split, so the deleted bill was not
        // exported.
        String[] lines = csv.split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0].startsWith(context.getString(R.string.name) + ","));
        // Expected columns in order: title, due date, category name, amount as "$ 42.5", status 1
        // shown as the paid string, then paid date.
        assertTrue(lines[1], lines[1].startsWith("\"Power \"\"A\"\", gas\",5 Mar 2026,Utilities,$ 42.5,"
                + context.getString(R.string.paid) + ",4 Mar 2026,"));
        // The screen stays open after the file is written.
        assertFalse(export.isFinishing());
    }

    /** A list hands over its where clause and title: HTML of those bills only; the screen waits for the picker. */
    @Test
    public void exportsFilteredBillsAsHtmlUnderTheGivenTitle() throws Exception {
        insertBill("Water", 0, "10", 2, 0);
        insertBill("Rent <b>&</b>", 0, "700", 1, 0);
        // The where extra is applied to the query, and the title extra names the file: "History"
        // gives "History.html".
        Intent intent = new Intent(context, Export.class)
                .putExtra("where", Event.STATUS + " = 1").putExtra("title", "History");
        Activity export = clickExport(intent, 1);
        // The screen is still open while the picker has not answered yet.
        assertFalse(export.isFinishing());
        String html = saveThroughPicker(export, "History.html");
        // HTML escaping turns <, > and & into &lt;, &gt; and &amp; inside the table cell, and the
        // unpaid Water bill is filtered out.
        assertTrue(html.contains("<td style='border:1px solid #e3e3e3;'>Rent &lt;b&gt;&amp;&lt;/b&gt;</td>"));
        assertFalse(html.contains("Water"));
    }

    /** The text waiting for the picker survives a recreation of the screen; a failed write says so. */
    @Test
    public void pickedFileGetsTheExportAfterRecreationAndAFailedWriteIsShown() throws Exception {
        insertBill("Power", 0, "42.5", 2, 0);
        ActivityController<Export> screen = Robolectric.buildActivity(Export.class).setup();
        ((GridView) screen.get().findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        // Recreating drops the first activity instance, so the CSV text must be carried across
        // into the new one.
        screen.recreate();
        File missing = new File(tmp.getRoot(), "no/such.csv");
        // The result goes straight to onActivityResult. Its path has a parent folder that does not
        // exist, so the write fails, and the toast must name the file.
        screen.get().onActivityResult(2296, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(missing)));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("such.csv"));
        File out = tmp.newFile();
        screen.get().onActivityResult(2296, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        // A plain cell such as Power is written without quotes.
        assertTrue(new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).contains("\nPower,5 Mar 2026,"));
    }

    /** The backup copy of the screen: CSV cells quoted, HTML text escaped, deleted bills out, no closed cursor left for a restart to requery. */
    @Test
    public void backupCopyExportsQuotedCsvAndEscapedHtmlAndKeepsNoClosedManagedCursor() throws Exception {
        // Mounted external storage is needed, because this variant writes into a folder there.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        insertBill("Gas, <i>", 0, "5", 2, 0);
        insertBill("Gone", 0, "9", 2, Utils.IS_DELETED);
        Activity screen = Robolectric.buildActivity(com.obsatra.android.bills.trail.backup.Export.class).setup().get();
        GridView grid = screen.findViewById(R.id.gridview);
        // Both cells are tapped, so both the CSV and the HTML file exist before the cursor check
        // and the reads below.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        for (android.database.Cursor managed : shadowOf(screen).getManagedCursors())
            assertFalse(managed.isClosed());
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "Bills Organizer");
        String csv = new String(Files.readAllBytes(new File(dir, "Bills_Organizer.csv").toPath()), StandardCharsets.UTF_8);
        // This variant ends CSV rows with \r\n, still quotes a cell that holds a comma, and leaves
        // HTML characters alone in CSV.
        assertTrue(csv, csv.contains("\r\n\"Gas, <i>\",5 Mar 2026,") && !csv.contains("Gone"));
        String html = new String(Files.readAllBytes(new File(dir, "Bills_Organizer.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<td style='border:1px solid #e3e3e3;'>Gas, &lt;i&gt;</td>"));
    }

    @Test
    public void exportOfNoBillsWritesNothing() {
        setDark(true);
        // The dark theme is set only to run this path under it; with no bills, no picker opens and
        // a toast says there is nothing to export.
        Activity export = clickExport(new Intent(context, Export.class), 0);
        assertEquals(null, shadowOf(export).getNextStartedActivity());
        assertEquals(context.getString(R.string.all_wallets_no_transactions), ShadowToast.getTextOfLatestToast());
    }

    /** Job 18, backup: Settings writes the database to the picked file; restore is only a message here. */
    @Test
    public void backupWritesTheDatabaseToThePickedFileRestoreChecksTheBackup() throws Exception {
        insertBill("Water", 0, "3", 2, 0);
        insertBill("Gas", 0, "4", 2, 0);
        Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
        androidx.preference.PreferenceFragmentCompat list = (androidx.preference.PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        list.findPreference(context.getString(R.string.preference_backup)).performClick();
        // The backup preference opens a create-document picker for an SQLite file with a suggested
        // name.
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals("application/x-sqlite3", picker.getType());
        assertEquals("Bills Organizer Free.db", picker.getStringExtra(Intent.EXTRA_TITLE));
        File saved = tmp.newFile();
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
        assertEquals(context.getString(R.string.LBackupSucc), ShadowToast.getTextOfLatestToast());
        // A real SQLite file begins with the 16-byte header "SQLite format 3" followed by a zero
        // byte.
        byte[] header = java.util.Arrays.copyOf(Files.readAllBytes(saved.toPath()), 16);
        assertEquals("SQLite format 3\0", new String(header, StandardCharsets.US_ASCII));
        android.database.sqlite.SQLiteDatabase copy = android.database.sqlite.SQLiteDatabase.openDatabase(
                saved.getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
        // The copy opened read-only holds both inserted bills in its events table.
        assertEquals(2, android.database.DatabaseUtils.queryNumEntries(copy, "events"));
        copy.close();
        list.findPreference(context.getString(R.string.preference_restore)).performClick();
        // In this build, restore from Settings only shows a message.
        assertEquals(context.getString(R.string.restore_message), ShadowToast.getTextOfLatestToast());

        File notADb = tmp.newFile();
        Files.write(notADb.toPath(), "text".getBytes(StandardCharsets.UTF_8));
        // A file without a database inside is rejected with the no-backup toast.
        DBExportImport.restoreDBFromAppDataDirectory(notADb, settings);
        assertEquals(context.getString(R.string.no_backup_files_were_found), ShadowToast.getTextOfLatestToast());

        insertBill("Power", 0, "1", 2, 0);
        File backup = tmp.newFile();
        // The app's live database file is copied to make a valid backup, after one more bill is
        // added.
        Files.copy(context.getDatabasePath("smbills.db").toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
        DBExportImport.restoreDBFromAppDataDirectory(backup, settings);
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // A valid backup is not restored at once; a dialog asks first, its text being the restore
        // title and the confirm message joined by a space.
        assertEquals(context.getString(R.string.restormessage_title) + " " + context.getString(R.string.confirm_message),
                ((TextView) confirm.findViewById(R.id.tvmessagedialogtext)).getText().toString());
    }

    @Test
    public void storagePermissionRefusedOrSentToSettings() {
        Export export = Robolectric.buildActivity(Export.class).setup().get();
        // A denied write permission result makes the screen show a toast.
        export.onRequestPermissionsResult(100, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals("Unable to get Permission", ShadowToast.getTextOfLatestToast());
        export.showPermissionsDialog(false);
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.allow_permission),
                ((TextView) ask.findViewById(R.id.tvmessagedialogtext)).getText().toString());
        // Yes in the permission dialog opens this app's details page in system settings, addressed
        // as package: plus the package name.
        ask.findViewById(R.id.bmessageDialogYes).performClick();
        Intent settings = shadowOf(export).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + context.getPackageName(), settings.getDataString());
    }
}
