/*
 * Supplies another fixed calendar look through Theme, returning drawable ids from R, colors parsed
 * from hex strings, flags, 0 or null. With no fields, it keeps no state, and its methods can be
 * called in any order.
 */
package com.obsatra.android.bills.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.obsatra.android.bills.trail.R;

public class OrangeCalendar implements Theme {

	public int getUnPaidEventIndicator()
	{
		return R.drawable.red_dot_flat;
	}


	@Override
	public int getPaidEventIndicator() {
		return R.drawable.green_dot_flat;
	}



	@Override
	public int getHeaderColor()
	{
		return Color.parseColor("#ffffff");
	}

	@Override
	public int getDayColor()
	{
		return Color.parseColor("#ff5722");
	}

	@Override
	public boolean hasSundayColor() {
		return false;
	}

	/**
	 * Returns a parsed color equal to getDayColor's, even though hasSundayColor reports false.
	 */
	@Override
	public int getSundayColor() {
		return Color.parseColor("#ff5722");
	}

	@Override
	public int getActiveDateFontColor() {
		return Color.parseColor("#ffffff");
	}

	@Override
	public int getTodayDateFontColor()
	{
        return Color.parseColor("#2294ff");
	}

	@Override
	public int getDateFontColor() {
		return Color.parseColor("#344850");
	}

	@Override
	public int getDisabledDateFontColor() {
		return Color.parseColor("#80898d");
	}

	/**
	 * Active cells get their own drawable, while ordinary cells and the day header both use
	 * transparent_bg.
	 */
	@Override
	public int getActiveDateGridCellBackground() {
		return R.drawable.dark_gray_circle;
	}

	@Override
	public int getDateGridCellBackground() {
		return R.drawable.transparent_bg;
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
	 * Returns 0 with hasDateGridBackground false; the grid background color is the variant flagged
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
		return R.drawable.transparent_bg;
	}

	/**
	 * Header and summary backgrounds return the same drawable.
	 */
	@Override
	public int getHeaderBackground() {
		return R.drawable.dark_orange_bg;
	}

	@Override
	public int getSummaryBackground() {
		return R.drawable.dark_orange_bg;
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
	 * Context is unused; the three Typeface getters return null.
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


	/**
	 * hasHook is false, yet getHookImage below still returns a drawable id.
	 */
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
