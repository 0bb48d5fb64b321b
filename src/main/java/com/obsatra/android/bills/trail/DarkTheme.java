/*
 * Fixed palette for the dark theme, read by the screens' UpdateTheme methods through
 * Preferences.getDarkTheme. The color getters parse a hex string on every call, and the others
 * return drawable resource ids.
 */
package com.obsatra.android.bills.trail;

import android.graphics.Color;

public class DarkTheme {

	public int getBackgroundColor()
	{
		return Color.parseColor("#2e2e2e");
	}
	
	public int getTitleColor()
	{
		return Color.parseColor("#FFFFFF");
	}
	
	public int getHeaderColor()
	{
		return Color.parseColor("#000000");
	}
	
	public int getOtherButtonColor()
	{
		return Color.parseColor("#9b9a9a");
	}
	
	public int getTextColor()
	{
		return Color.parseColor("#e3e3e3");
	}
	
	public int getSubTextColor()
	{
		// Eight-digit strings use Color.parseColor's #AARRGGBB layout, with alpha first.
		return Color.parseColor("#B3FFFFFF");
	}
	
	public int getListDividerColor()
	{
		return Color.parseColor("#1FFFFFFF");
	}
	
	public int getOtherButtonTexttColor()
	{
		return Color.parseColor("#FFFFFF");
	}
	
	public int getMainButtonTextColor()
	{
		return Color.parseColor("#FFFFFF");
	}
	
	public int getCalcButtonsTextColor()
	{
		return Color.parseColor("#FFFFFF");
	}
	
	/**
	 * Drawable ids are returned rather than drawables, so callers pass them to
	 * setBackgroundResource.
	 */
	public int getBackArrow()
	{
		return R.drawable.dark_back;
	}
	
	public int getCalcButtonsDrawable()
	{
		return R.drawable.calc_key_dark;
	}
	
	public int getListDrawable()
	{
		return R.drawable.list_selector_dark;
	}
	
	public int getMainButtonImage()
	{
		return R.drawable.button_bg_dark;
	}
}
