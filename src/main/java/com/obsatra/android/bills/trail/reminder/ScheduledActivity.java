package com.obsatra.android.bills.trail.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obsatra.android.bills.trail.DarkTheme;
import com.obsatra.android.bills.trail.Preferences;
import com.obsatra.android.bills.trail.R;
import com.obsatra.android.bills.trail.Utils;

/**
 * The reminder alert, started by AlarmReceiver when the reminder type is not a notification. It
 * shows the day's message from the "alert_message" extra with dismiss and snooze, and re-arms the
 * daily alarm and refreshes the widgets as AlarmReceiver does on its notification path.
 */
public class ScheduledActivity extends AppCompatActivity {

	/** Id of the reminder notification, so each reminder replaces the one before. */
	public static final int NOTIFICATION_ID = 1;

	/** Request code of the snooze alarm; the daily alarm uses 0, so re-arming it leaves this one. */
	static final int SNOOZE_REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The alert is a dialog-styled window over whatever is on screen.
		setTheme(R.style.FullHeightDialog);
		super.onCreate(savedInstanceState);
		Utils.setLanguage(getBaseContext());
		setContentView(R.layout.dialog);

		TextView tvTitle = (TextView) findViewById(R.id.title);
		TextView tvText = (TextView) findViewById(R.id.tvmessagedialogtext);
		Button dismissButton = (Button) findViewById(R.id.bmessageDialogYes);
		Button noButton = (Button) findViewById(R.id.bmessageDialogNo);
		Button snoozeButton = (Button) findViewById(R.id.snooze);

		tvTitle.setText(R.string.app_name);
		Utils.setTitleFont(tvTitle, this);
		tvText.setText(getIntent().getStringExtra(Utils.ALERT_MESSAGE));
		dismissButton.setText(R.string.ok);
		snoozeButton.setText(R.string.snooze);
		snoozeButton.setVisibility(View.VISIBLE);
		noButton.setVisibility(View.GONE);

		dismissButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		snoozeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				snooze(getApplicationContext());
				finish();
			}
		});

		if (Preferences.getIsDarkTheme(getBaseContext())) {
			DarkTheme dTheme = Preferences.getDarkTheme(getBaseContext());
			tvTitle.setTextColor(dTheme.getTitleColor());
			findViewById(R.id.title_layout).setBackgroundColor(dTheme.getHeaderColor());
			tvTitle.setBackgroundColor(dTheme.getHeaderColor());
			findViewById(R.id.layout_root).setBackgroundColor(dTheme.getBackgroundColor());
			findViewById(R.id.line_view).setBackgroundColor(dTheme.getBackgroundColor());
			tvText.setTextColor(dTheme.getTextColor());
			PorterDuffColorFilter filter = new PorterDuffColorFilter(dTheme.getHeaderColor(), PorterDuff.Mode.SRC_IN);
			dismissButton.getBackground().setColorFilter(filter);
			snoozeButton.getBackground().setColorFilter(filter);
			dismissButton.setTextColor(dTheme.getMainButtonTextColor());
			snoozeButton.setTextColor(dTheme.getMainButtonTextColor());
		}

		// AlarmReceiver leaves this to the alert on this path; a recreated alert does not repeat it.
		if (savedInstanceState == null) {
			AlarmReceiver receiver = new AlarmReceiver();
			receiver.context = getApplicationContext();
			receiver.updateAlarmAndData();
		}
	}

	/**
	 * Sends the reminder broadcast to AlarmReceiver again after the snooze minutes set in
	 * Preferences.
	 */
	static void snooze(Context context) {
		long triggerAt = System.currentTimeMillis() + Preferences.getSnoozeMins(context) * 60 * 1000L;
		Intent intent = new Intent(context, AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, SNOOZE_REQUEST_CODE, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, triggerAt, sender);
	}
}
