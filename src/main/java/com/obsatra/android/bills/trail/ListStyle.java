/*
 * Hosts a ListStyleFragment in fragment_container after applying the stored theme and language.
 * The theme is set before super.onCreate so that the layout inherits it.
 */
package com.obsatra.android.bills.trail;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

public class ListStyle extends AppCompatActivity {

	boolean isDarkTheme = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isDarkTheme =  Preferences.getIsDarkTheme(getBaseContext());
		if(isDarkTheme){
			this.setTheme(R.style.AppThemeDark); 
		}
		
		 super.onCreate(savedInstanceState);
		 Utils.setLanguage(getBaseContext());

	        this.setContentView(R.layout.fragment_activity);

	        ListStyleFragment listFragment = new ListStyleFragment();
	        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	        ft.replace(R.id.fragment_container, listFragment);
	        ft.commit();
	}

	/**
	 * The two overloads set the support action bar title, one from text and one from a string
	 * resource id.
	 */
	public void setActionBarTitle(String title) {
	    getSupportActionBar().setTitle(title);
	}
	
	public void setActionBarTitle(int title) {
	    getSupportActionBar().setTitle(title);
	}

}
