/*
 * Supplies one fixed calendar look through the Theme interface, with no fields and no state, so
 * calls may come in any order and one instance can be reused. Each method returns a constant: an
 * opaque color parsed from a hex string, a Typeface derived from a system family, a drawable
 * resource id, 0, null, or a boolean flag. Next to the zero getters sit flags:
 * hasDateGridBackground returns false where getDateGridBackground returns 0, and
 * hasDateGridBackgroundColor returns true where getDateGridBackgroundColor returns a real color.
 */
package com.obsatra.android.bills.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.obsatra.android.bills.trail.R;

public class BlackCalendar implements Theme {
    @Override
    public int getDateGridBackgroundColor() {
        // Color.parseColor with six hex digits sets alpha to 0xFF, so this yields 0xFFFDFDFD. The
        // string is parsed again on every call, and a malformed one would throw
        // IllegalArgumentException.
        return Color.parseColor("#fdfdfd");
    }

    @Override
    public int getHeaderColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public int getDayColor() {
        return Color.parseColor("#7D7878");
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
        return Color.parseColor("#454545");
    }

    @Override
    public int getDisabledDateFontColor() {
        return Color.parseColor("#aeaeae");
    }


    @Override
    public Typeface getDayFontStyle(Context context) {
        // Typeface.create derives a NORMAL-style face from the system monospace family each time
        // it is called.
        return  Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
    }

    @Override
    public Typeface getMonthNameFontStyle(Context context) {
        return Typeface.create(Typeface.SERIF, Typeface.BOLD);
    }

    @Override
    public int getActiveDateGridCellBackground() {
        return R.drawable.title_gradient_bg;
    }

    @Override
    public Typeface getDateFontStyle(Context context) {
        // The day and month-name getters build faces, but this one gives none, so any caller
        // receives null for the date font.
        return null;
    }

    @Override
    public int getDateGridBackground() {
        // 0 is never a valid Android resource id, so no grid background drawable is named;
        // hasDateGridBackground returns false to match.
        return 0;
    }

    @Override
    public int getDateGridCellBackground() {
        return R.drawable.black_selector;
    }

    @Override
    public int getDayHeader() {
        return R.drawable.light_cream_brown_gradient_bg;
    }

    @Override
    public int getEventIndicator() {
        // yellow_mark is also returned for paid and unpaid events, so in this theme the three
        // indicator images are identical.
        return R.drawable.yellow_mark;
    }

    @Override
    public int getGridFontSize() {
        return 0;
    }

    @Override
    public int getHeaderBackground() {
        return R.drawable.black_gradient_bg;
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
    public int getNextMonthIcon() {
        return R.drawable.next_icon;
    }

    @Override
    public int getPaidEventIndicator() {
        return R.drawable.yellow_mark;
    }

    @Override
    public int getPreviousMonthIcon() {
        return R.drawable.prev_icon;
    }

    @Override
    public int getSummaryBackground() {
        return R.drawable.brown_gradient_bg;
    }

    @Override
    public int getSundayColor() {
        // 0 is the int value of Color.TRANSPARENT; hasSundayColor returns false in this theme.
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
        // BlueCalendar and GreenCalendar return true here instead.
        return false;
    }
}
