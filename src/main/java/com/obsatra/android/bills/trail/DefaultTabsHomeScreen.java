/*
 * Hosts the main five-page tabbed screen. onCreate applies window and theme settings before
 * super.onCreate, reschedules the alarms and starts the consent and ad flow. It then wires a
 * ViewPager2 to a TabLayout whose custom tab views come from the title and icon arrays, indexed by
 * page position. onResume compares stored preferences with the values captured at creation, and
 * replaces this activity when the theme, home screen style or language no longer match. Both the
 * consent callback and the direct consent check lead into initializeMobileAdsSdk, which an atomic
 * flag limits to one run, and the notification prompt is considered at most once per instance.
 */
package com.obsatra.android.bills.trail;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.obsatra.android.bills.trail.reminder.AlarmScheduler;

import java.util.concurrent.atomic.AtomicBoolean;

public class DefaultTabsHomeScreen extends AppCompatActivity {

    /**
     * Tab titles, both icon arrays and the position constants below are all indexed by page
     * position, so they must keep the same length and order. getItemCount returns this array's
     * length, 5, which bounds every index used on the other arrays.
     */
    private static final int[] tabTitles = {R.string.upcoming, R.string.calendar, R.string.list, R.string.statistics, R.string.more};
    /**
     * Set by the first initializeMobileAdsSdk call; getAndSet makes every later call, whether from
     * the consent callback or the direct check, return early.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private final int[] tabIcons = {R.drawable.tab_home, R.drawable.tab_calendar, R.drawable.tab_list, R.drawable.tab_statistics, R.drawable.tab_more};
    private final int[] tabIconsDark = {R.drawable.tab_home_dark, R.drawable.tab_calendar_dark, R.drawable.tab_list_dark, R.drawable.tab_statistics_dark, R.drawable.tab_more_dark};
    /**
     * Page positions used by createFragment; they follow the index order of tabTitles, tabIcons
     * and tabIconsDark.
     */
    static final int overviewPosition = 0;
    static final int calendarPosition = 1;
    static final int listPosition = 2;
    static final int statisticsPosition = 3;
    static final int morePosition = 4;
    Context context;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private ViewPagerAdapter2 viewPagerAdapter;
    DarkTheme darkTheme;
    /**
     * Language code captured in onCreate; onResume compares it with the stored value to detect a
     * change.
     */
    String langCode = "";
    /**
     * Theme captured before super.onCreate; onResume restarts the activity when the stored value
     * differs, because the theme is only applied during creation.
     */
    boolean isDarkTheme = false;
    AdView mAdView;
    /**
     * Keeps the consent info request to one per activity instance.
     */
    boolean isConsentFormShown = false;
    boolean isNotificationPermissionCheck = false;
    /**
     * Request code passed when the app's settings page is opened from the notification prompt.
     */
    private static final int REQUEST_PERMISSION_SETTING_1 = 101;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the notification
     * permission answer.
     */
    private static final int NOTIFICATION_PERMISSION_CONSTANT = 100;
    private ConsentInformation consentInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception from enabling edge-to-edge is ignored and creation continues with the rest
        // of the window setup.
        try {
            EdgeToEdge.enable(this);
        } catch (Exception ignored) {

        }

        // Passing false to both appearance setters makes the status and navigation bar icons
        // light, for drawing over dark content.
        WindowInsetsControllerCompat wic = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        wic.setAppearanceLightStatusBars(false);
        wic = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        wic.setAppearanceLightNavigationBars(false);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Only on Android 10 and later, where the system may otherwise add a contrast scrim
            // behind the navigation bar.
            getWindow().setNavigationBarContrastEnforced(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Lets content extend into short-edge display cutouts; applyDisplayCutouts then pads
            // the views away from them.
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // The theme has to be chosen before super.onCreate and setContentView, or the dark style
        // would not reach the inflated layout.
        isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
        if (isDarkTheme) {
            setTheme(R.style.AppThemeDark);
            darkTheme = Preferences.getDarkTheme(getBaseContext());
        }
        super.onCreate(savedInstanceState);
        // The locale is applied to the base context here and again to the activity context once
        // the layout is set.
        Utils.setLanguage(getBaseContext());
        langCode = Preferences.getLanguageCode(getBaseContext());
        context = this;
        setContentView(R.layout.home_tabs_layout);

        // Reschedules both reminder alarms from the stored time each time this screen is created.
        setAlarm();
        Utils.setLanguage(context);

        Utils.updateAutoPayEvents(getBaseContext());

        // Starts the asynchronous consent check early; ads load only once consent allows them.
        requestConsentForm();

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        viewPagerAdapter = new ViewPagerAdapter2(this);
        viewPager.setAdapter(viewPagerAdapter);
        // A limit of 5 keeps all five pages attached, so switching tabs does not recreate their
        // fragments.
        viewPager.setOffscreenPageLimit(5);
        // clear all notifications
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes every notification this app has posted whenever the home screen is created.
        mNotificationManager.cancelAll();

        CheckNotificationPermissions();
        // The mediator calls this lambda once per page to build that tab's custom view; position
        // indexes the icon and title arrays, so these arrays must have at least getItemCount
        // entries.
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> {
                    // Inflated with a null parent because setCustomView attaches the view to the
                    // tab.
                    View rootView = LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.tab_indicator, null);
                    ImageView icon = rootView.findViewById(R.id.icon);
                    TextView title = rootView.findViewById(R.id.title);
                    if (isDarkTheme) {
                        icon.setImageResource(tabIconsDark[position]);
                    } else {
                        icon.setImageResource(tabIcons[position]);
                    }
                    title.setText(tabTitles[position]);
                    tab.setCustomView(rootView);
                }
        ).attach();

        // Stored value 1, 2 or 3 opens page 0, 1 or 2.
        int defaultHomeScreen = Preferences.getDefaultHomeScreen(getBaseContext());
        // Any other stored value leaves the pager on page 0, the overview.
        if (defaultHomeScreen >= 1 && defaultHomeScreen <= 3) {
            viewPager.setCurrentItem(defaultHomeScreen - 1, false);
        }

        // The TabLayout's first child is the strip holding one view per tab. Every tab first gets
        // the unselected background; then, in the light theme only, the selected tab is
        // overridden.
        final ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabStrip.getChildAt(i).setBackgroundResource(R.drawable.tab_unselected);
        }
        View selected = tabStrip.getChildAt(tabLayout.getSelectedTabPosition());
        // In the dark theme every tab keeps the unselected background.
        if (selected != null && !isDarkTheme) {
            selected.setBackgroundResource(R.drawable.tab_selected);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (!isDarkTheme) {
                    // Light theme only, matching the initial marking above.
                    tabStrip.getChildAt(tab.getPosition()).setBackgroundResource(R.drawable.tab_selected);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Reset in both themes; in the dark theme the tab already has this background.
                tabStrip.getChildAt(tab.getPosition()).setBackgroundResource(R.drawable.tab_unselected);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Installed after setContentView, because the listener looks up main_layout and tabLayout
        // by id.
        applyDisplayCutouts();
    }

    /**
     * Pads the root view's bottom by the combined system bar and cutout inset, so the bottom tab
     * bar clears the navigation bar. For example, a 48 px navigation bar gives the root 48 px of
     * bottom padding.
     */
    private void applyDisplayCutouts() {
        final View rootView = findViewById(R.id.main_layout);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsetsCompat) -> {
            // Get the insets that represent the system bars
            // and display cutouts.
            Insets insets = windowInsetsCompat.getInsets(
                    WindowInsetsCompat.Type.systemBars() |
                            WindowInsetsCompat.Type.displayCutout()
            );

            // Apply the insets as padding to the view.
            v.setPadding(0, 0, 0, insets.bottom);
            // Left and right insets go to the tab layout instead of the root, so the pages above
            // still span the full width.
            findViewById(R.id.tabLayout).setPadding(insets.left, 0, insets.right, 0);

            // Return the insets unconsumed so they keep passing
            // down to descendant views.
            return windowInsetsCompat;
        });
    }

    /**
     * Schedules both alarm variants, with the flag false and then true, at the same stored hour
     * and minute; what the flag selects is decided inside AlarmScheduler.
     */
    private void setAlarm() {
        Context baseContext = getBaseContext();
        int hours = Preferences.getAlarmHours(baseContext);
        int minutes = Preferences.getAlarmMinutes(baseContext);

        AlarmScheduler.SetAlarm(baseContext, false, hours, minutes);
        AlarmScheduler.SetAlarm(baseContext, true, hours, minutes);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A changed theme needs a full restart, because the theme is fixed in onCreate; the zero
        // transition hides the swap, and the return skips the remaining checks.
        if (isDarkTheme != Preferences.getIsDarkTheme(context)) {
            finish();
            startActivity(new Intent(context, DefaultTabsHomeScreen.class));
            overridePendingTransition(0, 0);
            return;
        }
        int homeScreenStyle = Preferences.getHomeScreenStyle(context);
        // Styles 2 and 3 hand over to other home screen activities; any other value keeps this
        // one.
        switch (homeScreenStyle) {
            case 2:
                startActivity(new Intent(context, NewTabsHomeScreen.class));
                finish();
                return;
            case 3:
                startActivity(new Intent(context, SlideMenuHomeScreen.class));
                finish();
                return;
        }

        // A changed language restarts from Main, because this screen's texts were set under the
        // old language code.
        if(!langCode.equalsIgnoreCase(Preferences.getLanguageCode(getBaseContext())))
        {

            startActivity(new Intent(context, Main.class));
            finish();

        }
    }

    /**
     * Hides the ad view, then asks the consent platform once per instance for updated consent
     * status. The success callback may show a consent form and, if ads can be requested,
     * initialize the SDK. Separately, consent from an earlier session allows initialization at
     * once, so both paths can reach initializeMobileAdsSdk.
     */
    private void requestConsentForm() {
        // An exception from finding or casting the ad view is ignored here; initializeMobileAdsSdk
        // looks the view up again.
        try {
            mAdView = (AdView) findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);
        } catch (Exception ex) {
            // ignored
        }
        consentInformation = UserMessagingPlatform.getConsentInformation(this);

        if (!isConsentFormShown) {
            isConsentFormShown = true;

            // Requests are not tagged as coming from users under the age of consent.
            ConsentRequestParameters params = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();

            consentInformation.requestConsentInfoUpdate(
                    this,
                    params,
                    () -> {
                        // The consent information state was updated.
                        // You are now ready to check if a form is
                        // available.
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                this,
                                loadAndShowError -> {
                                    // An error is only logged; the canRequestAds check below still
                                    // runs, since consent stored earlier may allow ads.
                                    if (loadAndShowError != null) {
                                        // Consent gathering failed.
                                        Log.w("TAG", String.format("%s: %s",
                                                loadAndShowError.getErrorCode(),
                                                loadAndShowError.getMessage()));
                                    }

                                    // Consent has been gathered.
                                    if (consentInformation.canRequestAds()) {
                                        initializeMobileAdsSdk();
                                    }
                                }
                        );

                    },
                    requestConsentError -> {
                        // Consent gathering failed.
                        Log.w("TAG", String.format("%s: %s",
                                requestConsentError.getErrorCode(),
                                requestConsentError.getMessage()));
                    });
        }
        // Check if you can initialize the Google Mobile Ads SDK in parallel
        // while checking for new consent information. Consent obtained in
        // the previous session can be used to request ads.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }
    }

    /**
     * Runs at most once: the first caller sets the flag and initializes the SDK, and later callers
     * return at once. The banner stays hidden until onAdLoaded makes it visible, so a pending load
     * leaves no empty banner space.
     */
    private void initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this);

        try {
            mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }

                public void onAdFailedToLoad(int errorCode) {
                    mAdView.setVisibility(View.GONE);
                    // Code to be executed when an ad request fails.
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            // An exception while setting up or loading the banner is printed, and the screen
            // carries on without an ad.
            e.printStackTrace();
        }
    }

    /**
     * Decides once per instance whether to prompt for notifications. It stops if the user chose
     * never, or if a grant was already recorded. It also stops before Android 13, or if the system
     * permission is not denied; otherwise it shows the custom dialog.
     */
    private void CheckNotificationPermissions() {
        if (!isNotificationPermissionCheck) {
            isNotificationPermissionCheck = true;
            boolean isAskNotificationPermission = Preferences.getIsAskNotificationPermission(context);
            if (!isAskNotificationPermission)
                return;
            boolean notificationPermission = Preferences.getNotificationPermission(context);
            if (!notificationPermission) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                        // The rationale flag is passed inverted: false makes accept show the
                        // system permission prompt, while true makes accept open the app's
                        // settings page.
                        boolean isShouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS);
                        // Should we show an explanation?
                        showNotificationPermissionDialog(!isShouldShowRequestPermissionRationale);
                    }
                }
            }
        }
    }

    /**
     * Custom three-button prompt. The button held in laterButton shows the "later" text and only
     * dismisses. neverButton shows "never" and turns off future prompts.
     */
    void showNotificationPermissionDialog(boolean isShowDialog) {
        // Builds the prompt from the shared dialog layout; isShowDialog decides whether accept
        // requests the permission directly or opens the app's settings page.
        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);

        Resources resources = context.getResources();
        TextView title = dialog.findViewById(R.id.title);
        final TextView text = dialog.findViewById(R.id.tvmessagedialogtext);
        Button acceptButton = dialog.findViewById(R.id.bmessageDialogYes);
        dialog.setCancelable(true);
        Button neverButton = dialog.findViewById(R.id.bmessageDialogNo);
        Button laterButton = dialog.findViewById(R.id.snooze);
        // Made visible because this prompt uses a third button.
        laterButton.setVisibility(View.VISIBLE);
        title.setText(R.string.permission_notification_title);
        text.setText(resources.getString(R.string.permission_alert_notification));
        acceptButton.setText(resources.getString(R.string.allow));
        laterButton.setText(resources.getString(R.string.later));
        neverButton.setText(resources.getString(R.string.never));

        Utils.setTitleFont(title, context);

        acceptButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (isShowDialog) {
                            // The answer arrives in onRequestPermissionsResult under
                            // NOTIFICATION_PERMISSION_CONSTANT.
                            ActivityCompat.requestPermissions(DefaultTabsHomeScreen.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_PERMISSION_CONSTANT);
                        } else {
                            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            // The user grants the permission on that page by hand; the toast tells
                            // them where to look.
                            startActivityForResult(intent, REQUEST_PERMISSION_SETTING_1);
                            Toast.makeText(getBaseContext(), "Go to Permissions to Grant Notifications", Toast.LENGTH_LONG).show();
                        }
                    }
                });

        laterButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });


        neverButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // With this preference false, CheckNotificationPermissions returns early
                        // in every later instance.
                        Preferences.saveIsAskNotificationPermission(context, false);
                    }
                });

        // The theme is read again from preferences, and the dialog views are recoloured to the
        // stored dark palette.
        boolean isDarkTheme = Preferences.getIsDarkTheme(context);
        if (isDarkTheme) {
            DarkTheme darkTheme = Preferences.getDarkTheme(context);
            title.setTextColor(darkTheme.getTitleColor());
            LinearLayout titleLayout = dialog.findViewById(R.id.title_layout);
            titleLayout.setBackgroundColor(darkTheme.getHeaderColor());
            title.setBackgroundColor(darkTheme.getHeaderColor());
            LinearLayout layout = dialog.findViewById(R.id.layout_root);
            layout.setBackgroundColor(darkTheme.getBackgroundColor());
            View lineView = dialog.findViewById(R.id.line_view);
            lineView.setBackgroundColor(darkTheme.getBackgroundColor());
            TextView text1 = dialog.findViewById(R.id.tvmessagedialogtext);
            text1.setTextColor(darkTheme.getTextColor());

            // SRC_IN tints each button background with the header colour while keeping the
            // drawable's shape.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(darkTheme.getHeaderColor(), PorterDuff.Mode.SRC_IN);
            acceptButton.getBackground().setColorFilter(colorFilter);
            laterButton.getBackground().setColorFilter(colorFilter);
            neverButton.getBackground().setColorFilter(colorFilter);

            acceptButton.setTextColor(darkTheme.getMainButtonTextColor());
            laterButton.setTextColor(darkTheme.getMainButtonTextColor());
            neverButton.setTextColor(darkTheme.getMainButtonTextColor());
        }

        dialog.show();
    }

    // handle the result of permission dialog
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because a single permission is requested. An empty
        // array stores nothing, and so does a denial, so the prompt can appear again on the next
        // creation.
        if (requestCode == NOTIFICATION_PERMISSION_CONSTANT) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    Preferences.saveNotificationPermission(getBaseContext(), true);
            }
        }
    }

    /**
     * Supplies the pager's fragments. createFragment builds a new fragment for each position
     * requested, and an unknown position falls back to the overview.
     */
    public class ViewPagerAdapter2 extends FragmentStateAdapter {
        public ViewPagerAdapter2(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int pos) {
            switch (pos) {
                case overviewPosition:
                default:
                    return new OverviewFragment();
                case calendarPosition:
                    return new CalendarStyleFragment();
                case listPosition:
                    return new ListStyleFragment();
                case statisticsPosition:
                    return new StatisticsFragment();
                case morePosition:
                    return new MoreFragment();
            }
        }

        @Override
        public int getItemCount() {
            // The page count follows the title array, five pages.
            return tabTitles.length;
        }
    }
}
