/*
 * Supplies a fixed calendar look through Theme, returning drawable ids from R, colors parsed from
 * hex strings, flags, 0 or null. It has no fields, so calls need no order. Unlike the other themes
 * beside it, it turns the Sunday color on.
 */
package com.obsatra.android.bills.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.obsatra.android.bills.trail.R;

public class Pink2Calendar implements Theme {

	public int getUnPaidEventIndicator()
	{
		return R.drawable.red_dot_flat;
	}

	@Override
	public int getPaidEventIndicator() {
		return R.drawable.green_dot_flat;
	}

	@Override
	public int getHeaderColor() {
		return Color.parseColor("#ffffff");
	}

	/**
	 * Day names and ordinary dates both parse "#3e3e3e", so they share one color.
	 */
	@Override
	public int getDayColor() {
		return Color.parseColor("#3e3e3e");
	}

	@Override
	public int getActiveDateFontColor() {
		return Color.parseColor("#FFFFFF");
	}

	@Override
	public int getTodayDateFontColor() {
		return Color.parseColor("#5390f2");
	}

	/**
	 * True here, so the value from getSundayColor below is a parsed color rather than 0.
	 */
	@Override
	public boolean hasSundayColor()
	{
		return true;
	}

	@Override
	public int getDateFontColor()
	{
        return Color.parseColor("#3e3e3e");
	}

	@Override
	public int getDisabledDateFontColor() {
		return Color.parseColor("#aeaeae");
	}

	/**
	 * Parses "#f24490" into ARGB 0xFFF24490; six hex digits get full alpha FF prepended.
	 */
	@Override
	public int getSundayColor()
	{
		return Color.parseColor("#f24490");
	}

	@Override
	public int getActiveDateGridCellBackground() {
		return R.drawable.light_green_circle;
	}

	/**
	 * Returns a selector drawable for ordinary cells, while the active cell gets a separate circle
	 * drawable.
	 */
	@Override
	public int getDateGridCellBackground()
	{
		return R.drawable.cyan_selector;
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

	/**
	 * This theme uses prev_icon and next_icon, not the _2 variants.
	 */
	@Override
	public int getPreviousMonthIcon() {
		return R.drawable.prev_icon;
	}

	@Override
	public int getNextMonthIcon() {
		return R.drawable.next_icon;
	}

	@Override
	public int getDayHeader()
	{
		return R.drawable.transparent_bg;
	}

	@Override
	public int getHeaderBackground() {
		return R.drawable.pink_gradient_bg;
	}

	@Override
	public int getSummaryBackground() {
		return R.drawable.cyan_gradient_bg;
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
	 * The three Typeface getters leave the context unused and return null.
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
