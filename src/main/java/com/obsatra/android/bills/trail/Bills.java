/*
 * Shows a two-tab screen. It first applies the stored language and inflates the tab layout. It
 * then adds a calendar tab and a list tab, each running its own activity through an Intent. Each
 * tab uses a custom indicator that holds a label and an icon.
 */
package com.obsatra.android.bills.trail;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

public class Bills extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Runs before setContentView, so the layout is inflated after the language has been
		// applied.
		Utils.setLanguage(this.getBaseContext());
		setContentView(R.layout.tab);

		setTabs();
	}

	private void setTabs() {

		Resources res = getResources();

		addTab(res.getString(R.string.calendar), R.drawable.tab_calendar, CalendarStyle.class);
		addTab(res.getString(R.string.list), R.drawable.tab_list, ListStyle.class);
	}

	private void addTab(String label, int drawableId, Class<?> activityClass) {

		TabHost tabHost = getTabHost();

		Intent intent = new Intent(this, activityClass);

		// The tab tag is "tab" plus the visible label, so the tag changes with the language.
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + label);

		// Passing false for attachToRoot lets the tab widget supply layout parameters without
		// adding the view to it; tabHost.addTab attaches the indicator later.
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(label);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);

		spec.setIndicator(tabIndicator);

		spec.setContent(intent);
		tabHost.addTab(spec);
	}
}
