/*
 * Registers or cancels the one daily repeating alarm that fires AlarmReceiver. SetAlarm with isSet
 * false cancels it; with true it schedules the next occurrence of the given hour and minute,
 * repeating each day. The activity reads the stored time, cancels and then sets the alarm in the
 * same order as AlarmReceiver, and finishes at once without showing anything.
 */
package com.obsatra.android.bills.trail.reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obsatra.android.bills.trail.Preferences;

import java.util.Calendar;

public class AlarmScheduler extends Activity 
{

	public static final String AUTOMATIC_SCHEDULE_KEY = "scheduler";

	int AlarmHour;
	int AlarmMin;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		AlarmHour = Preferences.getAlarmHours(getBaseContext());
		AlarmMin = Preferences.getAlarmMinutes(getBaseContext());

		SetAlarm(this, false, AlarmHour, AlarmMin);
		SetAlarm(this, true, AlarmHour, AlarmMin);

		finish();
	}

	public static void SetAlarm(Context context,boolean isSet,int AlarmHour,int AlarmMin)
	{
		context = context.getApplicationContext();

		if(isSet)
		{
			
				Intent intent = new Intent(context, com.obsatra.android.bills.trail.reminder.AlarmReceiver.class);
				AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				
				// Both branches build the same intent with request code 0, so the cancel branch
				// matches the alarm registered here.
				PendingIntent	sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
				
				Calendar cal_now = java.util.Calendar.getInstance();
				Calendar calendar = java.util.Calendar.getInstance();
				cal_now.set(Calendar.SECOND,  0); 
				cal_now.set(Calendar.MILLISECOND, 0); 

				calendar.set(Calendar.SECOND,  0); 
				calendar.set(Calendar.MILLISECOND, 0); 

				calendar.set(Calendar.HOUR_OF_DAY, AlarmHour);
				calendar.set(Calendar.MINUTE, AlarmMin);

				// If today's alarm time has already passed, start tomorrow
				if (calendar.getTimeInMillis() <= cal_now.getTimeInMillis())
				{
					// For example, with an alarm at 08:00 and the time now 09:15, the trigger
					// moves to 08:00 tomorrow. At 08:00:30 it also moves, because seconds are
					// zeroed and the check uses <=.
					calendar.add(Calendar.HOUR, 24);
				}

				// RTC_WAKEUP wakes the device at that wall-clock time, and INTERVAL_DAY repeats it
				// every day.
				am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY , sender);
		}
		else
		{
			Intent intent = new Intent(context, com.obsatra.android.bills.trail.reminder.AlarmReceiver.class);
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			am.cancel(sender);
			// Cancelling the PendingIntent itself as well means the next getBroadcast call creates
			// a fresh one.
			sender.cancel();
		}
	}
}
