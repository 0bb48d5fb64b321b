/*
 * Supplies a fixed calendar look through Theme from constant drawable ids, parsed hex colors,
 * flags and 0, with bold serif typefaces. With no fields, its methods can be called in any order.
 */
package com.obsatra.android.bills.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.obsatra.android.bills.trail.R;

public class RedGrayCalendar implements Theme {

	@Override
	public int getHeaderColor() {
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public int getDayColor() {
		return Color.parseColor("#B55507");
	}

	/**
	 * Active and ordinary dates parse the same "#948E8E", so font color alone does not set the
	 * active date apart.
	 */
	@Override
	public int getActiveDateFontColor() {
		return Color.parseColor("#948E8E");
	}

	@Override
	public int getTodayDateFontColor() {
		return Color.parseColor("#b55e5e");
	}

	
	@Override
	public boolean hasSundayColor()
	{
		return false;
	}
	
	@Override
	public int getDateFontColor()
	{
        return Color.parseColor("#948E8E");
	}

	@Override
	public int getDisabledDateFontColor() {
		return Color.parseColor("#cecccc");
	}

	/**
	 * Returns 0 while hasSundayColor is false.
	 */
	@Override
	public int getSundayColor()
	{
		return 0;
	}

	/**
	 * Returns the red_circle drawable, which getEventIndicator below also returns.
	 */
	@Override
	public int getActiveDateGridCellBackground() {
		return R.drawable.red_circle;
	}

	@Override
	public int getDateGridCellBackground()
	{
        return R.drawable.red_gray_selector;
	}

	@Override
	public int getDateGridBackgroundColor()
	{
		return Color.parseColor("#FFFFFF");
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
		return R.drawable.cream_brown_gradient_bg; 
	}

	@Override
	public int getHeaderBackground() {
		return R.drawable.red_gradient_bg;
	}

	@Override
	public int getSummaryBackground() {
		return R.drawable.blue_gradient_bg;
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
	 * Typeface.create derives a bold serif face; these getters use BOLD where RedCalendar and
	 * RedCream use BOLD_ITALIC, and the context is unused.
	 */
	@Override
	public Typeface getMonthNameFontStyle(Context context) {
		return Typeface.create(Typeface.SERIF, Typeface.BOLD);
	}

	@Override
	public Typeface getDateFontStyle(Context context) {
		return Typeface.create(Typeface.SERIF, Typeface.BOLD);
	}

	@Override
	public Typeface getDayFontStyle(Context context)
	{
		return Typeface.create(Typeface.SERIF, Typeface.BOLD);
	}
	
	@Override
	public int getEventIndicator() {
		return R.drawable.red_circle;
	}


	/**
	 * Returns true here, the only theme beside it to do so, paired with the red_circle event
	 * indicator.
	 */
	@Override
	public boolean isFillEventIndicator() {
		return true;
	}


	@Override
	public int getUnPaidEventIndicator() {
		return R.drawable.red_indicator;
	}
	
	@Override
	public int getPaidEventIndicator() {
		return R.drawable.green_indicator;
	}
	
	/**
	 * hasHook is false, though getHookImage returns a drawable id.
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
