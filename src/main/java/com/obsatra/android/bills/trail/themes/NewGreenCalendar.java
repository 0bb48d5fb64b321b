/*
 * Supplies one fixed calendar look through Theme: each method returns a constant drawable id from
 * R, a color parsed from a hex string, a flag, 0 or null. The class has no fields, so instances
 * share nothing and calls may come in any order.
 */
package com.obsatra.android.bills.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.obsatra.android.bills.trail.R;

public class NewGreenCalendar implements Theme {

	/**
	 * Implements the Theme method of the same name; only the returned drawable separates it from
	 * the paid indicator below.
	 */
	public int getUnPaidEventIndicator()
	{
		return R.drawable.red_dot_flat;
	}


	@Override
	public int getPaidEventIndicator() {
		return R.drawable.green_dot_flat;
	}



	/**
	 * Color.parseColor turns the six-digit "#ffffff" into ARGB 0xFFFFFFFF with full alpha; a
	 * malformed string would throw IllegalArgumentException on each call.
	 */
	@Override
	public int getHeaderColor()
	{
		return Color.parseColor("#ffffff");
	}

	@Override
	public int getDayColor()
	{
		return Color.parseColor("#ffffff");
	}

	@Override
	public boolean hasSundayColor() {
		return false;
	}

	/**
	 * Returns 0 while hasSundayColor reports false.
	 */
	@Override
	public int getSundayColor() {
		return 0;
	}

	@Override
	public int getActiveDateFontColor() {
		return Color.parseColor("#308a4a");
	}

	@Override
	public int getTodayDateFontColor()
	{
        return Color.parseColor("#f87620");
	}

	@Override
	public int getDateFontColor() {
		return Color.parseColor("#2f2f2f");
	}

	@Override
	public int getDisabledDateFontColor() {
		return Color.parseColor("#a5a5a5");
	}

	@Override
	public int getActiveDateGridCellBackground() {
		return R.drawable.gray_grid_1;
	}

	@Override
	public int getDateGridCellBackground() {
		return R.drawable.gray_grid_1;
	}

	@Override
	public int getDateGridBackgroundColor() {
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public boolean hasDateGridBackgroundColor() {
		return true;
	}

	/**
	 * Returns 0 with its flag false; of the two grid background options, only the color is flagged
	 * true.
	 */
	@Override
	public int getDateGridBackground() {
		return 0;
	}

	@Override
	public boolean hasDateGridBackground() {
		return false;
	}

	@Override
	public int getPreviousMonthIcon() {
		return R.drawable.prev_icon_2;
	}

	@Override
	public int getNextMonthIcon() {
		return R.drawable.next_icon_2;
	}

	@Override
	public int getDayHeader() {
		return R.drawable.light_green;
	}

	@Override
	public int getHeaderBackground() {
		return R.drawable.dark_green_gradient_bg;
	}

	@Override
	public int getSummaryBackground() {
		return R.drawable.leaf_green_gradient_bg;
	}

	@Override
	public int getGridFontSize() {
		return 0;
	}

	@Override
	public int getHeaderFontSize() {
		return 0;
	}

	/**
	 * The three Typeface getters ignore the context and return null.
	 */
	@Override
	public Typeface getMonthNameFontStyle(Context context) {
		return null;
	}

	@Override
	public Typeface getDateFontStyle(Context context) {
		return null;
	}

	@Override
	public Typeface getDayFontStyle(Context context) {
		return null;
	}

	@Override
	public int getEventIndicator() {
		return R.drawable.green_dot_flat;
	}

	@Override
	public boolean isFillEventIndicator() {
		return false;
	}


	@Override
	public boolean hasHook()
	{
		return false;
	}

	@Override
	public int getHookImage()
	{
		return R.drawable.hook;
	}

}
