/*
 * Exposes the app's SQLite database through a ContentProvider with five tables: events, template,
 * categories, priority and recursive_events. Each request uri is compared for equality with the
 * CONTENT_URI of Event, Template, Category, PriorityLevel or RecursiveEvent to pick the table, and
 * any other uri is rejected. query and insert first run addNewFields, which adds the newer columns
 * to an older database; update and delete do not, so they depend on one of those calls having run
 * first. delete resets rows in other tables that point at the rows it removes, and each write
 * notifies observers of the affected uri. The static helpers read summed amounts back through the
 * ContentResolver, so they reach this class through its public query.
 */
package com.obsatra.android.bills.trail.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.obsatra.android.bills.trail.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Table routing is by exact uri equality: query and insert accept only the bare table uris, while
 * update and delete first strip a trailing id segment and then compare.
 */
public class DBProvider extends ContentProvider {

	public static final String AUTHORITY = "com.obsatra.android.bills.trail";

	private static final String TAG = "BillsProvider";

	private static final String DATABASE_NAME = "smbills.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on a database created under a
	 * lower number; onCreate runs only when the file does not exist yet.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String EVENT_TABLE = "events";
	private static final String TEMPLATE_TABLE = "template";
	private static final String CATEGORIES_TABLE = "categories";
	private static final String  PRIORITY_TABLE = "priority";
	private static final String  RECURSIVE_EVENT_TABLE = "recursive_events";

	/**
	 * Opens smbills.db; on a fresh file it builds every table from the statements array.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			
		}

		/**
		 * Runs the statements in array order; they use a plain create table, so on an existing
		 * table this would fail, which is why onUpgrade rewrites them.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String statement : statements) {
				db.execSQL(statement);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Keeps every stored row: only a table the old version lacks is created, and
			// addNewFields adds the newer columns on first access
			for (String statement : statements) {
				// For example "create table events( ..." becomes "create table if not exists
				// events( ...", so an existing events table is left as it is, even if this
				// statement now lists more columns.
				db.execSQL(statement.replaceFirst("create table", "create table if not exists"));
			}
		}
		
		/**
		 * Runs on every open, so the database always works in rollback-journal mode rather than
		 * write-ahead logging.
		 */
		@Override
	    public void onOpen(SQLiteDatabase db) {
	        super.onOpen(db);
	        db.disableWriteAheadLogging();
	    }
		
	}

	/**
	 * Set once in onCreate; every query, insert, update and delete takes its database from it.
	 */
	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// Constructing the helper does not open the file; it is opened or created on the first
		// getWritableDatabase call below.
		mOpenHelper = new DatabaseHelper(getContext());
			
		
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// A uri with an appended id, such as the event uri plus "/5", matches none of these
		// branches and throws, so single rows must be chosen through selection.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		 

		if (uri.equals(Event.CONTENT_URI)) {
			qb.setTables(EVENT_TABLE);
		} else if (uri.equals(Template.CONTENT_URI)) {
			qb.setTables(TEMPLATE_TABLE);
		}else if (uri.equals(Category.CONTENT_URI)) {
			qb.setTables(CATEGORIES_TABLE);
		}else if (uri.equals(PriorityLevel.CONTENT_URI)) {
			qb.setTables(PRIORITY_TABLE);
		}  else if (uri.equals(RecursiveEvent.CONTENT_URI)) {
			qb.setTables(RECURSIVE_EVENT_TABLE);
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Writable rather than readable, because addNewFields may run ALTER TABLE on this handle.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		addNewFields(db);

		
		// The builder encloses selection in parentheses in the WHERE clause;
		// getTotalPaymentOfAllCategories builds its selection around that. Group by and having are
		// always null here.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);

		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}
	
	/**
	 * Not part of the ContentProvider interface, so calls through a ContentResolver never reach
	 * it; only code holding this provider instance can pass having and groupBy.
	 */
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder,String having,String groupBy) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		if (uri.equals(Event.CONTENT_URI)) {
			qb.setTables(EVENT_TABLE);
		} else if (uri.equals(Template.CONTENT_URI)) {
			qb.setTables(TEMPLATE_TABLE);
		}else if (uri.equals(Category.CONTENT_URI)) {
			qb.setTables(CATEGORIES_TABLE);
		}else if (uri.equals(PriorityLevel.CONTENT_URI)) {
			qb.setTables(PRIORITY_TABLE);
		}
		else if (uri.equals(RecursiveEvent.CONTENT_URI)) {
			qb.setTables(RECURSIVE_EVENT_TABLE);
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		addNewFields(db);

		
		// The builder takes groupBy before having, the reverse of this method's parameter order,
		// so the two are swapped back here.
		Cursor c = qb.query(db, projection, selection, selectionArgs, groupBy ,
				having, sortOrder);

		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public String getType(Uri uri) {

		return null;
	}

	/**
	 * Fills in defaults for the chosen table, requires a title or name, inserts, then returns the
	 * new row uri.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		
		String table;
		Uri rowUri;
		ContentValues values;
		
		
		// A copy is filled with defaults, so the caller's values are not changed. With null values
		// the copy is empty, and every branch then throws for the missing title or name.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		
		// Read once, so every date that this call fills in gets the same value, for example the
		// event date and the created date of one event.
		Long now = new DateSerializer().getSerializedDate();

		if (uri.equals(Event.CONTENT_URI)) {

			rowUri = Event.CONTENT_URI;
			table = EVENT_TABLE;
			
			if (values.containsKey(Event.TITLE) == false) {
				throw new IllegalArgumentException(
					"Event title is missing ");
			}
	
			// 0 is also the value delete writes into rows whose category, priority or recursive
			// event is removed, so defaulted rows and orphaned rows look alike.
			if (values.containsKey(Event.CATERGORY_ID) == false) {
				values.put(Event.CATERGORY_ID, "0");
			}
			
			if (values.containsKey(Event.PRIORITY_ID) == false) {
				values.put(Event.PRIORITY_ID, "0");
			}
			
			if (values.containsKey(Event.AMOUNT) == false) {
				values.put(Event.AMOUNT, "0");
			}
			
			if (values.containsKey(Event.EVENT_DATE) == false) {
				values.put(Event.EVENT_DATE, now);
			}
			
			if (values.containsKey(Event.IS_REMIND) == false) {
				values.put(Event.IS_REMIND, 0);
			}
			
			if (values.containsKey(Event.CREATED_DATE) == false) {
				values.put(Event.CREATED_DATE, now);
			}

			
		} else if (uri.equals(Template.CONTENT_URI)) {
			rowUri = Template.CONTENT_URI;
			table = TEMPLATE_TABLE;
			
			if (values.containsKey(Template.TITLE) == false) {
				throw new IllegalArgumentException(
					"Template title is missing ");
			}
	
			if (values.containsKey(Template.CATERGORY_ID) == false) {
				values.put(Template.CATERGORY_ID, "0");
			}
			
			if (values.containsKey(Template.PRIORITY_ID) == false) {
				values.put(Template.PRIORITY_ID, "0");
			}
			
			if (values.containsKey(Template.AMOUNT) == false) {
				values.put(Template.AMOUNT, "0");
			}
			
			if (values.containsKey(Template.EVENT_DATE) == false) {
				values.put(Event.EVENT_DATE, now);
			}
			
			
			if (values.containsKey(Event.CREATED_DATE) == false) {
				values.put(Event.CREATED_DATE, now);
			}
			

		}
		else if (uri.equals(Category.CONTENT_URI)) {
			rowUri = Category.CONTENT_URI;
			table = CATEGORIES_TABLE;
			
			if (values.containsKey(Category.CATERGORY_NAME) == false) {
				throw new IllegalArgumentException(
					"Category name is not specified ");
			}
	
			if (values.containsKey(Category.CATERGORY_DESCRIPTION) == false) {
				values.put(Category.CATERGORY_DESCRIPTION, "");
			}
			
			if (values.containsKey(Category.CREATED_DATE) == false) {
				values.put(Category.CREATED_DATE, now);
			}
			
			

		}
		else if (uri.equals(PriorityLevel.CONTENT_URI)) {
			rowUri = PriorityLevel.CONTENT_URI;
			table = PRIORITY_TABLE;
			
			if (values.containsKey(PriorityLevel.PRIORITY_NAME) == false) {
				throw new IllegalArgumentException(
					"Priority name is not specified ");
			}
	
			if (values.containsKey(PriorityLevel.DESCRIPTION) == false) {
				values.put(PriorityLevel.DESCRIPTION, "");
			}
			
			
			if (values.containsKey(PriorityLevel.CREATED_DATE) == false) {
				values.put(PriorityLevel.CREATED_DATE, now);
			}
			
			
			

		}
		
		else if (uri.equals(RecursiveEvent.CONTENT_URI)) {

			rowUri = RecursiveEvent.CONTENT_URI;
			table = RECURSIVE_EVENT_TABLE;
			
			if (values.containsKey(RecursiveEvent.TITLE) == false) {
				throw new IllegalArgumentException(
					"RecursiveEvent title is missing ");
			}
	
			if (values.containsKey(RecursiveEvent.CATERGORY_ID) == false) {
				values.put(RecursiveEvent.CATERGORY_ID, "0");
			}
			
			if (values.containsKey(RecursiveEvent.PRIORITY_ID) == false) {
				values.put(RecursiveEvent.PRIORITY_ID, "0");
			}
			
			if (values.containsKey(RecursiveEvent.AMOUNT) == false) {
				values.put(RecursiveEvent.AMOUNT, "0");
			}
			
			if (values.containsKey(RecursiveEvent.EVENT_DATE) == false) {
				values.put(RecursiveEvent.EVENT_DATE, now);
			}
			
			if (values.containsKey(RecursiveEvent.CREATED_DATE) == false) {
				values.put(RecursiveEvent.CREATED_DATE, now);
			}
			

		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Adds the newer columns before the insert, so values that name one of them can be stored
		// in an older database.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		addNewFields(db);

		// SQLiteDatabase.insert returns -1 when the row cannot be stored, which leads to the
		// SQLException below. With an INTEGER PRIMARY KEY the new id comes back here; for example
		// rowId 7 gives the table uri plus "/7", and observers of that uri are notified.
		long rowId = db
					.insert(table, null, values);
		if (rowId > 0) {
			
			Uri insertUri = ContentUris.withAppendedId(rowUri, rowId);
			getContext().getContentResolver().notifyChange(insertUri, null);
			return insertUri;
		}
		

		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Removes the rows chosen by an optional id in the uri and by the caller's where clause. It
	 * first repairs or removes the rows in other tables that point at them, and returns only the
	 * count from the main table.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		String rowId = "";
		try {
			 // The second path segment, when there is one, is taken as the row id and cut from the
			 // uri, so ".../categories/5" is routed as ".../categories". With no such segment the
			 // exception is swallowed, rowId stays empty and the uri is kept as given.
			 rowId = uri.getPathSegments().get(1);
			 uri = Uri.parse(uri.toString().replace("/"+rowId, ""));
		}
		catch(Exception ex) {
			
		}
		
		// Quoted id for use inside SQL text; stays empty when the uri has no id
		String idValue = rowId.isEmpty() ? rowId : DatabaseUtils.sqlEscapeString(rowId);
		// The rows the delete below removes, by the uri's id and the caller's where clause, with
		// their bound values; the resets below reach the rows pointing at any of them
		String deleted = BaseColumns._ID + (rowId.isEmpty() ? " NOT NULL" : " = ?") + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
		// The values line up with the placeholders in deleted: the id first for "_id = ?", then
		// whereArgs for the caller's clause. For ".../categories/5" with no where, this gives "_id
		// = ?" with ["5"]; with neither an id nor a where, "_id NOT NULL" matches every row.
		ArrayList<Object> deletedArgs = new ArrayList<Object>();
		if (!rowId.isEmpty()) deletedArgs.add(rowId);
		if (whereArgs != null) Collections.addAll(deletedArgs, whereArgs);
		
		String table;
		if (uri.equals(Event.CONTENT_URI)) {
			uri = Event.CONTENT_URI;
			table = EVENT_TABLE;
		} else if (uri.equals(Template.CONTENT_URI)) {
			uri = Template.CONTENT_URI;
			table = TEMPLATE_TABLE;
		}
		else if (uri.equals(Category.CONTENT_URI)) {
			uri = Category.CONTENT_URI;
			table = CATEGORIES_TABLE;
			
			// The subquery reads the ids of the category rows that are still present, so these
			// updates must run before the db.delete below; run after it, they would find no ids
			// and leave stale category ids behind.
			String in = " IN (SELECT " + BaseColumns._ID + " FROM " + table + " WHERE " + deleted + ")";
			String query = "UPDATE "+EVENT_TABLE+"  SET  " + Event.CATERGORY_ID+" = 0 " +"  where "+Event.CATERGORY_ID+in;
			db.execSQL(query, deletedArgs.toArray());
			
			query = "UPDATE "+TEMPLATE_TABLE+"  SET  " + Template.CATERGORY_ID+" = 0 " +"  where "+Template.CATERGORY_ID+in;
			db.execSQL(query, deletedArgs.toArray());
			
			query = "UPDATE "+RECURSIVE_EVENT_TABLE+"  SET  " + RecursiveEvent.CATERGORY_ID+" = 0 " +"  where "+RecursiveEvent.CATERGORY_ID+in;
			db.execSQL(query, deletedArgs.toArray());
			

		} else if (uri.equals(PriorityLevel.CONTENT_URI)) {
			uri = PriorityLevel.CONTENT_URI;
			table = PRIORITY_TABLE;
			
			// Same pattern as for categories: events, templates and recursive events that point at
			// a removed priority get priority id 0, before the priority rows are deleted.
			String in = " IN (SELECT " + BaseColumns._ID + " FROM " + table + " WHERE " + deleted + ")";
			String query = "UPDATE "+EVENT_TABLE+"  SET  " + Event.PRIORITY_ID+" = 0 " +"  where "+Event.PRIORITY_ID+in;
			db.execSQL(query, deletedArgs.toArray());
			
			query = "UPDATE "+TEMPLATE_TABLE+"  SET  " + Template.PRIORITY_ID+" = 0 " +"  where "+Template.PRIORITY_ID+in;
			db.execSQL(query, deletedArgs.toArray());
			
			query = "UPDATE "+RECURSIVE_EVENT_TABLE+"  SET  " + RecursiveEvent.PRIORITY_ID+" = 0 " +"  where "+RecursiveEvent.PRIORITY_ID+in;
			db.execSQL(query, deletedArgs.toArray()); 
		}
		
		else if (uri.equals(RecursiveEvent.CONTENT_URI)) {
			uri = RecursiveEvent.CONTENT_URI;
			table = RECURSIVE_EVENT_TABLE;
			
			String in = " IN (SELECT " + BaseColumns._ID + " FROM " + table + " WHERE " + deleted + ")";
			// Events generated from the removed recursive events and still in status 2 are deleted
			// first, and every remaining event with that recursive id is then set to 0. Doing the
			// reset first would change those status-2 rows to 0 before the delete could match
			// them, so they would stay.
			String query = "DELETE FROM "+EVENT_TABLE+"  where "+Event.RECURSIVE_ID+in + " AND "+Event.STATUS+" = 2";
			db.execSQL(query, deletedArgs.toArray());
			
			query = "UPDATE "+EVENT_TABLE+"  SET  " + Event.RECURSIVE_ID+" = 0 " +"  where "+Event.RECURSIVE_ID+in;
			db.execSQL(query, deletedArgs.toArray()); 
			
			
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		

		if (rowId != "") {
			// The id is written into the SQL as a quoted literal, for example _id='5', rather than
			// as a placeholder, so whereArgs still lines up with the placeholders of the caller's
			// where alone.
			count = db.delete(table, BaseColumns._ID
					+ "="
					+ idValue
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
		} else {
			// With no id and an empty where, the clause is empty, and SQLiteDatabase.delete then
			// removes every row of the table.
			count = db.delete(table, (!TextUtils.isEmpty(where) ? "  (" + where + ')' : ""),
					whereArgs);
		}

		// The notification goes to the table uri without the id, so observers of the whole table
		// are told. The rows changed in other tables by the steps above are not announced on their
		// own uris.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}
	
	
	
	
	/**
	 * Needs an id in the uri and updates only that row, further narrowed by where. It does not
	 * call addNewFields, so values that name a newer column work only once a query or insert has
	 * added it.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		
		// Unlike delete, this lookup is not guarded: a uri with no id segment throws
		// IndexOutOfBoundsException before any table is chosen.
		String rowId = uri.getPathSegments().get(1);
		uri = Uri.parse(uri.toString().replace("/"+rowId, ""));
		
		int count;
		String table;

		if (uri.equals(Event.CONTENT_URI)) {
			uri = Event.CONTENT_URI;
			table = EVENT_TABLE;
			 
			
		} else if (uri.equals(Template.CONTENT_URI)) {
			uri = Template.CONTENT_URI;
			table = TEMPLATE_TABLE;
		}
		else if (uri.equals(Category.CONTENT_URI)) {
			uri = Category.CONTENT_URI;
			table = CATEGORIES_TABLE;
			
		}
		else if (uri.equals(PriorityLevel.CONTENT_URI)) {
			uri = PriorityLevel.CONTENT_URI;
			table = PRIORITY_TABLE;
		}
		
		else if (uri.equals(RecursiveEvent.CONTENT_URI)) {
			uri = RecursiveEvent.CONTENT_URI;
			table = RECURSIVE_EVENT_TABLE;
			
			
		}  else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// For id "5" with where "status = ?" this becomes "_id='5' AND (status = ?)", and
		// whereArgs fill only the caller's placeholders.
		count = db.update(table, values, BaseColumns._ID
				+ "="
				+ DatabaseUtils.sqlEscapeString(rowId)
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
						: ""), whereArgs);

		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}
	
	
	
	/**
	 * Sums the amounts of the type-2 events whose event date lies within both bounds inclusive, by
	 * way of the resolver and this provider's query.
	 */
	public static double getTotalRevenueFromDateToDate(Context ctx,long  fromDate,long toDate) {
		 
		String projection[] = {"sum("+Event.AMOUNT+")"};
		// The dates are written into the SQL as numbers rather than bound; fromDate 100 and toDate
		// 200 give "TYPE = 2 AND EVENT_DATE >= 100 AND EVENT_DATE <= 200".
		String selection = Event.TYPE +" = 2" + " AND " + Event.EVENT_DATE + " >= " + fromDate + " AND " + Event.EVENT_DATE + " <= " +toDate;
		
		 
		Cursor c = ctx.getContentResolver().query(Event.CONTENT_URI, projection, selection, null, null);
		
		double total = 0;
		 
		// An aggregate query returns exactly one row even when no event matches, and in that case
		// SQLite's sum yields NULL for that row.
		if(c.moveToFirst()) {
			total = c.getDouble(0);
		 }

		if (c != null) {
        	c.close();
        }
			 
		return total;
	}
	
	/**
	 * Same as the revenue helper, but over events of type 1.
	 */
	public static double getTotalExpenditureFromDateToDate(Context ctx,long  fromDate,long toDate) {
		String projection[] = {"sum("+Event.AMOUNT+")"};
		String selection = Event.TYPE+" = 1"  + " AND " + Event.EVENT_DATE + " >= " + fromDate + " AND " + Event.EVENT_DATE + " <= " +toDate;
		  
		Cursor c = ctx.getContentResolver().query(Event.CONTENT_URI, projection, selection, null, null);
     	
		double total = 0;
		 
		if(c.moveToFirst()) {
			total = c.getDouble(0);
		 }
		 
		if (c != null) {
        	c.close();
        }
		
		return total;
	}
	
	/**
	 * Maps each category id to the summed amount of the matching events in the date range. Rows
	 * whose category was never set or was removed are all grouped under id 0.
	 */
	public static HashMap<Long,Double> getTotalPaymentOfAllCategories(Context ctx,long  fromDate,long toDate,int eventType) {
				
			String projection[] =  {Event.CATERGORY_ID,"sum("+Event.AMOUNT+")"};
			// TYPE_PAYABLE selects type 1, and any other eventType value selects type 2.
			String selection = (eventType == Utils.TYPE_PAYABLE) ? (Event.TYPE +" = 1" + " AND " ): (Event.TYPE +" = 2" + " AND " );
			selection += Event.EVENT_DATE + " >= " + fromDate + " AND " + Event.EVENT_DATE + " <= " +toDate;
			// Closes the provider's selection bracket so the rows are grouped by category
			selection +=   " ) GROUP BY ( "+Event.CATERGORY_ID;
			
			// The builder turns the selection into "WHERE (TYPE = 1 AND ... <= 200 ) GROUP BY (
			// CATEGORY_ID)", so each category yields one row holding its id and its sum.
			Cursor c = ctx.getContentResolver().query(Event.CONTENT_URI, projection, selection, null, null);
			
			HashMap<Long,Double> hmCat = new HashMap<Long,Double>();
			
			// GROUP BY gives each category id at most one row, so put never overwrites an earlier
			// entry.
			if (c.moveToFirst()) {
				do {
		        	long categoryID = c.getLong(0);
		        	double amount = c.getDouble(1);
		        	hmCat.put(categoryID, amount);
		        } while (c.moveToNext());
		     }
			
			
			if (c != null) {
	        	c.close();
	        }
			return hmCat;
	}
	
	
	// Adds the newer columns to all tables when the events table has no phone number column yet
	static void addNewFields(SQLiteDatabase db){
		
		// The events phone number column is the only marker checked. A database that already has
		// it skips every ALTER below, so a column added to this method later never reaches such a
		// database.
		String query = "select typeof ("+Event.PHONE_NUMBER+") from events  LIMIT 2";
		boolean success = false;
		Cursor cursor = null;
		try {			 
			cursor = db.rawQuery(query, null);
			// When the column is missing, preparing the query throws SQLiteException, which
			// extends SQLException, even if the table is empty. With the column present and no
			// rows, getString throws a different exception, which the second catch swallows.
			cursor.moveToFirst();
			cursor.getString(0);
          
         } catch (SQLException e) {
        	 // Set only when the probe query cannot be compiled, meaning the marker column is
        	 // missing and the columns must be added.
        	 success = true;
         } catch (Exception ex){
         }
		 
		 if(cursor != null){
			 try { 
				 cursor.close();
				 cursor.deactivate();
			 }
			 catch(Exception ex) {
			 }
		 }
		 
		 
		 // Each ALTER has its own try, because SQLite rejects adding a column that already exists;
		 // one failure, for example on a database left partly altered, does not stop the rest. The
		 // phone number column goes first, so after the first pass the marker is present and later
		 // calls do nothing.
		 if(success){
			 try {
				 
			 
			 // Every added column is TEXT, whatever the data it will hold.
			 String eventsPhoneNumber = "ALTER TABLE "+EVENT_TABLE+" ADD COLUMN "+Event.PHONE_NUMBER+" TEXT ";
        	 String eventsWebsite = "ALTER TABLE "+EVENT_TABLE+" ADD COLUMN "+Event.WEBSITE+" TEXT ";
        	 String eventsExtraOne = "ALTER TABLE "+EVENT_TABLE+" ADD COLUMN "+Event.EXTRA_ONE+" TEXT ";
        	 String eventsExtraTwo = "ALTER TABLE "+EVENT_TABLE+" ADD COLUMN "+Event.EXTRA_TWO+" TEXT ";
        	 String eventsExtraThree = "ALTER TABLE "+EVENT_TABLE+" ADD COLUMN "+Event.EXTRA_THREE+" TEXT ";
        	 String eventsExtraFour = "ALTER TABLE "+EVENT_TABLE+" ADD COLUMN "+Event.EXTRA_FOUR+" TEXT ";
        	 String eventsExtraFive = "ALTER TABLE "+EVENT_TABLE+" ADD COLUMN "+Event.EXTRA_FIVE+" TEXT ";
        	 String eventsExtraSix = "ALTER TABLE "+EVENT_TABLE+" ADD COLUMN "+Event.EXTRA_SIX+" TEXT ";
        	 String eventsExtraSeven = "ALTER TABLE "+EVENT_TABLE+" ADD COLUMN "+Event.EXTRA_SEVEN+" TEXT ";
        	 String eventsExtraEight = "ALTER TABLE "+EVENT_TABLE+" ADD COLUMN "+Event.EXTRA_EIGHT+" TEXT ";
        	 String eventsIsDeleted = "ALTER TABLE "+EVENT_TABLE+" ADD COLUMN "+Event.IS_DELETED+" TEXT ";
			 String eventsModifiedDate = "ALTER TABLE "+EVENT_TABLE+" ADD COLUMN "+Event.MODIFIED_DATE+" TEXT ";
          
                 try {
                	 db.execSQL(eventsPhoneNumber);		 
				} catch (Exception ex) { ex.printStackTrace();}
                
				try {
                	 db.execSQL(eventsWebsite);
				} catch (Exception ex) { ex.printStackTrace();}
				
				try {
                	 db.execSQL(eventsExtraOne);
				} catch (Exception ex) { ex.printStackTrace();}
				
				try {
                	 db.execSQL(eventsExtraTwo);
				} catch (Exception ex) { ex.printStackTrace();}
				
				try {
                	 db.execSQL(eventsExtraThree);
				} catch (Exception ex) { ex.printStackTrace();}
				
				try {
                	 db.execSQL(eventsExtraFour);
				} catch (Exception ex) { ex.printStackTrace();}
				
				try {
                	 db.execSQL(eventsExtraFive);
				} catch (Exception ex) { ex.printStackTrace();}
				
				try {
                	 db.execSQL(eventsExtraSix);
				} catch (Exception ex) { ex.printStackTrace();}
				
				try {
                	 db.execSQL(eventsExtraSeven);
				} catch (Exception ex) { ex.printStackTrace();}
				
				try {
                	 db.execSQL(eventsExtraEight);
				} catch (Exception ex) { ex.printStackTrace();}
				
				try {
                	 db.execSQL(eventsIsDeleted);
				} catch (Exception ex) { ex.printStackTrace();}
				
				try {
                	 db.execSQL(eventsModifiedDate);
				} catch (Exception ex) { ex.printStackTrace();}
				
				String templatePhoneNumber = "ALTER TABLE "+TEMPLATE_TABLE+" ADD COLUMN "+Template.PHONE_NUMBER+" TEXT ";
	        	 String templateWebsite = "ALTER TABLE "+TEMPLATE_TABLE+" ADD COLUMN "+Template.WEBSITE+" TEXT ";
	        	 String templateDateVisibility = "ALTER TABLE "+TEMPLATE_TABLE+" ADD COLUMN "+Template.DATE_VISIBILITY+" TEXT ";
	        	 String templateExtraTwo = "ALTER TABLE "+TEMPLATE_TABLE+" ADD COLUMN "+Template.EXTRA_TWO+" TEXT ";
	        	 String templateExtraThree = "ALTER TABLE "+TEMPLATE_TABLE+" ADD COLUMN "+Template.EXTRA_THREE+" TEXT ";
	        	 String templateExtraFour = "ALTER TABLE "+TEMPLATE_TABLE+" ADD COLUMN "+Template.EXTRA_FOUR+" TEXT ";
	        	 String templateExtraFive = "ALTER TABLE "+TEMPLATE_TABLE+" ADD COLUMN "+Template.EXTRA_FIVE+" TEXT ";
	        	 String templateExtraSix = "ALTER TABLE "+TEMPLATE_TABLE+" ADD COLUMN "+Template.EXTRA_SIX+" TEXT ";
	        	 String templateExtraSeven = "ALTER TABLE "+TEMPLATE_TABLE+" ADD COLUMN "+Template.EXTRA_SEVEN+" TEXT ";
	        	 String templateExtraEight = "ALTER TABLE "+TEMPLATE_TABLE+" ADD COLUMN "+Template.EXTRA_EIGHT+" TEXT ";
	        	 String templateIsDeleted = "ALTER TABLE "+TEMPLATE_TABLE+" ADD COLUMN "+Template.IS_DELETED+" TEXT ";
				 String templateModifiedDate = "ALTER TABLE "+TEMPLATE_TABLE+" ADD COLUMN "+Template.MODIFIED_DATE+" TEXT ";
				 String templateSyncId = "ALTER TABLE "+TEMPLATE_TABLE+" ADD COLUMN "+Template.SYNC_ID+" TEXT ";
				           
				 
				 try {
	            	 db.execSQL(templatePhoneNumber);
				} catch (Exception ex) { ex.printStackTrace();}
	            
				try {
	            	 db.execSQL(templateWebsite);
				} catch (Exception ex) { ex.printStackTrace();}
				
				
				try {
	            	 db.execSQL(templateDateVisibility);
				} catch (Exception ex) { ex.printStackTrace();}
				
				try {
	            	 db.execSQL(templateExtraTwo);
				} catch (Exception ex) { ex.printStackTrace();}
				
				try {
	            	 db.execSQL(templateExtraThree);
				} catch (Exception ex) { ex.printStackTrace();}
				
				try {
	            	 db.execSQL(templateExtraFour);
				} catch (Exception ex) { ex.printStackTrace();}
				
				
				try {
	            	 db.execSQL(templateExtraFive);
				} catch (Exception ex) { ex.printStackTrace();}
				
				try {
	            	 db.execSQL(templateExtraSix);
				} catch (Exception ex) { ex.printStackTrace();}
				
				try {
	            	 db.execSQL(templateExtraSeven);
				} catch (Exception ex) { ex.printStackTrace();}
				
				try {
	            	 db.execSQL(templateExtraEight);
				} catch (Exception ex) { ex.printStackTrace();}
				
				
				try {
	            	 db.execSQL(templateIsDeleted);
				} catch (Exception ex) { ex.printStackTrace();}
				
				try {
	            	 db.execSQL(templateModifiedDate);
				} catch (Exception ex) { ex.printStackTrace();}
				
				
				try {
	            	 db.execSQL(templateSyncId);
				} catch (Exception ex) { ex.printStackTrace();}
				          
				String recursivePhoneNumber = "ALTER TABLE "+RECURSIVE_EVENT_TABLE+" ADD COLUMN "+RecursiveEvent.PHONE_NUMBER+" TEXT ";
	        	String recursiveWebsite = "ALTER TABLE "+RECURSIVE_EVENT_TABLE+" ADD COLUMN "+RecursiveEvent.WEBSITE+" TEXT ";
	        	String recursiveExtraOne = "ALTER TABLE "+RECURSIVE_EVENT_TABLE+" ADD COLUMN "+RecursiveEvent.EXTRA_ONE+" TEXT ";
	        	String recursiveExtraTwo = "ALTER TABLE "+RECURSIVE_EVENT_TABLE+" ADD COLUMN "+RecursiveEvent.EXTRA_TWO+" TEXT ";
	        	String recursiveExtraThree = "ALTER TABLE "+RECURSIVE_EVENT_TABLE+" ADD COLUMN "+RecursiveEvent.EXTRA_THREE+" TEXT ";
	        	String recursiveExtraFour = "ALTER TABLE "+RECURSIVE_EVENT_TABLE+" ADD COLUMN "+RecursiveEvent.EXTRA_FOUR+" TEXT ";
	        	String recursiveExtraFive = "ALTER TABLE "+RECURSIVE_EVENT_TABLE+" ADD COLUMN "+RecursiveEvent.EXTRA_FIVE+" TEXT ";
	        	String recursiveExtraSix = "ALTER TABLE "+RECURSIVE_EVENT_TABLE+" ADD COLUMN "+RecursiveEvent.EXTRA_SIX+" TEXT ";
	        	String recursiveExtraSeven = "ALTER TABLE "+RECURSIVE_EVENT_TABLE+" ADD COLUMN "+RecursiveEvent.EXTRA_SEVEN+" TEXT ";
	        	String recursiveExtraEight = "ALTER TABLE "+RECURSIVE_EVENT_TABLE+" ADD COLUMN "+RecursiveEvent.EXTRA_EIGHT+" TEXT ";
	        	 
	        	try {
	            	 db.execSQL(recursivePhoneNumber);
				} catch (Exception ex) { ex.printStackTrace();}
	            
				try {
	            	 db.execSQL(recursiveWebsite);
				} catch (Exception ex) { ex.printStackTrace();}
				
				
				try {
	            	 db.execSQL(recursiveExtraOne);
				} catch (Exception ex) { ex.printStackTrace();}
				
				try {
	            	 db.execSQL(recursiveExtraTwo);
				} catch (Exception ex) { ex.printStackTrace();}
				
				try {
	            	 db.execSQL(recursiveExtraThree);
				} catch (Exception ex) { ex.printStackTrace();}
				
				try {
	            	 db.execSQL(recursiveExtraFour);
				} catch (Exception ex) { ex.printStackTrace();}
				
				
				try {
	            	 db.execSQL(recursiveExtraFive);
				} catch (Exception ex) { ex.printStackTrace();}
				
				try {
	            	 db.execSQL(recursiveExtraSix);
				} catch (Exception ex) { ex.printStackTrace();}
				
				try {
	            	 db.execSQL(recursiveExtraSeven);
				} catch (Exception ex) { ex.printStackTrace();}
				
				try {
	            	 db.execSQL(recursiveExtraEight);
				} catch (Exception ex) { ex.printStackTrace();}
				
				
				
				 try {
	            	 // These three use literal column names rather than RecursiveEvent constants,
	            	 // so renaming a constant will not change them.
	            	 db.execSQL("ALTER TABLE "+RECURSIVE_EVENT_TABLE+" ADD COLUMN is_deleted TEXT ");
				} catch (Exception ex) { ex.printStackTrace();}
				
				try {
	            	 db.execSQL("ALTER TABLE "+RECURSIVE_EVENT_TABLE+" ADD COLUMN modified_date TEXT ");
				} catch (Exception ex) { ex.printStackTrace();}
				
				try {
	            	 db.execSQL("ALTER TABLE "+RECURSIVE_EVENT_TABLE+" ADD COLUMN sync_id TEXT ");
				} catch (Exception ex) { ex.printStackTrace();}
				
				 
				String categoriesExtraOne = "ALTER TABLE "+CATEGORIES_TABLE+" ADD COLUMN "+Category.EXTRA_ONE+" TEXT ";
	        	String categoriesExtraTwo = "ALTER TABLE "+CATEGORIES_TABLE+" ADD COLUMN "+Category.EXTRA_TWO+" TEXT ";
	        	String categoriesExtraThree = "ALTER TABLE "+CATEGORIES_TABLE+" ADD COLUMN "+Category.EXTRA_THREE+" TEXT ";
	        	 
				 try {
	            	 db.execSQL(categoriesExtraOne);
				} catch (Exception ex) { ex.printStackTrace();}
	            
				 try {
	            	 db.execSQL(categoriesExtraTwo);
				} catch (Exception ex) { ex.printStackTrace();}
				
				 try {
	            	 db.execSQL(categoriesExtraThree);
				} catch (Exception ex) { ex.printStackTrace();}
				
				 try {
	            	 db.execSQL("ALTER TABLE "+CATEGORIES_TABLE+" ADD COLUMN modified_date TEXT ");
				} catch (Exception ex) { ex.printStackTrace();}
				
				 try {
	            	 db.execSQL("ALTER TABLE "+CATEGORIES_TABLE+" ADD COLUMN sync_id TEXT ");
				} catch (Exception ex) { ex.printStackTrace();}
				 
				 
				 String priorityExtraOne = "ALTER TABLE "+PRIORITY_TABLE+" ADD COLUMN "+PriorityLevel.EXTRA_ONE+" TEXT ";
		        String priorityExtraTwo = "ALTER TABLE "+PRIORITY_TABLE+" ADD COLUMN "+PriorityLevel.EXTRA_TWO+" TEXT ";
		        String priorityExtraThree = "ALTER TABLE "+PRIORITY_TABLE+" ADD COLUMN "+PriorityLevel.EXTRA_THREE+" TEXT ";
	        	 
				 try {
	            	 db.execSQL(priorityExtraOne);
				} catch (Exception ex) { ex.printStackTrace();}
	            
				 try {
	            	 db.execSQL(priorityExtraTwo);
				} catch (Exception ex) { ex.printStackTrace();}
				
				 try {
	            	 db.execSQL(priorityExtraThree);
				} catch (Exception ex) { ex.printStackTrace();}  
				 
				 try {
	            	 db.execSQL("ALTER TABLE "+PRIORITY_TABLE+" ADD COLUMN modified_date TEXT ");
				} catch (Exception ex) { ex.printStackTrace();}
				
				
				 try {
	            	 db.execSQL("ALTER TABLE "+PRIORITY_TABLE+" ADD COLUMN sync_id TEXT ");
				} catch (Exception ex) { ex.printStackTrace();}
				
				 try {
	            	 db.execSQL("ALTER TABLE "+PRIORITY_TABLE+" ADD COLUMN is_deleted TEXT ");
				} catch (Exception ex) { ex.printStackTrace();}
				
			 
			 }catch (Exception e) {
				e.printStackTrace(); 
			 }	
		 }
	
	}
	
	/**
	 * In SQLite the declared type LONG matches none of the INT, TEXT, BLOB or REAL patterns, so
	 * those columns get NUMERIC affinity. _id is INTEGER PRIMARY KEY and therefore the rowid that
	 * insert returns.
	 */
	static String DATABASE_CREATE1 = "create table " + EVENT_TABLE
	+ "( "
	+ BaseColumns._ID
	+ " INTEGER PRIMARY KEY  , "
	+ Event.TITLE
	+ " TEXT , "
	+ Event.RECURSIVE_ID
	+ " LONG  , "
	
	+ Event.TYPE
	+ " INTEGER  , "
	+ Event.CATERGORY_ID
	+ " LONG  , "
	+ Event.PRIORITY_ID
	+ " LONG  , "
	
	+ Event.SYNC_ID
	+ " TEXT  , "
	
	+ Event.AMOUNT
	+ " TEXT  , "
	
	+ Event.IS_REMIND
	+ " INTEGER  , "
	+ Event.REMIND_BEFORE
	+ " INTEGER  , "
	
	+ Event.REMINDER_DATE
	+ " LONG  , "
	+ Event.EVENT_DATE
	+ " LONG  , "
	+ Event.PAID_DATE
	+ " LONG  , "
	+ Event.INVOICE_EMITTED
	+ " LONG  , "
	+ Event.INVOICE_DUE
	+ " LONG  , "
	+ Event.STATUS
	+ " INTEGER  , "
	+ Event.DESCRIPTION
	+ " TEXT  , "
	
	+ Event.IS_AUTO_PAY
	+ " INTEGER  , "
	+ Event.CREATED_DATE
	+ " LONG  "
	+ "); ";
	
	
	/**
	 * Here the amount column is declared LONG, so it gets NUMERIC affinity, while the events table
	 * stores amounts as TEXT; sum in the total helpers reads those TEXT amounts as numbers.
	 */
	static String DATABASE_CREATE2 = "create table " + TEMPLATE_TABLE
	+ "( "
	+ BaseColumns._ID
	+ " INTEGER PRIMARY KEY  , "
	+ Template.TITLE
	+ " TEXT , "
	+ Template.TYPE
	+ " INTEGER  , "
	+ Template.CATERGORY_ID
	+ " LONG  , "
	+ Template.PRIORITY_ID
	+ " LONG  , "
	+ Template.AMOUNT
	+ " LONG  , "
	+ Template.REMIND_BEFORE
	+ " INTEGER  , "
	+ Template.REMINDER_DATE
	+ " LONG  , "
	+ Template.EVENT_DATE
	+ " LONG  , "
	+ Template.PAID_DATE
	+ " LONG  , "
	
	+ Template.EVENT_START_TIME
	+ " LONG  , "
	+ Template.EVENT_END_TIME
	+ " LONG  , "
	
	+ Template.STATUS
	+ " INTEGER  , "
	+ Template.DESCRIPTION
	+ " TEXT  , "
	+ Template.CREATED_DATE
	+ " LONG ); ";
	
	
	
	
	static String DATABASE_CREATE3 = "create table "
		+ RECURSIVE_EVENT_TABLE
		+ "( "
		+ BaseColumns._ID
		+ " INTEGER PRIMARY KEY  , "
		+ RecursiveEvent.TITLE
		+ " TEXT , "
		+ RecursiveEvent.RECURSIVE_ID
		+ " LONG  , "
		
		+ RecursiveEvent.TYPE
		+ " INTEGER  , "
		+ RecursiveEvent.CATERGORY_ID
		+ " LONG  , "
		+ RecursiveEvent.PRIORITY_ID
		+ " LONG  , "
		
		+ RecursiveEvent.AMOUNT
		+ " LONG  , "
		
		+ RecursiveEvent.REMIND_BEFORE
		+ " INTEGER  , "
		+ RecursiveEvent.REMINDER_DATE
		+ " LONG  , "
		
		+ RecursiveEvent.EVENT_DATE
		+ " LONG  , "
		+ RecursiveEvent.PAID_DATE
		+ " LONG  , "
		
		+ RecursiveEvent.EVENT_START_TIME
		+ " LONG  , "
		
		+ RecursiveEvent.EVENT_END_TIME
		+ " LONG  , "
			
		+ RecursiveEvent.RECURSIVE_TYPE
		+ " INTEGER  , "
		
		+ RecursiveEvent.DESCRIPTION
		+ " TEXT  , "
		
		+ RecursiveEvent.RECURSIVE_START_DATE
		+ " LONG  , "
		
		+ RecursiveEvent.RECURSIVE_END_DATE
		+ " LONG  , "
		
		+ RecursiveEvent.CREATED_DATE
		+ " LONG  ); ";
	
	
	static String DATABASE_CREATE4 = "create table " + CATEGORIES_TABLE
	+ "( "
	+ BaseColumns._ID
	+ " INTEGER PRIMARY KEY  , "
	+ Category.CATERGORY_NAME
	+ " TEXT , "
	+ Category.CATERGORY_TYPE
	+ " INTEGER , "
	+ Category.CATERGORY_DESCRIPTION
	+ " TEXT , "
	+ Category.COLOR
	+ " INTEGER , "
	+ Category.IS_DELETED
	+ " INTEGER , "
	+ Category.CREATED_DATE
	+ " LONG); ";
	
	
	static String DATABASE_CREATE5 = "create table " + PRIORITY_TABLE
	+ "( "
	+ BaseColumns._ID
	+ " INTEGER PRIMARY KEY  , "
	+ PriorityLevel.PRIORITY_NAME
	+ " TEXT , "
	 
	+ PriorityLevel.DESCRIPTION
	+ " TEXT , "
	
	+ PriorityLevel.COLOR
	+ " INTEGER , "
	
	+ Category.CREATED_DATE
	+ " LONG ); ";
	
	
	/**
	 * Every entry is executed by onCreate, and by onUpgrade for the tables an older database
	 * lacks, so a new table only needs adding to this array
	 */
	static String[] statements = new String[] {
		DATABASE_CREATE1,
		DATABASE_CREATE2,
		DATABASE_CREATE3,
		DATABASE_CREATE4,
		DATABASE_CREATE5};

	
	public static void resetDB(Context ctx) {
		ctx.getContentResolver();
	}
	
	
	/**
	 * The file name that DatabaseHelper opens in the app's database directory.
	 */
	public static String getDBName()
	{
	    return DATABASE_NAME;
	}
	
}
