/*
 * Shows OverviewFragment in a container, applying the stored dark theme and language before the
 * layout is inflated. The fragment is added only on a fresh start. Callers can set the action bar
 * title either as text or by string resource id.
 */
package com.obsatra.android.bills.trail;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class Overview extends AppCompatActivity {

	boolean isDarkTheme = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate so the layout inflates with it.
		isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
		if (isDarkTheme)
			setTheme(R.style.AppThemeDark);
		super.onCreate(savedInstanceState);
		Utils.setLanguage(getBaseContext());
		setContentView(R.layout.fragment_activity);
		// After a recreation the system has already restored the fragment with its state.
		if (savedInstanceState != null)
			return;

		OverviewFragment fragment = new OverviewFragment();

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// replace leaves exactly this one fragment in the container, even if the layout already
		// holds one there.
		transaction.replace(R.id.fragment_container, fragment);
		transaction.commit();
	}
	public void setActionBarTitle(String title) {
		getSupportActionBar().setTitle(title);
	}
	public void setActionBarTitle(int titleId) {
		getSupportActionBar().setTitle(titleId);
	}
}
