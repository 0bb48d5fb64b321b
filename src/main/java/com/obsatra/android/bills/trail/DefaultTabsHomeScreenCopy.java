/*
 * Serves as the main tabbed home screen. On creation it applies the stored theme and language,
 * clears notifications, starts a banner ad, builds five tabs, schedules the reminder alarms and
 * opens the preferred home tab. onTabChanged compares the new tab index with currentTab to slide
 * the old and new views left or right. It then stores previousView and currentTab for the next
 * switch and highlights the selected title. onResume restarts this screen when the theme changed,
 * hands over to another home-screen activity for styles 2 and 3, or restarts through Main when the
 * language code differs from the one read in onCreate.
 */
package com.obsatra.android.bills.trail;

import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.obsatra.android.bills.trail.backup.Statistics;
import com.obsatra.android.bills.trail.reminder.AlarmScheduler;

public class DefaultTabsHomeScreenCopy extends TabActivity implements TabHost.OnTabChangeListener {

	private TabHost tabHost;
	private View previousView;
	private View currentView;
	private static final int ANIMATION_TIME = 250;

	private int currentTab;

	AdView mAdView;

	Context context;

	String langCode = "";
	boolean isDarkTheme = false;
	DarkTheme darkTheme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme must be set before super.onCreate so the views pick up the dark style;
		// isDarkTheme is kept so onResume can detect a later change.
		isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
		if (isDarkTheme) {
			setTheme(R.style.AppThemeDark);
			darkTheme = Preferences.getDarkTheme(getBaseContext());
		}

		super.onCreate(savedInstanceState);
		Utils.setLanguage(this.getBaseContext());

		// This snapshot is what onResume compares against to decide whether to restart for a new
		// language.
		langCode = Preferences.getLanguageCode(getBaseContext());

		setContentView(R.layout.tab);

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		// onResume reads the preferences through this field.
		context = this;
		loadContent();
	}

	void loadContent() {

		// The completion listener is empty, so ad loading below goes ahead without waiting for
		// initialization.
		MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		// Any exception during ad setup is only printed, so the tabs and alarms below are still
		// set up.
		try {
			///////////////////////////// Admob Code Start///////////////////////////

			// Lookup your AdView as defined in your layout by its id
			mAdView = (AdView) findViewById(R.id.adView);

			// hide the Ad at initial level
			mAdView.setVisibility(View.GONE);

			mAdView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);
				}

				public void onAdFailedToLoad(int errorCode) {
					mAdView.setVisibility(View.GONE);
				}
			});

			// Request an ad; the listener shows the view once it has loaded
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);

			///////////////////////////// Admob Code Ends///////////////////////////
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		setTabs();
		setAlarm();
	}

	private void setAlarm() {

		Context context = getBaseContext();

		int hours = Preferences.getAlarmHours(context);
		int minutes = Preferences.getAlarmMinutes(context);

		// Both values of the boolean flag are scheduled at the same stored hour and minute.
		AlarmScheduler.SetAlarm(context, false, hours, minutes);
		AlarmScheduler.SetAlarm(context, true, hours, minutes);
	}

	private void setTabs() {

		this.tabHost = getTabHost();
		// A null drawable removes the dividers between tab indicators.
		tabHost.getTabWidget().setDividerDrawable(null);
		Resources res = getResources();

		// The two branches differ only in their icons. The order of the calls fixes tab indices 0
		// to 4, which the home-screen switch and the slide direction rely on.
		if (isDarkTheme) {
			addTab(res.getString(R.string.upcoming), R.drawable.tab_home_dark, Overview.class);
			addTab(res.getString(R.string.calendar), R.drawable.tab_calendar_dark, CalendarStyle.class);
			addTab(res.getString(R.string.list), R.drawable.tab_list_dark, ListStyle.class);
			addTab(res.getString(R.string.statistics), R.drawable.tab_statistics_dark, Statistics.class);
			addTab(res.getString(R.string.more), R.drawable.tab_more_dark, More.class);
		} else {
			addTab(res.getString(R.string.upcoming), R.drawable.tab_home, Overview.class);
			addTab(res.getString(R.string.calendar), R.drawable.tab_calendar, CalendarStyle.class);
			addTab(res.getString(R.string.list), R.drawable.tab_list, ListStyle.class);
			addTab(res.getString(R.string.statistics), R.drawable.tab_statistics, Statistics.class);
			addTab(res.getString(R.string.more), R.drawable.tab_more, More.class);
		}

		tabHost.setOnTabChangedListener(this);

		// open the tab chosen as default home screen
		int defaultHomeScreen = Preferences.getDefaultHomeScreen(getBaseContext());

		// Values 1 to 3 select tabs 0 to 2. Any other value leaves the host's current tab and
		// leaves previousView null, so the first animation attempt in onTabChanged throws and is
		// caught, and its finally block then fills previousView.
		switch (defaultHomeScreen) {
		// previousView is read after selecting tab 0. onTabChanged is then called directly, which
		// colours the titles.
		case 1:
			getTabHost().setCurrentTab(0);
			previousView = tabHost.getCurrentView();
			onTabChanged(res.getString(R.string.upcoming));
			currentTab = 0;
			break;
		case 2:
			// previousView is captured before switching, so it holds tab 0's view. setCurrentTab
			// fires the listener registered above, and the direct call that follows runs
			// onTabChanged again.
			previousView = tabHost.getCurrentView(); // set for current
														// position
			getTabHost().setCurrentTab(1);
			onTabChanged(res.getString(R.string.calendar));
			currentTab = 1;
			break;
		case 3:
			previousView = tabHost.getCurrentView();
			getTabHost().setCurrentTab(2);
			onTabChanged(res.getString(R.string.list));
			currentTab = 2;
			break;
		}
	}

	private void addTab(String label, int drawableId, Class<?> mClass) {

		TabHost tabHost = getTabHost();

		Intent intent = new Intent(this, mClass);

		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + label);

		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(label);

		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);

		spec.setIndicator(tabIndicator);

		spec.setContent(intent);
		tabHost.addTab(spec);
	}

	@Override
	public void onTabChanged(String tabId) {

		Resources res = getResources();

		try {

			currentView = tabHost.getCurrentView();
			// For example, moving from tab 1 to tab 3 gives 3 > 1, so the old view exits left and
			// the new one enters from the right. Moving from 3 to 1, or staying on the same index,
			// takes the else branch.
			if (tabHost.getCurrentTab() > currentTab) {
				previousView.setAnimation(outToLeftAnimation());
				currentView.setAnimation(inFromRightAnimation());
			} else {
				previousView.setAnimation(outToRightAnimation());
				currentView.setAnimation(inFromLeftAnimation());
			}
		} catch (Exception ex) {
			// nothing if error
		}

		finally {

			try {
				// The finally block runs even when setting the animation failed, so the next
				// switch still compares against the tab actually shown.
				previousView = currentView;
				currentTab = tabHost.getCurrentTab();
			} catch (Exception ex) {
				// nothing if error
			}
		}

		try {
			int tabCount = tabHost.getTabWidget().getChildCount();

			// Every title is reset to the default colour first, and only the selected title is
			// turned white.
			for (int i = 0; i < tabCount; i++) {
				TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.title);
				tv.setTextColor(res.getColor(R.color.tabDefaultTextColor));
			}

			TextView cTv = (TextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(R.id.title);
			cTv.setTextColor(res.getColor(R.color.white));
		} catch (Exception ex) {
			// nothing if error
		}
	}

	private Animation inFromRightAnimation() {

		// X runs from one full parent width to the right (+1.0) back to 0, and Y stays fixed, so
		// the view slides in from the right edge.
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);

		return setProperties(inFromRight);
	}

	private Animation outToRightAnimation() {

		// X runs from 0 to +1.0, so the view leaves across the right edge.
		Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);

		return setProperties(outtoRight);
	}

	private Animation inFromLeftAnimation() {

		// X runs from -1.0 to 0, so the view enters from the left edge.
		Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);

		return setProperties(inFromLeft);
	}

	private Animation outToLeftAnimation() {

		// X runs from 0 to -1.0, so the view leaves across the left edge.
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);

		return setProperties(outtoLeft);
	}

	/**
	 * Each slide lasts ANIMATION_TIME (250 ms) and accelerates, starting slowly and ending fast.
	 */
	private Animation setProperties(Animation anim) {
		anim.setDuration(ANIMATION_TIME);
		anim.setInterpolator(new AccelerateInterpolator());
		return anim;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The theme is applied only in onCreate, so a changed preference requires finishing and
		// relaunching this activity. Passing 0, 0 suppresses the transition animation.
		if(isDarkTheme != Preferences.getIsDarkTheme(context)){
			finish();
			startActivity(new Intent(context,DefaultTabsHomeScreenCopy.class));
			overridePendingTransition(0, 0);
		}	
		else{
			// Style 1 and any unlisted value stay on this screen. Styles 2 and 3 start their own
			// screen and return, which skips the language check below.
			int homeScreenStyle = Preferences.getHomeScreenStyle(context);
			switch(homeScreenStyle)
			{
				case 1:
					break;
				case 2:
					Intent intent = new Intent(context, NewTabsHomeScreen.class);
					startActivity(intent);
					finish();
					return;
				case 3:
					intent = new Intent(context, SlideMenuHomeScreen.class);
					startActivity(intent);
					finish();
					return;
				
			} 
			
			// A style switch above returns first; otherwise this restarts through Main when the
			// language differs.
			if (!langCode.equalsIgnoreCase(Preferences.getLanguageCode(getBaseContext()))) {
				// Main is started and this activity is finished, so the screens are built again
				// under the new language.
				Intent intent = new Intent(context, Main.class);
				startActivity(intent);
				finish();
			}
		}

	}
}
