package com.obsatra.android.bills.trail.stats;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * The pie chart tab of ShowChart_Old: shows PieChartFragment with this activity's extras as its arguments.
 */
public class PieChartActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            PieChartFragment fragment = new PieChartFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
