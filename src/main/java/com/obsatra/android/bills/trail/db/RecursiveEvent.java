/*
 * Column names, content URI and default sort order for recurring event rows, with _ID from
 * BaseColumns. Most shared fields use the same column strings as Event, so values map across by
 * the same names.
 */
package com.obsatra.android.bills.trail.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class RecursiveEvent implements BaseColumns
{
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.obsatra.android.bills.trail/recursive_event");
	public static String TITLE = "title";
	public static String RECURSIVE_ID = "recursive_id";
	public static String TYPE = "type";
	public static String CATERGORY_ID = "category_id";
	public static String PRIORITY_ID = "priority_id";
	public static String AMOUNT = "amount";
	public static String REMIND_BEFORE = "remind_before";
	public static String REMINDER_DATE = "reminder_date";
	public static String EVENT_DATE = "payment_date";
	public static String PAID_DATE = "paid_date";
	public static String EVENT_START_TIME = "start_time";
	public static String EVENT_END_TIME = "end_time";
	public static String DESCRIPTION = "description";
	/**
	 * RECURSIVE_TYPE is stored in the status column, the one Event calls STATUS.
	 */
	public static String RECURSIVE_TYPE = "status";
	/**
	 * rstart_date and rend_date bound the recurrence; Event has no such columns.
	 */
	public static String RECURSIVE_START_DATE = "rstart_date";
	public static String RECURSIVE_END_DATE = "rend_date";
	public static String PHONE_NUMBER = "phone_number";
	public static String WEBSITE = "website";

	public static final String IS_DELETED = "is_deleted";
	public static final String MODIFIED_DATE = "modified_date";
	public static final String SYNC_ID = "sync_id";

	public static String EXTRA_ONE = "extra_one";
	public static String EXTRA_TWO = "extra_two";
	public static String EXTRA_THREE = "extra_three";
	public static String EXTRA_FOUR = "extra_four";
	public static String EXTRA_FIVE = "extra_five";
	public static String EXTRA_SIX = "extra_six";
	public static String EXTRA_SEVEN = "extra_seven";
	public static String EXTRA_EIGHT = "extra_eight";
	public static String CREATED_DATE = "created_date";
	 
	/**
	 * Same ordering as Event: by payment_date, then by title, ascending.
	 */
	public static final String DEFAULT_SORT_ORDER = EVENT_DATE + " ASC , "+ TITLE + " ASC ";

}
