/*
 * Describes a light cyan calendar look through the Theme interface, with constants only, no state,
 * and no call order. Colors are opaque values parsed from six-digit hex strings. All three
 * typeface getters return null. One drawable, light_cyan_grid, serves both cell states, and
 * light_cyan_gradient serves both the header and the summary, so the text colors mark which cell
 * is active.
 */
package com.obsatra.android.bills.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.obsatra.android.bills.trail.R;

public class LightCyanCalendar implements Theme {
    @Override
    public int getDateGridBackgroundColor() {
        return Color.parseColor("#fbf8f3");
    }

    @Override
    public int getHeaderColor() {
        // The header and day colors both parse to 0xFFF8F7F2.
        return Color.parseColor("#f8f7f2");
    }

    @Override
    public int getDayColor() {
        return Color.parseColor("#f8f7f2");
    }

    @Override
    public int getActiveDateFontColor() {
        // Parses to 0xFFE59E05. Because active and ordinary cells share light_cyan_grid, this
        // color, set against the 0xFF5D5F5E of ordinary dates, is what distinguishes an active
        // cell here.
        return Color.parseColor("#e59e05");
    }

    @Override
    public int getTodayDateFontColor() {
        // Today's date uses 0xFF71A7A7.
        return Color.parseColor("#71a7a7");
    }

    @Override
    public int getDateFontColor() {
        return Color.parseColor("#5d5f5e");
    }

    @Override
    public int getDisabledDateFontColor() {
        return Color.parseColor("#aeaeae");
    }

    @Override
    public int getActiveDateGridCellBackground() {
        return R.drawable.light_cyan_grid;
    }

    @Override
    public Typeface getDateFontStyle(Context context) {
        return null;
    }

    @Override
    public int getDateGridBackground() {
        return 0;
    }

    @Override
    public int getDateGridCellBackground() {
        // This is the same resource as getActiveDateGridCellBackground.
        return R.drawable.light_cyan_grid;
    }

    @Override
    public Typeface getDayFontStyle(Context context) {
        return null;
    }

    @Override
    public int getDayHeader() {
        return R.drawable.light_cyan_subheader_gradient;
    }

    @Override
    public int getEventIndicator() {
        // yellow_mark is used for both the generic and the unpaid indicator. Only paid events get
        // green_mark.
        return R.drawable.yellow_mark;
    }

    @Override
    public int getGridFontSize() {
        return 0;
    }

    @Override
    public int getHeaderBackground() {
        return R.drawable.light_cyan_gradient;
    }

    @Override
    public int getHeaderFontSize() {
        return 0;
    }

    @Override
    public int getHookImage() {
        return R.drawable.hook;
    }

    @Override
    public Typeface getMonthNameFontStyle(Context context) {
        return null;
    }

    @Override
    public int getNextMonthIcon() {
        return R.drawable.next_icon_2;
    }

    @Override
    public int getPaidEventIndicator() {
        return R.drawable.green_mark;
    }

    @Override
    public int getPreviousMonthIcon() {
        return R.drawable.prev_icon_2;
    }

    @Override
    public int getSummaryBackground() {
        // This reuses the header's light_cyan_gradient drawable.
        return R.drawable.light_cyan_gradient;
    }

    @Override
    public int getSundayColor() {
        // 0 equals Color.TRANSPARENT, and hasSundayColor returns false.
        return 0;
    }

    @Override
    public int getUnPaidEventIndicator() {
        return R.drawable.yellow_mark;
    }

    @Override
    public boolean hasDateGridBackground() {
        return false;
    }

    @Override
    public boolean hasDateGridBackgroundColor() {
        return true;
    }

    @Override
    public boolean hasHook() {
        return false;
    }

    @Override
    public boolean hasSundayColor() {
        return false;
    }

    @Override
    public boolean isFillEventIndicator() {
        return false;
    }
}
