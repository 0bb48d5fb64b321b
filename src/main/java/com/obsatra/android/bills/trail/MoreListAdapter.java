/*
 * Turns two parallel lists of string and drawable resource ids into rows, one row per name, with
 * the icon at the same index. The theme flags are read once in the constructor. getView then
 * styles each row with the dark selector and text color, or with alternating even and odd
 * selectors.
 */
package com.obsatra.android.bills.trail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MoreListAdapter extends BaseAdapter {

	private LayoutInflater   mInflater;
	boolean isDarkTheme = false;
	private DarkTheme darkTheme;
	Context context;
	ArrayList<Integer> names, images;
	
	public MoreListAdapter(Context context, ArrayList<Integer> names, ArrayList<Integer> images) {
		this.context = context;
        this.names = names;
        this.images = images;
        // The theme is read once, so a theme change needs a new adapter; MoreFragment builds a new
        // one on every init.
        isDarkTheme = Preferences.getIsDarkTheme(context);
        darkTheme = Preferences.getDarkTheme(this.context);
        
    }

	
    @Override
    public long getItemId(int position) {
        return position;
    }
    
 
    @Override
    public Object getItem(int position) {
        // Rows carry no item object, so callers go by position, which getItemId also returns.
        return null;
    }
 
    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row keeps its inflated view, so every field is set again below.
        if( convertView == null ) {
        	LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
        	convertView = li.inflate( R.layout.more_list_item, parent, false );
       }

 
        TextView  title = (TextView)convertView.findViewById(R.id.title);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        title.setText(names.get(position));
        // images must be at least as long as names, because each position indexes both lists.
        icon.setImageResource(images.get(position));

 
      if(isDarkTheme) {
    	  convertView.setBackgroundResource(R.drawable.list_selector_dark);
    	  title.setTextColor(darkTheme.getTextColor());
      }
      else if(position % 2 == 0)
    	  convertView.setBackgroundResource(R.drawable.list_selector_even);
      else
    	  convertView.setBackgroundResource(R.drawable.list_selector_odd);
      
      return convertView;
    }

    
}
