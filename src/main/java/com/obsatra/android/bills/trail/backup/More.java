/*
 * Builds a menu screen listing eight shortcuts, each shown as a text label with an icon, and opens
 * the matching screen when a row is tapped. onCreate hides the header's action buttons and fills
 * two parallel lists of string and drawable resource ids. It hands them to a MoreListAdapter and
 * installs a click listener that maps list position to a target activity or, for the last row, to
 * a store web link. The options menu is rebuilt each time it is prepared, with the date items
 * hidden, and onResume runs the whole setup again.
 */
package com.obsatra.android.bills.trail.backup;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatra.android.bills.trail.History;
import com.obsatra.android.bills.trail.MoreListAdapter;
import com.obsatra.android.bills.trail.Preferences;
import com.obsatra.android.bills.trail.R;
import com.obsatra.android.bills.trail.Search;
import com.obsatra.android.bills.trail.Templates;
import com.obsatra.android.bills.trail.Utils;
import com.obsatra.android.bills.trail.calc.Calculator;

import java.util.ArrayList;

public class More extends ListActivity {
 
	/**
	 * Opened with ACTION_VIEW for the last list row, so the system picks whichever installed app
	 * handles this https link.
	 */
	protected static final String PRO_APP_PLAY_URL = "https://play.google.com/store/apps/details?id=com.obsatra.android.bills";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.more);
        TextView appName = (TextView) findViewById(R.id.title);
        appName.setText(R.string.app_name);
        Utils.setTitleFont(appName, this);
        
        
        Button recursiveIcon = (Button) findViewById(R.id.recursive_icon);
		Button add = (Button) findViewById(R.id.add);
		Button style = (Button) findViewById(R.id.style);

		// The shared title layout carries add, style and repeat buttons, and none of them applies
		// here, so all three are set to GONE and take up no space, rather than being left as blank
		// slots.
		add.setVisibility(View.GONE);
		style.setVisibility(View.GONE);
		recursiveIcon.setVisibility(View.GONE);
        
        
        final ArrayList<Integer> moreList;
        final ArrayList<Integer> moreListIcons;
        
        final MoreListAdapter moreListAdapter;
        // moreList and moreListIcons are parallel: index i of one pairs with index i of the other,
        // and that index is also the position the click switch below handles. An entry added or
        // moved here needs the same change in both lists and in the switch.
        moreList = new ArrayList<Integer>();
        moreListIcons  = new ArrayList<Integer>();
        moreList.add(R.string.calculator);
        moreList.add(R.string.history);
        moreList.add(R.string.templates);
        moreList.add(R.string.categories);
        moreList.add(R.string.search);
        moreList.add(R.string.export);
        moreList.add(R.string.settings);
        moreList.add(R.string.download_pro);
        
        
        moreListIcons.add(R.drawable.calc_icon);
        moreListIcons.add(R.drawable.history_icon);
        moreListIcons.add(R.drawable.templates);
        moreListIcons.add(R.drawable.category_icon);
        moreListIcons.add(R.drawable.search_icon);
        moreListIcons.add(R.drawable.export);
        moreListIcons.add(R.drawable.settings);
        moreListIcons.add(R.drawable.pro_icon);
        
        
        moreListAdapter = new MoreListAdapter(this, moreList,moreListIcons);
        
        final ListView listView = getListView();
        listView.setBackgroundColor(Color.rgb(255, 255, 255));
        
        
        
        
        // Dividers are one pixel tall and take their colour from the list_divider resource, drawn
        // over a white list background.
        ColorDrawable sage = new ColorDrawable(getResources().getColor(
				R.color.list_divider));
		listView.setDivider(sage);
		listView.setDividerHeight(1);

		listView.setAdapter(moreListAdapter);
        
        
        listView.setOnItemClickListener (new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {

				// position is the index in moreList; for example, tapping the fourth row gives
				// position 3 and opens CategoryList. Any position beyond 7 falls to default and
				// does nothing.
				switch (position) {
				/* calculator click */
				case 0:
					Intent calculate = new Intent(getBaseContext(),
							Calculator.class);
					startActivity(calculate);
					break;
					/* history click */
				case 1:
					Intent history = new Intent(getBaseContext(),
							History.class);
					startActivity(history);
					break;

				case 2:
					Intent templates = new Intent(getBaseContext(),
							Templates.class);
					startActivity(templates);
					break;

				case 3:
					Intent categories = new Intent(getBaseContext(),
							CategoryList.class);
					startActivity(categories);
					break;

				case 4:
					Intent search = new Intent(getBaseContext(),
							Search.class);
					startActivity(search);
					break;

				case 5:
					Intent export = new Intent(getBaseContext(),
							com.obsatra.android.bills.trail.Export.class);
					startActivity(export);
					break;

				case 6:
					Intent settings = new Intent(getBaseContext(),
							Preferences.class);
					startActivity(settings);
					break;

				case 7:
					// Unlike the other rows this intent names no class, so the system resolves the
					// target from the URI alone.
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(PRO_APP_PLAY_URL));
					startActivity(intent);
					break;

				default:
					break;
				}
			}
		});
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared before inflating because this runs each time the menu is shown;
		// without the clear, the items would be added again on every opening.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_options_menu, menu);
		/*
		 * Generate any additional actions that can be performed on the
		 * overall list. In a normal install, there are no additional actions
		 * found here, but this allows other applications to extend our menu
		 * with their own actions.
		 */
		Intent intent = new Intent(null, getIntent().getData());

		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// CalendarStyle is passed as the caller component, which addIntentOptions leaves out of
		// the matched activities.
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(
				this, CalendarStyle.class), null, intent, 0, null);

		/* Disable the today menu option */
		MenuItem today = menu.findItem(R.id.menu_today);
		today.setEnabled(false);
		today.setVisible(false);

		/* Disable the goto menu option */
		MenuItem goto_date = menu.findItem(R.id.menu_goto);
		goto_date.setEnabled(false);
		goto_date.setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// No item is handled here; every selection goes on to the superclass.
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs the full setup again on every resume, so the layout, adapter and click listener are
		// recreated each time the screen returns to the front; null means no saved state is given
		// to the superclass.
		onCreate(null);
	}
}
