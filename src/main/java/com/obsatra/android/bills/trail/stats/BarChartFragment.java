/*
 * Reads the title and the entries from the arguments when the view is created, then builds the
 * column chart once the activity exists, or ends the activity when either is absent. Each entry is
 * split at newlines into a label and a value. The value sets the column height and, through
 * maxValue, the width of the y-axis labels. Tapping a column selects it, shows its label and
 * reports the value through ValueTouchListener.
 */
package com.obsatra.android.bills.trail.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obsatra.android.bills.trail.DarkTheme;
import com.obsatra.android.bills.trail.Preferences;
import com.obsatra.android.bills.trail.R;
import com.obsatra.android.bills.trail.Utils;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Shows the "chart_data" entries ("label\nvalue") of the fragment arguments as one column each,
 * coloured by position as the pie slices are. It ends the host activity when an argument is
 * missing.
 */
public class BarChartFragment extends Fragment {

    private ColumnChartView chart;
    String titleString = null;
    ArrayList<String> chartData = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // With no arguments or empty ones, both fields stay null, which onActivityCreated treats
        // as missing.
        if (bundle != null && !bundle.isEmpty()) {
            titleString = bundle.getString("title", null);
            chartData = bundle.getStringArrayList("chart_data");
        }
        return inflater.inflate(R.layout.fragment_column_chart, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Utils.setLanguage(getContext());

        // Both must be present; finish() ends the host and the return skips the chart setup.
        if (titleString == null || chartData == null) {
            getActivity().finish();
            return;
        }

        chart = (ColumnChartView) getView().findViewById(R.id.chart);
        chart.setOnValueTouchListener(new ValueTouchListener());

        List<Column> columns = new ArrayList<Column>();
        List<AxisValue> axisValues = new ArrayList<AxisValue>();
        // Starts at 0, so all-negative data leaves it at 0. A largest value of 12345.6 gives (int)
        // 12345, five digits, so the labels get 5 chars; a largest of 42 gives 2 and the minimum
        // of 3 applies.
        float maxValue = 0;
        for (int ii = 0; ii < chartData.size(); ii++) {
            // An entry with no newline throws ArrayIndexOutOfBoundsException, and a non-numeric
            // value throws NumberFormatException; neither is caught here.
            String[] entry = chartData.get(ii).split("\n");
            float value = Float.parseFloat(entry[1].trim());
            maxValue = Math.max(maxValue, value);
            List<SubcolumnValue> subcolumns = new ArrayList<SubcolumnValue>();
            // Colours cycle through ChartUtils.COLORS by position, so entries i and i +
            // COLORS.length share a colour.
            SubcolumnValue subcolumnValue = new SubcolumnValue(value, ChartUtils.COLORS[ii % ChartUtils.COLORS.length]);
            subcolumnValue.setLabel(entry[0]);
            subcolumns.add(subcolumnValue);
            Column column = new Column(subcolumns);
            // The label is drawn only on the selected column, and selection is enabled below so
            // that a tapped column stays selected.
            column.setHasLabelsOnlyForSelected(true);
            columns.add(column);
            // Axis position ii is the column index, so each x label sits under its own column.
            axisValues.add(new AxisValue(ii).setLabel(entry[0]));
        }

        ColumnChartData data = new ColumnChartData(columns);
        data.setAxisXBottom(new Axis(axisValues));
        // Room for every digit of the largest value, at least hellocharts' default of 3.
        data.setAxisYLeft(new Axis().setHasLines(true)
                .setMaxLabelChars(Math.max(3, String.valueOf((int) maxValue).length())));

        if (Preferences.getIsDarkTheme(getContext())) {
            DarkTheme myTheme = Preferences.getDarkTheme(getContext());
            data.getAxisXBottom().setTextColor(myTheme.getTextColor());
            data.getAxisYLeft().setTextColor(myTheme.getTextColor());
            getView().findViewById(R.id.bar_layout).setBackgroundColor(myTheme.getBackgroundColor());
        }

        chart.setValueSelectionEnabled(true);
        chart.setColumnChartData(data);
    }

    /**
     * On a tap, shows a toast with the column label and its value formatted as currency.
     */
    private class ValueTouchListener implements ColumnChartOnValueSelectListener {

        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
            // The label chars become a String, and the float goes in as its decimal string, e.g.
            // 12.5f as "12.5".
            Toast.makeText(getContext(), String.valueOf(value.getLabelAsChars()) + ": " + Preferences.getFormattedCurrency(getContext(), "" + value.getValue()), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onValueDeselected() {
        }
    }
}
