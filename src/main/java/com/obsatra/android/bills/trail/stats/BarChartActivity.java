package com.obsatra.android.bills.trail.stats;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * The bar chart tab of ShowChart_Old: shows BarChartFragment with this activity's extras as its arguments.
 */
public class BarChartActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            BarChartFragment fragment = new BarChartFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
