/*
 * Adapts a cursor of bill events into a three-group expandable list: overdue, due today, and
 * upcoming. The constructor reads every row once, looks up category names from a separate category
 * query, and sorts each row into a group by comparing its date with today. It flattens each row
 * into a tab-separated string and keeps each group's rows in a fixed-width two-dimensional array.
 * getGroupView and getChildView render from those strings alone, re-parsing fields by position.
 * Tapping "Mark Paid" on an unpaid row opens a date picker, writes the paid date and status
 * through the content resolver, then requeries the cursor and asks the owning fragment to reload.
 */
package com.obsatra.android.bills.trail;

import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsatra.android.bills.trail.db.Category;
import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.db.Event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SimpleCursorOverviewList_OLD extends BaseExpandableListAdapter {

    private Context context;
    int orderType;
    /**
     * Held so the paid-date callback can requery it after an update; the constructor reads its
     * rows only once.
     */
    Cursor cursor;
    /**
     * Group names in display order; the row of arrChildelements at the same index holds that
     * group's tab-separated records, with unused slots left null.
     */
    String[] arrGroupelements;
    String[][] arrChildelements;
    OverviewFragment overviewFragmentInstance;
    ContentResolver cr;
    /**
     * Set by each Mark Paid tap and read later by the date picker callback, so the update goes to
     * the event of the most recent tap.
     */
    Long eventId;
    /**
     * Refers to the adapter itself because inside the anonymous listeners below, this would mean
     * the listener rather than the adapter.
     */
    BaseExpandableListAdapter adapter;
    boolean isDarkTheme = false;
    private DarkTheme darkTheme;
    Resources resources;

    public SimpleCursorOverviewList_OLD(Context _context, Cursor _cursor, OverviewFragment instance) {

        this.context = _context;
        this.cursor = _cursor;
        this.overviewFragmentInstance = instance;
        cr = context.getContentResolver();
        adapter = this;

        isDarkTheme = Preferences.getIsDarkTheme(context);

        darkTheme = Preferences.getDarkTheme(context);

        // Construct ArrGroupelements
        List<String> group = new ArrayList<String>();

        resources = context.getResources();

        // Get all category names
        HashMap<Long, String> categories = new HashMap<Long, String>();
        // Loads all categories into an id-to-name map so each event row can find its category name
        // without a query per row.
        Cursor categoryCursor = context.getContentResolver().query(
                Category.CONTENT_URI, CategoryList.PROJECTION, null, null,
                Category.DEFAULT_SORT_ORDER);
        if (null != categoryCursor) {
            categoryCursor.moveToFirst();
            // Iterates by count rather than by moveToNext's result; with zero categories the loop
            // body never runs.
            for (int i = 0; i < categoryCursor.getCount(); i++) {

                long categoryId = categoryCursor.getLong(categoryCursor.getColumnIndex("_id"));
                String category = categoryCursor.getString(categoryCursor.getColumnIndex(Category.CATERGORY_NAME));
                categories.put(categoryId, category);
                categoryCursor.moveToNext();
            }

            if (null != categoryCursor)
                categoryCursor.close();
        }

        Calendar now = Calendar.getInstance(Locale.getDefault());
        int currMonth = now.get(Calendar.MONTH);
        int currYear = now.get(Calendar.YEAR);
        int currDate = now.get(Calendar.DATE);

        // Today at hour 0 and minute 0, the reference value that every event date is compared
        // with.
        DateSerializer toDate = new DateSerializer(currYear, currMonth,
                currDate, 0, 0);

        // Grouping elements according to key
        HashMap<String, String> child = new HashMap<String, String>();
        String group1 = resources.getString(R.string.overdue);
        String group2 = resources.getString(R.string.today);
        String group3 = resources.getString(R.string.next_ten_days);


        // groupRowCount counts rows since the latest group was first seen, and maxGroupRowCount
        // keeps the largest finished count; together they set the child array width.
        int groupRowCount = 0;
        int maxGroupRowCount = 0;
        int maxChildSize = 0;

        if (_cursor.getCount() > 0) {
            if (_cursor.moveToFirst()) {
                do {
                    String title = _cursor.getString(_cursor
                            .getColumnIndex(Event.TITLE));
                    // An event whose category id is absent from the map gets the no-category label
                    // instead.
                    String category = categories.get(_cursor.getLong(_cursor.getColumnIndex(Event.CATERGORY_ID)));
                    if (category == null) {
                        category = context.getResources().getString(R.string.entry_list_no_category);
                    }
                    // Get event date
                    long eventDate = _cursor.getLong(_cursor
                            .getColumnIndex(Event.EVENT_DATE));
                    DateSerializer ds = new DateSerializer(eventDate);
                    int year = ds.getYear();
                    int month = ds.getMonth();
                    int date = ds.getDay();

                    int priorityId = _cursor.getInt(_cursor.getColumnIndex(Event.PRIORITY_ID));
                    String eventDateStr = year + "-" + month + "-" + date;
                    double amount = _cursor.getDouble(_cursor
                            .getColumnIndex(Event.AMOUNT));
                    int status = _cursor.getInt(_cursor
                            .getColumnIndex(Event.STATUS));
                    int type = _cursor.getInt(_cursor
                            .getColumnIndex(Event.TYPE));
                    String description = _cursor.getString(_cursor.getColumnIndex(Event.DESCRIPTION));
                    if (description == null)
                        description = "";

                    String currGroup = "";
                    // Serialized values are compared as numbers: equal to today's value means the
                    // today group, greater means upcoming, smaller means overdue. Any later date
                    // counts as upcoming here; this loop applies no ten-day limit.
                    if ((ds.getSerializedDate() >= toDate.getSerializedDate())) {
                        if (ds.getSerializedDate() == toDate.getSerializedDate()) {
                            currGroup = group2;
                        } else if (ds.getSerializedDate() > toDate
                                .getSerializedDate()) {
                            currGroup = group3;
                        } else {
                            currGroup = group1;
                        }
                    } else {
                        currGroup = group1;
                    }

                    // Tabs separate the fields and line breaks the records, so neither may appear
                    // inside a field.
                    title = title.replaceAll("[\t\r\n]", " ").trim();
                    category = category.replaceAll("[\t\r\n]", " ").trim();
                    eventDateStr = eventDateStr.replace("\t", " ").trim();
                    description = description.replaceAll("[\t\r\n]", " ").trim();
                    // Field order is fixed and every reader indexes by position: 0 id, 1 title, 2
                    // category, 3 date, 4 amount, 5 type, 6 status, 7 priority, 8 description.
                    String curr = _cursor.getLong(_cursor
                            .getColumnIndex("_id"))
                            + "\t"
                            + title
                            + "\t"
                            + category
                            + "\t"
                            + eventDateStr
                            + "\t"
                            + amount
                            + "\t"
                            + type
                            + "\t"
                            + status
                            + "\t"
                            + priorityId
                            + "\t"
                            + description;

                    // Records of one group are joined with newlines; the first record of a new
                    // group starts a fresh row count.
                    if (!group.contains(currGroup)) {
                        group.add(currGroup);
                        child.put(currGroup, curr);
                        maxGroupRowCount = Math.max(maxGroupRowCount, groupRowCount);
                        groupRowCount = 1;
                    } else {
                        if (child.get(currGroup) != null) {
                            curr = child.get(currGroup) + "\n" + curr;
                        }
                        child.put(currGroup, curr);
                        groupRowCount++;
                    }

                } while (_cursor.moveToNext());
            }
        }

        // With date-sorted rows of 3 overdue, 1 today and 5 upcoming, the count runs to 3, resets
        // to 1 (max 3), resets to 1 again (max 3), then runs to 5, so the width is max(3, 5) = 5.
        // If groups interleave, later rows of an earlier group add to the current count instead.
        maxChildSize = Math.max(maxGroupRowCount, groupRowCount);
        // The list is rebuilt in a fixed order, so all three headers always appear in the same
        // order, even for groups with no rows.
        group.clear();
        group.add(group1);
        group.add(group2);
        group.add(group3);

        arrGroupelements = group.toArray(new String[group.size()]);
        // Groups with fewer rows than the width leave trailing null slots, which getChildView
        // hides.
        arrChildelements = new String[group.size()][maxChildSize];
        int groupIndex = 0;
        for (String key : arrGroupelements) {
            String arrChildStr = child.get(key);
            // An empty group splits into one empty string, which lands in slot 0 when the width is
            // at least one and renders as a hidden row.
            if (arrChildStr == null)
                arrChildStr = "";
            String[] childArr = arrChildStr.split("\n");
            for (int j = 0; j < childArr.length; j++) {
                // Copying stops at the array width, so a group's records beyond maxChildSize are
                // not kept.
                if (j >= arrChildelements[groupIndex].length)
                    break;
                arrChildelements[groupIndex][j] = childArr[j];
            }
            groupIndex++;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return arrChildelements[groupPosition][childPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Returns the event id from field 0 of the record, or 0 for an empty slot or when parsing
        // fails.
        long id = 0;

        try {
            String child = arrChildelements[groupPosition][childPosition];
            if (child != null && child != "") {
                String[] cursorAttrs = child.split("\t");
                id = Long.parseLong(cursorAttrs[0].trim());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // Recycled views arrive with whatever visibility, tag and listener the previous row left,
        // so the branches below reset them.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item, null);
        }

        View return_view = convertView;
        TextView itemTitle = (TextView) return_view
                .findViewById(R.id.item_title);
        TextView description = (TextView) return_view.findViewById(R.id.description);
        TextView amountView = (TextView) return_view
                .findViewById(R.id.amount);
        TextView statusView = (TextView) return_view
                .findViewById(R.id.status);
        TextView priorityView = (TextView) return_view
                .findViewById(R.id.priority_color);
        TextView dueDaysView = (TextView) return_view
                .findViewById(R.id.due_days);
        // Reset to visible because the today branch hides it, and this view may be reused for
        // another group.
        dueDaysView.setVisibility(View.VISIBLE);

        try {
            String child = arrChildelements[groupPosition][childPosition];
            // Null slots and empty records are width padding, so the whole row is hidden.
            if (child == null
                    || child.length() == 0) {
                itemTitle.setVisibility(View.GONE);
                description.setVisibility(View.GONE);
                amountView.setVisibility(View.GONE);
                statusView.setVisibility(View.GONE);
                priorityView.setVisibility(View.GONE);
                dueDaysView.setVisibility(View.GONE);
                return_view.setVisibility(View.GONE);
            } else {
                String[] cursorAttrs = child.split("\t");
                itemTitle.setText(cursorAttrs[1]);

                if (cursorAttrs.length > 8) {
                    String descriptionText = cursorAttrs[8];
                }

                itemTitle.setText(cursorAttrs[1]);
                double amount = 0;
                try {
                    // An amount that cannot be parsed falls back to 0 instead of dropping the row.
                    amount = Double.parseDouble(cursorAttrs[4].trim());
                } catch (Exception e) {
                    amount = 0;
                }

                amountView.setText(Preferences.getFormattedCurrency(context, "" + amount));

                // Show "Mark Paid" button, if not yet paid. Otherwise show the "Paid button".
                // Status 2 = not yet paid, 1 = paid.
                int status = Integer.parseInt(cursorAttrs[6]);

                if (status == Utils.TASK_STATE_UNPAID) {
                    String markPaid = resources.getString(R.string.mark_paid);
                    resources.getColor(R.color.paid);

                    statusView.setTextColor(Color.WHITE);
                    statusView.setText(markPaid);
                    statusView.setBackgroundResource(R.drawable.paid_button_bg);
                    // The tag carries the event id, so the click handler acts on the row currently
                    // bound to this recycled view rather than on the position captured when the
                    // listener was made.
                    statusView.setTag("" + Long.parseLong(cursorAttrs[0]));

                } else if (status == Utils.TASK_STATE_PAID) {
                    String markPaid = resources.getString(R.string.paid);
                    int textColor = resources.getColor(R.color.paid);
                    statusView.setTextColor(textColor);
                    statusView.setText(markPaid);
                    statusView.setBackgroundColor(Color.TRANSPARENT);
                    // Clearing the tag and listener stops a recycled view from keeping an unpaid
                    // row's click action.
                    statusView.setTag(null);
                    statusView.setOnClickListener(null);
                }

                if (status == Utils.TASK_STATE_UNPAID) {
                    statusView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Cursor cursor3 = null;
                            try {

                                // A missing tag, an id of 0, or no matching event in the table
                                // each end the click without any effect.
                                if (v.getTag() == null) {
                                    return;
                                }

                                String eventIdStr = v.getTag().toString();
                                eventId = Long.parseLong(eventIdStr);
                                if (eventId == 0)
                                    return;

                                // Get event details
                                String selection = "_id = " + eventId;
                                // The event is read fresh from the provider so the picker opens on
                                // its stored date.
                                cursor3 = cr.query(Event.CONTENT_URI,
                                        CalendarStyle.PROJECTION, selection, null,
                                        Event.DEFAULT_SORT_ORDER);
                                if (cursor3.getCount() == 0) {
                                    return;
                                }

                                cursor3.moveToFirst();

                                // Get event date
                                DateSerializer eventDateSer = new DateSerializer(cursor3.getLong(cursor3
                                        .getColumnIndex(Event.EVENT_DATE)));

                                int year = eventDateSer.getYear();
                                int month = eventDateSer.getMonth();
                                int day = eventDateSer.getDay();

                                DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

                                    // Called when the user confirms a date: marks the event as paid on that date.
                                    @Override
                                    public void onDateSet(DatePicker view, int selectedYear,
                                                          int selectedMonthOfYear,
                                                          int selectedDayOfMonth) {

                                        // The chosen date is serialized at hour 0, minute 0, the
                                        // same form used for the grouping comparison.
                                        DateSerializer ds = new DateSerializer(selectedYear, selectedMonthOfYear, selectedDayOfMonth,
                                                0, 0);
                                        Uri eventUri = ContentUris.withAppendedId(
                                                Event.CONTENT_URI, eventId);
                                        ContentValues values = new ContentValues();
                                        values.put(Event.PAID_DATE, ds.getSerializedDate());
                                        values.put(Event.STATUS, Utils.TASK_STATE_PAID);
                                        cr.update(eventUri, values, null, null);
                                        // Refreshes the held cursor and redraws the list; the
                                        // record arrays themselves are filled only in the
                                        // constructor.
                                        cursor.requery();
                                        adapter.notifyDataSetChanged();

                                        // Reload the screen
                                        overviewFragmentInstance.loadScreenContent();

                                    }
                                };

                                // Launch the date picker
                                DatePickerDialog alert = new DatePickerDialog(context,
                                        datePickerListener, year, month, day);
                                alert.setTitle(R.string.event_done_date);
                                alert.show();

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The query cursor is closed here, before the dialog's callback
                                // runs; the callback uses only eventId and the held cursor, so
                                // nothing reads cursor3 afterwards.
                                try {

                                    if (cursor3 != null)
                                        cursor3.close();
                                } catch (Exception e2) {

                                }
                            }
                        }

                    });
                }

                String dateStr = cursorAttrs[3];
                int year = 0;
                int month = 0;
                int day = 0;

                // Field 3 has the year-month-day form built in the constructor, so splitting on
                // '-' yields three integers; a malformed field throws and the outer catch hides
                // the row.
                String[] splitStr = dateStr.split("-");

                year = Integer.parseInt(splitStr[0].trim());
                month = Integer.parseInt(splitStr[1].trim());
                day = Integer.parseInt(splitStr[2].trim());

                // The row keeps the 0-based month, so it is shifted by one only for display. It
                // stays unshifted below to match todayDate.
                String currentDateText = Preferences.getFormattedDate(context, year, month + 1, day);

                currentDateText = currentDateText + " | ";

                // Category not null...
                String categoryText = cursorAttrs[2];

                // Get Type: 1 = expense, 2 = income.
                String typeText = "";
                // Type values other than payable or receivable leave typeText empty and the amount
                // colour unchanged.
                int type = Integer.parseInt(cursorAttrs[5]);

                if (type == Utils.TYPE_PAYABLE) {
                    typeText = resources.getString(R.string.expense);
                    amountView.setTextColor(context.getResources().getColor(R.color.payable));
                } else if (type == Utils.TYPE_RECEIVABLE) {
                    typeText = resources.getString(R.string.income);
                    amountView.setTextColor(context.getResources().getColor(R.color.receivable));
                }

                description.setText(currentDateText + categoryText + " | "
                        + typeText);

                currentDateText = "";
                // Get Due Days
                {

                    Calendar today = Calendar.getInstance(Locale.getDefault());

                    DateSerializer todayDate = new DateSerializer(
                            today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE),
                            0, 0);

                    // The due text depends on the row's group, matched against the same resource
                    // strings the constructor used as group names.
                    String groupName = arrGroupelements[groupPosition];

                    DateSerializer eventSerializedDate = new DateSerializer(
                            year, month, day, 0, 0);

                    if (groupName.equals(resources.getString(R.string.overdue))) {

                        // The arguments are ordered earlier date first for overdue rows, and
                        // reversed below for upcoming ones.
                        currentDateText = Utils.getDateDifference(eventSerializedDate.getSerializedDate(),
                                todayDate.getSerializedDate(), context) + " " + context.getString(R.string.days_ago);

                        priorityView.setTextSize(50);

                    } else if (groupName.equals(resources.getString(R.string.today))) {

                        // Today rows show no day count, so the due line is hidden and the priority
                        // strip gets a smaller text size than in the other groups.
                        dueDaysView.setVisibility(View.GONE);
                        priorityView.setTextSize(34);
                    } else if (groupName.equals(resources.getString(R.string.next_ten_days))) {

                        currentDateText = Utils.getDateDifference(todayDate.getSerializedDate(),
                                eventSerializedDate.getSerializedDate(), context)
                                + " "
                                + context.getString(R.string.days_more);
                        priorityView.setTextSize(50);
                    }

                    dueDaysView.setText(currentDateText);

                    // Priority 3 = high, 2 = normal, 1 = low; anything else is shown as normal.
                    int priority = Integer.parseInt(cursorAttrs[7]);
                    int priorityColor;

                    if (priority == Utils.PRIORITY_LEVEL_HIGH) {

                        priorityColor = resources.getColor(R.color.priority_high);

                    } else if (priority == Utils.PRIORITY_LEVEL_NORMAL) {

                        priorityColor = resources.getColor(R.color.priority_normal);

                    } else if (priority == Utils.PRIORITY_LEVEL_LOW) {

                        priorityColor = resources.getColor(R.color.priority_low);
                    } else {

                        priorityColor = resources.getColor(R.color.priority_normal);
                    }

                    priorityView.setBackgroundColor(priorityColor);
                    priorityView.setText(" ");

                    itemTitle.setVisibility(View.VISIBLE);
                    description.setVisibility(View.VISIBLE);
                    amountView.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    priorityView.setVisibility(View.VISIBLE);
                    return_view.setVisibility(View.VISIBLE);
                }

            }

            // The dark theme uses one selector for every row; the light theme alternates even and
            // odd backgrounds by child position.
            if (isDarkTheme) {
                return_view.setBackgroundResource(R.drawable.list_selector_dark);
                itemTitle.setTextColor(darkTheme.getTextColor());
                dueDaysView.setTextColor(darkTheme.getSubTextColor());
                description.setTextColor(darkTheme.getSubTextColor());

            } else {
                // Set Background Color
                if (childPosition % 2 == 0)
                    return_view.setBackgroundResource(R.drawable.list_selector_even);
                else
                    return_view.setBackgroundResource(R.drawable.list_selector_odd);

            }

        } catch (Exception e) {
            // Any parse or index failure while binding hides the whole row instead of letting the
            // exception reach the list.
            itemTitle.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
            amountView.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
            priorityView.setVisibility(View.GONE);
            dueDaysView.setVisibility(View.GONE);
            return_view.setVisibility(View.GONE);
        }

        return return_view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns the fixed width for every group, so padding slots are counted and then rendered
        // hidden.
        return arrChildelements[groupPosition].length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group's row of records, not its name.
        return arrChildelements[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return arrGroupelements.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group shares id 0, which matches hasStableIds returning false.
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_header, null);
        }

        TextView textView = (TextView) convertView
                .findViewById(R.id.item_title);
        TextView noBills = (TextView) convertView
                .findViewById(R.id.no_bills);
        textView.setText("" + arrGroupelements[groupPosition]);
        // A slot counts as a bill only if it has more than one tab field, so null padding and
        // empty strings leave the no-bills notice shown.
        boolean showNoBills = true;
        for (int i = 0; i < arrChildelements[groupPosition].length; i++) {
            String value = arrChildelements[groupPosition][i];
            if (value != null && value.split("\t").length > 1) {

                showNoBills = false;
            }

            if (showNoBills == false)
                break;
        }

        if (showNoBills == true) {
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.BELOW, R.id.item_title);
            noBills.setLayoutParams(relativeParams);
            noBills.setText(resources.getString(R.string.no_bills));

            if (isDarkTheme)
                noBills.setTextColor(darkTheme.getTextColor());

        } else {
            // Shrinking the notice to zero size removes its space from the header when the group
            // has bills.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(0, 0);
            noBills.setLayoutParams(param);
            noBills.setText("");
        }

        String group = arrGroupelements[groupPosition];
        // Headers are told apart by comparing with resource strings, so the colour follows the
        // group name, not the position.
        if (group.equals(resources.getString(R.string.overdue))) {

            textView.setBackgroundResource(R.drawable.red_gradient_bg);
        } else if (group.equals(resources.getString(R.string.today))) {

            textView.setBackgroundResource(R.drawable.brown_gradient_bg);
        } else if (group.equals(resources.getString(R.string.next_ten_days))) {

            // The upcoming header shows the configured day count. Group matching in getChildView still uses
            // the stored resource string, so relabelling does not affect it.
            long days = Preferences.getUpcomingBillDays(context);
            // A count of exactly 1 uses the singular string; any other count is formatted into the
            // plural one.
            if (days == 1)
                textView.setText(R.string.next_day);
            else
                textView.setText(context.getString(R.string.next_days, days));

            textView.setBackgroundResource(R.drawable.green_cal_gradient_bg);
        } else {

            textView.setBackgroundResource(R.drawable.title_gradient_bg);
        }

        // Expanding the events group.
        ExpandableListView expandableView = (ExpandableListView) parent;
        expandableView.expandGroup(groupPosition);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Returns the internal array itself, so a caller's changes show up in this adapter.
     */
    public String[] getGroupArray() {
        return this.arrGroupelements;
    }

    /**
     * Returns the internal two-dimensional array itself, so a caller's changes show up in the
     * rendered rows.
     */
    public String[][] getChildArray() {
        return this.arrChildelements;
    }

}
