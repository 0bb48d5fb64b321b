/*
 * Supplies a fixed calendar look through Theme from constant drawable ids, parsed hex colors,
 * flags and 0, with serif bold-italic typefaces from the font getters. It holds no fields, so
 * calls may come in any order.
 */
package com.obsatra.android.bills.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.obsatra.android.bills.trail.R;

public class RedCream implements Theme {

	 public int getUnPaidEventIndicator()
	{
		return R.drawable.mark;
	}

	@Override
	 public int getPaidEventIndicator() {
		return R.drawable.green_mark;
	}

	@Override
	public int getHeaderColor() {
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public int getDayColor() {
		return Color.parseColor("#927f6b");
	}

	@Override
	public int getActiveDateFontColor() {
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public int getTodayDateFontColor() {
		return Color.parseColor("#d46a11");
	}

	
	@Override
	public boolean hasSundayColor()
	{
		return false;
	}
	
	@Override
	public int getDateFontColor()
	{
        // Dates, day names and disabled dates each parse their own hex string; "#907961" becomes
        // ARGB 0xFF907961.
        return Color.parseColor("#907961");
	}

	@Override
	public int getDisabledDateFontColor() {
		return Color.parseColor("#ccb090");
	}

	/**
	 * Returns 0 while hasSundayColor is false.
	 */
	@Override
	public int getSundayColor()
	{
		return 0;
	}

	@Override
	public int getActiveDateGridCellBackground() {
		return R.drawable.brown_gradient_bg;
	}

	@Override
	public int getDateGridCellBackground()
	{
        return R.drawable.brown_selector;
	}

	/**
	 * Parses "#faf7f4"; with hasDateGridBackgroundColor true and hasDateGridBackground false, the
	 * color is the flagged grid option.
	 */
	@Override
	public int getDateGridBackgroundColor()
	{
		return Color.parseColor("#faf7f4");
	}

	@Override
	public boolean hasDateGridBackgroundColor()
	{
		return true;
	}

	@Override
	public int getDateGridBackground()
	{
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

	/**
	 * Header and summary backgrounds match RedCalendar's, while this day header matches
	 * RedGrayCalendar's.
	 */
	@Override
	public int getDayHeader() 
	{
		return R.drawable.cream_brown_gradient_bg; 
	}

	@Override
	public int getHeaderBackground() {
		return R.drawable.red_gradient_bg;
	}

	@Override
	public int getSummaryBackground() {
		return R.drawable.green_gradient_bg;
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
	 * Typeface.create makes a bold-italic serif face; the context is not read.
	 */
	@Override
	public Typeface getMonthNameFontStyle(Context context) {
		return Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);
	}

	@Override
	public Typeface getDateFontStyle(Context context) {
		return Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);
	}

	@Override
	public Typeface getDayFontStyle(Context context)
	{
		return Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);
	}
	
	@Override
	public int getEventIndicator() {
		return R.drawable.mark;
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

	/**
	 * Returns 0, not a drawable id like the other themes' hook getters, and hasHook above is
	 * false.
	 */
	@Override
	public int getHookImage()
	{
		return 0;
	}
	
	
}
