/*
 * Preference category header whose title is restyled on every bind, after the default binding. The
 * constructors only forward to the library's constructors, so it can be created from code or from
 * preference XML.
 */
package com.obsatra.android.bills.trail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

public class CustomPreferenceCategory extends PreferenceCategory {

    public CustomPreferenceCategory(Context context) {
        super(context);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        // The default binding runs first; otherwise it would overwrite the style set below.
        super.onBindViewHolder(holder);

        // Find the TextView for category title
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);

        // The null check covers layouts that have no standard title view; in that case the default
        // look is kept.
        if (titleView != null) {
            // Apply custom style
            titleView.setBackgroundColor(Color.TRANSPARENT);
            titleView.setTextColor(Color.parseColor("#6d8c29"));
            titleView.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC));
            // The size is in dip, so it scales with screen density.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        }
    }
}
