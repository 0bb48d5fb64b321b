/*
 * Describes a warm-toned calendar look through the Theme interface. Every getter returns a
 * constant, there are no fields, and call order does not matter. Colors are opaque values parsed
 * from six-digit hex strings. Day names and month names use bold Serif faces and dates use an
 * italic Serif face, each created per call. Unlike BlackCalendar, this theme uses three different
 * event images: one generic, one for paid and one for unpaid.
 */
package com.obsatra.android.bills.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.obsatra.android.bills.trail.R;

public class BrownCalendar implements Theme {
    @Override
    public int getDateGridBackgroundColor() {
        // Six hex digits give alpha 0xFF, producing 0xFFEEEEEE, a little darker than the
        // 0xFFFDFDFD grid of the other light themes.
        return Color.parseColor("#eeeeee");
    }

    @Override
    public int getHeaderColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public int getDayColor() {
        return Color.parseColor("#474747");
    }

    @Override
    public int getActiveDateFontColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public int getTodayDateFontColor() {
        // The result, 0xFFD46A11, is shared with BlackCalendar, BlueCalendar and DarkCalendar.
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

        // Typeface.create returns a bold variant of the system Serif family.
        return Typeface.create(Typeface.SERIF,
            Typeface.BOLD);

    }
    @Override
    public Typeface getDateFontStyle(Context context) {

        // Dates use an italic Serif face, while day names above use a bold one.
        return Typeface.create(Typeface.SERIF,
                Typeface.ITALIC);

    }

    @Override
    public Typeface getMonthNameFontStyle(Context context) {
       return  Typeface.create(Typeface.SERIF, Typeface.BOLD);
    }

    @Override
    public int getActiveDateGridCellBackground() {
        // The active cell uses orange_gradient_bg, distinct from the brown_selector used for
        // ordinary cells below.
        return R.drawable.orange_gradient_bg;
    }

    @Override
    public int getDateGridBackground() {
        return 0;
    }

    @Override
    public int getDateGridCellBackground() {
        return R.drawable.brown_selector;
    }

    @Override
    public int getDayHeader() {
        return R.drawable.cream_gradient_bg;
    }

    @Override
    public int getEventIndicator() {
        // mark is used as the generic indicator. Paid and unpaid events get green_dot and red_dot
        // below.
        return R.drawable.mark;
    }

    @Override
    public int getGridFontSize() {
        return 0;
    }

    @Override
    public int getHeaderBackground() {
        return R.drawable.brown_gradient_bg;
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
        return R.drawable.green_dot;
    }

    @Override
    public int getPreviousMonthIcon() {
        return R.drawable.prev_icon;
    }

    @Override
    public int getSummaryBackground() {
        // The name voilet_gradient_bg is used as the resource exists; no other theme shown returns
        // it.
        return R.drawable.voilet_gradient_bg;
    }

    @Override
    public int getSundayColor() {
        // 0 equals Color.TRANSPARENT, and hasSundayColor returns false.
        return 0;
    }

    @Override
    public int getUnPaidEventIndicator() {
        return R.drawable.red_dot;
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
