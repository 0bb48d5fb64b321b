/*
 * Declares the set of look values a calendar theme must supply: drawable ids, color ints, sizes,
 * on/off flags and Typefaces built from a Context.
 */
package com.obsatra.android.bills.trail.themes;

import android.content.Context;
import android.graphics.Typeface;

public interface Theme {

	public int getUnPaidEventIndicator();
	
	public int getPaidEventIndicator();
	
	public int getHeaderColor();
	
	public int getDayColor();
	
	public int getActiveDateFontColor();
	
	public int getTodayDateFontColor();
	
	public int getDateFontColor();
	
	public int getDisabledDateFontColor();
	
	/**
	 * Several getters pair with a has flag, such as hasSundayColor with getSundayColor, and
	 * hasHook with getHookImage listed above.
	 */
	public boolean hasSundayColor();
	
	public int getSundayColor();
	
	public int getActiveDateGridCellBackground();
	
	public int getDateGridCellBackground();
	
	public int getDateGridBackgroundColor();
	
	public boolean hasDateGridBackgroundColor();
	
	public int getDateGridBackground();
	
	public boolean hasDateGridBackground();
	
	public int getHookImage();
	
	public boolean hasHook();
	
	public int getPreviousMonthIcon();
	
	public int getNextMonthIcon();
	
	public int getDayHeader();
	
	public int getHeaderBackground();
	
	public int getSummaryBackground();
	
	public int getGridFontSize();
	
	public int getHeaderFontSize();
	
	/**
	 * The theme classes implementing these either return null or a Typeface.create result, and
	 * none of them reads the context.
	 */
	public Typeface getMonthNameFontStyle(Context context);
	
	public Typeface getDateFontStyle(Context context);
	
	public Typeface getDayFontStyle(Context context);
	
	public int getEventIndicator();
	
	public boolean isFillEventIndicator();
	
}
