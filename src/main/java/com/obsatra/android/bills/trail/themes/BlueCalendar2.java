/*
 * Describes a calendar look with a strongly colored date grid and white header, day and date text
 * through the Theme interface, held as constants with no state. Colors are opaque values parsed
 * from six-digit hex strings. All three typeface getters build Serif faces: bold for day and month
 * names, italic for dates. One drawable, title_gradient_bg, is reused for the header, day header,
 * summary and both cell states, so the text colors carry most of the contrast.
 */
package com.obsatra.android.bills.trail.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.obsatra.android.bills.trail.R;

public class BlueCalendar2 implements Theme {
    @Override
    public int getDateGridBackgroundColor() {
        // Parses to 0xFFFDFDFD in the light themes but here to 0xFF06799F. Date text (#ffffff) is
        // drawn over this color.
        return Color.parseColor("#06799f");
    }

    @Override
    public int getHeaderColor() {
        return Color.parseColor("#ffffff");
    }

    @Override
    public int getDayColor() {
        return Color.parseColor("#ffffff");
    }

    @Override
    public int getActiveDateFontColor() {
        // Parses to 0xFFEFFF1C. Active and ordinary cells share one background (see below), so
        // among these values this color and the date font color are what set an active cell apart.
        return Color.parseColor("#efff1c");
    }

    @Override
    public int getTodayDateFontColor() {
        return Color.parseColor("#ffadac");
    }

    @Override
    public int getDateFontColor() {
        return Color.parseColor("#ffffff");
    }

    @Override
    public int getDisabledDateFontColor() {
        return Color.parseColor("#b1b1b1");
    }

    @Override
    public Typeface getDayFontStyle(Context context) {
        return Typeface.create(Typeface.SERIF, Typeface.BOLD);
    }

    @Override
    public Typeface getDateFontStyle(Context context) {
        // A new italic Serif face is derived on each call. Day names use bold instead.
        return Typeface.create(Typeface.SERIF, Typeface.ITALIC);
    }

    @Override
    public Typeface getMonthNameFontStyle(Context context) {
        return Typeface.create(Typeface.SERIF, Typeface.BOLD);
    }

    /**
     * Parses to 0xFFFF5722, the one non-zero Sunday color among these themes.
     */
    @Override
    public int getSundayColor() {
        return Color.parseColor("#ff5722");
    }

    @Override
    public int getActiveDateGridCellBackground() {
        return R.drawable.title_gradient_bg;
    }

    @Override
    public int getDateGridBackground() {
        return 0;
    }

    @Override
    public int getDateGridCellBackground() {
        // This is the same drawable as getActiveDateGridCellBackground, so the two cell
        // backgrounds are identical.
        return R.drawable.title_gradient_bg;
    }

    @Override
    public int getDayHeader() {
        return R.drawable.title_gradient_bg;
    }

    @Override
    public int getEventIndicator() {
        // The generic and paid indicators share green_dot_flat, and unpaid uses red_dot_flat.
        return R.drawable.green_dot_flat;
    }

    @Override
    public int getGridFontSize() {
        return 0;
    }

    @Override
    public int getHeaderBackground() {
        return R.drawable.title_gradient_bg;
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
        return R.drawable.green_dot_flat;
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
        // Both event images are flat dots, and this flag is false.
        return false;
    }
}
