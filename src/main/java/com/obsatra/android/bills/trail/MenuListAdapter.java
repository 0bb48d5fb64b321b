/*
 * Adapter for menu rows built from two parallel lists of resource ids, one of string ids for
 * titles and one of drawable ids for icons. Rows are inflated only when no recycled view is passed
 * in. The row whose position equals SlideMenuHomeScreen.fragmentPosition gets the title colour,
 * and every other row gets white text.
 */
package com.obsatra.android.bills.trail;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter {

	ArrayList<Integer> names;
	ArrayList<Integer> images;
	Context context;
	
	private LayoutInflater mInflater;

	
	public MenuListAdapter(Context context,ArrayList<Integer> names,ArrayList<Integer> images) {
	
		this.context= context;
		this.names = names;
		this.images = images;
	}

	
	/**
	 * The count comes from names alone, so images must be at least as long.
	 */
	public int getCount() {
		return names.size();
	}

	
	public Object getItem(int position) {
		return null;
	}

	
	public long getItemId(int position) {
		return position;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		if(view==null){
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.menu_list_item, parent,false);
		}
		
		TextView title = ((TextView)view.findViewById(R.id.title));
		ImageView icon = ((ImageView)view.findViewById(R.id.icon));
		
		 title.setText(names.get(position));
		 icon.setImageResource(images.get(position));

		// The highlight follows a static position, so a change to it shows only when rows are
		// drawn again.
		if(SlideMenuHomeScreen.fragmentPosition==position){
			title.setTextColor(context.getResources().getColor(R.color.title));
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		else{
			title.setTextColor(Color.WHITE);
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		
		return view;
	}
}
