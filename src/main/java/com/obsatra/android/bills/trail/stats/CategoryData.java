package com.obsatra.android.bills.trail.stats;

/**
 * One chart entry: its 1-based position, label, colour and value.
 */
public class CategoryData {
	int id;
	String name;
	int color;
	double value;

	public CategoryData(int id, String name, int color, double value) {
		this.id = id;
		this.name = name;
		this.color = color;
		this.value = value;
	}
}
