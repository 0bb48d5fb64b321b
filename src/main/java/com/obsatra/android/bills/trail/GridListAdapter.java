package com.obsatra.android.bills.trail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Tools grid: one cell per entry, an icon over its label, from tools_grid_item. names and icons
 * are parallel lists of string and drawable resource ids; names sets the cell count.
 */
public class GridListAdapter extends BaseAdapter {

	Context context;
	ArrayList<Integer> names, icons;
	boolean isDarkTheme = false;
	private DarkTheme darkTheme;

	public GridListAdapter(Context context, ArrayList<Integer> names, ArrayList<Integer> icons) {
		this.context = context;
		this.names = names;
		this.icons = icons;
		isDarkTheme = Preferences.getIsDarkTheme(context);
		darkTheme = Preferences.getDarkTheme(context);
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The click handler switches on the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.tools_grid_item, parent, false);
		}

		TextView text = (TextView) convertView.findViewById(R.id.text);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		text.setText(names.get(position));
		image.setImageResource(icons.get(position));

		if (isDarkTheme)
			text.setTextColor(darkTheme.getTextColor());

		return convertView;
	}
}
