/*
 * Describes a light calendar look through the Theme interface as constants, with no state and no
 * required call order. Colors come from Color.parseColor on six-digit hex strings, so each is
 * opaque. All three typeface getters return null. Resource getters name drawables, and 0 stands in
 * where no resource is given. Unlike BlackCalendar, this theme uses separate drawables for paid
 * and unpaid events, and its event-indicator fill flag is true.
 */
package com.obsatra.android.bills.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.obsatra.android.bills.trail.R;

public class BlueCalendar implements Theme {
    @Override
    public int getDateGridBackgroundColor() {
        // Six hex digits give alpha 0xFF, so the result is 0xFFFDFDFD. The string is parsed on
        // every call.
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
        // Today's date color matches the one in BlackCalendar and BrownCalendar, 0xFFD46A11.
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



    /**
     * The result is null, so this theme supplies no month-name typeface.
     */
    @Override
    public Typeface getMonthNameFontStyle(Context context) {
        Typeface type = Typeface.create(Typeface.SERIF, Typeface.BOLD);
        return null;
    }

    @Override
    public int getActiveDateGridCellBackground() {
        // Active cells use rounded_blue, and ordinary cells use blue_selector (below), so the two
        // cell states differ in background as well as font color.
        return R.drawable.rounded_blue;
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
        return R.drawable.blue_selector;
    }

    @Override
    public Typeface getDayFontStyle(Context context) {
        return null;
    }

    @Override
    public int getDayHeader() {
        return R.drawable.cream_gradient_bg;
    }

    @Override
    public int getEventIndicator() {
        // The generic indicator shares rounded_gray with the paid one.
        return R.drawable.rounded_gray;
    }

    @Override
    public int getGridFontSize() {
        return 0;
    }

    @Override
    public int getHeaderBackground() {
        return R.drawable.blue_gradient_bg;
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
        // The _2 arrow icons here pair with prev_icon_2 below. BlackCalendar uses the plain
        // next_icon and prev_icon instead.
        return R.drawable.next_icon_2;
    }

    @Override
    public int getPaidEventIndicator() {
        return R.drawable.rounded_gray;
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
        // Only unpaid events get a different image, rounded_red, so paid and unpaid can be told
        // apart.
        return R.drawable.rounded_red;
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
        // true here, as in GreenCalendar; the other themes shown return false.
        return true;
    }
}
