/*
 * Tab screen that hosts the CalendarStyle and ListStyle activities, each in its own tab with a
 * custom indicator showing a label and an icon. onCreate applies the language, inflates the tab
 * layout and then adds the tabs in order, so calendar comes first.
 */
package com.obsatra.android.bills.trail.backup;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obsatra.android.bills.trail.R;
import com.obsatra.android.bills.trail.Utils;

public class Bills extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Utils.setLanguage(getBaseContext());
        setContentView(R.layout.tab);

		setTabs();

	}

	private void setTabs() {
		Resources res = getResources();
		addTab(res.getString(R.string.calendar), R.drawable.tab_calendar,
				com.obsatra.android.bills.trail.CalendarStyle.class);
		addTab(res.getString(R.string.list), R.drawable.tab_list,
				com.obsatra.android.bills.trail.ListStyle.class);
	}

	/**
	 * Each tab's content is an Intent that launches the given activity. The tab tag is "tab" plus
	 * the label, so two tabs with the same label would get the same tag.
	 */
	private void addTab(final String label, final int drawableId, final Class<?> className) {
		TabHost tabHost = getTabHost();
		Intent intent = new Intent(this, className);
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + label);

		// Inflated against the tab widget for its layout parameters but not attached (false); the
		// TabHost attaches the view when the spec is added.
		View tabIndicator = LayoutInflater.from(this)
				.inflate(R.layout.tab_indicator,
						getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(label);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);

		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		tabHost.addTab(spec);
	}

}
