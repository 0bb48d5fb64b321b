/*
 * Supplies a fixed calendar look through Theme from constant drawable ids, parsed hex colors,
 * flags and 0, and builds serif bold-italic typefaces for its three font getters. No fields exist,
 * so nothing is shared and calls may come in any order.
 */
package com.obsatra.android.bills.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.obsatra.android.bills.trail.R;

public class RedCalendar implements Theme {

	 public int getUnPaidEventIndicator()
	{
		return R.drawable.red_dot;
	}

	@Override
	 public int getPaidEventIndicator() {
		return R.drawable.green_dot;
	}

	@Override
	public int getHeaderColor() {
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public int getDayColor() {
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public int getActiveDateFontColor() {
		return Color.parseColor("#FFFFFF");
	}

	/**
	 * Color.parseColor("#d46a11") yields ARGB 0xFFD46A11, the six digits gaining full alpha.
	 */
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
        return Color.parseColor("#454545");
	}

	@Override
	public int getDisabledDateFontColor() {
		return Color.parseColor("#aeaeae");
	}

	/**
	 * Returns 0 while hasSundayColor above is false.
	 */
	@Override
	public int getSundayColor()
	{
		return 0;
	}

	/**
	 * The active cell reuses the same drawable as getHeaderBackground.
	 */
	@Override
	public int getActiveDateGridCellBackground() {
		return R.drawable.red_gradient_bg;
	}

	@Override
	public int getDateGridCellBackground()
	{
        return R.drawable.red_selector;
	}

	/**
	 * Its flag below is true, while getDateGridBackground returns 0 with its flag false.
	 */
	@Override
	public int getDateGridBackgroundColor()
	{
		return Color.parseColor("#e7e6f6");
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

	@Override
	public int getDayHeader() 
	{
		return R.drawable.blue_gradient_bg; 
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
	 * Typeface.create derives a bold-italic style from the serif family; the context argument is
	 * unused, and all three font getters make the same request.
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
		return R.drawable.green_dot;
	}


	@Override
	public boolean isFillEventIndicator() {
		return false;
	}


	
	/**
	 * hasHook is false, although getHookImage names a drawable.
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
