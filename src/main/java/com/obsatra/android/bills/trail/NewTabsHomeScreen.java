/*
 * Hosts the tabbed home screen. It applies the saved dark or light theme and language before
 * building the layout, connects a ViewPager to a TabLayout through PagerAdapter, and picks the
 * starting tab from a stored preference. While the activity is being created, it starts the
 * consent check that gates ad loading and may offer a notification-permission dialog. onResume
 * compares the stored theme, home-screen style and language with the values captured at creation,
 * and replaces this activity when they call for it. Three flags (isConsentFormShown,
 * isNotificationPermissionCheck and isMobileAdsInitializeCalled) limit each of these flows to one
 * run per instance.
 */
package com.obsatra.android.bills.trail;

import android.Manifest;
import android.app.Dialog;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

public class NewTabsHomeScreen extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ConsentInformation consentInformation;
    /**
     * Guards initializeMobileAdsSdk, which can be reached both from the consent callback and
     * directly from requestConsentForm. getAndSet lets only the first caller through, even when
     * the callback runs on another thread.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    AdView mAdView;
    Context context;
    /**
     * Language code captured in onCreate. onResume compares it with the stored code to detect a
     * language change.
     */
    String langCode = "";
    /**
     * Theme flag captured before super.onCreate. onResume restarts the activity when the stored
     * value no longer matches it.
     */
    boolean isDarkTheme = false;
    DarkTheme darkTheme;
    boolean isConsentFormShown = false;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the notification
     * permission reply.
     */
    private final static int NOTIFICATION_PERMISSION_CONSTANT = 100;
    /**
     * Request code passed when opening this app's system settings page from the permission dialog.
     */
    private final static int REQUEST_PERMISSION_SETTING_1 = 101;
    /**
     * Set on the first call to CheckNotificationPermissions so the dialog is offered at most once
     * per activity instance.
     */
    boolean isNotificationPermissionCheck = false;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        try{
            // Wrapped in try so that a failure here leaves the default window layout instead of
            // aborting creation.
            EdgeToEdge.enable(NewTabsHomeScreen.this);
        }
        catch (Exception ex){
            //Enable Edge to Edge is not working.
        }
        // Passing false to both appearance setters requests light bar icons, which suit the dark
        // header behind them.
        final WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // Status Bar Color
        windowInsetsController.setAppearanceLightStatusBars(false);

        // Navigation Bar Color
        windowInsetsController.setAppearanceLightNavigationBars(false);

// Keep the navigation bar free of the system contrast scrim
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }

// Let content extend into display cutouts
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // SHORT_EDGES lets the window draw under a cutout on the short screen edges.
            // applyDisplayCutouts later pads the content back out of those areas.
            params.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // The theme must be set before super.onCreate and setContentView; otherwise the views are
        // inflated with the manifest theme.
        isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
        if(isDarkTheme) setTheme(R.style.AppThemeDark); else setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        Utils.setLanguage(getBaseContext());
        context = NewTabsHomeScreen.this;
        langCode = Preferences.getLanguageCode(getBaseContext());
        // The layout brings its own toolbar, so the theme's window action bar is turned off.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.newtabs_main);
        // Runs after setContentView because it looks up the ad view in the inflated layout.
        requestConsentForm();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null) setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        LayoutInflater inflater = getLayoutInflater();
        // The custom title view is placed left-aligned at full bar height. The default title is
        // then turned off so the app name does not appear twice.
        View v = inflater.inflate(R.layout.custom_actionbar, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT);
        TextView tv = (TextView) v.findViewById(R.id.actionbar_textview);
        tv.setText(R.string.app_name);
        Utils.setTitleFont(tv,getBaseContext());
        actionBar.setCustomView(v, params);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        FragmentManager manager = getSupportFragmentManager();
        PagerAdapter pagerAdapter = new PagerAdapter(manager, getBaseContext());

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);

        // Stored values 1, 2 and 3 select tabs 0, 1 and 2; for example, a stored 2 selects the
        // second tab. Any other value leaves the pager on the page it starts with.
        int defaultHomeScreen = Preferences.getDefaultHomeScreen(getBaseContext());
        if(defaultHomeScreen == 1) {
            tabLayout.getTabAt(0).select();
        }
        else if(defaultHomeScreen == 2) {
            tabLayout.getTabAt(1).select();
        }
        else if(defaultHomeScreen == 3) {
            tabLayout.getTabAt(2).select();
        }

        // In dark mode, the tab strip, toolbar and root layout all get the header color so they
        // read as one band.
        if(isDarkTheme) {
            darkTheme = Preferences.getDarkTheme(getBaseContext());
            tabLayout.setBackgroundColor(darkTheme.getHeaderColor());
            toolbar.setBackgroundColor(darkTheme.getHeaderColor());
            findViewById(R.id.main_layout).setBackgroundColor(darkTheme.getHeaderColor());
        }

        CheckNotificationPermissions();
        applyDisplayCutouts();
    }
    /**
     * Registers an insets listener on the root layout. Top and bottom insets from system bars and
     * cutouts become vertical padding on the root, while left and right insets become horizontal
     * padding on the toolbar only. For example, a 24 px status bar and a 48 px navigation bar give
     * the root 24 px top and 48 px bottom padding. Returning the insets unchanged lets child views
     * still receive them.
     */
    private void applyDisplayCutouts() {
        View mainLayout = findViewById(R.id.main_layout);
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(0, systemBars.top, 0, systemBars.bottom);
            findViewById(R.id.toolbar).setPadding(systemBars.left, 0, systemBars.right, 0);
            return insets;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A theme change is handled by finishing and relaunching this screen.
        // overridePendingTransition(0,0) suppresses the animation so the swap is not visible.
        if(isDarkTheme != Preferences.getIsDarkTheme(getBaseContext()))
        {
            this.finish();
            startActivity(new Intent(getBaseContext(), NewTabsHomeScreen.class));
            overridePendingTransition(0,0);
        }
        else {
            // Style 1 and style 3 hand over to other home-screen activities, and any other value
            // keeps this one. The returns skip the language check for an activity that is already
            // finishing.
            int homeScreenStyle = Preferences.getHomeScreenStyle(getBaseContext());
            if (homeScreenStyle == 1) {
                this.startActivity(new Intent(getBaseContext(), DefaultTabsHomeScreen.class));
                this.finish();
                return;
            }
            if (homeScreenStyle == 3) {
                this.startActivity(new Intent(getBaseContext(), SlideMenuHomeScreen.class));
                this.finish();
                return;
            }
            // Replaces this instance with a fresh one so strings load in the newly chosen language.
            if (!langCode.equalsIgnoreCase(Preferences.getLanguageCode(getBaseContext()))) {
                this.startActivity(new Intent(getBaseContext(), NewTabsHomeScreen.class));
                this.finish();
            }
        }
    }

    /**
     * Hides the ad view until an ad actually loads; the try covers a layout without an ad view.
     * The consent update is requested at most once per instance. On success, the consent form is
     * shown only if required, and ads start once canRequestAds allows them. The check at the end
     * uses consent stored from an earlier session, so ads may start before the update finishes.
     */
    private void requestConsentForm(){
        try {
            mAdView = (AdView)findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);
        }
        catch(Exception ex){

        }
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        if(!isConsentFormShown) {
            isConsentFormShown = true;
            ConsentRequestParameters params =
                    new ConsentRequestParameters.Builder()
                            .setTagForUnderAgeOfConsent(false)
                            .build();
            consentInformation.requestConsentInfoUpdate(
                    this,
                    params,
                    (ConsentInformation.OnConsentInfoUpdateSuccessListener) () -> {
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                NewTabsHomeScreen.this,
                                (ConsentForm.OnConsentFormDismissedListener) loadAndShowError -> {
                                    // An error is only logged. Execution still falls through to
                                    // canRequestAds, because consent from an earlier session may
                                    // still permit ads.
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
                    (ConsentInformation.OnConsentInfoUpdateFailureListener) requestConsentError -> {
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
     * Runs at most once per instance because of the atomic flag. It initialises the ads SDK and
     * requests a banner that stays hidden until onAdLoaded makes it visible. Any exception during
     * setup is printed and the screen carries on without ads.
     */
    private void initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this);

        try {
            mAdView = (AdView)findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    mAdView.setVisibility(View.VISIBLE);
                }

                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    mAdView.setVisibility(View.GONE);
                }

            });

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shows the dialog only when all of these hold: it has not been checked yet in this instance,
     * the user has not chosen never to be asked, no grant is stored, the device runs Android 13 or
     * later, and the permission is currently denied. When the system reports that a rationale
     * should be shown, the dialog's Allow button leads to settings (false); otherwise Allow
     * requests the permission directly (true).
     */
    private void CheckNotificationPermissions() {
        if(!isNotificationPermissionCheck) {
            isNotificationPermissionCheck = true;
            if (Preferences.getIsAskNotificationPermission(context)) {
                if (!Preferences.getNotificationPermission(context)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                            // When permission is not granted by user, show them message why this permission is needed.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                                showNotificationPermissionDialog(false);
                            } else {
                                showNotificationPermissionDialog(true);
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * isRequestPermission decides what Allow does. True requests POST_NOTIFICATIONS with
     * NOTIFICATION_PERMISSION_CONSTANT, and false opens this app's details page in system
     * settings. Later only dismisses the dialog, so it can return on a later launch. Never stores
     * false for the ask preference, which stops CheckNotificationPermissions from offering the
     * dialog again.
     */
    void showNotificationPermissionDialog(boolean isRequestPermission) {
        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);
        Resources res = context.getResources();
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView msg = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
        dialog.setCancelable(true);
        Button bYes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
        Button bNo = (Button) dialog.findViewById(R.id.bmessageDialogNo);
        Button bSnooze = (Button) dialog.findViewById(R.id.snooze);
        bSnooze.setVisibility(View.VISIBLE);
        title.setText(R.string.permission_notification_title);
        msg.setText(res.getString(R.string.permission_alert_notification));
        bYes.setText(res.getString(R.string.allow));
        bSnooze.setText(res.getString(R.string.later));
        bNo.setText(res.getString(R.string.never));
        Utils.setTitleFont(title,context);

        bYes.setOnClickListener(v -> {
            dialog.dismiss();
            if(isRequestPermission)
                ActivityCompat.requestPermissions(NewTabsHomeScreen.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_PERMISSION_CONSTANT);
            else {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, REQUEST_PERMISSION_SETTING_1);
                Toast.makeText(getBaseContext(), "Go to Permissions to Grant Notifications", Toast.LENGTH_LONG).show();
            }

        });
        bSnooze.setOnClickListener(v -> {
            dialog.dismiss();
        });

        bNo.setOnClickListener(v -> {
            dialog.dismiss();
            Preferences.saveIsAskNotificationPermission(context,false);
        });

        // Recolors the dialog's title, body, divider and buttons from the stored dark theme so the
        // dialog matches the screen behind it.
        if (Preferences.getIsDarkTheme(context)) {
            DarkTheme theme = Preferences.getDarkTheme(context);
            title.setTextColor(theme.getTitleColor());
            LinearLayout layout_title = (LinearLayout) dialog.findViewById(R.id.title_layout);
            layout_title.setBackgroundColor(theme.getHeaderColor());
            title.setBackgroundColor(theme.getHeaderColor());
            ((LinearLayout) dialog.findViewById(R.id.layout_root)).setBackgroundColor(theme.getBackgroundColor());
            dialog.findViewById(R.id.line_view).setBackgroundColor(theme.getBackgroundColor());
            ((TextView) dialog.findViewById(R.id.tvmessagedialogtext)).setTextColor(theme.getTextColor());
            // SRC_IN tints each button background with the header color while keeping the
            // background's own shape.
            PorterDuffColorFilter porColorFilter = new PorterDuffColorFilter(theme.getHeaderColor(), PorterDuff.Mode.SRC_IN);
            bYes.getBackground().setColorFilter(porColorFilter);
            bSnooze.getBackground().setColorFilter(porColorFilter);
            bNo.getBackground().setColorFilter(porColorFilter);
            bYes.setTextColor(theme.getMainButtonTextColor());
            bSnooze.setTextColor(theme.getMainButtonTextColor());
            bNo.setTextColor(theme.getMainButtonTextColor());
        }
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is read because a single permission was requested, and an empty
        // result array from a cancelled request is ignored. A denial stores nothing, so the dialog
        // can be offered again on a later launch.
        if (requestCode == NOTIFICATION_PERMISSION_CONSTANT && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Preferences.saveNotificationPermission(getBaseContext(),true);

            }
        }
    }


}
