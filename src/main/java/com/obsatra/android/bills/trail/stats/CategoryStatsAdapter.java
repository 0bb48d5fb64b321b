/*
 * Fills one row per CategoryData, reusing recycled rows: the entry colour as a swatch, the name,
 * the value through the currency formatter, and its percentage of the sum given by setSum. The
 * dark-theme setting is read once in the constructor, so the adapter keeps the colours it started
 * with.
 */
package com.obsatra.android.bills.trail.stats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obsatra.android.bills.trail.DarkTheme;
import com.obsatra.android.bills.trail.Preferences;
import com.obsatra.android.bills.trail.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The list under the pie chart: per entry its colour, label, amount and share of the sum.
 */
public class CategoryStatsAdapter extends ArrayAdapter<CategoryData> {

	private Context context;
	private double sum = 0;
	boolean isDarkTheme = false;
	DarkTheme darkTheme;

	public CategoryStatsAdapter(Context context, int resource, int textViewResourceId, List<CategoryData> objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
		isDarkTheme = Preferences.getIsDarkTheme(context);
		darkTheme = Preferences.getDarkTheme(context);
	}

	public void setSum(double sum) {
		this.sum = sum;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Inflated only when no recycled row is given; a reused row has its swatch and texts
		// overwritten below.
		if (rowView == null)
			rowView = LayoutInflater.from(context).inflate(R.layout.fragment_pie_chart_list_item, parent, false);

		CategoryData item = getItem(position);
		TextView name = (TextView) rowView.findViewById(R.id.category_name);
		TextView amount = (TextView) rowView.findViewById(R.id.category_amount);
		TextView percent = (TextView) rowView.findViewById(R.id.category_percent);

		rowView.findViewById(R.id.category_icon).setBackgroundColor(item.color);
		name.setText(item.name);
		amount.setText(Preferences.getFormattedCurrency(context, "" + item.value));
		// With a sum of 0 every share shows as 0%.
		double share = (sum == 0) ? 0 : item.value * 100 / sum;
		// Value 25 of sum 200 gives 12.5, shown as "12.5%"; DecimalFormat uses the default
		// locale's separator, so some locales show "12,5%".
		percent.setText(new DecimalFormat("0.0").format(share) + "%");

		if (isDarkTheme) {
			name.setTextColor(darkTheme.getTextColor());
			amount.setTextColor(darkTheme.getTextColor());
			percent.setTextColor(darkTheme.getSubTextColor());
		}
		return rowView;
	}
}
