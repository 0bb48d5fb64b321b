package com.obsatra.android.bills.trail.stats;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * The line chart tab of ShowChart_Old: shows LineChartFragment with this activity's extras as its arguments.
 */
public class LineChart extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            LineChartFragment fragment = new LineChartFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
