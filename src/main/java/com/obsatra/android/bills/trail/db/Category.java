/*
 * Column names, content URI and default sort order for category rows; the _ID row id column comes
 * from BaseColumns. Callers use these constants so that queries and inserts name the same columns.
 */
package com.obsatra.android.bills.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class Category implements BaseColumns
{
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.obsatra.android.bills.trail/category");
	public static String CATERGORY_NAME = "category_name";
	public static String CATERGORY_TYPE = "category_type";
	public static String CATERGORY_DESCRIPTION = "description";
	public static String COLOR = "color";
	public static String IS_DELETED = "is_deleted";
	public static final String MODIFIED_DATE = "modified_date";
	public static String CREATED_DATE = "created_date";
	public static final String SYNC_ID = "sync_id";

	public static String EXTRA_ONE = "extra_one";
	public static String EXTRA_TWO = "extra_two";
	public static String EXTRA_THREE = "extra_three";

	/**
	 * Built once when the class loads from the value CATERGORY_NAME has at that moment, so
	 * categories sort by name, A to Z.
	 */
	public static final String DEFAULT_SORT_ORDER = CATERGORY_NAME + " ASC";

}
