/*
 * Describes a slate-toned calendar look through the Theme interface as stateless constants, so any
 * instance can be queried in any order. Colors are opaque values parsed from six-digit hex
 * strings. All three typeface getters return null. Drawables are split three ways: gradients for
 * the cells, a cyan gradient for the day header, and dark_slate_grey_bg for both the header and
 * the summary.
 */
package com.obsatra.android.bills.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.obsatra.android.bills.trail.R;

public class DarkSlateGray implements Theme {
    @Override
    public int getDateGridBackgroundColor() {
        // Six hex digits give 0xFFFFFFFF, pure opaque white, as the grid color.
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public int getHeaderColor() {
        return Color.parseColor("#ffffff");
    }

    @Override
    public int getDayColor() {
        // The day color #3e6371 and the date color #3e6372 differ only in the blue byte, 0x71
        // against 0x72.
        return Color.parseColor("#3e6371");
    }

    @Override
    public int getActiveDateFontColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public int getTodayDateFontColor() {
        // Parses to 0xFFFF6900, a different value from the 0xFFD46A11 used for today in several
        // other themes.
        return Color.parseColor("#ff6900");
    }

    @Override
    public int getDateFontColor() {
        return Color.parseColor("#3e6372");
    }

    @Override
    public int getDisabledDateFontColor() {
        // Disabled dates use 0xFF7FAABC, lighter than the 0xFF3E6372 of enabled dates.
        return Color.parseColor("#7faabc");
    }

    @Override
    public int getActiveDateGridCellBackground() {
        // The active cell's gray_slate_gradient_bg is a different resource from
        // slate_gray_grid_gradient_bg, which is used for ordinary cells below.
        return R.drawable.gray_slate_gradient_bg;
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
        return R.drawable.slate_gray_grid_gradient_bg;
    }

    @Override
    public Typeface getDayFontStyle(Context context) {
        return null;
    }

    @Override
    public int getDayHeader() {
        return R.drawable.cyan_light_gradient_bg;
    }

    @Override
    public int getEventIndicator() {
        // The generic and paid indicators share green_dot_flat, and unpaid uses red_dot_flat
        // below.
        return R.drawable.green_dot_flat;
    }

    @Override
    public int getGridFontSize() {
        return 0;
    }

    @Override
    public int getHeaderBackground() {
        return R.drawable.dark_slate_grey_bg;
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
        return R.drawable.green_dot_flat;
    }

    @Override
    public int getPreviousMonthIcon() {
        return R.drawable.prev_icon_2;
    }

    @Override
    public int getSummaryBackground() {
        // This is the same drawable as getHeaderBackground.
        return R.drawable.dark_slate_grey_bg;
    }

    @Override
    public int getSundayColor() {
        // 0 equals Color.TRANSPARENT, and hasSundayColor returns false.
        return 0;
    }

    @Override
    public int getUnPaidEventIndicator() {
        return R.drawable.red_dot_flat;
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
