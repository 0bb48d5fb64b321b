/*
 * Robolectric tests for the daily reminder alarm, its notification and alert screen, snooze,
 * auto-pay marking, the home screen widgets and the free-edition prompts. Bills go in through the
 * content resolver with a reminder on the same day, and AlarmScheduler is built to schedule the
 * repeating alarm, which the shadow alarm manager then fires. The WidgetHost shadow sends an
 * update addressed to a provider on to every widget id made for it, so views read back by id show
 * the redraw. Widget views and list rows come from Robolectric's AppWidgetManager and service
 * shadows and are read with the text helper.
 */
package com.obsatra.android.bills.trail;

import static com.obsatra.android.bills.trail.StatisticsJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.obsatra.android.bills.trail.add.AddRecursiveEvent;
import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.db.Event;
import com.obsatra.android.bills.trail.reminder.AlarmReceiver;
import com.obsatra.android.bills.trail.reminder.AlarmScheduler;
import com.obsatra.android.bills.trail.reminder.ScheduledActivity;
import com.obsatra.android.bills.trail.reminder.SnoozeActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * WidgetHost replaces the stock AppWidgetManager shadow for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReminderWidgetJobsTest.WidgetHost.class)
public class ReminderWidgetJobsTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The home screen: an update by provider reaches every placed widget of it. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        /**
         * Looks up the ids created for this provider and calls the id-based update, whose views
         * getViewFor returns.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * Type 1 is an expense and type 2 income, and status 1 counts as paid and 2 as unpaid in these
     * tests. The event date and reminder date are the same. Returns the new row's id.
     */
    private long bill(String title, int type, double amount, int status, long date) {
        ContentValues v = new ContentValues();
        v.put(Event.TITLE, title);
        v.put(Event.TYPE, type);
        v.put(Event.AMOUNT, amount);
        v.put(Event.STATUS, status);
        v.put(Event.EVENT_DATE, date);
        v.put(Event.REMINDER_DATE, date);
        v.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_SAME_DAY);
        return Long.parseLong(ctx.getContentResolver().insert(Event.CONTENT_URI, v).getLastPathSegment());
    }

    private static long today(int hour) {
        return StatisticsJobTest.today(hour);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Building AlarmScheduler schedules the daily alarm. The next scheduled alarm must repeat once
     * a day. It is fired, and the looper is idled so the receiver's posted work finishes before
     * the checks.
     */
    private void fireDailyAlarm() {
        Robolectric.buildActivity(AlarmScheduler.class).setup();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private java.util.List<Notification> notifications() {
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void dailyAlarmPostsTheReminderWithSnoozeAndViewActions() {
        bill("Rent", 1, 25, 2, today(9));
        // Three days before today, so this bill is overdue rather than due today.
        bill("Phone", 1, 15, 2, today(9) - 3 * DAY);
        fireDailyAlarm();

        Notification n = notifications().get(0);
        assertEquals("Bills Organizer", n.extras.getString(Notification.EXTRA_TITLE));
        // Only today's Rent is written out line by line; the overdue Phone bill is reduced to the
        // count "1 Overdue bill".
        assertEquals("Expense $ 25 <- Rent.\n \n\n1 Overdue bill", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Snooze", n.actions[0].title.toString());
        assertEquals("View app", n.actions[1].title.toString());
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarms().peekNextScheduledAlarm().getTriggerAtMs());
        // After firing, the next daily alarm is at hour 10 and lies in the future.
        assertEquals(10, next.get(Calendar.HOUR_OF_DAY));
        assertTrue(next.getTimeInMillis() > System.currentTimeMillis());

        // The Snooze action's saved intent starts SnoozeActivity. It clears the notification and
        // sets a one-time alarm about fifteen minutes ahead, allowing five seconds of slack.
        Intent snooze = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        Robolectric.buildActivity(SnoozeActivity.class, snooze).setup();
        assertEquals(0, notifications().size());
        long in15 = System.currentTimeMillis() + 15 * 60 * 1000L;
        assertTrue(alarms().getScheduledAlarms().stream()
                .anyMatch(a -> a.getIntervalMs() == 0 && Math.abs(a.getTriggerAtMs() - in15) < 5000));
    }

    @Test
    public void alertScreenTypeOpensTheMessageInDarkThemeAndSnoozesForTheChosenMinutes() {
        // Reminder type "1" asks for an alert screen instead of a notification, and the snooze
        // preference "30" sets the snooze length in minutes.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putBoolean(ctx.getString(R.string.preference_is_dark_theme), true)
                .putString(ctx.getString(R.string.preference_reminder_type), "1")
                .putString(ctx.getString(R.string.preference_snooze), "30").commit();
        bill("Rent", 1, 25, 2, today(9));
        fireDailyAlarm();
        assertEquals(0, notifications().size());
        // The alert screen is started from the application context, so it is read from the
        // application's shadow.
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScheduledActivity.class.getName(), alert.getComponent().getClassName());
        ScheduledActivity screen = Robolectric.buildActivity(ScheduledActivity.class, alert).setup().get();
        assertEquals("Expense $ 25 <- Rent.\n", text(screen.findViewById(R.id.layout_root), R.id.tvmessagedialogtext));
        assertEquals(new DarkTheme().getHeaderColor(),
                ((ColorDrawable) screen.findViewById(R.id.title_layout).getBackground()).getColor());
        screen.findViewById(R.id.snooze).performClick();
        // Snooze closes the alert screen and sets a one-time alarm thirty minutes out.
        assertTrue(screen.isFinishing());
        long in30 = System.currentTimeMillis() + 30 * 60 * 1000L;
        assertTrue(alarms().getScheduledAlarms().stream()
                .anyMatch(a -> a.getIntervalMs() == 0 && Math.abs(a.getTriggerAtMs() - in30) < 5000));
    }

    @Test
    public void nothingIsShownWhenNothingIsDueOrRemindersAreOffButAutoPayIsMarked() {
        // Status 1 is paid, so the due-today bill makes no notification.
        bill("Paid", 1, 5, 1, today(9));
        fireDailyAlarm();
        assertEquals(0, notifications().size());

        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putBoolean(ctx.getString(R.string.preference_remind), false).commit();
        long rent = bill("Rent", 1, 25, 2, today(9) - DAY);
        ContentValues autoPay = new ContentValues();
        autoPay.put(Event.IS_AUTO_PAY, Utils.AUTO_PAY_YES);
        // The overdue Rent bill is marked for auto-pay through an update on its row URI.
        ctx.getContentResolver().update(android.content.ContentUris.withAppendedId(Event.CONTENT_URI, rent), autoPay, null, null);
        fireDailyAlarm();
        assertEquals(0, notifications().size());
        Cursor c = ctx.getContentResolver().query(Event.CONTENT_URI, new String[]{Event.STATUS, Event.PAID_DATE},
                "_id = ?", new String[]{"" + rent}, null);
        c.moveToFirst();
        assertEquals(Utils.TASK_STATE_PAID, c.getInt(0));
        // The daily run marks it paid even with reminders off, and uses its due date as the paid
        // date.
        assertEquals(today(9) - DAY, c.getLong(1));
        c.close();
        // Firing the alarm twice still leaves exactly one scheduled alarm.
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    /**
     * Creates a widget for the provider with the given layout and returns the view inflated for
     * it.
     */
    private View widget(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
        AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
        return shadowOf(manager).getViewFor(shadowOf(manager).createWidget(provider, layout));
    }

    @Test
    public void widgetsShowTodaysOverdueAndUpcomingUnpaidBills() {
        // Worked totals: due today and unpaid are Rent 25 and Salary 100, giving "2 | $ 125".
        // Water is paid and drops out, Phone is overdue with "$ 15", and Gas falls in the upcoming
        // range with "$ 7".
        bill("Rent", 1, 25, 2, today(9));
        bill("Salary", 2, 100, 2, today(10));
        bill("Water", 1, 10, 1, today(11));
        bill("Phone", 1, 15, 2, today(9) - 2 * DAY);
        bill("Gas", 1, 7, 2, today(9) + 3 * DAY);

        View all = widget(WidgetProvider.class, R.layout.widget);
        assertEquals("2 | $ 125", text(all, R.id.todayCount) + " | " + text(all, R.id.todayAmount));
        assertEquals("1 | $ 15", text(all, R.id.overdueCount) + " | " + text(all, R.id.overdueAmount));
        assertEquals("Next 10 days: 1 | $ 7", text(all, R.id.nextSevenDaysTextView) + ": "
                + text(all, R.id.nextSevenDaysCount) + " | " + text(all, R.id.nextSevenDaysAmount));

        View payable = widget(WidgetProviderPayable.class, R.layout.widget);
        // The payable widget counts only the expense due today.
        assertEquals("Expense 1 | $ 25", text(payable, R.id.title) + " " + text(payable, R.id.todayCount)
                + " | " + text(payable, R.id.todayAmount));
        View receivable = widget(WidgetProviderReceivable.class, R.layout.widget);
        // The receivable widget counts only the income due today, and shows no overdue income.
        assertEquals("Income 1 | $ 100 | 0", text(receivable, R.id.title) + " " + text(receivable, R.id.todayCount)
                + " | " + text(receivable, R.id.todayAmount) + " | " + text(receivable, R.id.overdueCount));

        View list = widget(WidgetProviderTodayBills.class, R.layout.widget_list);
        assertEquals(ctx.getString(R.string.widget_today_bills), text(list, R.id.title));
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(WidgetTodayBillsService.class)
                .onGetViewFactory(new Intent(ctx, WidgetTodayBillsService.class));
        // The today list has three rows, one for each bill dated today, the paid Water bill
        // included.
        assertEquals(3, rows.getCount());
        View row = rows.getViewAt(0).apply(ctx, new FrameLayout(ctx));
        assertEquals("Rent $ 25", text(row, R.id.name) + " " + text(row, R.id.amount));
        // An expense amount in the list uses the payable color.
        assertEquals(ctx.getColor(R.color.payable), ((TextView) row.findViewById(R.id.amount)).getCurrentTextColor());
    }

    @Test
    public void dailyRefreshWithRemindersOffRedrawsTheTotalsOnAnAllBillsWidget() {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putBoolean(ctx.getString(R.string.preference_remind), false).commit();
        bill("Rent", 1, 25, 2, today(9));
        AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
        // The widget is drawn while one bill exists, and the second bill is added afterwards.
        int all = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget);
        bill("Phone", 1, 15, 2, today(10));
        ctx.sendBroadcast(new Intent(ctx, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // With reminders off, the broadcast to AlarmReceiver still redraws the widget, so the
        // count becomes 2.
        assertEquals("2", text(shadowOf(manager).getViewFor(all), R.id.todayCount));
    }

    @Test
    public void todaysListWithNoBillsShowsOneNoBillsRow() {
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(WidgetTodayBillsService.class)
                .onGetViewFactory(new Intent(ctx, WidgetTodayBillsService.class));
        // With no bills, the list still returns one placeholder row, with no_bills as the name and
        // a single space as the amount.
        assertEquals(1, rows.getCount());
        View row = rows.getViewAt(0).apply(ctx, new FrameLayout(ctx));
        assertEquals(ctx.getString(R.string.no_bills), text(row, R.id.name));
        assertEquals(" ", text(row, R.id.amount));
    }

    @Test
    public void freeEditionSaysDownloadProAndOffersTheStorePage() {
        // In the free edition both recurring-bill screens finish as soon as they are built and
        // show a toast.
        assertTrue(Robolectric.buildActivity(RecursiveList.class).setup().get().isFinishing());
        assertEquals("Download pro", ShadowToast.getTextOfLatestToast());
        // Clearing toasts makes sure the next assertion reads a new toast, not the first one.
        ShadowToast.reset();
        assertTrue(Robolectric.buildActivity(AddRecursiveEvent.class).setup().get().isFinishing());
        assertEquals("Download pro", ShadowToast.getTextOfLatestToast());

        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        Utils.showFullVersionDialog(screen);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Download pro", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Yes in the full version dialog opens the store page with a view intent and closes the
        // dialog.
        dialog.findViewById(R.id.bmessageDialogYes).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
        assertTrue(!dialog.isShowing());
    }
}
