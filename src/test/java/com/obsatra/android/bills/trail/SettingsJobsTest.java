/*
 * Robolectric tests that drive the settings screen (Preferences), the currency picker
 * (CurrencyList), the password screen (AddPassword), Help and Main, then check what lands in the
 * default shared preferences and what the static Preferences getters return. The helpers build
 * every lookup from a string resource key, so a renamed key breaks the test rather than passing
 * silently. The tests share the application's default preferences and the static field
 * Preferences.operation. That field is set and then put back to 0 inside one test. Each test
 * writes the preferences it depends on before it builds an activity, because screens read them
 * when they start.
 */
package com.obsatra.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.obsatra.android.bills.trail.add.AddPassword;
import com.obsatra.android.bills.trail.reminder.AlarmScheduler;
import com.obsatra.android.bills.trail.themes.BlueCalendar2;
import com.obsatra.android.bills.trail.themes.RedCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 19: settings, currency list, password, help. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Application context whose default shared preferences every helper and assertion reads and
     * writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Stores a string preference under the key named by the resource; commit() writes
     * synchronously, so the next Preferences getter in the same test already sees the value.
     */
    private void put(int key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(key), value).commit();
    }

    /**
     * The cast to Preferences gives access to getSupportFragmentManager, which a plain Activity
     * lacks; the fragment is looked up by its container id, not by tag.
     */
    private PreferenceFragmentCompat settings(Activity activity) {
        return (PreferenceFragmentCompat) ((Preferences) activity).getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
    }

    /**
     * Returns null when the key is not on the screen, which the other-language test checks for the
     * help entry.
     */
    private <T extends androidx.preference.Preference> T pref(Activity activity, int key) {
        return settings(activity).findPreference(context.getString(key));
    }

    /** Settings in both themes: a list choice is stored and shown, the currency comes from CurrencyList. */
    @Test
    public void settingsStoreChoicesAndCurrencyListSetsTheCurrency() {
        // Runs the same checks in the light theme and then the dark one; clearing the preferences
        // on each pass makes the second pass start from defaults instead of the "5" and Euro
        // stored by the first.
        for (boolean dark : new boolean[]{false, true}) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().clear()
                    .putBoolean(context.getString(R.string.preference_is_dark_theme), dark).commit();
            ActivityController<Preferences> controller = Robolectric.buildActivity(Preferences.class).setup();
            Preferences screen = controller.get();
            assertEquals(context.getString(R.string.settings), ((TextView) screen.findViewById(R.id.title)).getText().toString());
            ListPreference upcoming = pref(screen, R.string.preference_upcoming_days);
            // With nothing stored, the upcoming-days list shows its default of 10.
            assertEquals("10 days", upcoming.getSummary().toString());
            // The row's widget layout is chosen by theme, so a wrong layout in either theme fails
            // here.
            assertEquals(dark ? R.layout.pref_list_dark : R.layout.pref_list, upcoming.getWidgetLayoutResource());
            if (dark)
                assertEquals(new DarkTheme().getBackgroundColor(),
                        ((ColorDrawable) screen.findViewById(R.id.main_layout).getBackground()).getColor());
            // callChangeListener only asks the listener whether it accepts "5"; setValue then
            // stores it, and after that both the summary and getUpcomingBillDays read 5.
            assertTrue(upcoming.callChangeListener("5"));
            upcoming.setValue("5");
            assertEquals("5 days", upcoming.getSummary().toString());
            assertEquals(5, Preferences.getUpcomingBillDays(context));

            // With no currency stored, the summary shows "$".
            assertEquals("$", pref(screen, R.string.preference_currency).getSummary().toString());
            pref(screen, R.string.preference_currency).performClick();
            // Clicking the currency entry starts CurrencyList rather than opening a dialog; the
            // recorded intent is reused to build that activity, so it gets the extras the settings
            // screen sent.
            Intent pick = shadowOf(screen).getNextStartedActivity();
            assertEquals(CurrencyList.class.getName(), pick.getComponent().getClassName());
            CurrencyList currencies = Robolectric.buildActivity(CurrencyList.class, pick).setup().get();
            ListView list = currencies.findViewById(R.id.event_list);
            // Position 1 stores the currency as "Euro [EUR]", name with code in brackets, and
            // finishes the list with the result code checked below.
            list.performItemClick(null, 1, 1);
            assertEquals("Euro [EUR]", PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(context.getString(R.string.preference_currency), null));
            assertEquals(1893, shadowOf(currencies).getResultCode());
            assertTrue(currencies.isFinishing());
            // Pausing and resuming the still-open settings screen makes it reread the stored
            // currency, so the summary turns from "$" into the symbol "€".
            controller.pause().resume();
            assertEquals("€", pref(screen, R.string.preference_currency).getSummary().toString());
        }
    }

    @Test
    public void reminderTimeAndTypeThemeSwitchPasswordAndHelpEntries() {
        // The dark theme is stored before launch so the screen and its dialogs are built dark.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.preference_is_dark_theme), true).commit();
        Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
        // Clicking the remind-time entry opens a TimePickerDialog; setting 19:05 and pressing the
        // positive button stores hours and minutes separately, shows the time through
        // Utils.buildTimeString and starts AlarmScheduler.
        pref(screen, R.string.preference_remind_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(19, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(19, Preferences.getAlarmHours(context));
        assertEquals(5, Preferences.getAlarmMinutes(context));
        assertEquals(Utils.buildTimeString(19, 5), pref(screen, R.string.preference_remind_time).getSummary().toString());
        assertEquals(AlarmScheduler.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // a new reminder type is shown and asks once for the notification permission
        ListPreference type = pref(screen, R.string.preference_reminder_type);
        // Value "1" is accepted and shown as "Alert screen", and choosing it opens the
        // notification-permission dialog.
        assertTrue(type.callChangeListener("1"));
        assertEquals("Alert screen", type.getSummary().toString());
        assertEquals(context.getString(R.string.permission_notification_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        // its answer is not taken for a storage answer: no pending backup starts, no failure toast
        Preferences.operation = Preferences.OPERATION_BACKUP_SD;
        // Pressing Yes requests the permission; the request code is read back from the shadow so
        // that the results below arrive with the same code the screen used.
        ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogYes).performClick();
        int code = shadowOf(screen).getLastRequestedPermission().requestCode;
        // Earlier started activities and toasts are cleared so the two assertions below see only
        // what the permission results produce.
        shadowOf(screen).clearNextStartedActivities();
        ShadowToast.reset();
        String[] notify = {android.Manifest.permission.POST_NOTIFICATIONS};
        // A grant and then a denial for the notification request: with operation set to a backup,
        // neither starts an activity nor shows a toast.
        screen.onRequestPermissionsResult(code, notify, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.onRequestPermissionsResult(code, notify, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(ShadowToast.getTextOfLatestToast());
        // Static state outlives this test, so the operation is put back to 0.
        Preferences.operation = 0;

        // the password stays a pro feature: its entry offers the pro edition
        pref(screen, R.string.preference_password).performClick();
        // Clicking the password entry in this build shows a dialog titled with the download_pro
        // text instead of opening AddPassword.
        Dialog pro = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.download_pro), ((TextView) pro.findViewById(R.id.title)).getText().toString());

        // The FAQ entry starts Help with Help.TYPE set to Help.FAQ; built from that intent, Help
        // loads faq.html from the assets into its WebView and titles itself "Faq".
        pref(screen, R.string.preference_faq).performClick();
        Intent faq = shadowOf(screen).getNextStartedActivity();
        assertEquals(Help.FAQ, faq.getIntExtra(Help.TYPE, 0));
        ActivityController<Help> helpScreen = Robolectric.buildActivity(Help.class, faq).setup();
        Help help = helpScreen.get();
        assertEquals("file:///android_asset/faq.html", shadowOf((WebView) help.findViewById(R.id.content)).getLastLoadedUrl());
        assertEquals("Faq", ((TextView) help.findViewById(R.id.title)).getText().toString());
        // At this point the latest dialog is the one Help shows while loading; destroying Help
        // must dismiss it.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        helpScreen.destroy();
        assertTrue(!loading.isShowing());

        CheckBoxPreference darkTheme = pref(screen, R.string.preference_is_dark_theme);
        // Unticking the dark theme is accepted, and the settings screen finishes and starts
        // Preferences again.
        assertTrue(darkTheme.callChangeListener(false));
        assertTrue(screen.isFinishing());
        assertEquals(Preferences.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a fresh AddPassword on each call; the screen offers setting, changing or clearing
     * according to the password stored at that moment.
     */
    private AddPassword passwordScreen() {
        return Robolectric.buildActivity(AddPassword.class).setup().get();
    }

    /**
     * Sets the field's text directly, without key events.
     */
    private void enter(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Only the latest toast is compared, so each step checked must show its own toast.
     */
    private void assertToast(int message) {
        assertEquals(context.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** A password is set (bad entries refused), Main then asks for it; it is changed and cleared. */
    @Test
    public void passwordIsSetAskedByMainChangedAndCleared() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.preference_is_dark_theme), true).commit();
        AddPassword set = passwordScreen();
        // Three refused pairs in order: both empty, too short (3 characters), and not matching;
        // each must show the message at the same index and store no password.
        String[][] refused = {{"", ""}, {"abc", "abc"}, {"abcde", "abcdf"}};
        int[] messages = {R.string.empty_newpassword, R.string.newpassword_length, R.string.password_notmatch};
        for (int i = 0; i < refused.length; i++) {
            enter(set, R.id.new_password, refused[i][0]);
            enter(set, R.id.new_password_again, refused[i][1]);
            set.findViewById(R.id.save).performClick();
            assertToast(messages[i]);
            assertNull(Preferences.getPassword(context));
        }
        // The new-password field still holds "abcde" from the last refused pair, so only the
        // repeat field changes to match it.
        enter(set, R.id.new_password_again, "abcde");
        enter(set, R.id.hint, "pet");
        set.findViewById(R.id.save).performClick();
        assertToast(R.string.enabled);
        assertEquals("abcde", Preferences.getPassword(context));
        assertEquals("pet", Preferences.getPasswordHint(context));

        // With a password stored, Main opens with a dialog holding the password field.
        Robolectric.buildActivity(Main.class).setup();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(ask.findViewById(R.id.passwordtext) instanceof EditText);

        AddPassword change = passwordScreen();
        // Once a password exists, the save button reads "update" and the stored hint is filled in.
        assertEquals(context.getString(R.string.update), ((TextView) change.findViewById(R.id.save)).getText().toString());
        assertEquals("pet", ((TextView) change.findViewById(R.id.hint)).getText().toString());
        // A wrong old password is refused with incorrect_passwd; the right one plus a matching new
        // pair replaces the password.
        enter(change, R.id.old_password, "wrong");
        change.findViewById(R.id.save).performClick();
        assertToast(R.string.incorrect_passwd);
        enter(change, R.id.old_password, "abcde");
        enter(change, R.id.new_password, "fghij");
        enter(change, R.id.new_password_again, "fghij");
        change.findViewById(R.id.save).performClick();
        assertEquals("fghij", Preferences.getPassword(context));

        AddPassword clear = passwordScreen();
        // Cancel clears the password only after the old password is entered: empty gives
        // enter_password, "fghij" gives disabled and removes it.
        clear.findViewById(R.id.cancel).performClick();
        assertToast(R.string.enter_password);
        enter(clear, R.id.old_password, "fghij");
        clear.findViewById(R.id.cancel).performClick();
        assertToast(R.string.disabled);
        assertNull(Preferences.getPassword(context));
    }

    @Test
    public void otherLanguagesGetTheListOnceWithoutHelpEntries() {
        // With the language code set to "de", the settings screen has 5 top-level entries and no
        // help entry.
        Preferences.setLanguageCode(context, "de");
        Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
        assertEquals(5, settings(screen).getPreferenceScreen().getPreferenceCount());
        assertNull(pref(screen, R.string.preference_help));
    }

    @Test
    public void amountsFollowCurrencyStyleAndDecimals() {
        // The default style prints the amount as given after "$ "; style "2" adds comma grouping,
        // so 1234567.5 becomes 1,234,567.5.
        assertEquals("$ 1234567.5", Preferences.getFormattedCurrency(context, "1234567.5"));
        put(R.string.preference_currency_style, "2");
        assertEquals("$ 1,234,567.5", Preferences.getFormattedCurrency(context, "1234567.5"));
        // With decimals on and style "1", the amount is padded to two places (1234567.50) and the
        // symbol ₹ comes from "Indian Rupee [INR]"; non-numeric text such as "abc" is kept as it
        // is, with the symbol.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.preference_decimal_value), true).commit();
        put(R.string.preference_currency_style, "1");
        put(R.string.preference_currency, "Indian Rupee [INR]");
        assertEquals("₹ 1234567.50", Preferences.getFormattedCurrency(context, "1234567.5"));
        assertEquals("₹ abc", Preferences.getFormattedCurrency(context, "abc"));
        // A code with no known symbol falls back to "$".
        put(R.string.preference_currency, "Nothing [XYZ]");
        assertEquals("$", Preferences.getCurrencySymbol(context));
    }

    @Test
    public void listValuesMapToThemesAndDefaults() {
        // Calendar value: nothing stored gives RedCalendar, "12" gives BlueCalendar2, and an
        // unmapped "99" falls back to RedCalendar.
        assertTrue(Preferences.getCalendarTheme(context) instanceof RedCalendar);
        put(R.string.preference_calendar, "12");
        assertTrue(Preferences.getCalendarTheme(context) instanceof BlueCalendar2);
        put(R.string.preference_calendar, "99");
        assertTrue(Preferences.getCalendarTheme(context) instanceof RedCalendar);
        // Defaults with nothing stored: 15 snooze minutes, sort 2, home style 1.
        assertEquals(15, Preferences.getSnoozeMins(context));
        assertEquals(2, Preferences.getSortBy(context));
        assertEquals(1, Preferences.getHomeScreenStyle(context));
        put(R.string.preference_snooze, "30");
        assertEquals(30, Preferences.getSnoozeMins(context));
    }
}
