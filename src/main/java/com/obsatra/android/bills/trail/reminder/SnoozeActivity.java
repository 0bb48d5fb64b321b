package com.obsatra.android.bills.trail.reminder;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

/**
 * The reminder notification's snooze action: removes the notification, arms the reminder again
 * after the snooze minutes and closes without a screen.
 */
public class SnoozeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScheduledActivity.snooze(getApplicationContext());
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ScheduledActivity.NOTIFICATION_ID);
		finish();
	}
}
