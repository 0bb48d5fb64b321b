/*
 * Robolectric tests for the home screens that Main hands over to, one for each value of the home
 * screen style preference. The home helper adds a category, launches Main with the launcher
 * intent, checks which screen Main starts next and builds that screen from the same intent. Each
 * test sets preferences through the imported pref helper before anything is built. After a theme
 * or style change, a pause and resume must make the screen start its replacement and finish
 * itself. The started helper reads the replacement's class name.
 */
package com.obsatra.android.bills.trail;

import static com.obsatra.android.bills.trail.StartJobsTest.addCategory;
import static com.obsatra.android.bills.trail.StartJobsTest.launcher;
import static com.obsatra.android.bills.trail.StartJobsTest.pref;
import static com.obsatra.android.bills.trail.StartJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3 to 5: the three home screen styles. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /** Launches Main as the launcher does and starts the home screen it hands over to. */
    static <T extends Activity> ActivityController<T> home(Class<T> cls) {
        // A category is added before Main runs, and the assertion below expects Main's first
        // started screen to be cls itself, so each caller depends on this setup.
        addCategory("Rent", null);
        // setup() takes Main through create, start and resume; getNextStartedActivity then takes
        // the first intent Main sent.
        Intent next = shadowOf(Robolectric.buildActivity(Main.class, launcher()).setup().get()).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // The home screen is built from Main's own intent, so any extras Main put on it reach the
        // screen as they would on a device.
        return Robolectric.buildActivity(cls, next).setup();
    }

    /**
     * Returns the resource id that the tab's icon drawable was created from, so icons can be
     * compared with R.drawable ids. It needs a tab with a custom view that holds R.id.icon.
     */
    static int iconRes(TabLayout.Tab tab) {
        return shadowOf(((ImageView) tab.getCustomView().findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void defaultTabs_showFiveTabsWithIcons_bannerHidden() {
        DefaultTabsHomeScreen a = home(DefaultTabsHomeScreen.class).get();
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        // The two arrays run in parallel: entry i is the title and light icon expected on tab i.
        String[] titles = {"Upcoming", "Calendar", "List", "Statistics", "More"};
        int[] icons = {R.drawable.tab_home, R.drawable.tab_calendar, R.drawable.tab_list, R.drawable.tab_statistics, R.drawable.tab_more};
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.title)).getText().toString());
            assertEquals(icons[i], iconRes(tabs.getTabAt(i)));
        }
        // No default home screen preference is set here, so the first tab starts selected.
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void defaultTabs_darkIcons_defaultHomeScreenPicksTab_restartOnThemeChange_moveOnStyleChange() {
        pref(R.string.preference_is_dark_theme, true);
        // The preference counts from one: "2" selects tab position 1, and in the next style's test
        // "3" selects position 2.
        pref(R.string.preference_default_home_screen, "2");
        ActivityController<DefaultTabsHomeScreen> c = home(DefaultTabsHomeScreen.class);
        TabLayout tabs = c.get().findViewById(R.id.tabLayout);
        assertEquals(R.drawable.tab_more_dark, iconRes(tabs.getTabAt(4)));
        assertEquals(1, tabs.getSelectedTabPosition());
        // The page for position 1 is the calendar fragment, found under tag f1.
        assertTrue(c.get().getSupportFragmentManager().findFragmentByTag("f1") instanceof CalendarStyleFragment);

        pref(R.string.preference_is_dark_theme, false);
        // The theme now differs from the one the screen was built with, so resume restarts the
        // same class and finishes the old instance.
        c.pause().resume();
        assertEquals(".DefaultTabsHomeScreen", started(c.get()));
        assertTrue(c.get().isFinishing());

        // A fresh controller is built under the light theme that is now stored, so the next resume
        // sees a style and language change but no theme change.
        c = Robolectric.buildActivity(DefaultTabsHomeScreen.class).setup();
        pref(R.string.preference_home_screen_style, "3");
        Preferences.setLanguageCode(c.get(), "fr"); // the style move alone opens a screen
        c.pause().resume();
        assertEquals(".SlideMenuHomeScreen", started(c.get()));
        // started gives null once no intent is left, so exactly one screen was opened although the
        // language changed as well.
        assertNull(started(c.get()));
        assertTrue(c.get().isFinishing());

        pref(R.string.preference_home_screen_style, "1");
        // The copy class is built while the style is 1, and the style is then moved to 2 before it
        // resumes.
        ActivityController<DefaultTabsHomeScreenCopy> copy = Robolectric.buildActivity(DefaultTabsHomeScreenCopy.class).setup();
        pref(R.string.preference_home_screen_style, "2");
        Preferences.setLanguageCode(copy.get(), "en");
        copy.pause().resume();
        assertEquals(".NewTabsHomeScreen", started(copy.get()));
        assertNull(started(copy.get()));
        assertTrue(copy.get().isFinishing());

        // This controller is built while the style preference still holds 2. Switching it to 1 and
        // changing the language makes resume start Main instead of a home screen.
        c = Robolectric.buildActivity(DefaultTabsHomeScreen.class).setup();
        pref(R.string.preference_home_screen_style, "1");
        Preferences.setLanguageCode(c.get(), "de");
        c.pause().resume();
        assertEquals(".Main", started(c.get()));
    }

    @Test
    public void newTabs_toolbarAndPagerTabs_defaultHomeScreenPicksTab() {
        pref(R.string.preference_home_screen_style, "2");
        pref(R.string.preference_default_home_screen, "3");
        NewTabsHomeScreen a = home(NewTabsHomeScreen.class).get();
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        // The app title is read from the custom view set on the support action bar, not from the
        // toolbar's own title.
        assertEquals("Bills Organizer", ((TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_textview)).getText().toString());
        assertTrue(toolbar.isShown());
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        assertEquals("Upcoming", tabs.getTabAt(0).getText().toString());
        assertEquals(2, tabs.getSelectedTabPosition());
    }

    @Test
    public void newTabs_darkToolbar_restartOnThemeChange_moveOnStyleChange() {
        pref(R.string.preference_home_screen_style, "2");
        pref(R.string.preference_is_dark_theme, true);
        ActivityController<NewTabsHomeScreen> c = home(NewTabsHomeScreen.class);
        // In the dark theme the toolbar background is a ColorDrawable with the dark theme's header
        // color.
        assertEquals(new DarkTheme().getHeaderColor(), ((ColorDrawable) c.get().findViewById(R.id.toolbar).getBackground()).getColor());

        pref(R.string.preference_is_dark_theme, false);
        c.pause().resume();
        assertEquals(".NewTabsHomeScreen", started(c.get()));
        assertTrue(c.get().isFinishing());

        c = Robolectric.buildActivity(NewTabsHomeScreen.class).setup();
        pref(R.string.preference_home_screen_style, "1");
        Preferences.setLanguageCode(c.get(), "fr"); // the style move alone opens a screen
        c.pause().resume();
        assertEquals(".DefaultTabsHomeScreen", started(c.get()));
        assertNull(started(c.get()));
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void slideMenu_rowShowsItsFragmentAndIsHighlighted() {
        pref(R.string.preference_home_screen_style, "3");
        SlideMenuHomeScreen a = home(SlideMenuHomeScreen.class).get();
        // Idling the main looper runs posted work, so the menu rows and the first fragment exist
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = a.findViewById(R.id.navList);
        int title = a.getColor(R.color.title);
        assertEquals("Upcoming", row(menu, 0).getText().toString());
        // The selected row's title uses R.color.title.
        assertEquals(title, row(menu, 0).getCurrentTextColor());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof OverviewFragment);

        // Passes the fourth child view, position 3 and id 3, the same way a tap on that row would.
        menu.performItemClick(menu.getChildAt(3), 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof StatisticsFragment);
        assertEquals(title, row(menu, 3).getCurrentTextColor());
        // Once row 3 is selected, row 0 goes back to white, so only one row is highlighted at a
        // time.
        assertEquals(Color.WHITE, row(menu, 0).getCurrentTextColor());
    }

    @Test
    public void slideMenu_darkIcons_restartOnThemeChange_moveOnStyleChange() {
        pref(R.string.preference_home_screen_style, "3");
        pref(R.string.preference_is_dark_theme, true);
        ActivityController<SlideMenuHomeScreen> c = home(SlideMenuHomeScreen.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = c.get().findViewById(R.id.navList);
        // The third menu row shows the dark variant of the list icon.
        assertEquals(R.drawable.tab_list_dark, shadowOf(((ImageView) menu.getChildAt(2).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

        pref(R.string.preference_is_dark_theme, false);
        c.pause().resume();
        assertEquals(".SlideMenuHomeScreen", started(c.get()));
        assertTrue(c.get().isFinishing());

        c = Robolectric.buildActivity(SlideMenuHomeScreen.class).setup();
        pref(R.string.preference_home_screen_style, "2");
        // Going from style 3 to style 2 makes this screen hand over to the new tabs screen.
        c.pause().resume();
        assertEquals(".NewTabsHomeScreen", started(c.get()));
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void notificationPrompt_neverStopsAskingOnLaterHomeScreens() {
        DefaultTabsHomeScreen a = home(DefaultTabsHomeScreen.class).get();
        // The first home screen shows the notification prompt while it is being set up.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Notifications", ((TextView) d.findViewById(R.id.title)).getText().toString());
        Button never = d.findViewById(R.id.bmessageDialogNo);
        assertEquals("Never", never.getText().toString());
        // Never closes the dialog and stores false for the ask-permission preference.
        never.performClick();
        assertFalse(d.isShowing());
        assertFalse(Preferences.getIsAskNotificationPermission(a));
        Robolectric.buildActivity(NewTabsHomeScreen.class).setup();
        // The latest dialog is still the old one, so the second home screen opened no new prompt.
        assertSame(d, ShadowDialog.getLatestDialog());
    }

    /**
     * getChildAt indexes visible children, so position matches the list position only while the
     * list is scrolled to the top.
     */
    static TextView row(ListView menu, int position) {
        return menu.getChildAt(position).findViewById(R.id.title);
    }
}
