/*
 * Reads the title and the entries from the arguments in onCreateView, then builds a single blue
 * line in onActivityCreated, or finishes the activity when either is absent. Each entry's label
 * names both its point and its x-axis position, and its value sets the point height. maxValue
 * sizes the y-axis labels. A tapped point stays selected, shows its label and is reported as
 * currency.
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

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Shows the "chart_data" entries ("label\nvalue") of the fragment arguments as the points of one
 * line, in entry order. It ends the host activity when an argument is missing.
 */
public class LineChartFragment extends Fragment {

    private LineChartView chart;
    String titleString = null;
    ArrayList<String> chartData = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Null or empty arguments leave both fields null, which the check in onActivityCreated
        // catches.
        if (bundle != null && !bundle.isEmpty()) {
            titleString = bundle.getString("title", null);
            chartData = bundle.getStringArrayList("chart_data");
        }
        return inflater.inflate(R.layout.fragment_line_chart, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Utils.setLanguage(getContext());

        // Both are required; finish() ends the host and the return stops the chart setup.
        if (titleString == null || chartData == null) {
            getActivity().finish();
            return;
        }

        chart = (LineChartView) getView().findViewById(R.id.chart);
        chart.setOnValueTouchListener(new ValueTouchListener());

        List<PointValue> values = new ArrayList<PointValue>();
        List<AxisValue> axisValues = new ArrayList<AxisValue>();
        // Floor of 0, so negative values never raise it. A largest value of 980.5 truncates to
        // 980, three digits, which equals the minimum of 3.
        float maxValue = 0;
        for (int ii = 0; ii < chartData.size(); ii++) {
            // A part after the second newline is ignored; an entry lacking the value part throws
            // ArrayIndexOutOfBoundsException, and a non-numeric value throws
            // NumberFormatException.
            String[] entry = chartData.get(ii).split("\n");
            float value = Float.parseFloat(entry[1].trim());
            maxValue = Math.max(maxValue, value);
            // x is the entry index, so the points are evenly spaced in list order whatever the
            // labels say.
            values.add(new PointValue(ii, value).setLabel(entry[0]));
            axisValues.add(new AxisValue(ii).setLabel(entry[0]));
        }

        Line line = new Line(values).setColor(ChartUtils.COLOR_BLUE);
        // Point labels appear only on the selected point.
        line.setHasLabelsOnlyForSelected(true);
        List<Line> lines = new ArrayList<Line>();
        lines.add(line);

        LineChartData data = new LineChartData(lines);
        // Axis value ii matches point x ii, so each label sits under its point.
        data.setAxisXBottom(new Axis(axisValues));
        // Room for every digit of the largest value, at least hellocharts' default of 3.
        data.setAxisYLeft(new Axis().setHasLines(true)
                .setMaxLabelChars(Math.max(3, String.valueOf((int) maxValue).length())));

        if (Preferences.getIsDarkTheme(getContext())) {
            DarkTheme myTheme = Preferences.getDarkTheme(getContext());
            data.getAxisXBottom().setTextColor(myTheme.getTextColor());
            data.getAxisYLeft().setTextColor(myTheme.getTextColor());
            getView().findViewById(R.id.line_layout).setBackgroundColor(myTheme.getBackgroundColor());
        }

        chart.setValueSelectionEnabled(true);
        chart.setLineChartData(data);
    }

    /**
     * On a tap, shows a toast with the point label and its value formatted as currency.
     */
    private class ValueTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
            // getY is the float value, passed as its decimal string, e.g. 7.0f as "7.0".
            Toast.makeText(getContext(), String.valueOf(value.getLabelAsChars()) + ": " + Preferences.getFormattedCurrency(getContext(), "" + value.getY()), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onValueDeselected() {
        }
    }
}
