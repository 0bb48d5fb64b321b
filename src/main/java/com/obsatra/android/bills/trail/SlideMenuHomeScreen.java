package com.obsatra.android.bills.trail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;

/**
 * Home screen style 3: the five home fragments behind a slide menu. Choosing a menu row shows
 * that row's fragment in the content frame; the fragments set the action bar title through
 * setActionBarTitle. onResume restarts or swaps the activity when the theme, home style or
 * language preference has changed.
 */
public class SlideMenuHomeScreen extends AppCompatActivity {

	/**
	 * Row of the menu whose fragment is shown. MenuListAdapter highlights this row.
	 */
	public static int fragmentPosition = 0;

	/**
	 * menuIcons and menuIconsDark are indexed by menu row, in the order of PagerAdapter's pages.
	 */
	private static final int[] menuIcons = {R.drawable.tab_home, R.drawable.tab_calendar, R.drawable.tab_list, R.drawable.tab_statistics, R.drawable.tab_more};
	private static final int[] menuIconsDark = {R.drawable.tab_home_dark, R.drawable.tab_calendar_dark, R.drawable.tab_list_dark, R.drawable.tab_statistics_dark, R.drawable.tab_more_dark};

	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	private MenuListAdapter menuAdapter;
	private TextView actionBarTitle;
	Context context;
	String langCode = "";
	boolean isDarkTheme = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView. isDarkTheme is kept so
		// onResume can detect a later change.
		isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
		if (isDarkTheme) setTheme(R.style.AppThemeDark); else setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		Utils.setLanguage(getBaseContext());
		context = SlideMenuHomeScreen.this;
		// Captured once so onResume can tell when the language preference has changed.
		langCode = Preferences.getLanguageCode(getBaseContext());
		setContentView(R.layout.slidemenu_main);

		ActionBar actionBar = getSupportActionBar();
		View v = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT);
		actionBarTitle = (TextView) v.findViewById(R.id.actionbar_textview);
		actionBarTitle.setText(R.string.app_name);
		Utils.setTitleFont(actionBarTitle, getBaseContext());
		actionBar.setCustomView(v, params);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.navList);

		ArrayList<Integer> names = new ArrayList<Integer>();
		ArrayList<Integer> images = new ArrayList<Integer>();
		for (int i = 0; i < PagerAdapter.pageTitles.length; i++) {
			names.add(PagerAdapter.pageTitles[i]);
			images.add(isDarkTheme ? menuIconsDark[i] : menuIcons[i]);
		}
		menuAdapter = new MenuListAdapter(context, names, images);
		drawerList.setAdapter(menuAdapter);
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});

		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
		drawerLayout.addDrawerListener(drawerToggle);

		// A fresh start opens on the default home screen (stored 1, 2 or 3 is row 0, 1 or 2). A
		// restored activity keeps the fragment the fragment manager brings back.
		if (savedInstanceState == null) {
			int defaultHomeScreen = Preferences.getDefaultHomeScreen(getBaseContext());
			if (defaultHomeScreen >= 1 && defaultHomeScreen <= 3)
				fragmentPosition = defaultHomeScreen - 1;
			selectItem(fragmentPosition);
		}
	}

	/**
	 * Shows the fragment of the given menu row in the content frame, highlights the row and
	 * closes the menu.
	 */
	private void selectItem(int position) {
		fragmentPosition = position;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, PagerAdapter.newFragment(position))
				.commit();
		menuAdapter.notifyDataSetChanged();
		drawerLayout.closeDrawer(GravityCompat.START);
	}

	/**
	 * Shows the given string resource as the action bar title.
	 */
	public void setActionBarTitle(int titleId) {
		actionBarTitle.setText(titleId);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button opens and closes the menu.
		if (drawerToggle.onOptionsItemSelected(item))
			return true;
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The theme can only be applied in onCreate, so a changed preference recreates the
		// activity without animation.
		if (isDarkTheme != Preferences.getIsDarkTheme(getBaseContext())) {
			finish();
			startActivity(new Intent(getBaseContext(), SlideMenuHomeScreen.class));
			overridePendingTransition(0, 0);
			return;
		}
		// Style 1 and style 2 hand over to the other home screen activities. Any other value
		// keeps this one.
		int homeScreenStyle = Preferences.getHomeScreenStyle(getBaseContext());
		if (homeScreenStyle == 1) {
			startActivity(new Intent(getBaseContext(), DefaultTabsHomeScreen.class));
			finish();
			return;
		}
		if (homeScreenStyle == 2) {
			startActivity(new Intent(getBaseContext(), NewTabsHomeScreen.class));
			finish();
			return;
		}
		// A changed language restarts the flow through Main so the new locale is applied from the
		// start.
		if (!langCode.equalsIgnoreCase(Preferences.getLanguageCode(getBaseContext()))) {
			startActivity(new Intent(getBaseContext(), Main.class));
			finish();
		}
	}
}
