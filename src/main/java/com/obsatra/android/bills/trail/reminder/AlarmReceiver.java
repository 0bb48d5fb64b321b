/*
 * Handles the daily reminder broadcast. When reminders are on, it builds a message from today's
 * bill reminders and, if enabled, a count of overdue bills. It then either posts a notification or
 * opens ScheduledActivity, depending on the reminder type preference. On every path except the one
 * that starts ScheduledActivity, it refreshes auto-pay events, re-registers the daily alarm
 * through AlarmScheduler and sends update broadcasts to four widget providers. The Context from
 * onReceive is kept in a field, so the helper methods depend on onReceive having stored it first.
 */
package com.obsatra.android.bills.trail.reminder;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import com.obsatra.android.bills.trail.CalendarStyle;
import com.obsatra.android.bills.trail.Main;
import com.obsatra.android.bills.trail.Preferences;
import com.obsatra.android.bills.trail.R;
import com.obsatra.android.bills.trail.Utils;
import com.obsatra.android.bills.trail.WidgetProvider;
import com.obsatra.android.bills.trail.WidgetProviderPayable;
import com.obsatra.android.bills.trail.WidgetProviderReceivable;
import com.obsatra.android.bills.trail.WidgetProviderTodayBills;
import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.db.Event;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver
{

    public static final String ALARM_ALERT_ACTION = "com.android.alarmclock.ALARM_ALERT";
    public static final String ALARM_INTENT_EXTRA = "intent.extra.alarm";
    /**
     * Set at the start of each onReceive; updateAlarmAndData, showNotification and the sound
     * helpers read it instead of taking a parameter.
     */
    Context context;


    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Called ahead of every getString below, so the message and notification text follow the
        // app's language setting.
        Utils.setLanguage(context);
        this.context = context;

        boolean isReminderOn = Preferences.getIsReminderOn(context);

        // With reminders off nothing is shown, but the alarm, auto-pay data and widgets are still
        // refreshed so the daily cycle keeps going.
        if (!isReminderOn)
        {
            updateAlarmAndData();
            return;
        }

        String alertMessage = getAlertMessage(context);

        // An empty message means no reminder falls today and no overdue bill was counted, so no
        // alert is raised.
        if (alertMessage != null && alertMessage.length() > 0)
        {
            int reminderType = Preferences.getReminderType(context);

            // Type 2 posts a status-bar notification; any other value opens ScheduledActivity with
            // the message.
            if (reminderType == 2)
            {
                try
                {
                    showNotification(context.getString(R.string.app_name), alertMessage);
                }
                catch (NoSuchMethodError e)
                {
                    e.printStackTrace();
                }
                
                updateAlarmAndData();
            }
            else
            {
                // NEW_TASK is needed because a receiver context has no activity task. The text
                // travels in the alert_message extra, and unlike the other branches
                // updateAlarmAndData is not called here.
                Intent i = new Intent(context, com.obsatra.android.bills.trail.reminder.ScheduledActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("alert_message", alertMessage);
                context.startActivity(i);
            }
        }
        else
        {
            updateAlarmAndData();
        }
    }

    /**
     * Updates auto-pay events, then cancels and re-registers the repeating alarm at the stored
     * hour and minute. Widgets are refreshed last, so they show data after the auto-pay update.
     */
    void updateAlarmAndData()
    {
        Utils.updateAutoPayEvents(context);
        int AlarmHour = Preferences.getAlarmHours(context);
        int AlarmMin = Preferences.getAlarmMinutes(context);
        AlarmScheduler.SetAlarm(context, false, AlarmHour, AlarmMin);
        AlarmScheduler.SetAlarm(context, true, AlarmHour, AlarmMin);

        updateWidget(context);
    }

    
    /**
     * Builds the reminder text from two queries: events whose reminder date falls within today,
     * and the count of events dated before today. Both queries skip rows where REMIND_BEFORE or
     * STATUS is 1. It returns an empty string when neither finds anything. With two bills today
     * and three overdue, the result is two bill lines, a blank line, then "3 " plus the
     * overdue_bills string.
     */
    private String getAlertMessage(Context context)
    {
        boolean isRemindForOverDue = Preferences.getIsOverdueRemind(context);

        // The no-argument DateSerializer supplies the year, month and day used for both bounds of
        // today.
        DateSerializer date = new DateSerializer();

        Calendar now = Calendar.getInstance();
        now.set(date.getYear(), date.getMonth(), date.getDay());
        DateSerializer startDateSerial = new DateSerializer(date.getYear(), date.getMonth(), date.getDay(), 0, 0);
        DateSerializer endDateSerial = new DateSerializer(date.getYear(), date.getMonth(), date.getDay(), 23, 59);

        String sortType = Event.DEFAULT_SORT_ORDER;
        // The serialized dates are inserted unquoted, so the 00:00 and 23:59 bounds select the
        // whole day inclusively.
        String where = Event.REMINDER_DATE + " >= " + startDateSerial.getSerializedDate() + " AND " + Event.REMINDER_DATE + " <= "
                + endDateSerial.getSerializedDate() + " AND " + Event.REMIND_BEFORE + " != 1 AND " + Event.STATUS + " != 1";

        Cursor overdueCursor = null;
        int overdueCount = 0;

        if (isRemindForOverDue)
        {
            try
            {
                // Overdue means an event date before the start of today, whatever its reminder
                // date.
                String overdueWhere = Event.EVENT_DATE + " < " + startDateSerial.getSerializedDate() + " AND " + Event.REMIND_BEFORE + " != 1 AND " + Event.STATUS + " != 1";
                overdueCursor = context.getContentResolver().query(Event.CONTENT_URI, CalendarStyle.PROJECTION, overdueWhere, null, sortType);
                // If this query fails, overdueCount stays 0 and the message leaves out the overdue line.
                overdueCount = overdueCursor.getCount() > 0 ? overdueCursor.getCount() : 0;
                overdueCursor.close();
            }
            catch (Exception e)
            {
            }
        }

        // Unlike the overdue query, this one has no try/catch, so an exception from it or its
        // cursor leaves getAlertMessage.
        Cursor cursor = context.getContentResolver().query(Event.CONTENT_URI, CalendarStyle.PROJECTION, where, null, sortType);

        String message = "";

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();

            // Reads each row once and appends one line per event. Receivables get the income label
            // with an arrow pointing to the title; all other types get the expense label with the
            // arrow reversed. For example, an expense of 45.0 titled Rent gives the expense label,
            // the formatted amount, "<- Rent." and a newline.
            for (int i = 0; i < cursor.getCount(); i++)
            {
                String title = cursor.getString(cursor.getColumnIndex(Event.TITLE));
                double amount = cursor.getDouble(cursor.getColumnIndex(Event.AMOUNT));

                // The double is first turned into its Java string form, such as 45.0, before
                // currency formatting.
                String currency = Preferences.getFormattedCurrency(context, "" + amount);

                int type = cursor.getInt(cursor.getColumnIndex(Event.TYPE));

                if (type == Utils.TYPE_RECEIVABLE)
                    message += context.getString(R.string.income) + " " + currency + " -> " + title + ".\n";
                else
                    message += context.getString(R.string.expense) + " " + currency + " <- " + title + ".\n";
                cursor.moveToNext();
            }
            cursor.close();
        }
        else
        {
            cursor.close();
            // With no reminders today, an empty result is returned only when nothing is overdue
            // either; otherwise the overdue line alone becomes the message.
            if (overdueCount == 0)
                return "";
        }

        if (overdueCount > 0)
        {
            // A blank line separates the overdue line from the bill lines, and is added only when
            // bill lines exist.
            if (message.length() > 0)
                message += " \n\n";

            // Uses the singular string for exactly one overdue bill and the plural one otherwise.
            if (overdueCount == 1)
                message += overdueCount + " " + context.getString(R.string.overdue_bill);
            else
                message += overdueCount + " " + context.getString(R.string.overdue_bills);
        }

        return message;
    }

    /**
     * Sends an APPWIDGET_UPDATE broadcast to each of the four widget providers, carrying the ids
     * of that provider's placed widgets. The broadcast is still sent when the id array is empty.
     */
    void updateWidget(Context context)
    {
        Intent updateWidgetIntent = new Intent(context, WidgetProvider.class);
        updateWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        int ids[] = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(updateWidgetIntent);

        Intent updateWidgetIntent2 = new Intent(context, WidgetProviderPayable.class);
        updateWidgetIntent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        int ids2[] = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProviderPayable.class));
        updateWidgetIntent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids2);
        context.sendBroadcast(updateWidgetIntent2);

        Intent updateWidgetIntent3 = new Intent(context, WidgetProviderReceivable.class);
        updateWidgetIntent3.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        int ids3[] = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProviderReceivable.class));
        updateWidgetIntent3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids3);
        context.sendBroadcast(updateWidgetIntent3);

        //Widget 4...
        Intent updateWidgetIntent4 = new Intent(context, WidgetProviderTodayBills.class);
        updateWidgetIntent4.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        AppWidgetManager widgetManager4 = AppWidgetManager.getInstance(context);
        int ids4[] = widgetManager4.getAppWidgetIds(new ComponentName(context, WidgetProviderTodayBills.class));
        // The today-bills widget also has its R.id.lists collection marked as changed, so its list
        // data is fetched again as well as the widget frame.
        widgetManager4.notifyAppWidgetViewDataChanged(ids4, R.id.lists);

        updateWidgetIntent4.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids4);
        context.sendBroadcast(updateWidgetIntent4);

    }

    /**
     * Posts the reminder as a notification that opens Main on tap, with Snooze and View actions.
     * On Android O and later, a high-importance channel supplies lights and vibration. On older
     * versions, sound or vibration is played by hand after posting.
     */
    @SuppressLint(
    {"NewApi", "InlinedApi"})
    private void showNotification(String title, String description)
    {

        Intent intent = new Intent(context, Main.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The current time, cut to an int, serves as the request code, so each call gets its own
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent snoozeIntent = new Intent(context, com.obsatra.android.bills.trail.reminder.SnoozeActivity.class);
        PendingIntent snoozePendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        
        
        NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder mBuilder = null;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			String CHANNEL_ID = "Channel One";
			String CHANNEL_NAME = "Notification Channel One";
			
			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
			
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.BLUE);

			notificationChannel.enableVibration(true);
			notificationChannel.setVibrationPattern(new long[]
			{100, 200, 300, 400, 500, 400, 300, 200, 400});

			// Creating a channel id that already exists does not change the lights or vibration
			// settings the user may have adjusted, so repeating this on each alarm leaves them in
			// place.
			mNotifyManager.createNotificationChannel(notificationChannel);
       		
        	mBuilder = new Notification.Builder(context, CHANNEL_ID);
        }
		else
		{
			mBuilder = new Notification.Builder(context);
		}
		
        mBuilder.setSmallIcon(R.drawable.icon)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(description)
                .setStyle(new Notification.BigTextStyle()
                .bigText(description))
                .setAutoCancel(true);

        mBuilder.addAction(R.drawable.ic_action_alarms, context.getString(R.string.snooze), snoozePendingIntent);
        mBuilder.addAction(R.drawable.ic_action_collection, context.getString(R.string.view_app), pendingIntent);


        Notification n = mBuilder.build();

        // Set on the built Notification so a secure lock screen does not show the reminder
        // content.
        n.visibility = Notification.VISIBILITY_PRIVATE;
        n.largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
        // The fixed id shared with ScheduledActivity makes a new reminder replace the previous one
        // instead of stacking.
        mNotifyManager.notify(ScheduledActivity.NOTIFICATION_ID, n);

		// Before channels existed, sound and vibration are played by hand according to the ringer mode
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			int ringermode = ((AudioManager)
            context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode(); 

			// In silent mode, and for any unlisted mode value, the notification is posted with no
			// sound or vibration.
			switch (ringermode) 
			{ 
				case AudioManager.RINGER_MODE_NORMAL: 
					playSoundAndVibrate();
					break;
				case AudioManager.RINGER_MODE_SILENT: 
					break;
				case AudioManager.RINGER_MODE_VIBRATE: 
					OnlyVibrate(); 
					break;
			} 
		}
    }


    /**
     * Plays the default notification sound once on the alarm stream, falling back to the default
     * alarm sound when no notification sound is set, then vibrates for 300 ms.
     */
    void playSoundAndVibrate()
    {
        Uri mNotification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (mNotification == null)
        {
            mNotification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

            if (mNotification == null)
                mNotification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        final MediaPlayer mp = new MediaPlayer();

        try
        {
            mp.setDataSource(context, mNotification);

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // Sound plays only when the ringer is normal and the alarm stream volume is above
            // zero. Otherwise the player is released at once and only the vibration below happens.
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0)
            {

                // The stream type must be set before prepare for it to take effect.
                mp.setAudioStreamType(AudioManager.STREAM_ALARM);
                mp.setLooping(false);
                mp.prepare();
                mp.start();

                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
                {
                    @Override
                    public void onSeekComplete(MediaPlayer player)
                    {
                        mp.stop();
                    }
                });

                // The player is a local object with no other owner, so it releases itself once
                // playback finishes.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer player)
                    {
                        mp.release();
                    }
                });
            }
            else
                mp.release();

            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(300);
        }
        catch (Exception e)
        {
            // A player that failed to set up or prepare never completes, so it is freed here
            mp.release();
        }
    }

    /**
     * Vibrates for 300 ms and ignores any failure, such as a missing vibrator service.
     */
    void OnlyVibrate()
    {
        try
        {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(300);
        }
        catch (Exception e)
        {
        }
    }
}
