/*
 * Describes a green calendar look through the Theme interface, with stateless constant getters
 * that can be called in any order. Colors are opaque values parsed from six-digit hex strings. Day
 * names and dates share a bold-italic Sans Serif face, and month names use bold Sans Serif. The
 * rounded green circle drawable is both the active-cell background and the generic event
 * indicator, and this theme's isFillEventIndicator is true.
 */
package com.obsatra.android.bills.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.obsatra.android.bills.trail.R;

public class GreenCalendar implements Theme {
    @Override
    public int getDateGridBackgroundColor() {
        return Color.parseColor("#fdfdfd");
    }

    @Override
    public int getHeaderColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public int getDayColor() {
        return Color.parseColor("#353535");
    }

    @Override
    public int getActiveDateFontColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public int getTodayDateFontColor() {
        // Parses to 0xFF007070, distinct from the 0xFFD46A11 that several other themes use for
        // today.
        return Color.parseColor("#007070");
    }

    @Override
    public int getDateFontColor() {
        // Parses to 0xFF6B6A6A, lighter than the 0xFF454545 date color of BlackCalendar and
        // BrownCalendar.
        return Color.parseColor("#6B6A6A");
    }

    @Override
    public int getDisabledDateFontColor() {
        return Color.parseColor("#aeaeae");
    }



    @Override
    public Typeface getDayFontStyle(Context context) {
        // The same bold-italic Sans Serif face is returned for dates below. Each call derives a
        // new one with Typeface.create.
        return  Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
    }
    @Override
    public Typeface getDateFontStyle(Context context) {
        return  Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
    }

    @Override
    public Typeface getMonthNameFontStyle(Context context) {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    @Override
    public int getActiveDateGridCellBackground() {
        // rounded_green_circle is also the generic event indicator below, so an active cell and an
        // event mark share one image.
        return R.drawable.rounded_green_circle;
    }

    @Override
    public int getDateGridBackground() {
        return 0;
    }

    @Override
    public int getDateGridCellBackground() {
        return R.drawable.green_selector;
    }

    @Override
    public int getDayHeader() {
        return R.drawable.light_cream_brown_gradient_bg;
    }

    @Override
    public int getEventIndicator() {
        return R.drawable.rounded_green_circle;
    }

    @Override
    public int getGridFontSize() {
        return 0;
    }

    @Override
    public int getHeaderBackground() {
        return R.drawable.green_cal_gradient_bg;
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
        return R.drawable.next_icon_2;
    }

    @Override
    public int getPaidEventIndicator() {
        // Paid events get green_circle and unpaid events get rounded_red_circle, so both differ
        // from the generic indicator.
        return R.drawable.green_circle;
    }

    @Override
    public int getPreviousMonthIcon() {
        return R.drawable.prev_icon_2;
    }

    @Override
    public int getSummaryBackground() {
        return R.drawable.title_gradient_bg;
    }

    @Override
    public int getSundayColor() {
        return 0;
    }

    @Override
    public int getUnPaidEventIndicator() {
        return R.drawable.rounded_red_circle;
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
        // true here, as in BlueCalendar; the other themes shown return false.
        return true;
    }
}
