/*
 * Shows the events whose date falls in a chosen range, optionally filtered to paid or unpaid, with
 * totals of paid and unpaid expense and income below the list. onCreate sets up the window and
 * theme and wires the views. It also sets the default range to the first of the current month
 * through today, then calls updateList once. The date pickers change only the shared start and end
 * fields and their text boxes; the list is rebuilt only when Go is pressed. Each rebuild runs a
 * new query and rebinds the adapter. It recomputes the totals and hands the same filter to the
 * export screen.
 */
package com.obsatra.android.bills.trail;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.obsatra.android.bills.trail.add.AddEvent;
import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.db.Event;
import com.obsatra.android.bills.trail.themes.Theme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class History extends AppCompatActivity {
    Context context;
    ListView listView;
    TextView noEvent;
    Button backButton;
    EditText startDate;
    EditText endDate;
    Spinner status;
    ImageView startDateIcon;
    ImageView endDateIcon;
    Button go;
    Button export;
    /**
     * Range start, using the month numbering Calendar and DatePicker use, where January is 0. Both
     * start and end are filled in by onCreate before any picker can open.
     */
    int startYear = 0;
    int startMonth = 0;
    int startDay = 0;
    int endYear;
    int endMonth;
    int endDay;
    RelativeLayout summaryLayout;



    /**
     * Stores the picked start date and rewrites the start text box; the list keeps its old
     * contents until updateList runs again from the Go button.
     */
    private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker v, int year, int month, int day) {
            startYear = year;
            startMonth = month;
            startDay = day;
            updateStartDate();
        }
    };

    /**
     * Same as the start listener but for the end of the range; it also does not requery.
     */
    private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker v, int year, int month, int day) {
            endYear = year;
            endMonth = month;
            endDay = day;
            updateEndDate();
        }
    };

    /**
     * Read once in onCreate; it chooses both the style set before inflation and whether
     * UpdateTheme recolours anything.
     */
    boolean isDarkTheme = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception from enabling edge-to-edge is swallowed, so setup continues without it.
        try {
            EdgeToEdge.enable(this);
        }catch (Exception e){
        }
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
        // The dark style has to be set before super.onCreate and setContentView so the inflated
        // views pick it up.
        if (isDarkTheme){
            setTheme(R.style.AppThemeDark);
        }
        super.onCreate(savedInstanceState);
        // Runs before the layout is inflated.
        Utils.setLanguage(getBaseContext());
        setContentView(R.layout.history);

        context = this;

        TextView titleTv = findViewById(R.id.title);
        titleTv.setText(R.string.history);
        Utils.setTitleFont(titleTv, context);

        Button recursive = findViewById(R.id.recursive_icon);
        Button add = findViewById(R.id.add);
        // The shared header layout carries add and recursive buttons that this screen hides.
        add.setVisibility(View.GONE);
        recursive.setVisibility(View.GONE);

        // The header button with this id is reused as the back button, or hidden when the
        // preference turns it off.
        backButton = findViewById(R.id.style);
        if (Preferences.getIsShownBackButton(context)) {
            backButton.setBackgroundResource(R.drawable.back);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }else {
            backButton.setVisibility(View.GONE);
        }

        listView = findViewById(R.id.event_list);
        noEvent = (TextView) findViewById(R.id.no_event);
        startDate = (EditText) findViewById(R.id.start_date);
        startDateIcon = (ImageView) findViewById(R.id.start_date_icon);
        endDate = (EditText) findViewById(R.id.end_date);
        endDateIcon = (ImageView) findViewById(R.id.end_date_icon);
        go = (Button) findViewById(R.id.go);
        export = (Button) findViewById(R.id.export);
        startDate.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showStartDate();
            }
        });
        startDateIcon.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showStartDate();
            }
        });
        endDate.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showEndDate();
            }
        });
        endDateIcon.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showEndDate();
            }
        });
        // The spinner's entries are the localized labels themselves, and updateList identifies the
        // choice by comparing the selected text with these same strings.
        status = (Spinner) findViewById(R.id.task_status);
        List<String> statuses = new ArrayList<String>();
        statuses.add(getString(R.string.all));
        statuses.add(getString(R.string.unpaid));
        statuses.add(getString(R.string.paid));
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, statuses);
        // Drop down layout style
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        status.setAdapter(dataAdapter);
        // Index 0 is the all entry, so the first updateList adds no status condition.
        status.setSelection(0);

        // Default range: the first day of the current month through today. For example, on 15
        // March it runs from 1 March 00:00 to 15 March 23:59.
        Calendar now = Calendar.getInstance();
        endYear = now.get(Calendar.YEAR);
        endMonth = now.get(Calendar.MONTH);
        endDay = now.get(Calendar.DAY_OF_MONTH);
        startYear = now.get(Calendar.YEAR);
        startMonth = now.get(Calendar.MONTH);
        startDay = 1;

        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateList();
            }
        });

        summaryLayout = (RelativeLayout) findViewById(R.id.summary);
        Theme calendarTheme = Preferences.getCalendarTheme(context);
        summaryLayout.setBackgroundResource(calendarTheme.getSummaryBackground());


        // These calls need the spinner adapter and the date fields set above, because updateList
        // reads both.
        updateStartDate();
        updateEndDate();
        updateList();

        // Light-theme divider; UpdateTheme replaces it with the dark divider when the dark theme
        // is on.
        ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
        listView.setDivider(divider);
        listView.setDividerHeight(1);

        UpdateTheme();
        applyDisplayCutouts();
    }

    /**
     * The header takes the top inset and the side insets, and the date row, list and summary take
     * only the side insets. The outer layout takes the bottom inset so nothing sits under the
     * navigation bar. The insets are returned unchanged rather than consumed.
     */
    private void applyDisplayCutouts() {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            // Apply the insets paddings to the view.
            v.setPadding(insets.left, insets.top, insets.right, 0);
            findViewById(R.id.dates_layout).setPadding(insets.left, 0, insets.right, 0);
            findViewById(R.id.event_list).setPadding(insets.left, 0, insets.right, 0);
            findViewById(R.id.summary).setPadding(insets.left, 0, insets.right, 0);
            findViewById(R.id.main_layout).setPadding(0, 0, 0, insets.bottom);
            return windowInsets;
        });
    }

    /**
     * Does nothing in the light theme. Otherwise it recolours backgrounds, labels, icons, input
     * underlines, buttons and the divider with the colours from the dark theme preference.
     */
    void UpdateTheme(){
        if (!isDarkTheme)
            return;
        DarkTheme darktheme = Preferences.getDarkTheme(context);
        findViewById(R.id.main_layout).setBackgroundColor(darktheme.getBackgroundColor());
        LinearLayout header = findViewById(R.id.header);
        header.setBackgroundColor(darktheme.getHeaderColor());
        findViewById(R.id.drop_shadow_view).setBackgroundColor(darktheme.getBackgroundColor());

        RelativeLayout summaryV = findViewById(R.id.summary);
        summaryV.setBackgroundColor(darktheme.getHeaderColor());

        TextView start_date_TextView = findViewById(R.id.start_date_TextView);
        start_date_TextView.setTextColor(darktheme.getTextColor());
        TextView end_date_TextView = findViewById(R.id.end_date_TextView);
        end_date_TextView.setTextColor(darktheme.getTextColor());
        TextView status_TextView = findViewById(R.id.status_TextView);
        status_TextView.setTextColor(darktheme.getTextColor());

        ImageView calView1 = findViewById(R.id.start_date_icon);
        calView1.setImageResource(R.drawable.calendar_icon_dark);
        ImageView calView2 = findViewById(R.id.end_date_icon);
        calView2.setImageResource(R.drawable.calendar_icon_dark);

        startDate.setTextColor(darktheme.getTextColor());
        endDate.setTextColor(darktheme.getTextColor());
        noEvent.setTextColor(darktheme.getTextColor());

        // SRC_IN keeps each background drawable's shape and alpha but replaces its colour, so
        // inputs get the text colour and the two buttons get the header colour.
        PorterDuffColorFilter currentFilter = new PorterDuffColorFilter(darktheme.getTextColor(), PorterDuff.Mode.SRC_IN);
        PorterDuffColorFilter currentHFilter = new PorterDuffColorFilter(darktheme.getHeaderColor(), PorterDuff.Mode.SRC_IN);
        startDate.getBackground().setColorFilter(currentFilter);
        endDate.getBackground().setColorFilter(currentFilter);
        status.getBackground().setColorFilter(currentFilter);
        go.getBackground().setColorFilter(currentHFilter);
        export.getBackground().setColorFilter(currentHFilter);
        go.setTextColor(darktheme.getMainButtonTextColor());
        export.setTextColor(darktheme.getMainButtonTextColor());
        backButton.setBackgroundResource(darktheme.getBackArrow());
        // The spinner's selected view is built by the default adapter layout with its own text
        // colour, so it is recoloured each time an item is selected. The view can be null, hence
        // the guard.
        status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v,
                                       int position, long id)
            {
                if (v == null)
                    return;
                ((TextView) v).setTextColor(darktheme.getTextColor());

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });
        ColorDrawable divider = new ColorDrawable(context.getResources().getColor(R.color.list_divider_dark));
        listView.setDivider(divider);
        listView.setDividerHeight(1);
    }

    /**
     * If no start year has been stored, the picker opens on the end date; otherwise it opens on
     * the stored start date.
     */
    private void showStartDate() {
        if (startYear == 0) {
            new DatePickerDialog(context, startDateSetListener, endYear, endMonth, endDay).show();
        } else {
            new DatePickerDialog(context, startDateSetListener, startYear, startMonth, startDay).show();
        }
    }

    private void showEndDate() {
        new DatePickerDialog(context, endDateSetListener, endYear, endMonth, endDay).show();
    }

    private void updateStartDate() {
        // The stored month counts from 0, so 1 is added before formatting; for example, a stored
        // month of 2 is formatted as month 3.
        startDate.setText(Preferences.getFormattedDate(context, startYear, startMonth+1, startDay));
    }

    private void updateEndDate() {
        endDate.setText(Preferences.getFormattedDate(context, endYear, endMonth+1, endDay));
    }

    /**
     * Builds a WHERE clause from the date range and status choice and a sort order from
     * preferences, then queries the event provider and binds the result to the list. It then
     * totals the amounts of the same rows for the summary. Any earlier adapter and listeners are
     * replaced.
     */
    void updateList() {
        // Start at 00:00 and end at 23:59 make both bounds inclusive of whole days. The months are
        // passed as stored, counting from 0, as the pickers give them.
        DateSerializer start = new DateSerializer(startYear, startMonth, startDay, 0, 0);
        DateSerializer end = new DateSerializer(endYear, endMonth, endDay, 23, 59);
        // The serialized dates are joined into the clause as they are, without quotes or bound
        // arguments.
        String where = Event.EVENT_DATE + " >= " + start.getSerializedDate() + " AND " + Event.EVENT_DATE + " <= " + end.getSerializedDate();
        String statusVal = status.getSelectedItem().toString();
        // The unpaid choice is not a single status value: it matches every status other than paid.
        if (!statusVal.equals(getString(R.string.all))) {
            if (statusVal.equals(getString(R.string.paid))) {
                where = where + " AND " + Event.STATUS + " = " + Utils.TASK_STATE_PAID;
            } else {
                where = where + " AND " + Event.STATUS + " != " + Utils.TASK_STATE_PAID;
            }
        }

        // A preference of 1, or any value other than 2 to 5, keeps the default sort order.
        String sortOrder = Event.DEFAULT_SORT_ORDER;
        int sortby = Preferences.getSortBy(context);
        if (sortby == 1) {
            sortOrder = Event.DEFAULT_SORT_ORDER;
        } else if (sortby == 2) {
            sortOrder = Event.PRIORITY_ID + " DESC ";
        } else if (sortby == 3) {
            sortOrder = Event.TYPE + " ASC ";
        } else if (sortby == 4) {
            sortOrder = Event.STATUS + " DESC ";
        } else if (sortby == 5) {
            sortOrder = Event.EVENT_DATE + " ASC ";
        }

        String[] from = new String[]{Event.TITLE};
        int[] to = {android.R.id.text1, android.R.id.text2};

        // The status and date filters and the sort all go to the provider; the same where string
        // is later reused for export.
        Cursor cursor = managedQuery(Event.CONTENT_URI, CalendarStyle.PROJECTION, where, null, sortOrder);
        // The final copy is what the export listener captures, since where is reassigned above and
        // so cannot be captured itself.
        final String fWhere = where;

        SimpleCursorAdapterEventList adapter;
        adapter = new SimpleCursorAdapterEventList(this,   // context
                R.layout.list_item,
                cursor,   // cursor
                true,
                true,
                from,    // A string array of column names in the cursor
                to);      // An int array of view IDs in the layout
        listView.setAdapter(adapter);
        // When clicked, open the event for editing
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The id given to the click listener is the row id from the cursor adapter. It is sent
            // to the edit screen as a string extra named _id.
            public void onItemClick(final AdapterView parent,
                                    final View view, final int position, final long id) {

                Intent intent;
                intent = new Intent(getBaseContext(), AddEvent.class);
                intent.putExtra("_id", "" + id);
                startActivity(intent);

            }
        });
        // Long presses are routed to this activity's context-menu callback.
        listView.setOnCreateContextMenuListener(this);

        TextView paid_payable = (TextView) findViewById(R.id.paid_payable);
        TextView unpaid_payable = (TextView) findViewById(R.id.unpaid_payable);
        TextView paid_receivables = (TextView) findViewById(R.id.paid_receivables);
        TextView unpaid_receivables = (TextView) findViewById(R.id.unpaid_receivables);
        // An empty result hides the summary and shows the no-event text. The export button is made
        // INVISIBLE rather than GONE, so it still takes up its space.
        if (cursor.getCount() > 0) {
            export.setVisibility(View.VISIBLE);
            // Re-registered on every run so the export screen receives the filter of the latest
            // query, not the one current when the button was first shown.
            export.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    intent = new Intent(context, Export.class);
                    intent.putExtra("where", fWhere);
                    intent.putExtra("title", getString(R.string.history));
                    startActivity(intent);

                }
            });
            double paidExpense = 0;
            double unpaidExpense = 0;
            double paidIncome = 0;
            double unpaidIncome = 0;
            // Type 1 counts as expense and any other type as income. Status 1 is paid and anything
            // else is unpaid. For example, rows (type 1, paid, 20.0), (type 1, unpaid, 5.5) and
            // (type 2, paid, 10.0) give paidExpense=20.0, unpaidExpense=5.5, paidIncome=10.0 and unpaidIncome=0. setAdapter has moved
            // the cursor onto a row, so it is put back before the first one.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                // Column indexes are looked up by name on each row, so the query projection must
                // include the amount, status and type columns.
                double amount = cursor.getDouble(cursor.getColumnIndex(Event.AMOUNT));
                int statusValue = cursor.getInt(cursor.getColumnIndex(Event.STATUS));

                int type = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
                if (type == Utils.TYPE_PAYABLE) {
                    if (statusValue == Utils.TASK_STATE_PAID) {
                        paidExpense += amount;
                    } else {
                        unpaidExpense += amount;
                    }
                } else {
                    if (statusValue == Utils.TASK_STATE_PAID) {
                        paidIncome += amount;
                    } else {
                        unpaidIncome += amount;
                    }
                }
            }
            paid_payable.setText(getString(R.string.paid) + ": " +
                    Preferences.getFormattedCurrency(context, paidExpense + ""));
            unpaid_payable.setText(getString(R.string.unpaid) + ": " +
                    Preferences.getFormattedCurrency(context, unpaidExpense + ""));
            paid_payable.setText(getString(R.string.expense) + " " +
                    getString(R.string.paid) + ": " +
                    Preferences.getFormattedCurrency(context, paidExpense + ""));
            unpaid_payable.setText(getString(R.string.expense) + " " +
                    getString(R.string.unpaid) + ": " +
                    Preferences.getFormattedCurrency(context, unpaidExpense + ""));
            // Each double is turned into text with string concatenation before formatting, so a
            // total of 10.0 reaches the formatter as "10.0".
            paid_receivables.setText(getString(R.string.income) + " " +
                    getString(R.string.paid) + ": " +
                    Preferences.getFormattedCurrency(context, paidIncome + ""));
            unpaid_receivables.setText(getString(R.string.income) + " " +
                    getString(R.string.unpaid) + ": " +
                    Preferences.getFormattedCurrency(context, unpaidIncome + ""));
            // The summary and no-event views are shown and hidden together, so exactly one of them
            // is visible after each run.
            summaryLayout.setVisibility(View.VISIBLE);
            noEvent.setVisibility(View.GONE);
        } else {
            summaryLayout.setVisibility(View.GONE);
            noEvent.setVisibility(View.VISIBLE);
            export.setVisibility(View.INVISIBLE);
        }
    }

}
