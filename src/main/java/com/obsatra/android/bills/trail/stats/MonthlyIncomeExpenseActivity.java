/*
 * Reads two series and their titles from the intent, writes a coloured legend, and draws one
 * combined chart: a column per bar entry and a line through the line entries, on one x axis and
 * one y scale. The x-axis labels come from the bar entries only, and point i of the line sits over
 * column i, so both lists need the same month order. A tap on a column or a point shows a toast
 * with its label and its currency value.
 */
package com.obsatra.android.bills.trail.stats;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obsatra.android.bills.trail.DarkTheme;
import com.obsatra.android.bills.trail.Preferences;
import com.obsatra.android.bills.trail.R;
import com.obsatra.android.bills.trail.Utils;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.listener.ComboLineColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;

/**
 * Income and expense per month of one year: "bar_data" (income) as columns and "line_data"
 * (expense) as a line, both lists of "month\nvalue" in month order, named by "bar_title" and
 * "line_title" under the chart.
 */
public class MonthlyIncomeExpenseActivity extends AppCompatActivity {

	/**
	 * Used both for the series and for the legend titles, so the two match.
	 */
	static final int BAR_COLOR = ChartUtils.COLOR_GREEN;
	static final int LINE_COLOR = ChartUtils.COLOR_RED;

	Button backButton;
	boolean isDarkTheme = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate because the theme has to be set before the views are created
		// for it to apply to them.
		isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
		if (isDarkTheme)
			setTheme(R.style.AppThemeDark);

		super.onCreate(savedInstanceState);
		Utils.setLanguage(getBaseContext());
		setContentView(R.layout.chart_view);

		Intent intent = getIntent();
		// Both series are needed; without them there is nothing to show.
		if (!intent.hasExtra(Utils.BAR_CHART_DATA) || !intent.hasExtra(Utils.LINE_CHART_DATA)) {
			finish();
			return;
		}
		ArrayList<String> barData = intent.getStringArrayListExtra(Utils.BAR_CHART_DATA);
		ArrayList<String> lineData = intent.getStringArrayListExtra(Utils.LINE_CHART_DATA);
		// Either title may be absent; appendColored then leaves it out of the legend.
		String barTitle = intent.getStringExtra(Utils.BAR_CHART_TITLE);
		String lineTitle = intent.getStringExtra(Utils.LINE_CHART_TITLE);

		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, this);
		title.setText(intent.getStringExtra(Utils.CHART_TITLE));
		findViewById(R.id.recursive_icon).setVisibility(View.GONE);
		findViewById(R.id.add).setVisibility(View.GONE);

		backButton = (Button) findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(getBaseContext())) {
			backButton.setBackgroundResource(R.drawable.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			backButton.setVisibility(View.GONE);
		}

		// The legend: each title in its series' colour.
		SpannableStringBuilder legend = new SpannableStringBuilder();
		appendColored(legend, barTitle, BAR_COLOR);
		// With "Income" and "Expense" the legend reads "Income   Expense", green over characters 0
		// to 6 and red over 9 to 16.
		legend.append("   ");
		appendColored(legend, lineTitle, LINE_COLOR);
		((TextView) findViewById(R.id.txt_heading)).setText(legend);

		List<Column> columns = new ArrayList<Column>();
		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		// Shared by both loops so that the y-axis labels fit the larger of the two series.
		float maxValue = 0;
		for (int i = 0; i < barData.size(); i++) {
			String[] entry = barData.get(i).split("\n");
			float value = Float.parseFloat(entry[1].trim());
			maxValue = Math.max(maxValue, value);
			List<SubcolumnValue> subcolumns = new ArrayList<SubcolumnValue>();
			subcolumns.add(new SubcolumnValue(value, BAR_COLOR).setLabel(entry[0]));
			columns.add(new Column(subcolumns).setHasLabelsOnlyForSelected(true));
			// Only bar entries label the x positions; line points past the last bar entry have no
			// label under them.
			axisValues.add(new AxisValue(i).setLabel(entry[0]));
		}
		List<PointValue> points = new ArrayList<PointValue>();
		for (int i = 0; i < lineData.size(); i++) {
			String[] entry = lineData.get(i).split("\n");
			float value = Float.parseFloat(entry[1].trim());
			maxValue = Math.max(maxValue, value);
			// x = i pairs the point with column i.
			points.add(new PointValue(i, value).setLabel(entry[0]));
		}
		List<Line> lines = new ArrayList<Line>();
		lines.add(new Line(points).setColor(LINE_COLOR).setHasLabelsOnlyForSelected(true));

		ComboLineColumnChartData data = new ComboLineColumnChartData(new ColumnChartData(columns), new LineChartData(lines));
		data.setAxisXBottom(new Axis(axisValues));
		// Room for every digit of the largest value, at least hellocharts' default of 3.
		data.setAxisYLeft(new Axis().setHasLines(true)
		        .setMaxLabelChars(Math.max(3, String.valueOf((int) maxValue).length())));

		if (isDarkTheme) {
			DarkTheme myTheme = Preferences.getDarkTheme(getBaseContext());
			data.getAxisXBottom().setTextColor(myTheme.getTextColor());
			data.getAxisYLeft().setTextColor(myTheme.getTextColor());
			findViewById(R.id.main_layout).setBackgroundColor(myTheme.getBackgroundColor());
			findViewById(R.id.header).setBackgroundColor(myTheme.getHeaderColor());
			// Sets the themed back drawable even when the button is hidden.
			backButton.setBackgroundResource(myTheme.getBackArrow());
		}

		ComboLineColumnChartView chart = (ComboLineColumnChartView) findViewById(R.id.line_column_chart);
		chart.setOnValueTouchListener(new ValueTouchListener());
		chart.setValueSelectionEnabled(true);
		chart.setComboLineColumnChartData(data);
	}

	static void appendColored(SpannableStringBuilder builder, String text, int color) {
		// Null text adds nothing, so the legend still shows the other title.
		if (text == null)
			return;
		int start = builder.length();
		builder.append(text);
		// Flags 0 over start to end colour only the text just appended.
		builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), 0);
	}

	/**
	 * On a tap, shows a toast with the month and its value formatted as currency.
	 */
	private class ValueTouchListener implements ComboLineColumnChartOnValueSelectListener {

		@Override
		public void onColumnValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
			// The float goes in as its decimal string, e.g. 1500.0f as "1500.0".
			Toast.makeText(getBaseContext(), String.valueOf(value.getLabelAsChars()) + ": " + Preferences.getFormattedCurrency(getBaseContext(), "" + value.getValue()), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onPointValueSelected(int lineIndex, int pointIndex, PointValue value) {
			// Same as for columns, using the point's y value.
			Toast.makeText(getBaseContext(), String.valueOf(value.getLabelAsChars()) + ": " + Preferences.getFormattedCurrency(getBaseContext(), "" + value.getY()), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onValueDeselected() {
		}
	}
}
