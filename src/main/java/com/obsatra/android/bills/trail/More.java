/*
 * Shows MoreFragment as its own screen: it applies the saved dark theme and language, then places
 * the fragment in a bare container, and its two title setters take either text or a string
 * resource id.
 */
package com.obsatra.android.bills.trail;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

public class More extends AppCompatActivity {

    boolean isDarkTheme = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
        // setTheme has to run before super.onCreate and setContentView, or the views are inflated
        // with the default theme.
        if(isDarkTheme) setTheme(R.style.AppThemeDark);

        super.onCreate(savedInstanceState);

        Utils.setLanguage(getBaseContext());
        setContentView(R.layout.fragment_activity);

        MoreFragment moreFragment = new MoreFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, moreFragment);
        ft.commit();
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void setActionBarTitle(int title) {
        getSupportActionBar().setTitle(title);
    }

}
