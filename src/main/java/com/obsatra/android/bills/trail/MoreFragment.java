/*
 * Builds a fixed eight-row menu of screens (calculator, history, templates, categories, search,
 * export, settings and a link to the pro app), where the row position picks what to open. init
 * builds the list and runs from onActivityCreated and again from every onResume, so header
 * visibility follows the current home-screen style each time the screen returns. UpdateTheme then
 * applies dark colors, and an insets listener pads the header and container around system bars and
 * cutouts. The options menu reuses the main menu with its date items hidden.
 */
package com.obsatra.android.bills.trail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.ListFragment;

import com.obsatra.android.bills.trail.calc.Calculator;

import java.util.ArrayList;

public class MoreFragment   extends ListFragment {

	/**
	 * The last list row opens this with ACTION_VIEW, so whichever installed app handles the link
	 * shows it.
	 */
	public static final String PRO_APP_PLAY_URL= "https://play.google.com/store/apps/details?id=com.obsatra.android.bills";

	Context context;
	
	/**
	 * True hides the in-layout header; home-screen style 1 shows the header and any other value
	 * hides it.
	 */
	boolean isActionBarView = false;
	boolean isDarkTheme=false;

	ListView listView;

	public MoreFragment() {

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this call the fragment's onCreateOptionsMenu is never called.
		setHasOptionsMenu(true);
		
		View rootView = inflater.inflate(R.layout.more, container, false);
		
		return rootView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		context = getActivity();

		// Only the slide-menu home screen has its title set here; other hosts are left unchanged.
		if(getActivity() instanceof SlideMenuHomeScreen) ((SlideMenuHomeScreen)getActivity()).setActionBarTitle(R.string.more);

		if (Preferences.getHomeScreenStyle(context) == 1) {
			isActionBarView = false;
		}
		else {
			isActionBarView = true;
		}

		// This flag is read only here; onResume re-reads the header style but not this flag.
		isDarkTheme = Preferences.getIsDarkTheme(context);

		init();

		applyDisplayCutouts();
	}


	private void applyDisplayCutouts() {
		// The header takes the union of system-bar and cutout insets on its left, top and right.
		// The container takes only the side insets, since the header above it already takes the
		// top. Neither view is padded at the bottom.
		ViewCompat.setOnApplyWindowInsetsListener(getView().findViewById(R.id.header_title_bar), (v, insets) -> {
			Insets displayCutoutInsets = insets.getInsets(
					WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			// Apply the insets paddings to the view.
			v.setPadding(displayCutoutInsets.left, displayCutoutInsets.top, displayCutoutInsets.right, 0);

			getView().findViewById(R.id.container).setPadding(displayCutoutInsets.left, 0, displayCutoutInsets.right, 0);

			// Return CONSUMED if you don't want the window insets to keep being
			// passed down to descendant views.
			return insets;
		});
	}


	/**
	 * Rebuilds the screen on each run: header visibility, hidden toolbar buttons, a fresh adapter
	 * and click listener, then the dark-theme overrides.
	 */
	void init() {
		View rootView = getView();

		if (isActionBarView) {
			((LinearLayout)rootView.findViewById(R.id.header)).setVisibility(View.GONE);
		}
		else {
			((LinearLayout)rootView.findViewById(R.id.header)).setVisibility(View.VISIBLE);
		}

		TextView title = (TextView)rootView.findViewById(R.id.title);
		title.setText(R.string.app_name);
		Utils.setTitleFont(title, context);
		Button recursive = (Button)rootView.findViewById(R.id.recursive_icon);
		Button add = (Button)rootView.findViewById(R.id.add);
		Button style = (Button)rootView.findViewById(R.id.style);

		// The shared header layout has add, style and recursive buttons, and all three are hidden
		// on this screen.
		add.setVisibility(View.GONE);
		style.setVisibility(View.GONE);
		recursive.setVisibility(View.GONE);

		// The adapter matches names and images by index, and onItemClick matches them by position,
		// so an entry added or moved here must change in all three places. For example, index 6 is
		// the settings label, the settings icon and Preferences.
		ArrayList<Integer> list = new ArrayList<Integer>();
		ArrayList<Integer> images = new ArrayList<Integer>();
		
		list.add(R.string.calculator);
		list.add(R.string.history);
		list.add(R.string.templates);
		list.add(R.string.categories);
		list.add(R.string.search);
		list.add(R.string.export);
		list.add(R.string.settings);
		list.add(R.string.download_pro);

		if (isDarkTheme) {
			images.add(R.drawable.calc_icon_dark);
			images.add(R.drawable.history_icon_dark);
			images.add(R.drawable.templates_dark);
			images.add(R.drawable.category_icon_dark);
			images.add(R.drawable.search_icon_dark);
			images.add(R.drawable.export_dark);
			images.add(R.drawable.settings_dark);
		}
		else {
			images.add(R.drawable.calc_icon);
			images.add(R.drawable.history_icon);
			images.add(R.drawable.templates);
			images.add(R.drawable.category_icon);
			images.add(R.drawable.search_icon);
			images.add(R.drawable.export);
			images.add(R.drawable.settings);
		}
		// The pro icon has no dark variant and is added in both themes, which gives eight icons
		// for eight names.
		images.add(R.drawable.pro_icon);

		listView = getListView();
		// The light divider is set first, and UpdateTheme replaces it when the dark theme is on.
		final ColorDrawable divider = new ColorDrawable(context.getResources().getColor(R.color.list_divider));
        listView.setDivider(divider);
		listView.setDividerHeight(1);

		listView.setAdapter(new MoreListAdapter(context, list, images));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {

				// Positions follow the list order above: 0 opens Calculator, 6 opens Preferences
				// and 7 opens the store link. With eight rows the default case is never reached.
				switch (position) {
				
				case 0:
					startActivity(new Intent(context, Calculator.class));
					break;
					
				case 1:
					startActivity(new Intent(context, History.class));
					break;

				case 2:
					startActivity(new Intent(context, Templates.class));
					break;
				
				case 3:
					startActivity(new Intent(context, CategoryList.class));
					break;

				case 4:
					startActivity(new Intent(context, Search.class));
					break;
					
				case 5:
					startActivity(new Intent(context, Export.class));	
					break;

				case 6:
					startActivity(new Intent(context, Preferences.class));
					break;

				case 7:
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(PRO_APP_PLAY_URL));
					startActivity(browserIntent);
					break;
					
				default:
					break;
				}
			}
		});

		UpdateTheme(rootView);
	}

	void UpdateTheme(View rootView) {
		// The light theme keeps the layout's own colors, so this method only changes colors for
		// the dark theme.
		if(!isDarkTheme) return;

		DarkTheme darkTheme = Preferences.getDarkTheme(context);

		((LinearLayout)rootView.findViewById(R.id.list_layout)).setBackgroundColor(darkTheme.getBackgroundColor());
		((LinearLayout)rootView.findViewById(R.id.header)).setBackgroundColor(darkTheme.getHeaderColor());
		// The shadow and the container use a fixed gray rather than a DarkTheme color.
		rootView.findViewById(R.id.drop_shadow_view).setBackgroundColor(Color.parseColor("#5b5a5a"));
		((RelativeLayout) rootView.findViewById(R.id.container)).setBackgroundColor(Color.parseColor("#5b5a5a"));
		((LinearLayout)rootView.findViewById(R.id.list_container)).setBackgroundResource(R.drawable.dark_rounded_corners);
		final ColorDrawable divider = new ColorDrawable(context.getResources().getColor(R.color.list_divider_dark));
		listView.setDivider(divider);
		listView.setDividerHeight(1);
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_options_menu, menu);

		// The date items from the shared main menu are both disabled and hidden on this screen.
		MenuItem today = menu.findItem(R.id.menu_today);
		today.setEnabled(false);
		today.setVisible(false);

        MenuItem goto_date = menu.findItem(R.id.menu_goto);
        goto_date.setEnabled(false);
        goto_date.setVisible(false);

		super.onCreateOptionsMenu(menu, inflater);
	}
	
	//Handle item selection
    @Override
   	public boolean onOptionsItemSelected (MenuItem itemSelected) {
    	int action = itemSelected.getItemId();
    	
    	switch (action) {

		default:
            break;     	
    	}
    	
    	// Every selection is reported as handled, since the switch has only a default case.
    	return true;
    }


	@Override
	public void onResume() {
		super.onResume();

		// Re-reading the style here lets a change made in settings take effect when the user comes
		// back. On first display init runs twice, once from onActivityCreated and once here.
		if (Preferences.getHomeScreenStyle(context) == 1) {
			isActionBarView = false;
		}
		else {
			isActionBarView = true;
		}

		init();
	}

}
