/*
 * Builds a three-tab chart screen on the TabActivity and TabHost API, with each tab running its
 * own activity. onCreate applies the dark theme before inflation, sets up the header title and
 * back button, and exits when "chart_data" is missing. It then builds one intent per chart
 * activity, each carrying the same data and an empty title. Every tab gets its own indicator view
 * inflated from custom_tab. When the dark theme is on, the tab backgrounds are tinted and the tab
 * text, header, footer and back arrow are recoloured.
 */
package com.obsatra.android.bills.trail.stats;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obsatra.android.bills.trail.DarkTheme;
import com.obsatra.android.bills.trail.Preferences;
import com.obsatra.android.bills.trail.R;
import com.obsatra.android.bills.trail.Utils;
import com.obsatra.android.bills.trail.db.Event;

import java.util.ArrayList;


public class ShowChart_Old extends TabActivity {
    TabHost tabHost;
    Button backButton;
    //check for dark theme
    boolean isDarkTheme = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // DARK THEME
        isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());

        // Set Dark Theme
        if (isDarkTheme) {
            // The theme has to be set before super.onCreate so the layout inflated below uses it.
            setTheme(R.style.AppThemeDark);
        }
        super.onCreate(savedInstanceState);
        Utils.setLanguage(getBaseContext());

        DarkTheme myTheme = Preferences.getDarkTheme(getBaseContext());

        setContentView(R.layout.charts_tab_old);

        Intent intent = getIntent();

        if(intent.getData() == null){
            intent.setData(Event.CONTENT_URI);
        }

        String titleString = intent.getStringExtra("title");
        // Only chart_data is checked here. A missing title extra leaves titleString null.
        if(!intent.hasExtra("chart_data")){
            finish();
        }
        ArrayList<String> categoryArray = intent.getStringArrayListExtra("chart_data");

        // TITLE
        TextView title = (TextView) findViewById(R.id.title);
        Utils.setTitleFont(title, this);
        title.setText(titleString);
        Log.i("Tag", "TITLE: "+titleString);
        // ADD and SHARE + BACK
        Button share = (Button) findViewById(R.id.recursive_icon);
        Button add = (Button) findViewById(R.id.add);
        add.setVisibility(View.GONE);
        share.setVisibility(View.GONE);
        // Back button
        backButton = (Button) findViewById(R.id.style);

        if(Preferences.getIsShownBackButton(getBaseContext())) {
            backButton.setBackgroundResource(R.drawable.back);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            backButton.setVisibility(View.GONE);
        }

        getResources();

        tabHost = getTabHost();
        // Each tab inflates a separate indicator, because a view can belong to only one parent.
        View tabIndicator = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.custom_tab, null);
        final TextView textView1 = (TextView) tabIndicator.findViewById(R.id.title);

        View tabIndicator2 = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.custom_tab, null);
        final TextView textView2 = (TextView) tabIndicator2.findViewById(R.id.title);

        View tabIndicator3 = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.custom_tab, null);
        final TextView textView3 = (TextView) tabIndicator3.findViewById(R.id.title);

        // Each tab's content is an intent for its chart activity, with the same chart_data list
        // and an empty "title" extra.
        Intent pieIntent = new Intent().setClass(this, PieChartActivity.class);
        pieIntent.putStringArrayListExtra("chart_data", categoryArray);
        pieIntent.putExtra("title", "");
        TabHost.TabSpec pieSpec = tabHost.newTabSpec("Pie").setIndicator(tabIndicator).setContent(pieIntent);
        textView1.setText("Pie");

        Intent barIntent = new Intent().setClass(this, BarChartActivity.class);
        barIntent.putStringArrayListExtra("chart_data", categoryArray);
        barIntent.putExtra("title", "");
        TabHost.TabSpec barSpec = tabHost.newTabSpec("Bar").setIndicator(tabIndicator2).setContent(barIntent);
        textView2.setText("Bar");

        Intent lineIntent = new Intent().setClass(this, LineChart.class);
        lineIntent.putStringArrayListExtra("chart_data", categoryArray);
        lineIntent.putExtra("title", "");
        TabHost.TabSpec lineSpec = tabHost.newTabSpec("Line").setIndicator(tabIndicator3).setContent(lineIntent);
        textView3.setText("Line");

        // Adding all TabSpec to TabHost
        tabHost.addTab(pieSpec);
        tabHost.addTab(barSpec);
        tabHost.addTab(lineSpec);

        TabWidget tw = tabHost.getTabWidget();
        for (int i = 0; i < tw.getChildCount(); i++) {
            View v = tw.getChildAt(i);
            // Every tab gets the same indicator drawable as its background.
            v.setBackgroundResource(R.drawable.apptheme_tab_indicator_holo);
            // Set the color for the background
            if(isDarkTheme){
                // SRC_IN paints the text colour over the drawable's opaque pixels and keeps its
                // alpha, so the indicator shape stays the same in the new colour.
                final ColorFilter filter = new PorterDuffColorFilter(myTheme.getTextColor(), PorterDuff.Mode.SRC_IN);
                tw.getChildAt(i).getBackground().setColorFilter(filter);
            }
        }

        // *** TABS = DARK THEME ***
        if (isDarkTheme) {
            // In the dark theme, all three tab labels use the theme text colour, matching the
            // tinted tab backgrounds.
            textView2.setTextColor(myTheme.getTextColor());
            textView1.setTextColor(myTheme.getTextColor());
            textView3.setTextColor(myTheme.getTextColor());
            ((RelativeLayout) findViewById(R.id.main_layout))
                    .setBackgroundColor(myTheme.getBackgroundColor());
            ((LinearLayout) findViewById(R.id.header)).setBackgroundColor(myTheme.getHeaderColor());
            findViewById(R.id.drop_shadow_view).setBackgroundColor(myTheme.getBackgroundColor());
            ((RelativeLayout) findViewById(R.id.footer)).setBackgroundColor(myTheme.getHeaderColor());
            backButton.setBackgroundResource(myTheme.getBackArrow());
        }
        // *** TABS = DARK THEME END ***

    }


}
