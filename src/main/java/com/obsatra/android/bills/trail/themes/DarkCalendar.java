/*
 * Describes a dark calendar look through the Theme interface, with every getter returning a
 * constant and no state. Unlike the other themes, the header and day-header getters return parsed
 * color ints, while cells, indicators and icons still return drawable ids. All three typeface
 * getters return null. The date grid color is 0, and hasDateGridBackgroundColor is true.
 */
package com.obsatra.android.bills.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.obsatra.android.bills.trail.R;

public class DarkCalendar implements Theme {
    @Override
    public int getHeaderBackground() {
        // Six hex digits give an opaque value, 0xFF575656.
        return Color.parseColor("#575656");
    }

    @Override
    public int getDayHeader() {
        // Eight hex digits carry their own alpha. 0xB3 is 179 of 255, about 70% opacity, so the
        // result is 0xB3000000.
        return Color.parseColor("#B3000000");
    }

    @Override
    public int getHeaderColor() {
        // The leading FF is full alpha, so this equals what "#FFFFFF" would give: 0xFFFFFFFF.
        return Color.parseColor("#FFFFFFFF");
    }

    @Override
    public int getDayColor() {
        return Color.parseColor("#e3e3e3");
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
    public int getDateFontColor() {
        return Color.parseColor("#e3e3e3");
    }

    @Override
    public int getDisabledDateFontColor() {
        // Parses to 0xFF656565, darker than the 0xFFE3E3E3 used for enabled dates.
        return Color.parseColor("#656565");
    }

    @Override
    public int getActiveDateGridCellBackground() {
        return R.drawable.dark_theme_calender_gradient_bg;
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
    public int getDateGridBackgroundColor() {
        // 0 is the int value of Color.TRANSPARENT, unlike the opaque grid colors of the other
        // themes.
        return 0;
    }

    @Override
    public int getDateGridCellBackground() {
        return R.drawable.dark_theme_selector;
    }

    @Override
    public Typeface getDayFontStyle(Context context) {
        return null;
    }

    @Override
    public int getEventIndicator() {
        // dark_theme_dot is also returned for paid and unpaid events, so the three indicators look
        // the same.
        return R.drawable.dark_theme_dot;
    }

    @Override
    public int getGridFontSize() {
        return 0;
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
        return R.drawable.next_icon;
    }

    @Override
    public int getPaidEventIndicator() {
        return R.drawable.dark_theme_dot;
    }

    @Override
    public int getPreviousMonthIcon() {
        return R.drawable.prev_icon;
    }

    @Override
    public int getSummaryBackground() {
        // list_gradient_dark_bg is used only by this theme for the summary.
        return R.drawable.list_gradient_dark_bg;
    }

    @Override
    public int getSundayColor() {
        return 0;
    }

    @Override
    public int getUnPaidEventIndicator() {
        return R.drawable.dark_theme_dot;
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
