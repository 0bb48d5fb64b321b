/*
 * Lets the user create, edit or duplicate a bill row in the Event content provider. onCreate
 * builds the form and fills it from the launching intent: an existing row by its "_id" extra, or a
 * preset date, amount and category. It then wires the pickers, dialogs and buttons. saveEvent
 * checks the form, turns spinner text and the integer date fields back into stored codes and
 * serialized dates, and either inserts a row or updates one, depending on is_update. The date
 * fields, is_update and eventId are the shared state that every listener and save path reads.
 * After each write or delete, updateWidget broadcasts a refresh to the home-screen widgets, and
 * onPause runs the auto-pay update.
 */
package com.obsatra.android.bills.trail.add;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.AdView;
import com.obsatra.android.bills.trail.CalendarStyle;
import com.obsatra.android.bills.trail.CategoryList;
import com.obsatra.android.bills.trail.DarkTheme;
import com.obsatra.android.bills.trail.Preferences;
import com.obsatra.android.bills.trail.R;
import com.obsatra.android.bills.trail.SimpleCursorAdapterCategoryList;
import com.obsatra.android.bills.trail.SimpleCursorAdapterEventList;
import com.obsatra.android.bills.trail.Templates;
import com.obsatra.android.bills.trail.Utils;
import com.obsatra.android.bills.trail.WidgetProvider;
import com.obsatra.android.bills.trail.WidgetProviderPayable;
import com.obsatra.android.bills.trail.WidgetProviderReceivable;
import com.obsatra.android.bills.trail.WidgetProviderTodayBills;
import com.obsatra.android.bills.trail.calc.Calculator;
import com.obsatra.android.bills.trail.db.Category;
import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.db.Event;
import com.obsatra.android.bills.trail.db.Template;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity is its own OnItemClickListener so that it can handle taps in the overflow popup
 * built by popupWindowDogs. The category and template dialogs use their own anonymous listeners
 * instead, so onItemClick only ever sees popup rows.
 */
public class AddEvent extends AppCompatActivity implements OnItemClickListener
{
    /**
     * The date, doneDate, emittedDate and dueDate boxes only display text that the update*Date
     * methods write from the integer date fields. Tapping them opens a picker. saveEvent reads the
     * integer fields and never parses these texts.
     */
    EditText eventTitle, category_name, amount, date, phoneNumber, website, description, emittedDate, dueDate,doneDate;
    ImageView amountIcon, categoryIcon, phoneIcon, webIcon;
    Button save, saveAndNew, cancel, template, backButton, extraFields;
    Spinner remindBefore, priority, status, type;
    CheckBox autoPayCheckBox;
    /**
     * This row is visible only while the status spinner is at position 1 (paid). The status
     * listeners and the code that loads a row toggle it.
     */
    TableRow doneDateRow;

    /**
     * eventId is the _id of the loaded bill and is appended to the intent's data URI for update
     * and delete. category_id stays 0 until a category is picked, loaded or passed in, and 0 is
     * written to the row as it is.
     */
    long eventId, category_id = 0;
    Context context;
    /**
     * This is kept as a field so that the category dialog's click listener can walk the same
     * cursor the adapter shows.
     */
    Cursor allCategoriesCursor;
    /**
     * This becomes true only when the "_id" extra finds a row. Save, Save-and-new, the options
     * menu and the overflow popup all branch on it, and the duplicate button sets it back to
     * false.
     */
    boolean is_update;
    /**
     * Months follow the zero-based Calendar.MONTH convention, which DatePickerDialog both takes
     * and returns. The emitted and due triples use year 0 to mean "not set". Such a date is shown
     * as empty text and stored as 0.
     */
    int year, month, day, doneYear, doneMonth, doneDay, emittedDay, emittedMonth, emittedYear, dueDay, dueMonth, dueYear;
    /**
     * This holds the locale's decimal separator as a one-character string, for example "," in a
     * comma locale. Amounts are shown with it and converted back to "." before they are parsed,
     * stored or sent to the calculator.
     */
    String decimalSeparator = "";
    /**
     * Each entry has the form "label::resource id". The array is filled only in update mode and is
     * read by dogsAdapter and onItemClick.
     */
    String[] popUpContents;
    /**
     * The popup exists only when is_update was true in onCreate. onItemClick reaches it through
     * the activity to dismiss it.
     */
    PopupWindow popupWindowDogs;

    private Resources resources;
    /**
     * This listener handles the bill date. It copies the picked values into year, month and day
     * and then re-renders the text, so the next save uses the new date.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int yearSelected,
                              int monthOfYear, int dayOfMonth) {
            year = yearSelected;
            month = monthOfYear;
            day = dayOfMonth;
            updateDate();
        }
    };

    /**
     * Same pattern for the paid date: the picked values go into the done* fields and the text is
     * redrawn.
     */
    private DatePickerDialog.OnDateSetListener doneDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // done date
            doneYear = year;
            doneMonth = monthOfYear;
            doneDay = dayOfMonth;
            updateDoneDate();
        }
    };

    /**
     * Once the user picks an invoice-emitted date, emittedYear is non-zero. updateEmittedDate then
     * shows text and saveEvent stores a real date instead of 0.
     */
    private DatePickerDialog.OnDateSetListener emittedDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // emitted date
            emittedYear = year;
            emittedMonth = monthOfYear;
            emittedDay = dayOfMonth;
            updateEmittedDate();
        }
    };
    /**
     * Once a due date is picked, dueYear leaves its 0 "unset" value, so the date is shown and
     * saved.
     */
    private DatePickerDialog.OnDateSetListener dueDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // due date
            dueYear = year;
            dueMonth = monthOfYear;
            dueDay = dayOfMonth;
            updateDueDate();
        }
    };
    /**
     * This is kept as a field so that the template dialog's click listener can scan the cursor
     * behind the list.
     */
    Cursor templateCursor;
    /**
     * Read once in onCreate. It decides whether setTheme, UpdateTheme and the dark styling of the
     * category and template dialogs are applied.
     */
    boolean isDarkTheme = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Any exception from EdgeToEdge.enable is swallowed, so the screen still opens, just
        // without edge-to-edge layout.
        try {
            EdgeToEdge.enable(this);
        }catch (Exception x){}
        // Passing false requests light icons for the status and navigation bars.
        WindowCompat.getInsetsController(getWindow(),getWindow().getDecorView()).setAppearanceLightStatusBars(false);
        WindowCompat.getInsetsController(getWindow(),getWindow().getDecorView()).setAppearanceLightNavigationBars(false);

        // On API 29 and above, the system contrast scrim behind the navigation bar is turned off.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
        getWindow().setNavigationBarContrastEnforced(false);
        }
        // On API 28 and above, the window may draw into short-edge display cutouts.
        // applyDisplayCutouts later pads the views so that content clears them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }


        // setTheme must run before super.onCreate and setContentView, or the views would be
        // inflated with the default theme.
        isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
        if (isDarkTheme){
            setTheme(R.style.AppThemeDark);
        }


        super.onCreate(savedInstanceState);
        Utils.setLanguage(getBaseContext());

        setContentView(R.layout.add_event);


        Intent intent = getIntent();

        // With no data URI, Event.CONTENT_URI becomes the base. The row query, the update URI, the
        // delete URIs and the alternative menu intents are all built from getIntent().getData().
        if (intent.getData() == null) {
            intent.setData(Event.CONTENT_URI);
        }

        context = this;
        resources = getResources();

        // Example: in a locale whose decimal separator is a comma, decimalSeparator becomes ",". A
        // stored 12.5 is then shown as "12,5".
        decimalSeparator = "" + new DecimalFormatSymbols().getDecimalSeparator();

        TextView titleText           = (TextView)findViewById(R.id.title);
        titleText.setText(R.string.bill);
        Utils.setTitleFont(titleText, context);

        // The header layout is shared with list screens. Its add and recursive buttons are hidden
        // here, and the add view is later reused as the overflow trigger in update mode.
        Button recursiveIcon = (Button) findViewById(R.id.recursive_icon);
        Button addButton = (Button) findViewById(R.id.add);
        addButton.setVisibility(View.GONE);
        recursiveIcon.setVisibility(View.GONE);

        backButton = (Button) findViewById(R.id.style);
        boolean isShow = Preferences.getIsShownBackButton(context);
        if (isShow) {
            backButton.setBackgroundResource(R.drawable.back);
            backButton.setVisibility(View.VISIBLE);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        else
            backButton.setVisibility(View.GONE);

        // The toggle row is shown, but the phone and website rows start hidden. They appear
        // through the extraFields button, or when loaded or template data has a phone number or
        // website.
        TableRow extraFieldsLayout = (TableRow) findViewById(R.id.extra_fields_layout);
        extraFieldsLayout.setVisibility(View.VISIBLE);

        TableRow phoneNumberRow = (TableRow) findViewById(R.id.phone_number_row);
        phoneNumberRow.setVisibility(View.GONE);

        TableRow websiteRow = (TableRow) findViewById(R.id.web_site_row);
        websiteRow.setVisibility(View.GONE);

        eventTitle          = (EditText) findViewById(R.id.event_title);
        date                = (EditText) findViewById(R.id.event_date);
        emittedDate         = (EditText)findViewById(R.id.invoice_emitted);
        dueDate             = (EditText)findViewById(R.id.invoice_due);
        doneDate            = (EditText)findViewById(R.id.event_done_date);

        //Dont show done date row initially, only when the bill is paid
        doneDateRow = (TableRow)findViewById(R.id.event_done_row);
        doneDateRow.setVisibility(View.GONE);

        phoneNumber         = (EditText) findViewById(R.id.phone_number);
        phoneIcon           = (ImageView) findViewById(R.id.phone_icon);
        website             = (EditText)findViewById(R.id.website);
        webIcon             = (ImageView)findViewById(R.id.web_icon);
        category_name       = (EditText)findViewById(R.id.category_name);
        categoryIcon        = (ImageView)findViewById(R.id.category_icon);

        // This label stays until a category is chosen, loaded or passed in. category_id keeps its
        // 0 until then.
        category_name.setText(R.string.entry_list_no_category);


        category_name.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showCategoriesList();
            }
        });

        categoryIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showCategoriesList();
            }
        });

        // Dialing happens only when the trimmed number is non-empty. Uri.encode escapes characters
        // such as spaces or '#' before they go into the tel: URI. Any exception, for example when
        // no dialer handles ACTION_DIAL, is shown as a no_app_found toast.
        phoneIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (phoneNumber.getText().toString().trim().length() > 0) {
                    try {
                        Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                        phoneIntent.setData(Uri.parse("tel:" + Uri.encode(phoneNumber.getText().toString().trim())));
                        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(phoneIntent);
                    }catch(Exception ex){
                        Toast.makeText(context, R.string.no_app_found, Toast.LENGTH_LONG).show();
                    }

                }
            }
        });

        webIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (website.getText().toString().trim().length() > 0) {
                    String url = website.getText().toString().trim();
                    if (!url.startsWith("https://") && !url.startsWith("http://")){
                        url = "http://" + url;
                    }
                    Intent webIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                    startActivity(webIntent);
                }
            }
        });

        amount              = (EditText)findViewById(R.id.amount);
        amountIcon          = (ImageView) findViewById(R.id.amount_icon);

        // Opens the calculator with the current amount. The result comes back through
        // onActivityResult.
        amountIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showCalculator();
            }
        });

        description         = (EditText)findViewById(R.id.description);
        remindBefore        = (Spinner)findViewById(R.id.remind);

        // The order here fixes spinner positions 0 to 6. The loading code maps stored reminder
        // codes to these positions, and saveEvent maps the selected text back to codes.
        List<String> reminders = new ArrayList<String>();
        reminders.add(resources.getString(R.string.no_reminder));
        reminders.add(resources.getString(R.string.remind_before_same_day));
        reminders.add(resources.getString(R.string.remind_before_one_day));
        reminders.add(resources.getString(R.string.remind_before_two_days));
        reminders.add(resources.getString(R.string.remind_before_three_days));
        reminders.add(resources.getString(R.string.remind_before_four_days));
        reminders.add(resources.getString(R.string.remind_before_week));

        ArrayAdapter<String> reminderAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, reminders);
        reminderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        remindBefore.setAdapter(reminderAdapter);
        // The same-day reminder is the default. It also stays selected when a loaded reminder code
        // matches none of the known constants.
        remindBefore.setSelection(1);

        save        = (Button)findViewById(R.id.save);
        saveAndNew  = (Button)findViewById(R.id.saveandnew);
        cancel      = (Button)findViewById(R.id.cancel);

        template    = (Button)findViewById(R.id.template);

        // The bill date and paid date start as today. Emitted and due dates start at the 0
        // sentinel, so they are blank until picked.
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        doneYear = c.get(Calendar.YEAR);
        doneMonth = c.get(Calendar.MONTH);
        doneDay = c.get(Calendar.DAY_OF_MONTH);

        emittedYear = 0;
        emittedMonth = 0;
        emittedDay = 0;

        dueYear = 0;
        dueDay = 0;
        dueMonth = 0;

        priority            = (Spinner)findViewById(R.id.priority);

        List<String> priorities_list = new ArrayList<String>();
        priorities_list.add(resources.getString(R.string.priority_high));
        priorities_list.add(resources.getString(R.string.priority_normal));
        priorities_list.add(resources.getString(R.string.priority_low));

        ArrayAdapter<String> priorityAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, priorities_list) {
            // Colors each drop-down row by position: 0 gets the high color, 1 normal and 2 low. A
            // null or out-of-range row is returned unchanged.
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = null;
                view = super.getDropDownView(position, convertView, parent);
                CheckedTextView tv = (CheckedTextView) view;

                if (tv != null){
                    if (position == 0) {
                        //Set the color of the drop-down item
                        tv.setTextColor(resources.getColor(R.color.priority_high));
                        return tv;
                    }
                    else if (position == 1) {
                        //Set the color of the drop-down item
                        tv.setTextColor(resources.getColor(R.color.priority_normal));
                        return tv;
                    }
                    else if (position == 2) {
                        //Set the color of the drop-down item
                        tv.setTextColor(resources.getColor(R.color.priority_low));
                        return tv;
                    }
                }
                return view;
            }
        };
        priorityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        priority.setAdapter(priorityAdapter);
        // Normal priority is the default for a new bill.
        priority.setSelection(1);

        status  = (Spinner)findViewById(R.id.task_status);

        List<String> statuses_list = new ArrayList<String>();
        statuses_list.add(resources.getString(R.string.unpaid));
        statuses_list.add(resources.getString(R.string.paid));

        ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, statuses_list);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        status.setAdapter(statusAdapter);
        status.setSelection(0);

        // Position 0 (unpaid) hides the paid-date row and any other position shows it.
        // setSelection calls made while loading also fire this. In the dark theme, UpdateTheme
        // replaces the listener with one that repeats this logic.
        status.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                if (position == 0)
                    doneDateRow.setVisibility(View.GONE);
                else
                    doneDateRow.setVisibility(View.VISIBLE);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        type                = (Spinner)findViewById(R.id.type);

        List<String> types_list = new ArrayList<String>();
        types_list.add(resources.getString(R.string.expense));
        types_list.add(resources.getString(R.string.income));

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, types_list) {
            // Colors the drop-down rows: position 0 (expense) uses the payable color and position
            // 1 (income) the receivable color.
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = null;
                view = super.getDropDownView(position, convertView, parent);
                CheckedTextView tv = (CheckedTextView) view;

                if (tv != null){
                    if (position == 0) {
                        //Set the color of the drop-down item
                        tv.setTextColor(resources.getColor(R.color.payable));
                        return tv;
                    }
                    else if (position == 1) {
                        //Set the color of the drop-down item
                        tv.setTextColor(resources.getColor(R.color.receivable));
                        return tv;
                    }
                }
                return view;
            }
        };
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        type.setAdapter(typeAdapter);
        type.setSelection(0);

        autoPayCheckBox = (CheckBox)findViewById(R.id.auto_pay);
        extraFields = (Button)findViewById(R.id.extra_fields);
        extraFields.setText(R.string.show_extra_fields);

        // Loads the bill whose id arrives as a string extra. If the query returns no row, the
        // screen stays in new-bill mode with all the defaults set above.
        if (intent.hasExtra("_id")) {

            String idStr = this.getIntent().getStringExtra("_id");
            String where = "_id = " + idStr;

            Cursor events = managedQuery(getIntent().getData(), CalendarStyle.PROJECTION, where, null, Event.DEFAULT_SORT_ORDER);

            if(events.getCount() > 0) {
                events.moveToFirst();
                is_update = true;
                eventId = events.getLong(events.getColumnIndex(Event._ID));
                eventTitle.setText(events.getString(events.getColumnIndex(Event.TITLE)));

                // The stored bill date is split into the year, month and day fields that the
                // picker and saveEvent use.
                DateSerializer date = new DateSerializer(events.getLong(events.getColumnIndex(Event.EVENT_DATE)));
                year = date.getYear();
                month = date.getMonth();
                day = date.getDay();

                int priority_id = events.getInt(events.getColumnIndex(Event.PRIORITY_ID));
                int status_id = events.getInt(events.getColumnIndex(Event.STATUS));
                int type_id = events.getInt(events.getColumnIndex(Event.TYPE));

                // Maps the stored priority code to a spinner position. An unknown code falls back
                // to position 1 (normal).
                if (priority_id == Utils.PRIORITY_LEVEL_HIGH){
                    priority.setSelection(0);
                }
                else if (priority_id == Utils.PRIORITY_LEVEL_NORMAL)
                    priority.setSelection(1);
                else if (priority_id == Utils.PRIORITY_LEVEL_LOW)
                    priority.setSelection(2);
                else
                    priority.setSelection(1);

                // A stored paid date greater than 0 is used as it is. Otherwise the paid date
                // copies the bill date, so its picker opens there and a later save stores the bill
                // date as the paid date.
                long done_date = events.getLong(events.getColumnIndex(Event.PAID_DATE));
                if (done_date > 0 ) {
                    //--------------- Date with time ---------------
                    DateSerializer doneDateWithTime = new DateSerializer(done_date);
                    doneYear = doneDateWithTime.getYear();
                    doneMonth = doneDateWithTime.getMonth();
                    doneDay = doneDateWithTime.getDay();
                }
                else{
                    doneYear = year;
                    doneMonth = month;
                    doneDay = day;
                }

                // Emitted and due dates are taken only when greater than 0. A 0 leaves the year-0
                // sentinel, so the field stays blank and is saved as 0 again.
                long emitted_date = events.getLong(events.getColumnIndex(Event.INVOICE_EMITTED));
                if (emitted_date > 0 ) {
                    //--------------- Date with time ---------------
                    DateSerializer emittedTimeDate = new DateSerializer(emitted_date);
                    emittedYear = emittedTimeDate.getYear();
                    emittedMonth = emittedTimeDate.getMonth();
                    emittedDay = emittedTimeDate.getDay();
                }
                long due_date = events.getLong(events.getColumnIndex(Event.INVOICE_DUE));
                if (due_date > 0 ) {
                    //--------------- Date with time ---------------
                    DateSerializer dueTimeDate = new DateSerializer(due_date);
                    dueYear = dueTimeDate.getYear();
                    dueMonth = dueTimeDate.getMonth();
                    dueDay = dueTimeDate.getDay();
                }

                // The paid-date row is set here as well as by the listener, so it is correct even
                // before the spinner's selection callback runs. An unknown status code is treated
                // as unpaid.
                if (status_id == Utils.TASK_STATE_UNPAID)
                {
                    status.setSelection(0);
                    doneDateRow.setVisibility(View.GONE);
                }
                else if (status_id == Utils.TASK_STATE_PAID) {
                    status.setSelection(1);
                    doneDateRow.setVisibility(View.VISIBLE);
                }
                else {
                    doneDateRow.setVisibility(View.GONE);
                    status.setSelection(0);
                }

                // An unknown type code falls back to position 0 (expense).
                if (type_id == Utils.TYPE_PAYABLE)
                    type.setSelection(0);
                else if (type_id == Utils.TYPE_RECEIVABLE)
                    type.setSelection(1);
                else
                    type.setSelection(0);

                // category_id takes the stored value before the lookup. If no category row
                // matches, the label stays "no category" but the stored id is kept and will be
                // saved again.
                category_id = events.getLong(events.getColumnIndex(Event.CATERGORY_ID));
                String category_where = "_id="+category_id;
                Cursor  category = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, category_where, null, Category.DEFAULT_SORT_ORDER);

                if(category.getCount() > 0) {
                    category.moveToFirst();
                    category_name.setText(category.getString(category.getColumnIndex(Category.CATERGORY_NAME)));
                }

                // The pattern has no grouping and at most three fraction digits, so 12.3456
                // becomes 12.346 and 10.0 becomes 10. DecimalFormat already uses the default
                // locale's symbols, so the replace only matters when its output contains a '.'.
                double amountValue = events.getDouble(events.getColumnIndex(Event.AMOUNT));
                String pattern = "###.###";
                DecimalFormat decimalFormat = new DecimalFormat(pattern);
                String amount_str = "" + decimalFormat.format(amountValue);
                amount_str = amount_str.replace(".", decimalSeparator);
                amount.setText(amount_str);
                description.setText(events.getString(events.getColumnIndex(Event.DESCRIPTION)));

                // Reminder codes map to positions 0 to 6 in the order the list was built. An
                // unmatched code leaves the default same-day selection.
                int reminder_id = events.getInt(events.getColumnIndex(Event.REMIND_BEFORE));

                if (reminder_id == Utils.REMINDER_BEFORE_NO_REMINDER){
                    remindBefore.setSelection(0);
                }
                else if (reminder_id == Utils.REMINDER_BEFORE_SAME_DAY)
                    remindBefore.setSelection(1);
                else if (reminder_id == Utils.REMINDER_BEFORE_ONE_DAY)
                    remindBefore.setSelection(2);
                else if (reminder_id == Utils.REMINDER_BEFORE_TWO_DAYS)
                    remindBefore.setSelection(3);
                else if (reminder_id == Utils.REMINDER_BEFORE_THREE_DAY)
                    remindBefore.setSelection(4);
                else if (reminder_id == Utils.REMINDER_BEFORE_FOUR_DAYS)
                    remindBefore.setSelection(5);
                else if (reminder_id == Utils.REMINDER_BEFORE_WEEK)
                    remindBefore.setSelection(6);

                // Only the yes code checks the box. Any other value leaves it unchecked, as
                // created.
                int auto_pay = events.getInt(events.getColumnIndex(Event.IS_AUTO_PAY));
                if (auto_pay == Utils.AUTO_PAY_YES)
                    autoPayCheckBox.setChecked(true);

                phoneNumber.setText(events.getString(events.getColumnIndex(Event.PHONE_NUMBER)));
                website.setText(events.getString(events.getColumnIndex(Event.WEBSITE)));

                // If either the phone number or the website is non-empty, both extra rows are
                // revealed and the toggle button switches to its hide label, so that it matches
                // the rows' state.
                if (phoneNumber.getText().toString().trim().length() > 0 || website.getText().toString().trim().length() > 0) {
                    phoneNumberRow = (TableRow)findViewById(R.id.phone_number_row);
                    phoneNumberRow.setVisibility(View.VISIBLE);

                    websiteRow = (TableRow)findViewById(R.id.web_site_row);
                    websiteRow.setVisibility(View.VISIBLE);

                    extraFields.setText(R.string.hide_extra_fields);
                }

                // In update mode the primary button reads Update. The second button becomes
                // Duplicate, which the Save-and-new listener handles by switching to insert mode.
                save.setText(resources.getString(R.string.update));
                saveAndNew.setText(resources.getString(R.string.duplicate));
            }
        }

        // The "date" extra is a serialized date as a decimal string. It is applied after any row
        // was loaded, so it overrides the loaded bill date and resets the paid date to the same
        // day.
        if (intent.hasExtra("date")) {
            long date_long = Long.parseLong(intent.getStringExtra("date"));
            DateSerializer date = new DateSerializer(date_long);
            year = date.getYear();
            month = date.getMonth();
            day = date.getDay();

            doneYear = year;
            doneMonth = month;
            doneDay = day;
        }

        // An amount extra is expected with "." as its separator. It is converted to the locale
        // separator for display, and it overrides any loaded amount.
        if (intent.hasExtra(Event.AMOUNT)) {
            String amountStr = intent.getStringExtra(Event.AMOUNT);
            amountStr = amountStr.replace(".", decimalSeparator);
            amount.setText(amountStr);
        }
        // category_id changes only when a category row with the passed id exists. Otherwise the
        // form keeps its current category.
        if (intent.hasExtra(Event.CATERGORY_ID)) {

            String category_where = "_id="+getIntent().getStringExtra(Event.CATERGORY_ID);
            Cursor category = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, category_where, null, Category.DEFAULT_SORT_ORDER);

            if(category.getCount() > 0) {
                category.moveToFirst();
                category_name.setText(category.getString(category.getColumnIndex(Category.CATERGORY_NAME)));
                category_id = category.getLong(category.getColumnIndex(Category._ID));
            }
        }

        date.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The picker opens at the current bill date fields. dateSetListener writes the
                // choice back.
                DatePickerDialog datePicker = new DatePickerDialog(context, dateSetListener , year, month, day);
                datePicker.setTitle(R.string.bill_date);
                datePicker.show();
            }
        });

        doneDate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                    DatePickerDialog datePicker = new DatePickerDialog(context, doneDateSetListener , doneYear, doneMonth, doneDay);
                    datePicker.setTitle(R.string.event_done_date);
                    datePicker.show();
            }
        });

        emittedDate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // While no emitted date is set (year 0), the picker opens at the bill date instead
                // of at a year-0 date.
                if (emittedYear == 0) {
                    DatePickerDialog datePicker = new DatePickerDialog(context, emittedDateSetListener, year, month, day);
                    datePicker.setTitle(R.string.invoice_emitted);
                    datePicker.show();
                }
                else {
                    DatePickerDialog datePicker = new DatePickerDialog(context, emittedDateSetListener, emittedYear, emittedMonth, emittedDay);
                    datePicker.setTitle(R.string.invoice_emitted);
                    datePicker.show();
                }
            }
        });

        dueDate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A due date that is still unset also opens its picker at the bill date.
                if (dueYear == 0) {
                    DatePickerDialog datePicker = new DatePickerDialog(context, dueDateSetListener, year, month, day);
                    datePicker.setTitle(R.string.invoice_due);
                    datePicker.show();
                }
                else {
                    DatePickerDialog datePicker = new DatePickerDialog(context, dueDateSetListener, dueYear, dueMonth, dueDay);
                    datePicker.setTitle(R.string.invoice_due);
                    datePicker.show();
                }
            }
        });

        // Both branches go through saveEvent, since updateEvent delegates to it. The activity
        // finishes only on success, so a validation toast leaves the form open for correction.
        save.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (is_update){
                    boolean success = updateEvent();
                    if (success)
                        finish();
                }else{
                    boolean success = saveEvent();
                    if (success)
                        finish();
                }
            }
        });

        // In update mode the first press saves nothing: it clears is_update and relabels the
        // buttons, so the next Save inserts a copy of the current values as a new row. In new mode
        // it saves, finishes, and starts a fresh AddEvent with no extras.
        saveAndNew.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (is_update){
                    is_update = false;
                    save.setText(R.string.save);
                    saveAndNew.setText(R.string.saveandnew);
                }else{
                    boolean success = saveEvent();
                    if (success) {
                        finish();
                        Intent myIntent = new Intent(getBaseContext(), AddEvent.class);
                        startActivity(myIntent);
                    }
                }
            }
        });

        cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        template.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showTemplatesList();
            }
        });

        // Tapping the label flips the checkbox, giving the text the same effect as the box.
        TextView autoPayText = (TextView) findViewById(R.id.auto_pay_textview);
        autoPayText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (autoPayCheckBox.isChecked() == true)
                    autoPayCheckBox.setChecked(false);
                else
                    autoPayCheckBox.setChecked(true);
            }
        });

        extraFields.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // isShown is true only when the phone row and all of its ancestors are visible.
                // Both rows are hidden or shown together, and the button label follows.
                if (((TableRow)findViewById(R.id.phone_number_row)).isShown() == true) {
                    TableRow phoneNumberRow = (TableRow) findViewById(R.id.phone_number_row);
                    phoneNumberRow.setVisibility(View.GONE);

                    TableRow websiteRow = (TableRow) findViewById(R.id.web_site_row);
                    websiteRow.setVisibility(View.GONE);

                    extraFields.setText(R.string.show_extra_fields);

                }else{
                    TableRow phoneNumberRow = (TableRow)findViewById(R.id.phone_number_row);
                    phoneNumberRow.setVisibility(View.VISIBLE);

                    TableRow websiteRow = (TableRow)findViewById(R.id.web_site_row);
                    websiteRow.setVisibility(View.VISIBLE);

                    phoneNumber.requestFocus();

                    extraFields.setText(R.string.hide_extra_fields);
                }
            }
        });

        // Renders all four date texts once, after the loaded row and the extras have set the
        // fields, so that the text matches what saveEvent will store.
        updateDate();
        updateDoneDate();
        updateEmittedDate();
        updateDueDate();

        if (is_update){

            // Each popup entry carries its localized label and the R.string id after "::".
            // onItemClick compares the id, not the translated text.
            List<String> list = new ArrayList<>();
            list.add(getString(R.string.menu_share)+"::"+R.string.menu_share);
            list.add(getString(R.string.delete)+"::"+R.string.delete);
            list.add(getString(R.string.menu_make_template)+"::"+R.string.menu_make_template);

            popUpContents = new String[list.size()];
            list.toArray(popUpContents);

            popupWindowDogs = popupWindowDogs();

            TextView open_options_button = (TextView)findViewById(R.id.add);
            open_options_button.setBackgroundResource(R.drawable.ic_action_overflow);
            open_options_button.setVisibility(View.VISIBLE);

            open_options_button.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The popup drops below the header's overflow view, shifted one pixel left.
                    popupWindowDogs.showAsDropDown(v, -1, 0);
                }
            });
        }

        // UpdateTheme must run after the listeners above, because it replaces the spinner
        // listeners with dark-theme versions. If it ran earlier, onCreate's status listener would
        // overwrite its version.
        UpdateTheme();

        applyDisplayCutouts();
    }

    /**
     * Uses the combined system-bar and display-cutout insets. The header gets the top and side
     * padding, the table and the footer get side padding, and main_layout gets the bottom padding.
     * The insets are returned unconsumed.
     */
    private void applyDisplayCutouts() {
        View root = findViewById(R.id.header);

        ViewCompat.setOnApplyWindowInsetsListener(root, (v, windowInsets) -> {
            final Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            // Apply the insets paddings to the view.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, 0);

            View table = findViewById(R.id.table_layout);
            table.setPadding(systemBars.left, 0, systemBars.right, 0);

            View footer = findViewById(R.id.footer);
            footer.setPadding(systemBars.left, 0, systemBars.right, 0);

            View main_layout = findViewById(R.id.main_layout);
            main_layout.setPadding(0, 0, 0, systemBars.bottom);

            return windowInsets;
        });
    }

    /**
     * Does nothing in the light theme. In the dark theme it recolors the layouts, labels, inputs,
     * icons and buttons from the DarkTheme stored in Preferences.
     */
    void UpdateTheme(){
        if (isDarkTheme == false)
            return;

        DarkTheme darkTheme = Preferences.getDarkTheme(context);

        RelativeLayout main_layout = (RelativeLayout)findViewById(R.id.main_layout);
        main_layout.setBackgroundColor(darkTheme.getBackgroundColor());

        LinearLayout header_layout = (LinearLayout)findViewById(R.id.header);
        header_layout.setBackgroundColor(darkTheme.getHeaderColor());

        findViewById(R.id.drop_shadow_view).setBackgroundColor(darkTheme.getBackgroundColor());

        RelativeLayout footer = (RelativeLayout)findViewById(R.id.footer);
        footer.setBackgroundColor(darkTheme.getBackgroundColor());

        TextView name_textview = (TextView)findViewById(R.id.name_textview);
        name_textview.setTextColor(darkTheme.getTextColor());

        TextView event_date_textview = (TextView)findViewById(R.id.event_date_textview);
        event_date_textview.setTextColor(darkTheme.getTextColor());

        TextView category_textview = (TextView)findViewById(R.id.category_textview);
        category_textview.setTextColor(darkTheme.getTextColor());

        TextView amount_textview = (TextView)findViewById(R.id.amount_textview);
        amount_textview.setTextColor(darkTheme.getTextColor());

        TextView status_textview = (TextView)findViewById(R.id.status_textview);
        status_textview.setTextColor(darkTheme.getTextColor());

        TextView priority_textview = (TextView)findViewById(R.id.priority_textview);
        priority_textview.setTextColor(darkTheme.getTextColor());

        TextView status_done_date = (TextView)findViewById(R.id.status_textview);
        status_done_date.setTextColor(darkTheme.getTextColor());

        TextView event_done_date_textview =(TextView)findViewById(R.id.event_done_date_textview);
        event_done_date_textview.setTextColor(darkTheme.getTextColor());

        TextView type_textview = (TextView)findViewById(R.id.type_textview);
        type_textview.setTextColor(darkTheme.getTextColor());

        TextView repeat_textview = (TextView)findViewById(R.id.repeat_textview);
        repeat_textview.setTextColor(darkTheme.getTextColor());

        TextView emitteddate_textview = (TextView)findViewById(R.id.emitteddate_textview);
        emitteddate_textview.setTextColor(darkTheme.getTextColor());

        TextView duedate_textview = (TextView)findViewById(R.id.duedate_textview);
        duedate_textview.setTextColor(darkTheme.getTextColor());

        TextView reminder_textview = (TextView)findViewById(R.id.reminder_textview);
        reminder_textview.setTextColor(darkTheme.getTextColor());

        TextView phone_textview = (TextView)findViewById(R.id.phone_textview);
        phone_textview.setTextColor(darkTheme.getTextColor());

        TextView website_textview = (TextView)findViewById(R.id.website_textview);
        website_textview.setTextColor(darkTheme.getTextColor());

        TextView auto_pay_textview = (TextView)findViewById(R.id.auto_pay_textview);
        auto_pay_textview.setTextColor(darkTheme.getTextColor());

        TextView description_textview = (TextView)findViewById(R.id.description_textview);
        description_textview.setTextColor(darkTheme.getTextColor());

        amountIcon.setImageResource(R.drawable.calc_icon_dark);
        categoryIcon.setImageResource(R.drawable.category_icon_dark);
        phoneIcon.setImageResource(R.drawable.phone_icon_dark);
        webIcon.setImageResource(R.drawable.website_dark);

        eventTitle.setTextColor(darkTheme.getTextColor());
        date.setTextColor(darkTheme.getTextColor());
        doneDate.setTextColor(darkTheme.getTextColor());
        description.setTextColor(darkTheme.getTextColor());
        category_name.setTextColor(darkTheme.getTextColor());
        amount.setTextColor(darkTheme.getTextColor());
        emittedDate.setTextColor(darkTheme.getTextColor());
        dueDate.setTextColor(darkTheme.getTextColor());
        phoneNumber.setTextColor(darkTheme.getTextColor());
        website.setTextColor(darkTheme.getTextColor());

        // SRC_IN tints the input and spinner background drawables, and the checkbox button, with
        // the theme text color.
        PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(darkTheme.getTextColor(), PorterDuff.Mode.SRC_IN);
        eventTitle.getBackground().setColorFilter(porterDuffColorFilter);
        date.getBackground().setColorFilter(porterDuffColorFilter);
        doneDate.getBackground().setColorFilter(porterDuffColorFilter);
        description.getBackground().setColorFilter(porterDuffColorFilter);
        category_name.getBackground().setColorFilter(porterDuffColorFilter);
        amount.getBackground().setColorFilter(porterDuffColorFilter);
        emittedDate.getBackground().setColorFilter(porterDuffColorFilter);
        dueDate.getBackground().setColorFilter(porterDuffColorFilter);
        phoneNumber.getBackground().setColorFilter(porterDuffColorFilter);
        website.getBackground().setColorFilter(porterDuffColorFilter);

        status.getBackground().setColorFilter(porterDuffColorFilter);
        priority.getBackground().setColorFilter(porterDuffColorFilter);
        remindBefore.getBackground().setColorFilter(porterDuffColorFilter);
        type.getBackground().setColorFilter(porterDuffColorFilter);

        autoPayCheckBox.getButtonDrawable().setColorFilter(porterDuffColorFilter);

        // A second filter tints the button backgrounds with the header color, while their text
        // takes the main button text color.
        PorterDuffColorFilter porterDuffColorFilter2 = new PorterDuffColorFilter(darkTheme.getHeaderColor(), PorterDuff.Mode.SRC_IN);

        save.getBackground().setColorFilter(porterDuffColorFilter2);
        saveAndNew.getBackground().setColorFilter(porterDuffColorFilter2);
        cancel.getBackground().setColorFilter(porterDuffColorFilter2);
        template.getBackground().setColorFilter(porterDuffColorFilter2);
        extraFields.getBackground().setColorFilter(porterDuffColorFilter2);

        save.setTextColor(darkTheme.getMainButtonTextColor());
        saveAndNew.setTextColor(darkTheme.getMainButtonTextColor());
        cancel.setTextColor(darkTheme.getMainButtonTextColor());
        template.setTextColor(darkTheme.getMainButtonTextColor());
        extraFields.setTextColor(darkTheme.getMainButtonTextColor());

        backButton.setBackgroundResource(darkTheme.getBackArrow());

        // Setting these listeners replaces any earlier ones. Each recolors the spinner's
        // selected-item view. A null view can be delivered, so it is checked before the cast.
        priority.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                if (v == null)
                    return;
                TextView myText = (TextView)v;
                myText.setTextColor(darkTheme.getTextColor());
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // This replaces onCreate's status listener, so it must repeat the paid-date row toggling.
        // Without those lines, the row would no longer follow the status spinner in the dark
        // theme.
        status.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                if (position == 0)
                    doneDateRow.setVisibility(View.GONE);
                else
                    doneDateRow.setVisibility(View.VISIBLE);

                if (v == null)
                    return;

                TextView myText = (TextView)v;
                myText.setTextColor(darkTheme.getTextColor());
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        remindBefore.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                if (v == null)
                    return;
                TextView myText = (TextView)v;
                myText.setTextColor(darkTheme.getTextColor());
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        type.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                if (v == null)
                    return;
                TextView myText = (TextView)v;
                myText.setTextColor(darkTheme.getTextColor());
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Passes the CALC_FROM_PAYMENT flag and, if any amount is typed, that amount with the locale
     * separator turned back into ".". The request code lets onActivityResult pick out the reply.
     */
    private void showCalculator(){
        Intent myIntent = new Intent(context, Calculator.class);
        myIntent.putExtra(Utils.CALC_FROM_PAYMENT, 1);
        if (amount.getText().toString().length() > 0)
            myIntent.putExtra(Event.AMOUNT, amount.getText().toString().replace(decimalSeparator, "."));
        startActivityForResult(myIntent, Utils.CALC_REQUEST);
    }

    /**
     * Only a CALC_REQUEST answered with CALC_RESPONSE updates the amount. Any other result, such
     * as backing out, leaves the field unchanged. The returned "value" string uses "." and is
     * converted to the locale separator.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Utils.CALC_REQUEST && resultCode == Utils.CALC_RESPONSE) {
            Bundle extras = data.getExtras();
            String calc_value = (String) extras.get("value");
            amount.setText(calc_value.replace(".", decimalSeparator));
        }
    }

    /**
     * Formats the date as day, two spaces, the short month name from Utils.getMonthShortName, two
     * spaces, then year. Day 7 of month index 2 gives "7", two spaces, that month's short name,
     * two spaces and the year.
     */
    private void updateDate(){
        String month_name = Utils.getMonthShortName(month, context);
        String date_str = day+ "  " + month_name +"  " + year;
        date.setText(date_str);
    }

    /**
     * The paid date uses the same format. Unlike the emitted and due dates it has no empty state,
     * because the done* fields always hold a date.
     */
    private void updateDoneDate(){
        String month_name = Utils.getMonthShortName(doneMonth, context);
        String date_str = doneDay+ "  " + month_name +"  " + doneYear;
        doneDate.setText(date_str);
    }

    /**
     * Year 0 renders as empty text. The share builders rely on that, adding the emitted line only
     * when the text is non-empty.
     */
    private void updateEmittedDate(){
        if (emittedYear == 0){
            emittedDate.setText("");
        }else{
            String month_name = Utils.getMonthShortName(emittedMonth, context);
            String date_str = emittedDay + "  " + month_name + "  " + emittedYear;
            emittedDate.setText(date_str);
        }
    }

    /**
     * Like the emitted date, year 0 gives empty text, so the due line is also left out of shared
     * text.
     */
    private void updateDueDate(){
        if (dueYear == 0){
            dueDate.setText("");
        }else{
            String month_name = Utils.getMonthShortName(dueMonth, context);
            String date_str = dueDay+ "  " + month_name +"  " + dueYear;
            dueDate.setText(date_str);
        }
    }

    /**
     * Shows every category in a dialog built from the shared list layout, with the ad and header
     * action buttons hidden. Picking a row sets both the label and category_id. The optional back
     * button cancels the dialog without changing anything.
     */
    protected void showCategoriesList()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.list_layout, (ViewGroup) findViewById(R.id.list_layout));
        AdView bannerAd = (AdView) layout.findViewById(R.id.adView);
        bannerAd.setVisibility(View.GONE);

        Button addButton = (Button) layout.findViewById(R.id.add);
        Button recursiveIcon = (Button) layout.findViewById(R.id.recursive_icon);
        addButton.setVisibility(View.GONE);
        recursiveIcon.setVisibility(View.GONE);

        AlertDialog.Builder  builder = new AlertDialog.Builder (context);
        builder.setView(layout);

        final Dialog dialog = builder.create();

        Button backButton = (Button) layout.findViewById(R.id.style);
        boolean isShow = Preferences.getIsShownBackButton(context);
        if (isShow) {
            backButton.setBackgroundResource(R.drawable.back);
            backButton.setVisibility(View.VISIBLE);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
        }
        else
            backButton.setVisibility(View.GONE);

        ListView list = (ListView) layout.findViewById(R.id.list);
        String[] from = new String[] {Category.CATERGORY_NAME};
        int[] to = new int[] {android.R.id.text1, android.R.id.text2};

        // Queries all categories with the same projection used elsewhere for category lookups. The
        // cursor is stored in a field for the click listener.
        allCategoriesCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);
        allCategoriesCursor.moveToFirst();
        SimpleCursorAdapter notes = new SimpleCursorAdapterCategoryList(this, R.layout.list_item, allCategoriesCursor, from, to);
        list.setAdapter(notes);

        list.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
        list.setDividerHeight(1);

        list.setOnItemClickListener(new OnItemClickListener() {

            // The id passed in is the adapter's row id, which a cursor adapter takes from the _id
            // column. The loop scans the cursor for that id and copies its name and id. If nothing
            // matches the form is unchanged, and the dialog is dismissed either way.
            public void onItemClick(AdapterView arg0, View arg1, int arg2, long id) {

                allCategoriesCursor.moveToFirst();
                for (int i = 0; i < allCategoriesCursor.getCount(); i++) {
                    long _id = allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex(Category._ID));
                    if (id == _id) {
                        category_name.setText(allCategoriesCursor.getString(allCategoriesCursor.getColumnIndex(Category.CATERGORY_NAME)));
                        category_id = _id;
                        break;
                    }
                    allCategoriesCursor.moveToNext();
                }
                dialog.dismiss();
            }
        });

        TextView titleText           = (TextView)layout.findViewById(R.id.title);
        titleText.setText(R.string.categories);
        Utils.setTitleFont(titleText, context);

        Button add_category_button = (Button) layout.findViewById(R.id.add_to_list);
        add_category_button.setText(R.string.add_category);

        // Opens AddCategory on top. The dialog stays open, and its list is not re-queried here.
        add_category_button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(context, AddCategory.class);
                startActivity(myIntent);
            }
        });

        // In the dark theme, the dialog's layouts, back arrow, add button tint and list divider
        // are restyled to match the main screen.
        if (isDarkTheme){

            DarkTheme darkTheme = Preferences.getDarkTheme(context);
            //Header Color
            LinearLayout categories_list_layout = (LinearLayout)layout.findViewById(R.id.list_layout);
            categories_list_layout.setBackgroundColor(darkTheme.getBackgroundColor());

            LinearLayout categories_header_layout = (LinearLayout)layout.findViewById(R.id.header);
            categories_header_layout.setBackgroundColor(darkTheme.getHeaderColor());

            //background:
            layout.findViewById(R.id.drop_shadow_view).setBackgroundColor(Color.parseColor("#5b5a5a"));
            RelativeLayout categories_layout = (RelativeLayout)layout.findViewById(R.id.container);
            categories_layout.setBackgroundColor(Color.parseColor("#5b5a5a"));

            backButton.setBackgroundResource(darkTheme.getBackArrow());

            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(darkTheme.getHeaderColor(), PorterDuff.Mode.SRC_IN);

            LinearLayout list_container = (LinearLayout)layout.findViewById(R.id.list_container);
            list_container.setBackgroundResource(R.drawable.dark_rounded_corners);

            add_category_button.getBackground().setColorFilter(porterDuffColorFilter);

            list.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider_dark)));
            list.setDividerHeight(1);
        }

        notes.notifyDataSetChanged();
        dialog.show();
    }

    /**
     * Lists the templates in the same dialog layout as the categories. Picking one overwrites most
     * of the form with that template's values.
     */
    private void showTemplatesList()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.list_layout, (ViewGroup) findViewById(R.id.list_layout));

        AlertDialog.Builder  builder = new AlertDialog.Builder (context);
        builder.setView(layout);

        final Dialog dialog = builder.create();

        AdView bannerAd = (AdView) layout.findViewById(R.id.adView);
        bannerAd.setVisibility(View.GONE);

        Button addButton = (Button) layout.findViewById(R.id.add);
        Button recursiveIcon = (Button) layout.findViewById(R.id.recursive_icon);
        addButton.setVisibility(View.GONE);
        recursiveIcon.setVisibility(View.GONE);

        Button backButton = (Button) layout.findViewById(R.id.style);
        boolean isShow = Preferences.getIsShownBackButton(context);
        if (isShow) {
            backButton.setBackgroundResource(R.drawable.back);
            backButton.setVisibility(View.VISIBLE);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
        }
        else
            backButton.setVisibility(View.GONE);

        ListView list = (ListView) layout.findViewById(R.id.list);
        String[] from = new String[] {Template.TITLE};
        int[] to = new int[] {android.R.id.text1, android.R.id.text2};

        // Templates are read through Templates.PROJECTION, and the cursor is kept in
        // templateCursor for the click listener's scan.
        templateCursor = managedQuery(Template.CONTENT_URI, Templates.PROJECTION, null, null, Template.DEFAULT_SORT_ORDER);
        templateCursor.moveToFirst();
        SimpleCursorAdapter notes = new SimpleCursorAdapterEventList(this, R.layout.list_item, templateCursor, true, false, from, to);
        list.setAdapter(notes);

        list.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
        list.setDividerHeight(1);

        list.setOnItemClickListener(new OnItemClickListener() {

            // Scans the cursor for the row whose _id equals the clicked id, then copies that row
            // into the form. Emitted and due dates and the auto-pay box are not touched.
            public void onItemClick(AdapterView arg0, View arg1, int arg2, long id) {

                templateCursor.moveToFirst();
                for (int i = 0; i < templateCursor.getCount(); i++) {
                    long _id = templateCursor.getLong(templateCursor.getColumnIndex(Template._ID));
                    if (id == _id) {
                        eventTitle.setText(templateCursor.getString(templateCursor.getColumnIndex(Event.TITLE)));

                        // The template's date is copied only when its date-visibility flag equals
                        // DATE_VISIBILITY_YES, and then the paid date follows it. Otherwise the
                        // form keeps its current dates.
                        if (templateCursor.getInt(templateCursor.getColumnIndex(Template.DATE_VISIBILITY)) == Utils.DATE_VISIBILITY_YES){
                            DateSerializer date = new DateSerializer(templateCursor.getLong(templateCursor.getColumnIndex(Event.EVENT_DATE)));
                            year = date.getYear();
                            month = date.getMonth();
                            day = date.getDay();

                            doneYear = year;
                            doneMonth = month;
                            doneDay = day;
                        }
                        int priority_id = templateCursor.getInt(templateCursor.getColumnIndex(Event.PRIORITY_ID));
                        int status_id = templateCursor.getInt(templateCursor.getColumnIndex(Event.STATUS));
                        int type_id = templateCursor.getInt(templateCursor.getColumnIndex(Event.TYPE));

                        if (priority_id == Utils.PRIORITY_LEVEL_HIGH){
                            priority.setSelection(0);
                        }
                        else if (priority_id == Utils.PRIORITY_LEVEL_NORMAL)
                            priority.setSelection(1);
                        else if (priority_id == Utils.PRIORITY_LEVEL_LOW)
                            priority.setSelection(2);
                        else
                            priority.setSelection(1);

                        // Changing the status selection fires the status listener, which shows or
                        // hides the paid-date row to match.
                        if (status_id == Utils.TASK_STATE_UNPAID)
                            status.setSelection(0);
                        else if (status_id == Utils.TASK_STATE_PAID)
                            status.setSelection(1);
                        else
                            status.setSelection(0);

                        if (type_id == Utils.TYPE_PAYABLE)
                            type.setSelection(0);
                        else if (type_id == Utils.TYPE_RECEIVABLE)
                            type.setSelection(1);
                        else
                            type.setSelection(0);

                        // category_id first takes the template's stored id. If that category no
                        // longer exists, the label keeps its previous text while category_id still
                        // holds the template's id.
                        category_id = templateCursor.getLong(templateCursor.getColumnIndex(Template.CATERGORY_ID));
                        String where = "_id="+category_id;
                        Cursor category = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, where, null, Category.DEFAULT_SORT_ORDER);

                        if(category.getCount() > 0) {
                            category.moveToFirst();
                            category_name.setText(category.getString(category.getColumnIndex(Category.CATERGORY_NAME)));
                            category_id = category.getLong(category.getColumnIndex(Category._ID));
                        }

                        description.setText(templateCursor.getString(templateCursor.getColumnIndex(Event.DESCRIPTION)));

                        // Uses the same three-fraction-digit formatting and separator swap as
                        // loading a bill. A template amount of 9.5 shows as "9,5" in a comma
                        // locale.
                        double amountValue = templateCursor.getDouble(templateCursor.getColumnIndex(Template.AMOUNT));
                        String pattern = "###.###";
                        DecimalFormat decimalFormat = new DecimalFormat(pattern);
                        String amount_str = "" + decimalFormat.format(amountValue);
                        amount_str = amount_str.replace(".", decimalSeparator);
                        amount.setText(amount_str);

                        // Reminder mapping matches the bill loader. An unknown code leaves the
                        // current selection.
                        int reminder_id = templateCursor.getInt(templateCursor.getColumnIndex(Template.REMIND_BEFORE));

                        if (reminder_id == Utils.REMINDER_BEFORE_NO_REMINDER){
                            remindBefore.setSelection(0);
                        }
                        else if (reminder_id == Utils.REMINDER_BEFORE_SAME_DAY)
                            remindBefore.setSelection(1);
                        else if (reminder_id == Utils.REMINDER_BEFORE_ONE_DAY)
                            remindBefore.setSelection(2);
                        else if (reminder_id == Utils.REMINDER_BEFORE_TWO_DAYS)
                            remindBefore.setSelection(3);
                        else if (reminder_id == Utils.REMINDER_BEFORE_THREE_DAY)
                            remindBefore.setSelection(4);
                        else if (reminder_id == Utils.REMINDER_BEFORE_FOUR_DAYS)
                            remindBefore.setSelection(5);
                        else if (reminder_id == Utils.REMINDER_BEFORE_WEEK)
                            remindBefore.setSelection(6);


                        phoneNumber.setText(templateCursor.getString(templateCursor.getColumnIndex(Event.PHONE_NUMBER)));

                        website.setText(templateCursor.getString(templateCursor.getColumnIndex(Event.WEBSITE)));

                        // Rows are only revealed here, never hidden. A template without a phone
                        // number or website leaves the extra rows as they were.
                        if (phoneNumber.getText().toString().trim().length() > 0 || website.getText().toString().trim().length() > 0) {

                            TableRow phoneNumberRow = (TableRow)findViewById(R.id.phone_number_row);
                            phoneNumberRow.setVisibility(View.VISIBLE);

                            TableRow websiteRow = (TableRow)findViewById(R.id.web_site_row);
                            websiteRow.setVisibility(View.VISIBLE);

                            extraFields.setText(R.string.hide_extra_fields);
                        }

                        // Only the bill date and paid date can have changed, so only those two
                        // texts are redrawn.
                        updateDate();
                        updateDoneDate();
                        break;
                    }
                    templateCursor.moveToNext();
                }
                dialog.dismiss();
            }
        });

        TextView titleText           = (TextView)layout.findViewById(R.id.title);
        titleText.setText(R.string.templates);
        Utils.setTitleFont(titleText, context);

        Button add_template_button = (Button) layout.findViewById(R.id.add_to_list);
        add_template_button.setText(R.string.add_template);

        add_template_button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(context, AddTemplate.class);
                startActivity(myIntent);
            }
        });

        if (isDarkTheme){

            DarkTheme darkTheme = Preferences.getDarkTheme(context);
            //Header Color
            LinearLayout templates_list_layout = (LinearLayout)layout.findViewById(R.id.list_layout);
            templates_list_layout.setBackgroundColor(darkTheme.getBackgroundColor());

            LinearLayout templates_header_layout = (LinearLayout)layout.findViewById(R.id.header);
            templates_header_layout.setBackgroundColor(darkTheme.getHeaderColor());

            //background:
            layout.findViewById(R.id.drop_shadow_view).setBackgroundColor(Color.parseColor("#5b5a5a"));
            RelativeLayout templates_layout = (RelativeLayout)layout.findViewById(R.id.container);
            templates_layout.setBackgroundColor(Color.parseColor("#5b5a5a"));

            backButton.setBackgroundResource(darkTheme.getBackArrow());

            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(darkTheme.getHeaderColor(), PorterDuff.Mode.SRC_IN);

            LinearLayout list_container = (LinearLayout)layout.findViewById(R.id.list_container);
            list_container.setBackgroundResource(R.drawable.dark_rounded_corners);

            add_template_button.getBackground().setColorFilter(porterDuffColorFilter);

            list.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider_dark)));
            list.setDividerHeight(1);
        }

        notes.notifyDataSetChanged();
        dialog.show();
    }

    /**
     * Checks in this order: a non-empty trimmed title, then a non-empty amount, then an amount
     * that parses. The first failure shows a toast and returns false with the form intact. On
     * success the row is inserted or updated according to is_update, and the widgets are
     * refreshed.
     */
    private boolean saveEvent()
    {
        String title = eventTitle.getText().toString().trim();
        if(title.length() == 0) {
            Toast.makeText(context, R.string.enter_name, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Save to DB :
        DateSerializer date_time = new DateSerializer();

        ContentValues values = new ContentValues();
        values.put(Event.TITLE, title);

        String amountStr = amount.getText().toString();
        if (amountStr.trim().equals("")) {
            Toast.makeText(context, R.string.enter_amount, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Turns a locale amount back into parseable form, so "12,50" in a comma locale becomes
        // "12.50". The parse only validates. The normalized string itself is what gets stored, and
        // input such as "abc" yields the invalid_amount toast.
        amountStr = amountStr.replace(decimalSeparator, ".");
        try {
            Double.parseDouble(amountStr);
            values.put(Event.AMOUNT, amountStr);
        } catch (Exception ex) {
            Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Dates are serialized with hour and minute 0, built from the same zero-based month fields
        // that the pickers fill.
        DateSerializer eventDate = new DateSerializer(year, month, day, 0, 0);
        values.put(Event.EVENT_DATE, eventDate.getSerializedDate());

        DateSerializer doneDate = new DateSerializer(doneYear, doneMonth, doneDay, 0, 0);
        // The paid date is written even when the status is unpaid. It then holds the bill date,
        // today, or the picked value.
        values.put(Event.PAID_DATE, doneDate.getSerializedDate());

        values.put(Event.CATERGORY_ID, category_id);

        // Spinner text is compared with the resource strings to choose the code. Text that matches
        // none falls back to normal priority.
        String spinnerSelection = priority.getSelectedItem().toString();
        if (spinnerSelection.equals(resources.getString(R.string.priority_high))){
            values.put(Event.PRIORITY_ID, Utils.PRIORITY_LEVEL_HIGH);
        }
        else if(spinnerSelection.equals(resources.getString(R.string.priority_normal)))
            values.put(Event.PRIORITY_ID, Utils.PRIORITY_LEVEL_NORMAL);
        else if(spinnerSelection.equals(resources.getString(R.string.priority_low)))
            values.put(Event.PRIORITY_ID, Utils.PRIORITY_LEVEL_LOW);
        else
            values.put(Event.PRIORITY_ID, Utils.PRIORITY_LEVEL_NORMAL);

        // The status text maps to the paid or unpaid code. Anything unmatched is saved as unpaid.
        spinnerSelection = status.getSelectedItem().toString();
        if (spinnerSelection.equals(resources.getString(R.string.unpaid))){
            values.put(Event.STATUS, Utils.TASK_STATE_UNPAID);
        }
        else if(spinnerSelection.equals(resources.getString(R.string.paid)))
            values.put(Event.STATUS, Utils.TASK_STATE_PAID);
        else
            values.put(Event.STATUS, Utils.TASK_STATE_UNPAID);

        spinnerSelection = type.getSelectedItem().toString();
        if (spinnerSelection.equals(resources.getString(R.string.expense))){
            values.put(Event.TYPE, Utils.TYPE_PAYABLE);
        }
        else if(spinnerSelection.equals(resources.getString(R.string.income)))
            values.put(Event.TYPE, Utils.TYPE_RECEIVABLE);
        else
            values.put(Event.TYPE, Utils.TYPE_PAYABLE);

        values.put(Event.DESCRIPTION, description.getText().toString().trim());

        // Reminder text maps to its code, in the same order as the spinner list. Unmatched text is
        // saved as no reminder.
        String remind_before_str = remindBefore.getSelectedItem().toString();
        if (remind_before_str.equals(resources.getString(R.string.no_reminder))){
            values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_NO_REMINDER);
        }
        else if (remind_before_str.equals(resources.getString(R.string.remind_before_same_day)))
            values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_SAME_DAY);
        else if (remind_before_str.equals(resources.getString(R.string.remind_before_one_day)))
            values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_ONE_DAY);
        else if (remind_before_str.equals(resources.getString(R.string.remind_before_two_days)))
            values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_TWO_DAYS);
        else if (remind_before_str.equals(resources.getString(R.string.remind_before_three_days)))
            values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_THREE_DAY);
        else if (remind_before_str.equals(resources.getString(R.string.remind_before_four_days)))
            values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_FOUR_DAYS);
        else if (remind_before_str.equals(resources.getString(R.string.remind_before_week)))
            values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_WEEK);
        else
            values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_NO_REMINDER);

        // This must follow the REMIND_BEFORE put, because it reads that code back from values and
        // combines it with the serialized bill date in Utils.calculateReminderDate.
        values.put(Event.REMINDER_DATE, Utils.calculateReminderDate(values.getAsInteger(Event.REMIND_BEFORE), eventDate.getSerializedDate()));
        values.put(Event.PHONE_NUMBER, phoneNumber.getText().toString().trim());
        values.put(Event.WEBSITE, website.getText().toString().trim());

        // The no-argument DateSerializer's value is written as the created date on every save,
        // updates included.
        values.put(Event.CREATED_DATE, date_time.getSerializedDate());

        // An unset emitted date is stored as 0, which the loader's greater-than-zero check reads
        // back as "not set". Due dates follow the same rule.
        if (emittedYear == 0){
            values.put(Event.INVOICE_EMITTED, 0);
        }
        else {
            DateSerializer invoiceEmitted = new DateSerializer(emittedYear, emittedMonth, emittedDay, 0, 0);
            values.put(Event.INVOICE_EMITTED, invoiceEmitted.getSerializedDate());
        }
        if (dueYear == 0){
            values.put(Event.INVOICE_DUE, 0);
        }
        else {
            DateSerializer invoiceDue = new DateSerializer(dueYear, dueMonth, dueDay, 0, 0);
            values.put(Event.INVOICE_DUE, invoiceDue.getSerializedDate());
        }
        if (autoPayCheckBox.isChecked())
            values.put(Event.IS_AUTO_PAY, Utils.AUTO_PAY_YES);
        else
            values.put(Event.IS_AUTO_PAY, Utils.AUTO_PAY_NO);

        if (is_update) {// update bill
            // The update targets the intent's data URI with eventId appended, which is the same
            // row the form was loaded from.
            Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);
            getContentResolver().update(uri, values, null, null);
        } else // add new bill
        {
            getContentResolver().insert(Event.CONTENT_URI, values);
        }

        // Every successful insert or update refreshes the widgets before returning true.
        updateWidget();

        return true;
    }

    /**
     * Delegates to saveEvent, which already picks update or insert from is_update.
     */
    private boolean updateEvent()
    {
        return saveEvent();
    }

    /**
     * Clears the menu and inflates it, then adds alternative-category activities for the current
     * data URI. In new-bill mode delete and share are hidden; in update mode make-template is
     * shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.event_option_menu, menu);

        Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, AddEvent.class), null, intent, 0, null);

        if (is_update == false){
            MenuItem menuItem = menu.findItem(R.id.menu_delete);
            menuItem.setEnabled(false);
            menuItem.setVisible(false);

            menuItem = menu.findItem(R.id.menu_share);
            menuItem.setEnabled(false);
            menuItem.setVisible(false);
        }

        if (is_update){
            MenuItem menuItem = menu.findItem(R.id.menu_make_template);
            menuItem.setEnabled(true);
            menuItem.setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The URI is built before the switch from eventId, so the delete case below removes the
        // loaded row.
        Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);
        switch (item.getItemId())
        {

            case R.id.menu_delete:
            {
                // After the delete, the widgets are refreshed and the screen closes, because the
                // row the form shows no longer exists.
                getContentResolver().delete(uri, null, null);

                updateWidget();
                finish();
                return true;
            }

            case R.id.menu_make_template:
            {

                Intent myIntent = new Intent(context, AddTemplate.class);
                // The bill id goes to AddTemplate as a string under COPY_FROM_BILL.
                myIntent.putExtra(Utils.COPY_FROM_BILL, ""+eventId);
                startActivity(myIntent);
                return true;
            }

            case R.id.menu_save:
            {
                // Goes through the Save button's own listener, so validation and the
                // update-or-insert choice stay in one place.
                save.performClick();
                return true;
            }

            case R.id.menu_share:
            {
                // Starts with fixed name, date, amount, category, status, type and priority lines.
                // Emitted date, due date, phone number and website are added only when their text
                // is non-empty, and the description comes last. The title becomes the subject.
                String shareBody = getString(R.string.name)+" : "+eventTitle.getText().toString()+"\n"+
                        getString(R.string.bill_date)+" : "+date.getText().toString()+"\n"+getString(R.string.amount)+" : "+amount.getText().toString()+"\n"+
                        getString(R.string.categories)+" : "+category_name.getText().toString()+"\n"+getString(R.string.status)+" : "+
                        status.getSelectedItem().toString()+"\n"+getString(R.string.type)+" : "+type.getSelectedItem().toString()+"\n"+
                        getString(R.string.priority)+" : "+priority.getSelectedItem().toString();

                if (emittedDate.getText().toString().length() > 0)
                    shareBody += "\n "+getString(R.string.invoice_emitted)+" : "+emittedDate.getText().toString();

                if (dueDate.getText().toString().length() > 0)
                    shareBody += "\n "+getString(R.string.invoice_due)+" : "+dueDate.getText().toString();

                if (phoneNumber.getText().toString().length() > 0)
                    shareBody += "\n "+getString(R.string.phone_number)+" : "+phoneNumber.getText().toString();

                if (website.getText().toString().length() > 0)
                    shareBody += "\n "+getString(R.string.web_site)+" : "+website.getText().toString();

                shareBody += "\n"+description.getText().toString();

                String shareSub = "";
                shareSub = eventTitle.getText().toString();

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_via)));

                return true;
            }
            case R.id.menu_cancel: {
                finish();
                return true;
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each of the four widget providers gets its current widget ids and an APPWIDGET_UPDATE
     * broadcast carrying them. If no widget of a kind is placed, its id array is empty.
     */
    void updateWidget(){

        Intent intent1 = new Intent(this, WidgetProvider.class);
        intent1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager manager1 = AppWidgetManager.getInstance(getApplication());
        ComponentName thisWidget1 = new ComponentName(getApplication(), WidgetProvider.class);
        int[] ids1 = manager1.getAppWidgetIds(thisWidget1);
        intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids1);
        sendBroadcast(intent1);

        Intent intent2 = new Intent(this, WidgetProviderPayable.class);
        intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager manager2 = AppWidgetManager.getInstance(getApplication());
        ComponentName thisWidget2 = new ComponentName(getApplication(), WidgetProviderPayable.class);
        int[] ids2 = manager2.getAppWidgetIds(thisWidget2);
        intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids2);
        sendBroadcast(intent2);

        Intent intent3 = new Intent(this, WidgetProviderReceivable.class);
        intent3.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager manager3 = AppWidgetManager.getInstance(getApplication());
        ComponentName thisWidget3 = new ComponentName(getApplication(), WidgetProviderReceivable.class);
        int[] ids3 = manager3.getAppWidgetIds(thisWidget3);
        intent3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids3);
        sendBroadcast(intent3);

        Intent intent4 = new Intent(this, WidgetProviderTodayBills.class);
        intent4.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager manager4 = AppWidgetManager.getInstance(getApplication());
        ComponentName thisWidget4 = new ComponentName(getApplication(), WidgetProviderTodayBills.class);
        int[] ids4 = manager4.getAppWidgetIds(thisWidget4);
        // The today-bills widget also has the collection view with id R.id.lists told that its
        // data changed, so that the list content is reloaded as well as the widget.
        manager4.notifyAppWidgetViewDataChanged(ids4, R.id.lists);
        intent4.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids4);
        sendBroadcast(intent4);

    }

    /**
     * Utils.updateAutoPayEvents runs on every pause, whether or not anything was saved.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Utils.updateAutoPayEvents(getBaseContext());
    }

    /**
     * Builds the overflow popup: a ListView filled from popUpContents through dogsAdapter, with
     * the activity as its click listener. The popup is focusable, sized from
     * Utils.GetDipsFromPixel(160, ...) in width and wraps its content in height.
     */
    public PopupWindow popupWindowDogs() {

        // initialize a pop up window type
        PopupWindow popupWindow = new PopupWindow(this);

        // the drop down list is a list view
        ListView listViewDogs = new ListView(this);

        listViewDogs.setBackgroundColor(Color.parseColor("#f9f8f9"));
        listViewDogs.setDivider(new ColorDrawable(Color.parseColor("#f9f8f9")));

        // set our adapter and pass our pop up window contents
        listViewDogs.setAdapter(dogsAdapter(popUpContents));

        listViewDogs.setScrollingCacheEnabled(false);
        // set the item click listener
        listViewDogs.setOnItemClickListener(this);

        // some other visual settings
        popupWindow.setFocusable(true);
        popupWindow.setWidth(Utils.GetDipsFromPixel(160, getResources()));
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // set the list view as pop up window content
        popupWindow.setContentView(listViewDogs);

        return popupWindow;
    }
    /**
     * Builds a fresh TextView for each row rather than reusing convertView. Every entry must
     * contain "::" followed by the id, or temp[1] throws ArrayIndexOutOfBoundsException. The
     * visible text is the label, and the tag holds the id string.
     */
    private ArrayAdapter<String> dogsAdapter(String dogsArray[]) {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dogsArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String item = getItem(position);
                String[] temp = item.split("::");

                TextView textView = new TextView(AddEvent.this);
                textView.setText(temp[0]);
                textView.setTag(temp[1]);
                textView.setTextSize(16);
                textView.setPadding(10, 10, 10, 10);
                textView.setTextColor(Color.parseColor("#3f3f3f"));

                return textView;
            }
        };

        return adapter;
    }

    /**
     * The row views were created with AddEvent.this, so their context can be cast back to AddEvent
     * to reach popupWindowDogs. A 10 ms fade-in plays on the tapped row, the popup is dismissed,
     * and the tag is parsed back into the R.string id that selects the action.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

        // context of the activity
        AddEvent addEvent = (AddEvent) v.getContext();

        Animation myAnim = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
        myAnim.setDuration(10);

        v.startAnimation(myAnim);

        // dismiss the pop up
        addEvent.popupWindowDogs.dismiss();

        final int title_res_id = Integer.parseInt(((TextView) v).getTag().toString());

        if (title_res_id == R.string.delete) {

            // Deletes the loaded row through the intent's data URI with eventId appended, then
            // refreshes the widgets and closes the screen, exactly as the delete menu item does.
            Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);
            getContentResolver().delete(uri, null, null);

            updateWidget();

            finish();
        } else if (title_res_id == R.string.menu_share) {
            // Builds the same share text as the share menu item: optional lines only when their
            // text is non-empty, then the description, with the title as the subject.
            String shareBody = getString(R.string.name) + " : " + eventTitle.getText().toString() + "\n" +
                    getString(R.string.bill_date) + " : " + date.getText().toString() + "\n" + getString(R.string.amount) + " : " + amount.getText().toString() + "\n" +
                    getString(R.string.categories) + " : " + category_name.getText().toString() + "\n" + getString(R.string.status) + " : " +
                    status.getSelectedItem().toString() + "\n" + getString(R.string.type) + " : " + type.getSelectedItem().toString() + "\n" +
                    getString(R.string.priority) + " : " + priority.getSelectedItem().toString();

            if (emittedDate.getText().toString().length() > 0)
                shareBody += "\n " + getString(R.string.invoice_emitted) + " : " + emittedDate.getText().toString();

            if (dueDate.getText().toString().length() > 0)
                shareBody += "\n " + getString(R.string.invoice_due) + " : " + dueDate.getText().toString();

            if (phoneNumber.getText().toString().length() > 0)
                shareBody += "\n " + getString(R.string.phone_number) + " : " + phoneNumber.getText().toString();

            if (website.getText().toString().length() > 0)
                shareBody += "\n " + getString(R.string.web_site) + " : " + website.getText().toString();

            shareBody += "\n" + description.getText().toString();

            String shareSub = "";
            shareSub = eventTitle.getText().toString();

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_via)));
        } else if (title_res_id == R.string.menu_make_template) {
            // Opens AddTemplate with the bill id as a string under COPY_FROM_BILL, as the
            // make-template menu item does.
            Intent myIntent = new Intent(context, AddTemplate.class);
            myIntent.putExtra(Utils.COPY_FROM_BILL, "" + eventId);
            startActivity(myIntent);
        }
    }

}
