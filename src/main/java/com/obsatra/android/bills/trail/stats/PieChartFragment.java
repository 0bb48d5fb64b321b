/*
 * Shows one set of category totals as a pie chart and as a list, both built from the fragment
 * arguments. onCreateView reads the "title" and "chart_data" arguments and inflates the layout.
 * onActivityCreated then turns each "label\nvalue" entry into a coloured slice and a matching list
 * row, totals the values and applies the dark-theme background. The boolean flags decide how the
 * chart is drawn. The toggle methods flip those flags and call generateData, which replaces the
 * chart with six random slices. onResume starts the chart's data animation on the chart that
 * onActivityCreated built.
 */
package com.obsatra.android.bills.trail.stats;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obsatra.android.bills.trail.DarkTheme;
import com.obsatra.android.bills.trail.Preferences;
import com.obsatra.android.bills.trail.R;
import com.obsatra.android.bills.trail.Utils;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.PieChartView;

public class PieChartFragment extends Fragment {

    ListView listView;
    CategorySeries categorySeries;
    private CategoryStatsAdapter adapter;
    private PieChartView chart;
    private PieChartData data;
    TextView chartTitle;
    TextView chartDescription;
    TextView chartDetails;

    /**
     * Chart display flags. By default a label appears only for the selected slice, the centre
     * circle is drawn, and there is no centre text or slice spacing.
     */
    private boolean hasLabels = false;
    private boolean hasLabelsOutside = false;
    private boolean hasCenterCircle = true;
    private boolean hasCenterText1 = false;
    private boolean hasCenterText2 = false;
    private boolean isExploded = false;
    private boolean hasLabelForSelected = true;

    boolean isDarkTheme = false;
    String titleString = null;
    /**
     * Entries of the form "label\nvalue". This stays null unless the arguments supply
     * "chart_data".
     */
    ArrayList<String> chartData = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        // When the arguments are missing or empty, titleString stays null and onActivityCreated
        // finishes the host activity.
        if (bundle != null && !bundle.isEmpty()) {
            titleString = bundle.getString("title", null);
            chartData = bundle.getStringArrayList("chart_data");
        }

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_pie_chart, container, false);
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState){

        super.onActivityCreated(savedInstanceState);

        Utils.setLanguage(getContext());

        // DARK THEME
        isDarkTheme = Preferences.getIsDarkTheme(getContext());

        // A null title means no usable arguments arrived. Calling finish() does not return from
        // this method, so the setup below still runs.
        if(titleString == null){
            getActivity().finish();
        }

        listView = (ListView) getView().findViewById(R.id.listview);
        chartTitle = (TextView) getView().findViewById(R.id.txt_heading);

        // The list stays hidden until its adapter is set further down.
        listView.setVisibility(View.INVISIBLE);
        chartTitle.setVisibility(View.GONE);

        // Gets a reference to the PieChartView
        chart = (PieChartView) getView().findViewById(R.id.chart);
        chart.setOnValueTouchListener(new ValueTouchListener());
        ArrayList<CategoryData> chartSeries = new ArrayList<CategoryData>();
        java.util.List<SliceValue> values = new ArrayList<>();
        double sum = 0.0;
        if(chartData != null){
            // Each entry is "label\nvalue"
            for(int ii = 0; ii < chartData.size(); ii ++){
                // For example, "Food\n12.50" splits into "Food" and "12.50", giving the value
                // 12.5. An entry with no newline throws ArrayIndexOutOfBoundsException, and a
                // non-numeric value throws NumberFormatException.
                String[] entry = chartData.get(ii).split("\n");
                double value = Double.parseDouble(entry[1].trim());
                entry[0] = entry[0].replace("'","'");
                // Colours cycle through ChartUtils.COLORS by index, so a slice and its list row
                // share a colour. When there are more entries than colours, the colours repeat.
                int color = ChartUtils.COLORS[ii % ChartUtils.COLORS.length];
                // The double becomes a float through its string form, so 12.5 becomes "12.5" and
                // then 12.5f.
                SliceValue sliceValue = new SliceValue(Float.parseFloat("" + value), color);
                sliceValue.setLabel(entry[0]);
                values.add(sliceValue);
                // Rows are numbered from 1, in the same order as the slices.
                chartSeries.add(new CategoryData((ii+1), entry[0], color , value));
                // The running total is handed to the adapter through setSum below.
                sum += value;
            }
        } else {
            getActivity().finish();
        }

        /**
         * STATISTICS LIST
         */
        categorySeries = new CategorySeries(sum, chartSeries);
        adapter = new CategoryStatsAdapter(getContext(), 0, 0, categorySeries.items);
        adapter.setSum(categorySeries.sum);

        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        // The ListView shows the no_data view whenever the adapter is empty, for example when
        // chart_data is an empty list.
        listView.setEmptyView(getView().findViewById(R.id.no_data));
        listView.setVisibility(View.VISIBLE);


        data = new PieChartData(values);

        data.setHasLabels(hasLabels);
        // Because hasLabelForSelected starts as true, a slice's label is drawn only while that
        // slice is selected.
        data.setHasLabelsOnlyForSelected(hasLabelForSelected);
        data.setHasLabelsOutside(hasLabelsOutside);
        data.setHasCenterCircle(hasCenterCircle);

        // These spacing and centre-text blocks run only when their flags are on. With the default
        // values shown above, they are skipped.
        if (isExploded) {
            data.setSlicesSpacing(24);
        }

        if (hasCenterText1) {
            data.setCenterText1("Hello!");

            // Get roboto-italic font.
            try {
                // If the font asset cannot be loaded, the exception is caught and the centre text
                // keeps the default typeface.
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Italic.ttf");
                data.setCenterText1Typeface(tf);

            } catch (Exception e){
                e.printStackTrace();
            }

            // Get font size from dimens.xml and convert it to sp(scaled pixels)
            data.setCenterText1FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
                    (int) getResources().getDimension(R.dimen.pie_chart_text1_size)));
        }

        if (hasCenterText2) {
            data.setCenterText2("Charts (Roboto Italic)");

            // Get roboto-italic font.
            try {
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Italic.ttf");
                data.setCenterText2Typeface(tf);
            } catch(Exception e){
                e.printStackTrace();
            }

            data.setCenterText2FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
                    (int) getResources().getDimension(R.dimen.pie_chart_text2_size)));
        }

        // Selection is enabled to match the label-for-selected mode, so a tapped slice stays
        // highlighted with its label.
        chart.setValueSelectionEnabled(hasLabelForSelected);

        chart.setPieChartData(data);

        // DARK THEME
        if(isDarkTheme){
            // Only the pie_layout background takes the theme colour.
            DarkTheme myTheme = Preferences.getDarkTheme(getContext());
            getView().findViewById(R.id.pie_layout).setBackgroundColor(myTheme.getBackgroundColor());
        }

    }

    /**
     * Answers a slice tap with a short toast that shows the slice label and its value.
     */
    private class ValueTouchListener implements PieChartOnValueSelectListener {

        @Override
        public void onValueSelected(int arcIndex, SliceValue value) {
            // The float value is turned into a string before formatting, so 12.5f is passed as
            // "12.5".
            Toast.makeText(getContext(), String.valueOf(value.getLabelAsChars()) + ": " + Preferences.getFormattedCurrency(getContext(), ""+value.getValue()), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onValueDeselected() {
        }

    }

    /**
     * Turns every display flag off, including the centre circle and label-for-selected, and
     * restores full circle fill. The chart is not rebuilt until generateData runs.
     */
    private void reset() {
        chart.setCircleFillRatio(1.0f);
        hasLabels = false;
        hasLabelsOutside = false;
        hasCenterCircle = false;
        hasCenterText1 = false;
        hasCenterText2 = false;
        isExploded = false;
        hasLabelForSelected = false;

    }

    /**
     * Builds six slices with random values and no labels, then applies the current flags the same
     * way onActivityCreated does. The result replaces both data and the chart content, so the
     * parsed chart_data slices are lost.
     */
    private void generateData() {

        List<SliceValue> values = new ArrayList<SliceValue>();

        for (int i = 0; i < 6; ++i) {
            // Math.random() is in [0,1), so each value falls in [15,45). For example, 0.5 gives
            // 30.
            SliceValue sliceValue = new SliceValue((float) Math.random() * 30 + 15, ChartUtils.COLORS[i % ChartUtils.COLORS.length]);
            values.add(sliceValue);
        }

        data = new PieChartData(values);
        data.setHasLabels(hasLabels);
        data.setHasLabelsOnlyForSelected(hasLabelForSelected);
        data.setHasLabelsOutside(hasLabelsOutside);
        data.setHasCenterCircle(hasCenterCircle);

        if (isExploded) {
            data.setSlicesSpacing(24);
        }

        if (hasCenterText1) {
            data.setCenterText1("Hello!");

            // Get roboto-italic font.
            try {
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Italic.ttf");
                data.setCenterText1Typeface(tf);

            } catch (Exception e) {
            }

            // Get font size from dimens.xml and convert it to sp(scaled pixels)
            data.setCenterText1FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
                    (int) getResources().getDimension(R.dimen.pie_chart_text1_size)));

        }

        if (hasCenterText2) {
            data.setCenterText2("Charts (Roboto Italic)");

            // Get roboto-italic font.
            try {
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Italic.ttf");
                data.setCenterText2Typeface(tf);

            } catch (Exception e) {
            }

            data.setCenterText2FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
                    (int) getResources().getDimension(R.dimen.pie_chart_text2_size)));
        }

        chart.setPieChartData(data);

    }

    /**
     * Switches the 24-unit slice spacing on or off and redraws.
     */
    private void explodeChart() {
        isExploded = !isExploded;
        generateData();
    }

    /**
     * Outside labels need labels switched on, so turning them on also turns off label-for-selected
     * and value selection.
     */
    private void toggleLabelsOutside() {
        // has labels have to be true:P
        hasLabelsOutside = !hasLabelsOutside;
        if (hasLabelsOutside) {
            hasLabels = true;
            hasLabelForSelected = false;
            chart.setValueSelectionEnabled(hasLabelForSelected);
        }

        if (hasLabelsOutside) {
            // A fill ratio of 0.7 shrinks the pie so that there is room for labels outside it.
            chart.setCircleFillRatio(0.7f);
        } else {
            chart.setCircleFillRatio(1.0f);
        }

        generateData();
    }

    /**
     * Switching permanent labels on cancels label-for-selected, because the two modes are kept
     * exclusive. The fill ratio follows the outside-labels flag.
     */
    private void toggleLabels() {
        hasLabels = !hasLabels;

        if (hasLabels) {
            hasLabelForSelected = false;
            chart.setValueSelectionEnabled(hasLabelForSelected);

            if (hasLabelsOutside) {
                chart.setCircleFillRatio(0.7f);
            } else {
                chart.setCircleFillRatio(1.0f);
            }
        }

        generateData();
    }

    /**
     * Switching label-for-selected on clears both permanent-label flags and returns the pie to
     * full size.
     */
    private void toggleLabelForSelected() {
        hasLabelForSelected = !hasLabelForSelected;

        chart.setValueSelectionEnabled(hasLabelForSelected);

        if (hasLabelForSelected) {
            hasLabels = false;
            hasLabelsOutside = false;

            chart.setCircleFillRatio(1.0f);
        }

        generateData();
    }

    /**
     * Gives every current slice a random target in [15,45), which the chart's data animation moves
     * toward.
     */
    private void prepareDataAnimation() {
        for (SliceValue value : data.getValues()) {
            value.setTarget((float) Math.random() * 30 + 15);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // The chart is always assigned in onActivityCreated, which runs before onResume.
        chart.startDataAnimation();
    }


}
