/*
 * Acts as a tabbed home screen: five tabs host the upcoming, calendar, list, statistics and more
 * screens, with a sliding animation between them and a banner ad. onCreate applies the dark theme
 * before the window is built and cancels all notifications; loadContent then sets up the ad, the
 * tabs and the alarms, in that order. The fields previousView and currentTab carry the last shown
 * tab from one onTabChanged call to the next, so the slide direction can be chosen. onResume
 * rechecks the theme, home-screen style and language preferences, and restarts or hands over to
 * another home screen when they differ from what this instance was built with.
 */
package com.obsatra.android.bills.trail.backup;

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
import com.obsatra.android.bills.trail.DarkTheme;
import com.obsatra.android.bills.trail.Main;
import com.obsatra.android.bills.trail.NewTabsHomeScreen;
import com.obsatra.android.bills.trail.Preferences;
import com.obsatra.android.bills.trail.R;
import com.obsatra.android.bills.trail.SlideMenuHomeScreen;
import com.obsatra.android.bills.trail.Utils;
import com.obsatra.android.bills.trail.reminder.AlarmScheduler;

public class DefaultTabsHomeScreenCopy extends TabActivity implements TabHost.OnTabChangeListener {
	private TabHost tabHost;
	/**
	 * View and index of the tab shown before the current change; first set in setTabs, then
	 * updated by each onTabChanged.
	 */
	private View previousView;
	private View currentView;
	private int currentTab;
	private static final int ANIMATION_TIME = 250;
	/**
	 * langCode keeps the language code read at creation so onResume can detect a later change;
	 * context is this activity, set in onCreate.
	 */
	Context context;String langCode = "";
	AdView mAdView;
	/**
	 * Read once in onCreate; onResume compares it with the current preference to detect a theme
	 * switch.
	 */
	boolean isDarkTheme = false;
	DarkTheme darkTheme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView, otherwise the views
		// would be inflated with the default theme.
		isDarkTheme =  Preferences.getIsDarkTheme(this.getBaseContext());
		if(isDarkTheme)
		{
			this.setTheme(R.style.AppThemeDark);
			darkTheme = Preferences.getDarkTheme(this.getBaseContext());
		}
		super.onCreate(savedInstanceState);
		Utils.setLanguage(this.getBaseContext());
		langCode = Preferences.getLanguageCode(this.getBaseContext());
		setContentView(R.layout.tab);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll(); // Cancel All Notifications on home screen
		context = this;
		loadContent();
	}

	/**
	 * Ad setup runs first and may fail inside its try block without stopping the tabs and alarms
	 * that follow.
	 */
	void loadContent() {
		MobileAds.initialize(this.getBaseContext(),  
				new OnInitializationCompleteListener() {  
					@Override  
					public void onInitializationComplete(InitializationStatus initializationStatus) {  
					}  
				});

		try{
			mAdView = (AdView) findViewById(R.id.adView);  
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener() { 
				@Override  
				public void onAdLoaded(){
					mAdView.setVisibility(View.VISIBLE);
				} 
				public void onAdFailedToLoad(int errorCode) {
					mAdView.setVisibility(View.GONE);
				}

			});
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);

		} catch(Exception e){
			e.printStackTrace();
		}

		setTabs();
		setAlarm();
	}

	/**
	 * Schedules the reminder twice at the same preference time, once with each value of the
	 * boolean flag passed to AlarmScheduler.SetAlarm.
	 */
	private void setAlarm() {
		Context c = getBaseContext();
		int hours = Preferences.getAlarmHours(c);
		int minutes = Preferences.getAlarmMinutes(c);
		AlarmScheduler.SetAlarm(c, false, hours, minutes);
		AlarmScheduler.SetAlarm(c, true, hours, minutes);
	}

	private void setTabs() {
		// get Tabhost reference
		tabHost = getTabHost();
		tabHost.getTabWidget().setDividerDrawable(null);
		Resources res = getResources();
		String tabOverview, tabList, tabCalendar, tabStatistics, tabMore;
		// Both branches add the same five tabs in the same order, and only the icon set differs,
		// so tab indices 0 to 4 mean the same screens in either theme.
		if(isDarkTheme)
		{
			tabOverview = res.getString(R.string.upcoming);
			addTab(tabOverview, R.drawable.tab_home_dark,com.obsatra.android.bills.trail.Overview.class);
			tabCalendar = res.getString(R.string.calendar);
			addTab(tabCalendar, R.drawable.tab_calendar_dark,com.obsatra.android.bills.trail.CalendarStyle.class);
			tabList = res.getString(R.string.list);
			addTab(tabList, R.drawable.tab_list_dark,com.obsatra.android.bills.trail.ListStyle.class);
			tabStatistics = res.getString(R.string.statistics);
			addTab(tabStatistics, R.drawable.tab_statistics_dark,Statistics.class);
			tabMore = res.getString(R.string.more);
			addTab(tabMore, R.drawable.tab_more_dark,com.obsatra.android.bills.trail.More.class);
		}else
		{
			tabOverview = res.getString(R.string.upcoming);
			addTab(tabOverview, R.drawable.tab_home,com.obsatra.android.bills.trail.Overview.class);
			tabCalendar = res.getString(R.string.calendar);
			addTab(tabCalendar, R.drawable.tab_calendar,com.obsatra.android.bills.trail.CalendarStyle.class);
			tabList = res.getString(R.string.list);
			addTab(tabList, R.drawable.tab_list,com.obsatra.android.bills.trail.ListStyle.class);
			tabStatistics = res.getString(R.string.statistics);
			addTab(tabStatistics, R.drawable.tab_statistics,Statistics.class);
			tabMore = res.getString(R.string.more);
			addTab(tabMore, R.drawable.tab_more,com.obsatra.android.bills.trail.More.class);
		}
		tabHost.setOnTabChangedListener(this);
		// The preference maps to a tab index: 1 gives tab 0, 2 gives tab 1 and 3 gives tab 2. Any
		// other value leaves the first tab current without calling onTabChanged. previousView then
		// stays null until the first change, whose animation step fails inside onTabChanged's try
		// block and is skipped.
		int tabNumber = Preferences.getDefaultHomeScreen(getBaseContext());
		if(tabNumber == 1)
		{
			// Here previousView is read after selecting tab 0 and currentTab is still 0, so
			// onTabChanged sees the same view and index; its visible effect is colouring the
			// titles.
			getTabHost().setCurrentTab(0);
			previousView = tabHost.getCurrentView();
			onTabChanged(tabOverview);
			currentTab = 0;
		}
		else if(tabNumber == 2)
		{
			// Here previousView is captured before switching, so it refers to the tab shown before
			// the default one.
			previousView = tabHost.getCurrentView();
			getTabHost().setCurrentTab(1);
			onTabChanged(tabCalendar);
			currentTab = 1;
		}
		else if(tabNumber == 3)
		{
			previousView = tabHost.getCurrentView();
			getTabHost().setCurrentTab(2);
			onTabChanged(tabList);
			currentTab = 2;
		}
	}

	/**
	 * Each tab hosts the activity started by an Intent for c. The tag is "tab" plus the label; for
	 * example, a label "Calendar" gives "tabCalendar". The indicator is inflated with attach set
	 * to false because the tab widget attaches it when the spec is added.
	 */
	private void addTab(String label, int drawableId, Class<?> c) {
		TabHost tabHost = getTabHost();

		Intent intent = new Intent(this, c);
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + label);

		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(label);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);

		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		tabHost.addTab(spec);
	}

	@Override
	public void onTabChanged(String arg0) {
		Resources res = getResources();
		try {
			currentView = tabHost.getCurrentView();
			if (tabHost.getCurrentTab() > currentTab) {
				previousView.setAnimation(outToLeftAnimation());
				currentView.setAnimation(inFromRightAnimation());
			} else {
				previousView.setAnimation(outToRightAnimation());
				currentView.setAnimation(inFromLeftAnimation());
			}
		} catch (Exception e) {

		}
		// previousView and currentTab are updated only after the animations are chosen, since the
		// comparison above needs the old index.
		try {
			previousView = currentView;
			currentTab = tabHost.getCurrentTab();
		} catch (Exception e) {

		}
		// Every title is first reset to the default colour, then only the selected one is made
		// white, so a single label stays highlighted.
		try{
			for(int i =0; i < tabHost.getTabWidget().getChildCount(); i++){
				((TextView)(tabHost.getTabWidget().getChildAt(i).findViewById(R.id.title))).setTextColor(res.getColor(R.color.tabDefaultTextColor));
			}

			((TextView)(tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(R.id.title))).setTextColor(res.getColor(R.color.white));
		}catch(Exception e){

		}

	}

	/**
	 * Starts one full parent width to the right (1.0) and ends in place; there is no vertical
	 * movement.
	 */
	private Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, 
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight = setProperties(inFromRight);
		return inFromRight;
	}

	private Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, 
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight = setProperties(outtoRight);
		return outtoRight;
	}

	/**
	 * -1.0 starts the view one parent width to the left of its final place.
	 */
	private Animation inFromLeftAnimation() {

		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, 
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft = setProperties(inFromLeft);
		return inFromLeft;
	}

	private Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, 
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft = setProperties(outtoLeft);
		return outtoLeft;
	}

	/**
	 * All four slides share the 250 ms duration and an accelerating curve, so they speed up toward
	 * their end.
	 */
	private Animation setProperties(Animation animation) {
		animation.setDuration(ANIMATION_TIME);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A theme change since onCreate needs a fresh instance, because the theme is applied only
		// before the views are created; the relaunch has no transition animation.
		if(isDarkTheme != Preferences.getIsDarkTheme(context))
		{
			this.finish();
			final Intent intent = new Intent(context, DefaultTabsHomeScreenCopy.class);
	        this.startActivity(intent);
			this.overridePendingTransition(0, 0);
			return;
		}
		else
		{
			// Style 1 keeps this screen, and so does any value other than 2 or 3; styles 2 and 3
			// hand over to the other home screens and finish this one.
			int homeScreenStyle = Preferences.getHomeScreenStyle(context);
			if(homeScreenStyle != 1)
			{
				if(homeScreenStyle == 2)
				{
					final Intent intent1 = new Intent(context, NewTabsHomeScreen.class);
			        this.startActivity(intent1);
					this.finish();
					return;
				}
				else if(homeScreenStyle == 3)
				{
					final Intent intent1 = new Intent(context, SlideMenuHomeScreen.class);
			        this.startActivity(intent1);
					this.finish();
					return;
				}
			}
		}
		
		// If the language changed since creation, the app restarts through Main; a style handover
		// above has returned already.
		if(!langCode.equalsIgnoreCase(Preferences.getLanguageCode(this.getBaseContext())))
		{
			Intent i = new Intent(context,Main.class); 
			this.startActivity(i);
			this.finish();
		}

	}
}
