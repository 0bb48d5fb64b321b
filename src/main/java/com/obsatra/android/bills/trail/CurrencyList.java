/*
 * Lets the user choose a currency from a string-array resource. Each entry carries its currency
 * code between brackets, and the list shows the matching java.util.Currency symbol, or the raw
 * code when the code is unknown. Tapping a row saves the full entry text in Preferences. If the
 * screen was opened from the preferences screen, it then returns a result to the caller; otherwise
 * it starts Main. The dark-theme repaint and the insets padding follow the same pattern as the
 * other list screens.
 */
package com.obsatra.android.bills.trail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.ArrayList;
import java.util.Currency;

public class CurrencyList extends AppCompatActivity {

	/**
	 * currencyList keeps the raw entries and currency keeps the display symbols; both are filled
	 * in the same loop, so one position refers to the same entry in each.
	 */
	ArrayList<String> currencyList=new ArrayList<String>();
	ArrayList<String> currency=new ArrayList<String>();
	/**
	 * isPrefCall records the "pref_call" extra; it decides both whether the back button shows and
	 * what finishActivity does.
	 */
	Context context;boolean isPrefCall=false;
	private ListView listView;
	TextView title;boolean isNoTitleCalled=false;
	boolean isDarkTheme=false;
	Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Enable edge-to-edge support
		try{EdgeToEdge.enable(this);}catch (Exception e){}

// Update bar colors dynamically
		WindowInsetsControllerCompat insetsController =
				WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());

		insetsController.setAppearanceLightStatusBars(false);
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);

		// Optional: fix contrast on Android 10+ nav bars
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			getWindow().setNavigationBarContrastEnforced(false);
		}

		// Handle display cutouts on modern Android
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			getWindow().getAttributes().layoutInDisplayCutoutMode =
					WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}

		isDarkTheme=Preferences.getIsDarkTheme(getBaseContext());
		if(isDarkTheme)
			setTheme(R.style.AppThemeDark);  

		super.onCreate(savedInstanceState);
		Utils.setLanguage(getBaseContext());

		setContentView(R.layout.lang_listview);

		title=(TextView)findViewById(R.id.title);
		title.setText(R.string.currency);
		Utils.setTitleFont(title, this);
		Button recursiveButton = (Button)findViewById(R.id.recursive_icon);

		Button add = (Button)findViewById(R.id.add);
		add.setVisibility(View.GONE);
		recursiveButton.setVisibility(View.GONE);

		if(getIntent().hasExtra("pref_call"))
			isPrefCall=true;

		context = this;

		backButton=(Button)findViewById(R.id.style);
	
		// The back button appears only when the preference allows it and the screen was opened
		// from preferences.
		if(Preferences.getIsShownBackButton(context) && isPrefCall)
		{
			
			backButton.setBackgroundResource(R.drawable.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		else
		{
			backButton.setVisibility(View.GONE);
		}

		String[] str=context.getResources().getStringArray(R.array.currencies_list);
		for(int i=0;i<str.length;i++)
		{
			// the currency code is the text between '[' and ']'
			String currency_str=str[i];
			// Each entry must contain '[' before ']'; for "Euro [EUR]" the code is "EUR". An entry
			// lacking either bracket makes substring throw here, outside the try.
			String currency_code=currency_str.substring(currency_str.indexOf('[')+1,currency_str.indexOf(']'));
			currencyList.add(currency_str);
			try
			{
				// getInstance throws for codes it does not know, and the catch then shows the code
				// itself. getSymbol depends on the default locale, so "USD" can show as "$" or
				// "US$".
				Currency cur = Currency.getInstance(currency_code);
				currency.add(cur.getSymbol());
			}
			catch(Exception ex)
			{
				currency.add(currency_code);
			}
		}

		CustomListAdapter adapter = new CustomListAdapter(this,currency);

		listView = (ListView) findViewById(R.id.event_list);
		listView.setAdapter(adapter);
		ColorDrawable dcolor=new ColorDrawable(context.getResources().getColor(R.color.list_divider));  
		listView.setDivider(dcolor);  
		listView.setDividerHeight(1);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView,View view,int position,long id){
				// Saves the full entry string rather than the symbol, using the position to index
				// currencyList.
				Preferences.saveCurrencySymbol(context, currencyList.get(position));
				finishActivity();
			}
		});

		UpdateTheme();

		// Apply Display Cutouts
		applyDisplayCutouts();
	}

	private void applyDisplayCutouts() {
		// Apply insets (top + sides) to your root/header
		View header = findViewById(R.id.header);
		// Header takes the top and side insets, container and footer take side insets, and
		// main_layout takes the bottom inset, so the footer stays above the navigation bar.
		ViewCompat.setOnApplyWindowInsetsListener(header, (v, insets) -> {
			Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			v.setPadding(bars.left, bars.top, bars.right, 0);
			findViewById(R.id.container).setPadding(bars.left, 0, bars.right, 0);

			findViewById(R.id.footer).setPadding(bars.left, 0, bars.right, 0);
			findViewById(R.id.main_layout).setPadding(0, 0, 0, bars.bottom); // so content ends above nav bar
			return insets;
		});
	}

	void UpdateTheme()
	{
		// Only dark mode changes colors; the light theme uses the layout's own values.
		if(isDarkTheme==false)
			return;
		
		DarkTheme dtheme=Preferences.getDarkTheme(getBaseContext());
		findViewById(R.id.main_layout).setBackgroundColor(dtheme.getBackgroundColor());
		((LinearLayout)findViewById(R.id.header)).setBackgroundColor(dtheme.getHeaderColor());
		findViewById(R.id.footer).setBackgroundColor(dtheme.getHeaderColor());
		findViewById(R.id.drop_shadow_view).setBackgroundColor(Color.parseColor("#5b5a5a"));
		((RelativeLayout)findViewById(R.id.container)).setBackgroundColor(Color.parseColor("#5b5a5a"));
		backButton.setBackgroundResource(dtheme.getBackArrow());
		
		new PorterDuffColorFilter(dtheme.getHeaderColor(), PorterDuff.Mode.SRC_IN);
		
		LinearLayout list_container=(LinearLayout)findViewById(R.id.list_container);
		
		list_container.setBackgroundResource(R.drawable.dark_rounded_corners);
		
		ColorDrawable divider_color=new ColorDrawable(context.getResources().getColor(R.color.list_divider_dark));  
		listView.setDivider(divider_color);  
		listView.setDividerHeight(1);
	}

	void finishActivity()
	{
		// From preferences the caller receives Utils.PREF_RESPONSE with an empty intent; otherwise
		// Main is started. In both cases this screen then finishes.
		if(isPrefCall)
		{
			setResult(Utils.PREF_RESPONSE,new Intent());
		}
		else
		{
			Intent imain=new Intent(context, Main.class);
			startActivity(imain);
		}
		
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
