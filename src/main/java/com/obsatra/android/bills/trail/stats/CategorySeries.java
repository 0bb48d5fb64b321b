package com.obsatra.android.bills.trail.stats;

import java.util.ArrayList;

/**
 * The chart entries together with the total of their values.
 */
public class CategorySeries {
	public double sum;
	public ArrayList<CategoryData> items;

	public CategorySeries(double sum, ArrayList<CategoryData> items) {
		this.sum = sum;
		this.items = items;
	}
}
