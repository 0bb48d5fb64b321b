/*
 * Runs the settings screen and provides static getters and setters for stored settings, all kept
 * in the default SharedPreferences under keys taken from string resources. onCreate applies the
 * dark style and language, then inserts SettingsFragment. The fragment loads the preference XML,
 * attaches click and change listeners, and puts the preferences it finds into static fields that
 * UpdateTheme later restyles. Backup runs as a chain: the backup click sets the static operation,
 * CheckPermissions asks for storage permission on older systems or goes straight on, and
 * proceedAfterPermission either exports directly or opens a document picker whose result
 * onActivityResult passes to createBackup. Changes that affect widgets broadcast updates to the
 * widget providers, and theme or language changes restart the activity.
 */
package com.obsatra.android.bills.trail;

import android.Manifest;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.Preference.OnPreferenceClickListener;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.obsatra.android.bills.trail.db.DBExportImport;
import com.obsatra.android.bills.trail.reminder.AlarmScheduler;
import com.obsatra.android.bills.trail.themes.BlackCalendar;
import com.obsatra.android.bills.trail.themes.BlueCalendar2;
import com.obsatra.android.bills.trail.themes.BrownCalendar;
import com.obsatra.android.bills.trail.themes.DarkSlateGray;
import com.obsatra.android.bills.trail.themes.GreenCalendar;
import com.obsatra.android.bills.trail.themes.LightCyanCalendar;
import com.obsatra.android.bills.trail.themes.NewGreenCalendar;
import com.obsatra.android.bills.trail.themes.OrangeCalendar;
import com.obsatra.android.bills.trail.themes.Pink2Calendar;
import com.obsatra.android.bills.trail.themes.RedCalendar;
import com.obsatra.android.bills.trail.themes.RedCream;
import com.obsatra.android.bills.trail.themes.RedGrayCalendar;
import com.obsatra.android.bills.trail.themes.Theme;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;

/**
 * Activity for the settings screen; its static accessors take a Context argument and need no
 * instance of this activity.
 */
public class Preferences extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; the listeners and dialogs below use it, so none of them
     * may run before onCreate.
     */
    private Context context;

    /**
     * Filled in by SettingsFragment.onViewCreated and static so the activity's UpdateTheme can
     * reach preferences owned by the fragment; they always refer to the preferences of the
     * fragment created most recently.
     */
    static CheckBoxPreference remindPref;
    static CheckBoxPreference remindOverduePref;
    static CheckBoxPreference isCompletedPref;
    static Preference reminderTime;
    static Preference password;
    static ListPreference weekStartDayPref;
    static ListPreference currencyStyleListPref;
    static ListPreference calendarListPref;
    static ListPreference homescreenListPref;
    static ListPreference snoozeListPref;
    static ListPreference defaultscreenListPref;
    static Preference langListPref;
    static CheckBoxPreference darkThemePref;
    static ListPreference sortByListPref;
    static ListPreference upcomingDaysListPref;
    static Preference currencyListPref;
    static CheckBoxPreference decimalValPref;
    static CheckBoxPreference paidDatePref;
    static CheckBoxPreference calendarSeparateAmountPref;
    static CheckBoxPreference notesPref;
    /**
     * Store page address built in onCreate from the package name; the rate preference and
     * tellAFriend both read it, so both depend on onCreate having run.
     */
    private static String APP_PLAY_URL;
    /**
     * Set in onCreate before the fragment is committed, because the static nested SettingsFragment
     * reads string keys through it in onViewCreated and onPreferenceChange.
     */
    private static Resources resources;
    /**
     * Read from storage once in onCreate; UpdateTheme returns at once when it is false.
     */
    static boolean isDarkTheme;
    /**
     * Stored dark-theme value captured when the fragment view is created; onPreferenceChange
     * compares the new checkbox value against it to decide whether a restart is needed.
     */
    static boolean isDarkThemeEnabled;
    /**
     * Pending storage operation. Only the backup click assigns it, and proceedAfterPermission
     * reads it later, possibly after a permission prompt or the settings screen returns, so it is
     * kept in a field rather than passed along.
     */
    static int operation;
    private static final int REQUEST_PERMISSION_SETTING_1 = 101;
    private static final int REQUEST_PERMISSION_SETTING = 101;
    private static final int REQUEST_PERMISSION_SETTING_ANDROID_R = 2296;
    // permission request codes
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    private static final int NOTIFICATION_PERMISSION_CONSTANT = 102;

    private static final int REQUEST_PERMISSION_FILE_RESTORE_READ = 1244;      //  request code for GET_CONTENT
    private static final int REQUEST_PERMISSION_FILE_BACKUP_CREATE = 1248;     //  request code for CREATE_DOCUMENT


    /**
     * Values for the static operation field; proceedAfterPermission acts only on
     * OPERATION_BACKUP_SD.
     */
    static final int OPERATION_BACKUP_SD = 1;                     //   selected operation - backup on local storage
    static final int OPERATION_RESTORE_SD = 2;                      //   selected operation - restore from local storage
    static final int OPERATION_DROPBOX_SYNC = 3;		                  //   selected operation - dropbox sync
    /**
     * Header button reused as the back arrow; UpdateTheme swaps its drawable for the dark theme's
     * arrow.
     */
    Button backButton;

    /**
     * The picker reports hourOfDay in 0–23 even though it is opened in 12-hour mode. Both values
     * are committed synchronously before AlarmScheduler is started, so anything AlarmScheduler
     * reads from the preferences already sees the new time.
     */
    private TimePickerDialog.OnTimeSetListener reminderTimeListener =
            new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    Preferences.saveAlarmHours(context, hourOfDay);
                    Preferences.saveAlarmMinutes(context, minute);

                    // Writes to the static reminderTime preference, which SettingsFragment
                    // assigned before this dialog could be opened.
                    reminderTime.setSummary(Utils.buildTimeString(hourOfDay, minute));

                    Intent alarmIntent = new Intent(context, AlarmScheduler.class);
                    startActivity(alarmIntent);
                }
            };
    /**
     * Limits the notification permission check to one attempt per activity instance; a restart
     * creates a new instance with the flag false again.
     */
    boolean isNotificationPermissionCheck = false;

    /**
     * Order matters here. The dark style must be set before super.onCreate and setContentView so
     * the inflated views use it. resources, context and APP_PLAY_URL must be set before the
     * fragment is committed, because the fragment's onViewCreated reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Any failure from EdgeToEdge.enable is swallowed, so the screen still opens without
        // edge-to-edge drawing.
        try {
            EdgeToEdge.enable(this);
        } catch (Exception e) {
        }
        // Status bar without light appearance
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);

        // Nav bar without light appearance
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);

        // Disable nav bar contrast
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Stops the system from drawing a contrast scrim behind the navigation bar on API 29
            // and later.
            getWindow().setNavigationBarContrastEnforced(false);
        }

        // Draw edge to edge into display cutout areas
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // The assignment inside the condition both stores the flag for UpdateTheme and selects the
        // dark style.
        if ((isDarkTheme = getIsDarkTheme(getBaseContext())))
            setTheme(R.style.PreferencesThemeDark);
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout and its strings are inflated after the
        // language step.
        Utils.setLanguage(getBaseContext());
        setContentView(R.layout.preferences_layout);
        resources = getResources();
        context = this;
        resources = getResources();
        TextView tvTitle = findViewById(R.id.title);
        tvTitle.setText(R.string.settings);
        Utils.setTitleFont(tvTitle, context);
        // The shared header layout carries add buttons that do not belong on this screen, so both
        // are hidden.
        Button mAddButton = findViewById(R.id.add);
        Button addRecursiveBillButton = findViewById(R.id.recursive_icon);
        mAddButton.setVisibility(View.GONE);
        addRecursiveBillButton.setVisibility(View.GONE);
        backButton = findViewById(R.id.style);
        // getIsShownBackButton returns true for any context, so the button is shown and finishes
        // the activity when clicked.
        if (getIsShownBackButton(context)) {
            backButton.setBackgroundResource(R.drawable.back);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else
            backButton.setVisibility(View.GONE);

        APP_PLAY_URL = "https://play.google.com/store/apps/details?id=" + getPackageName();
        // replace rather than add, so the container holds one SettingsFragment even when the
        // activity is recreated.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings_container, new SettingsFragment())
                .commit();
        // Registered after setContentView because it looks up views in the inflated layout.
        applyDisplayCutouts();
    }

    /**
     * Pads views by the combined system-bar and display-cutout insets. The header takes the left,
     * top and right insets, the settings container the left and right, and the main layout the
     * bottom, so content clears the bars without taking the top inset twice. The insets are
     * returned unconsumed, so they still reach child views.
     */
    private void applyDisplayCutouts() {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header), (view, windowInsets) -> {
            Insets insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                            | WindowInsetsCompat.Type.displayCutout());
            view.setPadding(insets.left, insets.top, insets.right, 0);
            findViewById(R.id.settings_container).setPadding(insets.left, 0, insets.right, 0);
            findViewById(R.id.main_layout).setPadding(0, 0, 0, insets.bottom);
            return windowInsets;
        });
    }

    /**
     * Recreates the screen so a changed theme or language takes effect from onCreate. finish comes
     * first, and the zero transition hides the swap so it looks like an in-place refresh.
     */
    private void restartActivity() {
        finish();
        startActivity(new Intent(context, Preferences.class));
        overridePendingTransition(0, 0);
    }

    /**
     * Restyles the activity chrome and the preferences' widget layouts for the dark theme. It
     * reads the static preference fields, so it may only run once SettingsFragment.onViewCreated
     * has assigned them, which is where it is called. In light theme it returns at once.
     */
    void UpdateTheme() {
        if (!isDarkTheme)
            return;
        DarkTheme theme = getDarkTheme(getBaseContext());
        ((LinearLayout) findViewById(R.id.main_layout)).setBackgroundColor(theme.getBackgroundColor());
        ((LinearLayout) findViewById(R.id.header)).setBackgroundColor(theme.getHeaderColor());
        ((RelativeLayout) findViewById(R.id.footer)).setBackgroundColor(theme.getHeaderColor());
        ((FrameLayout) findViewById(R.id.header_title_bar)).setBackgroundColor(theme.getHeaderColor());
        // Separator and container use a fixed colour rather than one from DarkTheme.
        findViewById(R.id.drop_shadow_view).setBackgroundColor(Color.parseColor("#5b5a5a"));
        ((RelativeLayout) findViewById(R.id.container)).setBackgroundColor(Color.parseColor("#5b5a5a"));
        ((TextView) findViewById(R.id.title)).setBackgroundColor(Color.TRANSPARENT);
        backButton.setBackgroundResource(theme.getBackArrow());
        ((LinearLayout) findViewById(R.id.list_container)).setBackgroundResource(R.drawable.dark_rounded_corners);

        // Each list and checkbox preference gets a dark widget layout; a preference added to the
        // screen needs a matching line here to be styled.
        weekStartDayPref.setWidgetLayoutResource(R.layout.pref_list_dark);
        currencyStyleListPref.setWidgetLayoutResource(R.layout.pref_list_dark);
        calendarListPref.setWidgetLayoutResource(R.layout.pref_list_dark);
        sortByListPref.setWidgetLayoutResource(R.layout.pref_list_dark);
        homescreenListPref.setWidgetLayoutResource(R.layout.pref_list_dark);
        defaultscreenListPref.setWidgetLayoutResource(R.layout.pref_list_dark);
        upcomingDaysListPref.setWidgetLayoutResource(R.layout.pref_list_dark);
        snoozeListPref.setWidgetLayoutResource(R.layout.pref_list_dark);
        remindPref.setWidgetLayoutResource(R.layout.pref_checkbox_dark);
        remindOverduePref.setWidgetLayoutResource(R.layout.pref_checkbox_dark);
        isCompletedPref.setWidgetLayoutResource(R.layout.pref_checkbox_dark);
        decimalValPref.setWidgetLayoutResource(R.layout.pref_checkbox_dark);
        paidDatePref.setWidgetLayoutResource(R.layout.pref_checkbox_dark);
        calendarSeparateAmountPref.setWidgetLayoutResource(R.layout.pref_checkbox_dark);
        notesPref.setWidgetLayoutResource(R.layout.pref_checkbox_dark);
        darkThemePref.setWidgetLayoutResource(R.layout.pref_checkbox_dark);

    }

    /**
     * Builds the preference hierarchy and serves as change listener for the list and checkbox
     * preferences. Being static, it reaches the activity only through getActivity casts and the
     * static fields, and those casts assume it is hosted by Preferences.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        /**
         * Two XML resources exist, and the English one is used when Utils reports English.
         * onViewCreated looks up the help, FAQ and tell-a-friend keys only in that same English
         * case.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            if (Utils.getIsEnglishLang(getContext()))
                setPreferencesFromResource(R.xml.preferences_eng, rootKey);
            else
                setPreferencesFromResource(R.xml.preferences, rootKey);

        }

        /**
         * Finds each preference, sets its summary from the current stored value and attaches
         * listeners. It runs after the hierarchy from onCreatePreferences is bound, and it ends
         * with UpdateTheme, which needs the static fields filled here.
         */
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            final Context context = getContext();
            if (Utils.getIsEnglishLang(getContext())) {
                findPreference(resources.getString(R.string.preference_help)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent helpactivity = new Intent(context, Help.class);
                        // The type extra tells Help which content to show: HELP here, FAQ in the
                        // next listener.
                        helpactivity.putExtra("type", Help.HELP);
                        startActivity(helpactivity);
                        return true;
                    }
                });
                findPreference(resources.getString(R.string.preference_faq)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent helpactivity = new Intent(context, Help.class);
                        helpactivity.putExtra("type", Help.FAQ);
                        startActivity(helpactivity);
                        return true;
                    }
                });
                findPreference(resources.getString(R.string.preference_tell_a_friend)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        ((Preferences) getActivity()).tellAFriend();
                        return true;
                    }
                });

            }
            // Language is not a list preference here. It opens LanguageList, and the change is
            // detected in onResume by comparing this summary with the stored language name.
            langListPref = findPreference(getString(R.string.preference_lang));
            langListPref.setSummary(getLanguageName(context));
            langListPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent langIntent = new Intent(context, LanguageList.class);
                    langIntent.putExtra("pref_call", true);
                    startActivityForResult(langIntent, Utils.PREF_REQUEST);
                    return true;
                }
            });
            // Opens CurrencyList the same way; onResume later compares this summary with the
            // symbol derived from the stored currency.
            currencyListPref = findPreference(getString(R.string.preference_currency));
            Log.i("TAG", "_____Currency : " + getCurrencySymbol(context));
            currencyListPref.setSummary(getCurrencySymbol(context));
            currencyListPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent currencyIntent = new Intent(context, CurrencyList.class);
                    currencyIntent.putExtra("pref_call", true);
                    startActivityForResult(currencyIntent, Utils.PREF_REQUEST);
                    return true;
                }
            });
            // Each ListPreference shows its current entry label as summary and uses this fragment
            // as change listener, which keeps the summary in step with new choices.
            weekStartDayPref = (ListPreference) findPreference(resources
                    .getString(R.string.preference_week_start_day));
            weekStartDayPref.setSummary(weekStartDayPref.getEntry());
            weekStartDayPref.setOnPreferenceChangeListener(this);

            currencyStyleListPref = (ListPreference) findPreference(resources.getString(R.string.preference_currency_style));
            currencyStyleListPref.setSummary(currencyStyleListPref.getEntry());
            currencyStyleListPref.setOnPreferenceChangeListener(this);

            calendarListPref = (ListPreference) findPreference(resources
                    .getString(R.string.preference_calendar));
            calendarListPref.setSummary(calendarListPref.getEntry());
            calendarListPref.setOnPreferenceChangeListener(this);

            sortByListPref = (ListPreference) findPreference(resources
                    .getString(R.string.preference_sort_by));
            sortByListPref.setSummary(sortByListPref.getEntry());
            sortByListPref.setOnPreferenceChangeListener(this);

            homescreenListPref = (ListPreference) findPreference(resources
                    .getString(R.string.preference_home_screen_style));
            homescreenListPref.setSummary(homescreenListPref.getEntry());
            homescreenListPref.setOnPreferenceChangeListener(this);

            defaultscreenListPref = (ListPreference) findPreference(resources
                    .getString(R.string.preference_default_home_screen));
            defaultscreenListPref.setSummary(defaultscreenListPref.getEntry());
            defaultscreenListPref.setOnPreferenceChangeListener(this);

            upcomingDaysListPref = (ListPreference) findPreference(resources
                    .getString(R.string.preference_upcoming_days));
            upcomingDaysListPref.setSummary(upcomingDaysListPref.getEntry());
            upcomingDaysListPref.setOnPreferenceChangeListener(this);

            snoozeListPref = (ListPreference) findPreference(resources
                    .getString(R.string.preference_snooze));
            snoozeListPref.setSummary(snoozeListPref.getEntry());
            snoozeListPref.setOnPreferenceChangeListener(this);
            // Reminder type needs only the listener, which starts the notification permission
            // check when its value changes.
            findPreference(resources.getString(R.string.preference_reminder_type)).setOnPreferenceChangeListener(this);

            reminderTime = findPreference(resources
                    .getString(R.string.preference_remind_time));
            // With the defaults of 10 and 0 from getAlarmHours and getAlarmMinutes, the reminder
            // time shows 10:00 when none is stored.
            reminderTime.setSummary(Utils.buildTimeString(getAlarmHours(context),
                    getAlarmMinutes(context)));
            reminderTime
                    .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // The picker starts at the stored time in 12-hour mode, and its result
                            // goes to the activity's reminderTimeListener, reached by casting
                            // getActivity.
                            TimePickerDialog tpd = new TimePickerDialog(
                                    context,
                                    ((Preferences) getActivity()).reminderTimeListener,
                                    getAlarmHours(context),
                                    getAlarmMinutes(context), false);

                            tpd.show();
                            return true;
                        }
                    });

            password = findPreference(resources
                    .getString(R.string.preference_password));
            password.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Clicking only shows the full-version dialog; the summary below still
                    // reflects whether a password is stored.
                    Utils.showFullVersionDialog(context);
                    return true;
                }
            });
            // A null stored password means none is set, so the summary shows off; any stored
            // string, even an empty one, shows on.
            if (getPassword(context) == null)
                password.setSummary(R.string.off);
            else
                password.setSummary(R.string.on);

            // Captured before any change, so onPreferenceChange can tell whether the checkbox
            // differs from the theme the screen was built with.
            isDarkThemeEnabled = getIsDarkTheme(context);
            darkThemePref = (CheckBoxPreference) findPreference(resources
                    .getString(R.string.preference_is_dark_theme));
            darkThemePref.setOnPreferenceChangeListener(this);

            // These checkboxes need no listener because the preference library stores their
            // values; the fields exist so UpdateTheme can restyle them.
            remindPref = (CheckBoxPreference) findPreference(resources
                    .getString(R.string.preference_remind));
            remindOverduePref = (CheckBoxPreference) findPreference(resources
                    .getString(R.string.preference_remind_overdue));
            isCompletedPref = (CheckBoxPreference) findPreference(resources
                    .getString(R.string.preference_is_completed));
            decimalValPref = (CheckBoxPreference) findPreference(resources
                    .getString(R.string.preference_decimal_value));
            paidDatePref = (CheckBoxPreference) findPreference(resources
                    .getString(R.string.preference_paid_date));

            calendarSeparateAmountPref = (CheckBoxPreference) findPreference(resources
                    .getString(R.string.preference_calendar_view_separate_amount));

            notesPref = (CheckBoxPreference) findPreference(resources
                    .getString(R.string.preference_notes));

            // The operation is recorded before CheckPermissions because the permission steps may
            // finish later, in callbacks, where proceedAfterPermission decides from the static
            // field.
            findPreference(resources.getString(R.string.preference_backup)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    operation = OPERATION_BACKUP_SD;
                    ((Preferences) getActivity()).CheckPermissions();
                    return true;
                }
            });

            // Restore and sync clicks only show a message; neither starts a file operation.
            findPreference(resources.getString(R.string.preference_restore)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    Toast.makeText(context, R.string.restore_message, Toast.LENGTH_SHORT).show();

                    return true;
                }
            });
            findPreference(resources.getString(R.string.preference_dropbox_sync)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    Toast.makeText(context, R.string.dropbox_message, Toast.LENGTH_SHORT).show();
                    return true;
                }
            });

            // Opens the store page in whatever app handles ACTION_VIEW for that address.
            findPreference(resources.getString(R.string.preference_rate))
                    .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference arg0) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse(APP_PLAY_URL)));
                            return true;
                        }
                    });

            findPreference(resources.getString(R.string.preference_feedback))
                    .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference arg0) {
                            ((Preferences) getActivity()).sendFeedback();
                            return true;
                        }
                    });

            // About stays visible but is disabled, so clicks on it do nothing.
            findPreference(resources.getString(R.string.preference_about)).setEnabled(false);
            ((Preferences) getActivity()).UpdateTheme();
        }

        /**
         * Updates summaries and triggers side effects for list and checkbox changes. It returns
         * true in every case, which lets the library store the new value; returning false would
         * reject the change.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                // For an entry such as "US Dollar [USD]", the text between the brackets, USD, is
                // looked up with java.util.Currency. The summary becomes the entry, two spaces and
                // the symbol. A code Currency rejects leaves the "$" fallback.
                if (listPreference.getKey().equals(resources.getString(R.string.preference_currency))) {
                    int prefIndex = listPreference
                            .findIndexOfValue(newValue.toString());
                    String currName = (String) (listPreference.getEntries()[prefIndex]);
                    currName = currName.substring(currName.indexOf('[') + 1, currName.indexOf(']'));
                    String currSymbol = "$";
                    try {
                        currSymbol = Currency.getInstance(currName).getSymbol();
                    } catch (Exception e) {
                    }
                    preference.setSummary(listPreference.getEntries()[prefIndex] + "  " + currSymbol);
                } else {
                    // Choosing a reminder type is where notification permission is requested, at
                    // most once per activity instance.
                    if (listPreference.getKey().equals(getString(R.string.preference_reminder_type)))
                        ((Preferences) getActivity()).CheckNotificationPermissions();
                    // The new value is mapped back to its index so the summary shows the entry
                    // label rather than the stored value string.
                    int prefIndex = listPreference.findIndexOfValue(newValue.toString());
                    preference.setSummary((String) (listPreference.getEntries()[prefIndex]));
                    // Among the list preferences, only the upcoming-days change refreshes the
                    // widgets.
                    if (listPreference.getKey().equals(resources.getString(R.string.preference_upcoming_days)))
                        ((Preferences) getActivity()).updateWidget();
                }
            } else if (preference instanceof CheckBoxPreference) {
                CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
                // A restart happens only when the new value differs from the theme the activity
                // was built with. The library stores the value once this method returns true, and
                // the restarted activity reads it in onCreate.
                if (checkBoxPreference.getKey().equals(resources.getString(R.string.preference_is_dark_theme))) {
                    Boolean val = (Boolean) newValue;
                    if (val != isDarkThemeEnabled) {
                        ((Preferences) getActivity()).restartActivity();
                    }
                }
            }

            return true;
        }

        /**
         * Refreshes state that other screens may have changed while this one was paused: the
         * password summary, the currency symbol and the language. A different symbol updates the
         * summary and the widgets. A different language name refreshes the widgets and restarts,
         * because the preference XML and strings depend on the language.
         */
        @Override
        public void onResume() {
            super.onResume();

            if (getPassword(getContext()) == null)
                password.setSummary(R.string.off);
            else
                password.setSummary(R.string.on);
            // Compared case-insensitively with the symbol, not the stored entry, so switching
            // between two currencies with the same symbol triggers no update.
            if (!currencyListPref.getSummary().toString().equalsIgnoreCase(getCurrencySymbol(getContext()))) {
                currencyListPref.setSummary(getCurrencySymbol(getContext()));
                ((Preferences) getActivity()).updateWidget();
            }
            if (!langListPref.getSummary().toString().equalsIgnoreCase(getLanguageName(getContext()))) {
                ((Preferences) getActivity()).updateWidget();
                ((Preferences) getActivity()).restartActivity();
            }
        }
    }


    /**
     * Opens an email draft: the message/rfc822 type limits the chooser to apps that handle email,
     * and the recipient comes from a string resource.
     */
    public void sendFeedback() {
        Intent feedback = new Intent(Intent.ACTION_SEND);
        feedback.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name) + " Feedback");
        feedback.putExtra(Intent.EXTRA_EMAIL, new String[]{resources.getString(R.string.email_addr)});
        feedback.setType("message/rfc822");
        startActivity(Intent.createChooser(feedback, "Sending Feedback..."));
    }

    /**
     * Shares a plain-text recommendation ending with APP_PLAY_URL, which onCreate sets.
     */
    public void tellAFriend() {
        String tellAFriend = "Hey,\n  I've been using " + resources.getString(R.string.app_name) + " on my Android and I think you might like it. Check it out from your android phone : \n"
                + APP_PLAY_URL;
        Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
        myIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name) + " App");
        myIntent.putExtra(Intent.EXTRA_TEXT, tellAFriend);
        myIntent.setType("text/plain");
        startActivity(Intent.createChooser(myIntent, "Tell A Friend..."));
    }

    /**
     * Stores the password as given, and commit writes synchronously so a following getPassword
     * sees it. Passing null to putString removes the entry, which getPassword then reports as null
     * and the settings screen shows as off.
     */
    public static void savePassword(Context context, String password) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString(context.getResources().getString(
                R.string.preference_password), password);
        edit.commit();
    }

    /**
     * Returns null when no password is stored; the settings screen treats null as the lock being
     * off.
     */
    public static String getPassword(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getString(context.getResources().getString(
                R.string.preference_password), null);
    }

    /**
     * Stored under its own key, separate from the password, with the same synchronous commit.
     */
    public static void savePasswordHint(Context context, String password) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString(context.getResources().getString(
                R.string.preference_password_hint), password);
        edit.commit();
    }

    public static String getPasswordHint(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getString(
                context.getResources().getString(
                        R.string.preference_password_hint), null);
    }

    /**
     * Reminders default to on when the checkbox has never been stored.
     */
    public static boolean getIsReminderOn(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getBoolean(
                context.getResources().getString(R.string.preference_remind),
                true);
    }

    /**
     * Hours and minutes are kept as two separate int entries, written together by
     * reminderTimeListener.
     */
    public static void saveAlarmHours(Context context, int hours) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(context.getResources().getString(
                R.string.preference_alarm_hours), hours);
        edit.commit();
    }

    public static void saveAlarmMinutes(Context context, int minutes) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(context.getResources().getString(
                R.string.preference_alarm_minutes), minutes);
        edit.commit();
    }

    /**
     * Defaults to 10 when no hour is stored; with the default of 0 from getAlarmMinutes, the
     * reminder time starts at 10:00.
     */
    public static int getAlarmHours(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getInt(
                context.getResources().getString(
                        R.string.preference_alarm_hours),
                10);
    }

    /**
     * List preferences store their values as strings, so the value is parsed; 2 is returned when
     * nothing is stored, and a non-numeric value would make Integer.valueOf throw.
     */
    public static int getReminderType(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String val = prefs.getString(
                context.getResources().getString(
                        R.string.preference_reminder_type), null);
        return (val == null) ? 2 : Integer.valueOf(val);
    }

    public static int getAlarmMinutes(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getInt(context.getResources().getString(
                R.string.preference_alarm_minutes), 0);
    }

    /**
     * Overdue reminders also default to on.
     */
    public static boolean getIsOverdueRemind(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getResources().getString(
                R.string.preference_remind_overdue), true);
    }

    /**
     * Reads the preference_view key, defaulting to 1, parsed from the string a list preference
     * stores.
     */
    public static int getDefaultView(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String view = prefs.getString(
                context.getResources().getString(R.string.preference_view),
                null);
        if (view == null)
            return 1;
        else
            return (Integer.valueOf(view));
    }

    /**
     * Sort order defaults to 2 when unset.
     */
    public static int getSortBy(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String sort = prefs.getString(
                context.getResources().getString(
                        R.string.preference_sort_by), null);
        if (sort == null)
            return 2;
        else
            return (Integer.valueOf(sort));
    }

    /**
     * Maps the stored calendar choice 1–12 to a new theme object. 1 or an unset value gives
     * RedCalendar, and so does any other number, such as 0 or 13, that falls through to the last
     * return. Each call creates a new object.
     */
    public static Theme getCalendarTheme(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        int id;
        String value = prefs.getString(context.getResources().getString(R.string.preference_calendar), null);
        if (value == null)
            id = 1;
        else
            id = Integer.valueOf(value);

        if (id == 1)
            return new RedCalendar();
        else if (id == 2)
            return new GreenCalendar();
        else if (id == 3)
            return new RedGrayCalendar();
        else if (id == 4)
            return new RedCream();
        else if (id == 5)
            return new BrownCalendar();
        else if (id == 6)
            return new BlackCalendar();
        else if (id == 7)
            return new Pink2Calendar();
        else if (id == 8)
            return new DarkSlateGray();
        else if (id == 9)
            return new NewGreenCalendar();
        else if (id == 10)
            return new OrangeCalendar();
        else if (id == 11)
            return new LightCyanCalendar();
        else if (id == 12)
            return new BlueCalendar2();
        return new RedCalendar();
    }

    /**
     * Hiding completed bills defaults to off.
     */
    public static boolean getIsHideCompleted(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getResources().getString(
                R.string.preference_is_completed), false);
    }

    /**
     * getCurrencySymbol reads this entry back and takes the text between square brackets, so the
     * stored value needs the same form as the default, for example "US Dollar [USD]".
     */
    public static void saveCurrencySymbol(Context context, String currencySymbol) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString(context.getResources().getString(
                R.string.preference_currency), currencySymbol);
        edit.commit();
    }

    /**
     * Takes the code between the brackets of the stored entry, which defaults to "US Dollar
     * [USD]", and asks java.util.Currency for its symbol in the default locale; USD gives "$" in a
     * US locale. An exception from the lookup, such as for an unknown code, returns "$".
     */
    public static String getCurrencySymbol(Context context) {
        String defaultSymbol = "$";
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String currencyCode = prefs
                .getString(context.getResources().getString(
                        R.string.preference_currency), "US Dollar [USD]");
        currencyCode = currencyCode.substring(currencyCode.indexOf('[') + 1, currencyCode.indexOf(']'));
        try {
            return Currency.getInstance(currencyCode).getSymbol();
        } catch (Exception e) {
        }
        return defaultSymbol;
    }

    /**
     * Defaults to 1, which getFormattedCurrency treats as the ungrouped style.
     */
    public static int getCurrencyStyleValue(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String val = prefs.getString(context.getResources().getString(R.string.preference_currency_style), null);
        if (val == null)
            return 1;
        else
            return (Integer.valueOf(val));
    }

    /**
     * Converts the locale's decimal separator to a dot, parses the amount as a double, and formats
     * it with a pattern chosen by grouping style and the always-show-decimals flag. It then
     * prefixes the currency symbol and a space. If parsing or formatting fails, the converted
     * input text is used as it is, still with the symbol in front.
     */
    public static String getFormattedCurrency(Context context, String amount) {
        String result;
        String currencySymbol = getCurrencySymbol(context);
        DecimalFormatSymbols symb = new DecimalFormatSymbols();
        // DecimalFormatSymbols() uses the default locale; in a locale with a comma decimal, "12,5"
        // becomes "12.5" so Double.parseDouble accepts it.
        String seperator = "" + symb.getDecimalSeparator();
        symb.getGroupingSeparator();
        try {
            amount = amount.replace(seperator, ".");
            Double parsedAmount = Double.parseDouble(amount);
            DecimalFormat df;
            int style = getCurrencyStyleValue(context);
            // style 2: worldwide grouping, style 3: Indian grouping, otherwise no grouping
            if (getIsAlwaysShowDecimal(context)) {
                if (style == 2)
                    df = new DecimalFormat("###,###,###,###,##0.00#");
                else if (style == 3)
                    df = new DecimalFormat("#,##,##,##0.00#");
                else
                    df = new DecimalFormat("##0.00#");
            } else {
                // Otherwise 0.### drops trailing zeros and keeps at most three fraction digits:
                // with style 1, 12.5 stays 12.5 and 12.3456 rounds to 12.346.
                if (style == 2)
                    df = new DecimalFormat("###,###,###,###,##0.###");
                else if (style == 3)
                    df = new DecimalFormat("#,##,##,##0.###");
                else
                    df = new DecimalFormat("##0.###");
            }


            // The DecimalFormat also takes the default locale's symbols, so output separators
            // follow the locale even though the input was converted to a dot.
            result = "" + df.format(parsedAmount);
        } catch (Exception e) {
            result = amount;
        }

        return currencySymbol + " " + result;
    }

    /**
     * month is 1-based: month 3 passes index 2 to getMonthShortName, and the result is the day,
     * that short name and the year joined by single spaces.
     */
    public static String getFormattedDate(Context context, int year, int month,
                                          int day) {
        return day + " " + Utils.getMonthShortName((month - 1), context) + " " + year;
    }

    /**
     * Stored as an int, not a string; a stored 0 is treated like no value and returns
     * CalendarStyle.ID_ALL.
     */
    public static int getListTypeVisible(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        int listType = prefs.getInt(
                context.getResources().getString(
                        R.string.preference_list_type_visible),
                CalendarStyle.ID_ALL);
        if (listType == 0)
            return CalendarStyle.ID_ALL;
        else
            return (Integer.valueOf(listType));
    }

    /**
     * Written with putInt to match the getInt in getListTypeVisible; storing 0 reads back as
     * ID_ALL.
     */
    public static void setListTypeVisible(Context context, int listType) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(
                context.getResources().getString(
                        R.string.preference_list_type_visible), listType);
        edit.commit();
    }

    /**
     * Selects between the 0.00# and 0.### patterns in getFormattedCurrency; defaults to off.
     */
    public static boolean getIsAlwaysShowDecimal(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getBoolean(
                context.getResources().getString(
                        R.string.preference_decimal_value),
                false);
    }

    public static boolean getIsShowPaidDate(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getBoolean(
                context.getResources().getString(
                        R.string.preference_paid_date),
                false);
    }

    public static boolean getIsCalendarViewSeparateTotal(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getBoolean(
                context.getResources().getString(
                        R.string.preference_calendar_view_separate_amount),
                false);
    }

    public static boolean getIsShowNotes(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getBoolean(
                context.getResources().getString(
                        R.string.preference_notes),
                false);
    }


    /**
     * The upcoming window defaults to 10 when unset; changing it in settings refreshes the
     * widgets.
     */
    public static int getUpcomingBillDays(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String days = prefs.getString(
                context.getResources().getString(
                        R.string.preference_upcoming_days), null);
        return (days == null) ? 10 : Integer.valueOf(days);
    }

    /**
     * Default home screen is 1 when unset, parsed from the stored string.
     */
    public static int getDefaultHomeScreen(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String val = prefs.getString(
                context.getResources().getString(
                        R.string.preference_default_home_screen), null);
        return (val == null) ? 1 : Integer.valueOf(val);
    }

    /**
     * Snooze length defaults to 15 when unset.
     */
    public static int getSnoozeMins(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String val = prefs.getString(
                context.getResources().getString(
                        R.string.preference_snooze), null);
        return (val == null) ? 15 : Integer.valueOf(val);
    }

    /**
     * Home screen style defaults to 1 when unset.
     */
    public static int getHomeScreenStyle(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String val = prefs.getString(
                context.getResources().getString(
                        R.string.preference_home_screen_style), null);
        return (val == null) ? 1 : Integer.valueOf(val);
    }

    /**
     * Code and name are stored under separate keys; onResume compares only the name, so a language
     * change is noticed by this screen only when the name is stored too.
     */
    public static void setLanguageCode(Context context, String val) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString(context.getString(
                R.string.preference_lang), val);
        edit.commit();
    }

    /**
     * Defaults to "en" when no language has been chosen.
     */
    public static String getLanguageCode(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getString(context.getString(
                R.string.preference_lang), "en");
    }

    public static void setLanguageName(Context context, String val) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString(context.getString(
                R.string.preference_lang_name), val);
        edit.commit();
    }

    /**
     * Defaults to "English"; onResume compares it with the language summary to detect a change.
     */
    public static String getLanguageName(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getString(context.getString(
                R.string.preference_lang_name), "English");
    }

    /**
     * Returns true whatever context is passed.
     */
    public static boolean getIsShownBackButton(Context context) {
        return true;
    }

    /**
     * Week start defaults to 0 when unset.
     */
    public static int getWeekStartDay(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String val = prefs.getString(context.getResources().getString(R.string.preference_week_start_day), null);
        if (val == null)
            return 0;
        else
            return (Integer.valueOf(val));
    }

    /**
     * Read in onCreate to choose the style and in both permission dialogs to tint them; defaults
     * to off.
     */
    public static boolean getIsDarkTheme(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getResources().getString(R.string.preference_is_dark_theme), false);
    }

    /**
     * Returns a new DarkTheme on each call; the context is not used.
     */
    public static DarkTheme getDarkTheme(Context context) {
        return new DarkTheme();
    }

    /**
     * Defaults to true, so the notification prompt can appear until the user picks Never in
     * showNotificationPermissionDialog.
     */
    public static boolean getIsAskNotificationPermission(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getResources().getString(R.string.preference_is_ask_notification_perms), true);
    }

    /**
     * The Never button calls this with false, which stops CheckNotificationPermissions from asking
     * again.
     */
    public static void saveIsAskNotificationPermission(Context context, boolean isAsk) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(context.getResources().getString(R.string.preference_is_ask_notification_perms), isAsk);
        edit.commit();
    }

    /**
     * CheckNotificationPermissions skips the prompt when this stored flag is true; it defaults to
     * false.
     */
    public static boolean getNotificationPermission(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getResources().getString(R.string.preference_notification_perms), false);
    }

    public static void saveNotificationPermission(Context context, boolean isNotify) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(context.getResources().getString(R.string.preference_notification_perms), isNotify);
        edit.commit();
    }


    /**
     * Sends an explicit ACTION_APPWIDGET_UPDATE broadcast to each of the four widget providers
     * with the ids of that provider's placed widgets. When none are placed the id array is empty,
     * and the broadcast is still sent.
     */
    void updateWidget() {
        Intent i = new Intent(this, WidgetProvider.class);
        i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(
                getApplication()).getAppWidgetIds(
                new ComponentName(getApplication(), WidgetProvider.class));
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(i);

        i = new Intent(this, WidgetProviderPayable.class);
        i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        ids = AppWidgetManager.getInstance(
                getApplication()).getAppWidgetIds(
                new ComponentName(getApplication(), WidgetProviderPayable.class));
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(i);


        i = new Intent(this, WidgetProviderReceivable.class);
        i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        ids = AppWidgetManager.getInstance(
                getApplication()).getAppWidgetIds(
                new ComponentName(getApplication(), WidgetProviderReceivable.class));
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(i);

        // today widget
        i = new Intent(this, WidgetProviderTodayBills.class);
        i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        //  refresh the list view in the widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
        // For the today-bills widget the list data is also marked changed, so the collection
        // behind R.id.lists reloads its items and not just the outer layout.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                new ComponentName(getApplication(), WidgetProviderTodayBills.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.lists);
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        sendBroadcast(i);
    }


    //  get SD write permission preference
    public static boolean getWritePermission(Context context) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getResources().getString(R.string.preference_write_perms), false);
    }

    //  save SD write permission preference
    public static void saveWritePermission(Context context, boolean isSDPrefPermit) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(context.getResources().getString(R.string.preference_write_perms), isSDPrefPermit);
        edit.commit();
    }

    // check Android version and pass on operation for relevant
    private void CheckPermissions() {
        // From Android 11 the backup is written to a document the user creates through the picker,
        // which needs no storage permission, so the check is skipped.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            proceedAfterPermission();
        } else if (isPermissionGranted()) {
            proceedAfterPermission();
        } else {
            requestPermission();
        }

    }

    // check for permission
    private boolean isPermissionGranted() {
        return ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // Delegates to CheckPermissionsForOldVersions, which checks again and then chooses between
        // prompt, explanation and settings route.
        CheckPermissionsForOldVersions();

    }


    //  check storage permission
    void CheckPermissionsForOldVersions() {
        try {
            // Before API 23 storage permission is granted at install, so the operation goes
            // straight on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // A rationale means the user declined before, so an explanation comes before
                    // the prompt. With no rationale after an earlier request (getWritePermission
                    // true), further prompts are taken as blocked, so the dialog leads to app
                    // settings instead. Otherwise this is the first request.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        showPermissionsDialog(true);
                    else if (getWritePermission(context))
                        showPermissionsDialog(false);
                    else ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                    // Recorded after every one of the three branches, so the next denial without
                    // rationale is routed to settings.
                    saveWritePermission(context, true);
                } else proceedAfterPermission();
            } else proceedAfterPermission();
        } catch (Exception e) {
            // Any exception from these checks is shown to the user as a long toast of its message.
            Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //  show permission dialog
    void showPermissionsDialog(final boolean showPrompt) {
        // With showPrompt true, Allow opens the system permission prompt; with false, it opens
        // this app's details screen, and onActivityResult rechecks the permission on return.
        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);
        Resources res = context.getResources();
        final TextView tvHeader = dialog.findViewById(R.id.title);
        TextView tvBody = dialog.findViewById(R.id.tvmessagedialogtext);
        Button yesButton = dialog.findViewById(R.id.bmessageDialogYes);
        Button noButton = dialog.findViewById(R.id.bmessageDialogNo);

        tvHeader.setText(R.string.permission_storage_title);
        Utils.setTitleFont(tvHeader, context);
        tvBody.setText(res.getString(R.string.allow_permission));
        yesButton.setText(res.getString(R.string.allow));
        noButton.setText(res.getString(R.string.cancel));
        yesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (showPrompt) {
                    ActivityCompat.requestPermissions(Preferences.this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                } else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    // REQUEST_PERMISSION_SETTING_1 has the same value, 101, as
                    // REQUEST_PERMISSION_SETTING, the code onActivityResult checks.
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING_1);
                    Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
                }
            }
        });
        noButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // In the dark theme the header, body, divider and buttons are recoloured; SRC_IN paints
        // each button background in the header colour while keeping the shape's own alpha.
        if (getIsDarkTheme(context)) {
            DarkTheme theme = getDarkTheme(context);
            tvHeader.setTextColor(theme.getTitleColor());
            ((LinearLayout) dialog.findViewById(R.id.title_layout)).setBackgroundColor(theme.getHeaderColor());
            tvHeader.setBackgroundColor(theme.getHeaderColor());

            ((LinearLayout) dialog.findViewById(R.id.layout_root)).setBackgroundColor(theme.getBackgroundColor());
            dialog.findViewById(R.id.line_view).setBackgroundColor(theme.getBackgroundColor());
            ((TextView) dialog.findViewById(R.id.tvmessagedialogtext)).setTextColor(theme.getTextColor());
            PorterDuffColorFilter filter = new PorterDuffColorFilter(theme.getHeaderColor(), PorterDuff.Mode.SRC_IN);
            yesButton.getBackground().setColorFilter(filter);
            noButton.getBackground().setColorFilter(filter);
            yesButton.setTextColor(theme.getMainButtonTextColor());
            noButton.setTextColor(theme.getMainButtonTextColor());
        }
        dialog.show();
    }

    // proceed after checking storage permissions
    private void proceedAfterPermission() {
        // Only OPERATION_BACKUP_SD has a case, so any other value of operation, including the
        // initial 0, does nothing.
        switch (operation) {
            case OPERATION_BACKUP_SD:
                // Same level as VERSION_CODES.R in CheckPermissions. The picker path and
                // the permission skip have to switch at the same level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    backupFileRequest();
                } else
                    DBExportImport.exportDb(context);
                break;
        }
    }

    // handles the return from the app settings screen and from the backup file picker
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A return from the app settings screen is followed by a fresh permission check, because
        // the user may not have granted anything there. The storage and notification settings
        // routes both start with the value 101, so either return reruns this check and, if storage
        // is granted, the pending operation.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // Got Permission
                proceedAfterPermission();
            }
        } else if (requestCode == REQUEST_PERMISSION_FILE_BACKUP_CREATE && resultCode == RESULT_OK) {
            // Only a confirmed picker result carries a URI; cancelling gives another result code,
            // and nothing is written.
            if (data.getData() != null) Preferences.this.createBackup(data.getData());
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTIFICATION_PERMISSION_CONSTANT has its own value, so only storage results arrive in
        // this branch.
        if (requestCode == EXTERNAL_STORAGE_PERMISSION_CONSTANT) {
            // An empty grantResults array means the request was interrupted, and it is handled
            // like a denial.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                proceedAfterPermission();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Denied with a rationale: the explanation dialog is shown again, with the system
                // prompt as its action. Denied without one: only a toast.
                showPermissionsDialog(true);
            } else {
                Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    // request for new Backup file to be created
    private void backupFileRequest() {
        // Asks the system picker to create a new document with the SQLite MIME type and a
        // suggested name; the chosen URI comes back to onActivityResult under
        // REQUEST_PERMISSION_FILE_BACKUP_CREATE.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/x-sqlite3");
        intent.putExtra(Intent.EXTRA_TITLE, "Bills Organizer Free.db");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // EXTRA_INITIAL_URI exists from API 26, hence the version check.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("/Documents"));
        }
        startActivityForResult(intent, REQUEST_PERMISSION_FILE_BACKUP_CREATE);
    }

    // create Backup file
    private void createBackup(Uri uri) {
        // Copies the app's database file byte for byte into the document the user created, opened
        // in write mode. Both success and an IOException end with a toast.
        File exportedFile = new File("");
        ParcelFileDescriptor pfd = null;
        FileOutputStream fileOutputStream = null;
        try {

            // openFileDescriptor may return null; in that case nothing is copied and no toast is
            // shown.
            pfd = getContentResolver().openFileDescriptor(uri, "w");
            if (pfd != null) {
                // getDatabasePath resolves the database name inside the app's databases directory,
                // giving the file the copy reads from.
                exportedFile = getDatabasePath(DBExportImport.DATABASE_NAME);
                fileOutputStream =
                        new FileOutputStream(pfd.getFileDescriptor());
                FileInputStream fis = new FileInputStream(exportedFile);

                FileChannel src = fis.getChannel();
                FileChannel dst = fileOutputStream.getChannel();
                try {
                    // transferTo copies from position 0 for the source's full size. The inner
                    // finally closes both channels whether or not the copy succeeds, and the
                    // rethrown IOException reaches the outer handler for the failure toast.
                    src.transferTo(0, src.size(), dst);
                } catch (IOException ex) {
                    throw ex;
                } finally {
                    if (src != null) {
                        src.close();
                    }
                    if (dst != null) {
                        dst.close();
                    }
                }
                fileOutputStream.close();
                pfd.close();
                Toast.makeText(context, resources.getString(R.string.LBackupSucc), Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, resources.getString(R.string.LBackupFailed), Toast.LENGTH_SHORT).show();
        } finally {
            // A failed open or copy still closes the stream and the descriptor; closing again
            // after the success path does nothing.
            try {
                if (fileOutputStream != null) fileOutputStream.close();
                if (pfd != null) pfd.close();
            } catch (IOException e) {
            }
        }
    }

    ////Restore methods
    // get Restore file request
    void restoreBackupFileRequest() {
        // Opens the content picker for files of any MIME type; the choice is returned under
        // REQUEST_PERMISSION_FILE_RESTORE_READ.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("/Documents"));
        }
        startActivityForResult(intent, REQUEST_PERMISSION_FILE_RESTORE_READ);
    }

    // restore Backup file
    boolean saveFileToAppDataDirectoryAndRestoreBackupFile(Uri uri) {
        // Copies the chosen file into the database file that DBExportImport names in the app data
        // directory, then hands that file to restoreDBFromAppDataDirectory. Returns true once that
        // call is reached. Returns false when no descriptor could be opened, after a toast, or
        // when an IOException occurs.
        try {
            ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");
            if (pfd != null) {
                FileInputStream fileInputStream =
                        new FileInputStream(pfd.getFileDescriptor());
                File dbFile = DBExportImport.getAppDataDirectoryDBFile(context);
                // The file is created only when absent; an existing one is truncated and rewritten
                // by the FileOutputStream.
                if (!dbFile.exists()) dbFile.createNewFile();
                FileOutputStream fileOutputStream =
                        new FileOutputStream(dbFile);
                FileChannel src = fileInputStream.getChannel();
                FileChannel dst = fileOutputStream.getChannel();

                try {
                    src.transferTo(0, src.size(), dst);
                } catch (IOException ex) {
                    throw ex;
                } finally {
                    if (src != null) {
                        src.close();
                    }
                    if (dst != null) {
                        dst.close();
                    }
                }
                fileOutputStream.close();
                fileInputStream.close();
                pfd.close();
                //  restore files from App data dir
                DBExportImport.restoreDBFromAppDataDirectory(dbFile, context);
                return true;
            } else {
                // no backup files found
                Toast.makeText(context, R.string.no_backup_files_were_found, Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // Prompt the user to grant permissions to show Notification Once only
    private void CheckNotificationPermissions() {
        // The flag is set before any test, so even when the conditions below skip the prompt,
        // later reminder-type changes in this instance do not check again.
        if (!isNotificationPermissionCheck) {
            isNotificationPermissionCheck = true;
            // Asks only if the user has not chosen Never and the stored notification flag is
            // false, and only on API 33 and later, where POST_NOTIFICATIONS is a runtime
            // permission, and only while it is denied.
            if (getIsAskNotificationPermission(context) && !getNotificationPermission(context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                        // When the system reports a rationale, the dialog's Allow opens app
                        // settings; otherwise Allow shows the system prompt.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                            showNotificationPermissionDialog(false);
                        } else {
                            showNotificationPermissionDialog(true);
                        }
                    }
            }
        }
    }

    /**
     * Uses the same dialog layout as the storage dialog, with its third button made visible as
     * Later. Allow either prompts or opens settings, depending on showprompt. Later only
     * dismisses, so the question can come back in a new activity instance. Never stores false for
     * the ask flag.
     */
    void showNotificationPermissionDialog(final boolean showprompt) {
        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);
        Resources res = context.getResources();
        final TextView tvHeader = ((TextView) dialog.findViewById(R.id.title));
        TextView tvBody = ((TextView) dialog.findViewById(R.id.tvmessagedialogtext));
        dialog.setCancelable(true);
        Button yesButton = (Button) dialog.findViewById(R.id.bmessageDialogYes);
        Button noButton = (Button) dialog.findViewById(R.id.bmessageDialogNo);
        Button snoozeButton = (Button) dialog.findViewById(R.id.snooze);

        snoozeButton.setVisibility(View.VISIBLE);
        tvHeader.setText(R.string.permission_notification_title);
        tvBody.setText(res.getString(R.string.permission_alert_notification));
        yesButton.setText(res.getString(R.string.allow));
        snoozeButton.setText(res.getString(R.string.later));
        noButton.setText(res.getString(R.string.never));
        yesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (showprompt) {
                    ActivityCompat.requestPermissions(Preferences.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_PERMISSION_CONSTANT);
                } else { // enable notifications from permissions
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    Toast.makeText(getBaseContext(), "Go to Permissions to Grant Notifications", Toast.LENGTH_LONG).show();
                }
            }
        });
        snoozeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        noButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Once false is stored, getIsAskNotificationPermission makes every later
                // CheckNotificationPermissions call skip the dialog.
                saveIsAskNotificationPermission(context, false);
            }
        });
        // All three buttons, Later included, get the header-colour tint, as in the storage dialog.
        if (getIsDarkTheme(context)) {
            DarkTheme theme = getDarkTheme(context);
            tvHeader.setTextColor(theme.getTitleColor());
            ((LinearLayout) dialog.findViewById(R.id.title_layout)).setBackgroundColor(theme.getHeaderColor());
            tvHeader.setBackgroundColor(theme.getHeaderColor());

            ((LinearLayout) dialog.findViewById(R.id.layout_root)).setBackgroundColor(theme.getBackgroundColor());
            dialog.findViewById(R.id.line_view).setBackgroundColor(theme.getBackgroundColor());
            ((TextView) dialog.findViewById(R.id.tvmessagedialogtext)).setTextColor(theme.getTextColor());
            PorterDuffColorFilter filter = new PorterDuffColorFilter(theme.getHeaderColor(), PorterDuff.Mode.SRC_IN);
            yesButton.getBackground().setColorFilter(filter);
            snoozeButton.getBackground().setColorFilter(filter);
            noButton.getBackground().setColorFilter(filter);
            yesButton.setTextColor(theme.getMainButtonTextColor());
            snoozeButton.setTextColor(theme.getMainButtonTextColor());
            noButton.setTextColor(theme.getMainButtonTextColor());
        }
        dialog.show();
    }

}
