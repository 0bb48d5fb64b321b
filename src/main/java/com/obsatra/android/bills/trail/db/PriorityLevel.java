/*
 * Column names, content URI and default sort order for priority level rows, with _ID from
 * BaseColumns.
 */
package com.obsatra.android.bills.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class PriorityLevel implements BaseColumns
{
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.obsatra.android.bills.trail/priority");
	public static String PRIORITY_NAME = "priority_name";
	public static String DESCRIPTION = "description";
	public static String COLOR = "color";
	public static final String IS_DELETED = "is_deleted";
	public static final String MODIFIED_DATE = "modified_date";
	public static String CREATED_DATE = "created_date";
	public static final String SYNC_ID = "sync_id";

	/**
	 * Built when the class loads, from the value PRIORITY_NAME has then; priorities sort by name,
	 * A to Z.
	 */
	public static final String DEFAULT_SORT_ORDER = PRIORITY_NAME + " ASC";

	public static String EXTRA_ONE = "extra_one";
	public static String EXTRA_TWO = "extra_two";
	public static String EXTRA_THREE = "extra_three";
}
