/*
 * Adapts a list of strings into one text row each, reusing recycled row views. The theme
 * preference is read once in the constructor and applied to every row built afterwards. getItem
 * returns the string and getItemId returns the position.
 */
package com.obsatra.android.bills.trail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One text row per entry of items, from lang_list_item. Used by the language and currency lists,
 * whose click handlers read their own lists at the clicked position.
 */
public class CustomListAdapter extends BaseAdapter {

	Context context;
	ArrayList<String> items;
	boolean isDarkTheme = false;
	private DarkTheme darkTheme;

	public CustomListAdapter(Context context, ArrayList<String> items) {
		this.context = context;
		this.items = items;
		// The theme is captured here, so rows drawn later keep these colours even if the
		// preference changes while the adapter lives.
		isDarkTheme = Preferences.getIsDarkTheme(context);
		darkTheme = Preferences.getDarkTheme(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only a null convertView inflates a new one,
		// unattached to parent.
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.lang_list_item, parent, false);
		}

		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(items.get(position));

		// Light theme rows keep the layout's own background and text colour.
		if (isDarkTheme) {
			convertView.setBackgroundResource(R.drawable.list_selector_dark);
			title.setTextColor(darkTheme.getTextColor());
		}

		return convertView;
	}
}
