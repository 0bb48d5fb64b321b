/*
 * Robolectric tests of the data API, driven only through the application's ContentResolver so that
 * uri matching, default values and row linking in DBProvider are all exercised. Helpers
 * insertEvent and readEvent add an event and read one column of it back by id, returning null once
 * the row is gone. The tests cover create, read, update and delete of events and categories,
 * resetting bills when their category is deleted, upgrading a version 1 database file, and
 * rejecting bad inserts and unknown uris.
 */
package com.obsatra.android.bills.trail.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Job 22: the data API, through a ContentResolver and the DBProvider the manifest registers. */
@RunWith(RobolectricTestRunner.class)
public class DataApiTest {
    /**
     * Resolver of the application; calls reach the provider registered for these content uris.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * The amount is stored as text here, and tests compare it back as a string.
     */
    private Uri insertEvent(String title, long categoryId, String amount) {
        ContentValues values = new ContentValues();
        values.put(Event.TITLE, title);
        values.put(Event.CATERGORY_ID, categoryId);
        values.put(Event.AMOUNT, amount);
        return resolver.insert(Event.CONTENT_URI, values);
    }

    /**
     * Queries by _ID and returns the first row's column as a string, or null when no row matches.
     * try-with-resources closes the cursor either way.
     */
    private String readEvent(long id, String column) {
        try (Cursor c = resolver.query(Event.CONTENT_URI, new String[]{column}, Event._ID + "=?",
                new String[]{String.valueOf(id)}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void storesReadsUpdatesAndDeletesEventsAndCategories() {
        ContentValues category = new ContentValues();
        category.put(Category.CATERGORY_NAME, "Utilities");
        // The new id is parsed from the uri that insert returns.
        long categoryId = ContentUris.parseId(resolver.insert(Category.CONTENT_URI, category));
        long eventId = ContentUris.parseId(insertEvent("Power", categoryId, "42.5"));

        assertEquals("Power", readEvent(eventId, Event.TITLE));
        assertEquals(String.valueOf(categoryId), readEvent(eventId, Event.CATERGORY_ID));

        ContentValues change = new ContentValues();
        change.put(Event.AMOUNT, "50");
        // Updating through the id-suffixed uri needs no where clause and reports exactly one
        // changed row.
        assertEquals(1, resolver.update(ContentUris.withAppendedId(Event.CONTENT_URI, eventId), change, null, null));
        assertEquals("50", readEvent(eventId, Event.AMOUNT));

        // deleting the category moves its events to category 0
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(Category.CONTENT_URI, categoryId), null, null));
        assertEquals("0", readEvent(eventId, Event.CATERGORY_ID));
        try (Cursor c = resolver.query(Category.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }

        // Once the event is deleted, readEvent finds no row and returns null.
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(Event.CONTENT_URI, eventId), null, null));
        assertEquals(null, readEvent(eventId, Event.TITLE));
    }

    /** A where clause on the table uri deletes the matching categories and resets their bills. */
    @Test
    public void deletesCategoriesByWhereClause() {
        ContentValues category = new ContentValues();
        category.put(Category.CATERGORY_NAME, "Rent");
        long rent = ContentUris.parseId(resolver.insert(Category.CONTENT_URI, category));
        category.put(Category.CATERGORY_NAME, "Food");
        long food = ContentUris.parseId(resolver.insert(Category.CONTENT_URI, category));
        long flat = ContentUris.parseId(insertEvent("Flat", rent, "500"));
        long bread = ContentUris.parseId(insertEvent("Bread", food, "2"));

        // Only the category named Rent matches, so one row is deleted. Its bill moves to category
        // 0 while the Food bill keeps its id.
        assertEquals(1, resolver.delete(Category.CONTENT_URI, Category.CATERGORY_NAME + " = ?", new String[]{"Rent"}));
        assertEquals("0", readEvent(flat, Event.CATERGORY_ID));
        assertEquals(String.valueOf(food), readEvent(bread, Event.CATERGORY_ID));
    }

    /** An app update that finds a version 1 database keeps the bills stored in it. */
    @Test
    public void upgradeFromVersionOneKeepsStoredBills() {
        // The file is created at the provider's own database name before the provider opens it.
        File file = RuntimeEnvironment.getApplication().getDatabasePath(DBProvider.getDBName());
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Builds the tables with DBProvider.statements and one bill, then stamps the file as
        // version 1.
        for (String statement : DBProvider.statements) old.execSQL(statement);
        old.execSQL("INSERT INTO events (title, amount) VALUES ('Rent', '700')");
        old.setVersion(1);
        // Closed before the first query so the provider opens the file itself and runs its upgrade
        // from version 1.
        old.close();
        try (Cursor c = resolver.query(Event.CONTENT_URI, new String[]{Event.TITLE}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Rent", c.getString(0));
        }
    }

    @Test
    public void insertFillsDefaultsAndRefusesEventWithoutTitle() {
        ContentValues values = new ContentValues();
        values.put(Event.TITLE, "Rent");
        long id = ContentUris.parseId(resolver.insert(Event.CONTENT_URI, values));
        // Missing amount and category are filled with 0, and a missing event date with a positive
        // timestamp.
        assertEquals("0", readEvent(id, Event.AMOUNT));
        assertEquals("0", readEvent(id, Event.CATERGORY_ID));
        assertTrue(Long.parseLong(readEvent(id, Event.EVENT_DATE)) > 0);

        ContentValues noTitle = new ContentValues();
        noTitle.put(Event.AMOUNT, "10");
        // An event without a title is refused with IllegalArgumentException instead of being
        // stored.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(Event.CONTENT_URI, noTitle));
    }

    @Test
    public void refusesUnknownUris() {
        // Right authority but an unmatched path. Query, insert and delete each throw
        // IllegalArgumentException.
        Uri unknown = Uri.parse("content://" + DBProvider.AUTHORITY + "/nothing");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, new ContentValues()));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
    }
}
