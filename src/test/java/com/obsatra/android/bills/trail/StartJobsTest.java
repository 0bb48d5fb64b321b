/*
 * Robolectric tests of what happens at launch. With a password stored, Main first shows a password
 * dialog. It then goes to LanguageList when no live category exists, or to one of three home
 * screens chosen by the home-style preference, and it schedules a daily alarm. LanguageList saves
 * the chosen language; on a first run it also seeds the default categories and hands back to Main,
 * while from settings it only saves and finishes. Static helpers write preferences, insert
 * categories through the content resolver, read started activities and collect visible texts.
 */
package com.obsatra.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.obsatra.android.bills.trail.db.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 1 (launch gate) and 2 (language list). */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Application context used for preferences, the content resolver and the alarm service.
     */
    final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * The package's launcher intent, so Main is started the way the launcher would start it.
     */
    static Intent launcher() {
        Context c = RuntimeEnvironment.getApplication();
        return c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
    }

    /**
     * A Boolean is stored with putBoolean; any other value is cast to String, so only these two
     * types can be passed.
     */
    static void pref(int key, Object value) {
        Context c = RuntimeEnvironment.getApplication();
        if (value instanceof Boolean)
            PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean(c.getString(key), (Boolean) value).commit();
        else
            PreferenceManager.getDefaultSharedPreferences(c).edit().putString(c.getString(key), (String) value).commit();
    }

    /**
     * Inserts through the content provider; a null isDeleted leaves the flag null, and the launch
     * test treats such a category as live.
     */
    static void addCategory(String name, Integer isDeleted) {
        ContentValues v = new ContentValues();
        v.put(Category.CATERGORY_NAME, name);
        v.put(Category.IS_DELETED, isDeleted);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Category.CONTENT_URI, v);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call yields the next one
     * or null; the short class name is relative to the package, for example ".LanguageList".
     */
    static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getShortClassName();
    }

    /**
     * Depth-first walk that keeps only shown TextViews; view groups are descended into whether
     * shown or not.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Types the password and presses Yes, the same path as a user tap.
     */
    static void enter(Dialog d, String password) {
        ((EditText) d.findViewById(R.id.passwordtext)).setText(password);
        d.findViewById(R.id.bmessageDialogYes).performClick();
    }

    @Test
    public void passwordGate_wrongEntryShowsMessageAndHint_rightEntryGoesOn() {
        // A wrong entry closes the dialog, opens a new one saying "Incorrect password" and shows
        // the hint as a toast, "Hint : pin"; nothing is started yet.
        Preferences.savePassword(ctx, "1234");
        Preferences.savePasswordHint(ctx, "pin");
        Main main = Robolectric.buildActivity(Main.class, launcher()).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Security", text(d, R.id.title));
        assertEquals("Enter password", text(d, R.id.tvmessagedialogtext));

        enter(d, "0000");
        Dialog again = ShadowDialog.getLatestDialog();
        assertFalse(d.isShowing());
        assertTrue(again.isShowing());
        assertEquals("Incorrect password", text(again, R.id.tvmessagedialogtext));
        assertEquals("Hint : pin", ShadowToast.getTextOfLatestToast());
        assertNull(started(main));

        // The right entry in the second dialog starts LanguageList, since no categories exist, and
        // finishes Main.
        enter(again, "1234");
        assertFalse(again.isShowing());
        assertEquals(".LanguageList", started(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void passwordGate_backClosesTheApp_darkDialog() {
        Preferences.savePassword(ctx, "1234");
        pref(R.string.preference_is_dark_theme, true);
        Main main = Robolectric.buildActivity(Main.class, launcher()).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(new DarkTheme().getBackgroundColor(),
                ((ColorDrawable) d.findViewById(R.id.layout_root).getBackground()).getColor());

        // Back closes the dialog and finishes Main without starting anything.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(d.isShowing());
        assertTrue(main.isFinishing());
        assertNull(started(main));
    }

    @Test
    public void passwordGate_enterKeyChecksTheEntryOnce() {
        Preferences.savePassword(ctx, "1234");
        Main main = Robolectric.buildActivity(Main.class, launcher()).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.passwordtext)).setText("1234");
        // Both ENTER down and up are sent; the second started() returning null proves the entry is
        // checked and acted on only once.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(".LanguageList", started(main));
        assertNull(started(main));
    }

    @Test
    public void launch_routesByLiveCategoryAndHomeStyle_andArmsDailyAlarm() {
        // Only a deleted category: still the first run.
        addCategory("Old", Utils.IS_DELETED);
        assertEquals(".LanguageList", started(Robolectric.buildActivity(Main.class, launcher()).setup().get()));
        // The launch schedules a repeating alarm with a one-day interval.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // A category with a null deleted flag counts as live; home styles 1 to 3 map to
        // homes[style - 1].
        addCategory("Rent", null);
        String[] homes = {".DefaultTabsHomeScreen", ".NewTabsHomeScreen", ".SlideMenuHomeScreen"};
        for (int style = 1; style <= 3; style++) {
            pref(R.string.preference_home_screen_style, String.valueOf(style));
            assertEquals(homes[style - 1], started(Robolectric.buildActivity(Main.class, launcher()).setup().get()));
        }
        // Style "4" has no mapping: Main starts nothing and stays open.
        pref(R.string.preference_home_screen_style, "4");
        Main main = Robolectric.buildActivity(Main.class, launcher()).setup().get();
        assertNull(started(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void languageList_firstRunChoiceSavesLanguageSeedsCategoriesAndGoesBackThroughMain() {
        // First-run intent without the pref_call extra; idling the main looper lets the list rows
        // be laid out before their texts are read.
        LanguageList list = Robolectric.buildActivity(LanguageList.class, new Intent(ctx, LanguageList.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = list.findViewById(R.id.event_list);
        List<String> rows = texts(lv);
        // Language names carry a trailing space, and the style control stays hidden on a first
        // run.
        assertEquals("English ", rows.get(0));
        assertEquals("Deutsch ", rows.get(1));
        assertEquals(View.GONE, list.findViewById(R.id.style).getVisibility());

        // Picking Deutsch saves the code and name, leaves the currency symbol at "$", seeds one
        // category per maincategories_array entry, then starts Main and finishes.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        assertEquals("de", Preferences.getLanguageCode(ctx));
        assertEquals("Deutsch ", Preferences.getLanguageName(ctx));
        assertEquals("$", Preferences.getCurrencySymbol(ctx));
        Cursor c = ctx.getContentResolver().query(Category.CONTENT_URI, null, null, null, null);
        assertEquals(ctx.getResources().getStringArray(R.array.maincategories_array).length, c.getCount());
        c.close();
        assertEquals(".Main", started(list));
        assertTrue(list.isFinishing());

        // Main now finds live categories and opens the default home screen.
        assertEquals(".DefaultTabsHomeScreen", started(Robolectric.buildActivity(Main.class, launcher()).setup().get()));
    }

    @Test
    public void languageList_fromSettingsOnlySavesTheLanguage_darkTheme() {
        pref(R.string.preference_is_dark_theme, true);
        // With pref_call set, the style control is shown; picking position 2 saves "es" but seeds
        // no categories and starts nothing, only finishing.
        Intent i = new Intent(ctx, LanguageList.class).putExtra("pref_call", true);
        LanguageList list = Robolectric.buildActivity(LanguageList.class, i).setup().get();
        assertEquals(new DarkTheme().getBackgroundColor(),
                ((ColorDrawable) list.findViewById(R.id.main_layout).getBackground()).getColor());
        assertEquals(View.VISIBLE, list.findViewById(R.id.style).getVisibility());

        ListView lv = list.findViewById(R.id.event_list);
        lv.performItemClick(null, 2, 2);
        assertEquals("es", Preferences.getLanguageCode(ctx));
        Cursor c = ctx.getContentResolver().query(Category.CONTENT_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
        assertNull(started(list));
        assertTrue(list.isFinishing());
    }
}
