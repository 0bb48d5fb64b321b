/*
 * Shows the home screen's list of upcoming bills. loadScreenContent queries the event provider for
 * status-2 events that are either overdue or due within the configured number of upcoming days. It
 * binds them to an expandable list and writes a count summary. init wires the header buttons, runs
 * that load and applies the dark theme; it runs when the activity is created and again on every
 * resume. The add and recurring actions come either from the in-layout header or from the action
 * bar menu, chosen by the home screen style preference. Context-menu edits open AddEvent with the
 * event id, while deletes reload the list and push updates to the app's widgets.
 */
package com.obsatra.android.bills.trail;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.obsatra.android.bills.trail.add.AddEvent;
import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.db.Event;

import java.util.Calendar;
import java.util.Locale;

public class OverviewFragment extends Fragment {


    Context context;
    View layoutView;
    /**
     * True when the home screen style preference is anything other than 1. Then the in-layout
     * header is hidden, and the add and recurring actions move to the options menu.
     */
    boolean isActionBarView = false;
    boolean isDarkTheme = false;
    ExpandableListView listView;
    Button recursiveButton;
    Button addButton;
    /**
     * Cursor backing the current adapter, kept so the next load can stop managing it and close it
     * once the replacement is bound.
     */
    Cursor cursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is never called; that method only adds items in action
        // bar mode.
        setHasOptionsMenu(true);
        return  inflater.inflate(R.layout.overview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hosting activity serves as the Context for every later preference read, query and
        // Intent.
        context = getActivity();
        if (getActivity() instanceof SlideMenuHomeScreen){
            ((SlideMenuHomeScreen) getActivity()).setActionBarTitle(R.string.upcoming);
        }
        // Style 1 means the layout draws its own header; any other value uses the action bar.
        if(Preferences.getHomeScreenStyle(context) == 1){
            isActionBarView = false;
        } else {
            isActionBarView = true;
        }
        // The dark theme is read only here, unlike the home screen style, which onResume reads
        // again.
        isDarkTheme = Preferences.getIsDarkTheme(context);
        init();
        applyDisplayCutouts();
    }

    private void applyDisplayCutouts() {
        // The header listener also pads the content layout, so both views follow the same system
        // bar and cutout insets.
        ViewCompat.setOnApplyWindowInsetsListener(getView().findViewById(R.id.header), (v, insets) -> {
            Insets inset = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                            | WindowInsetsCompat.Type.displayCutout());
            // Top padding is needed only when the custom header is visible; in action bar mode the
            // header is GONE and the action bar already sits below the status bar.
            if(!isActionBarView)
                v.setPadding(inset.left, inset.top, inset.right, 0);
            // The content only gets side padding, so the list clears a side cutout without a gap
            // at the top.
            getView().findViewById(R.id.content_layout).setPadding(inset.left, 0, inset.right, 0);
            // The insets are returned unconsumed so other views still receive them.
            return insets;
        });
    }

    void init() {

        // Cached because loadScreenContent and UpdateTheme look their views up through this field.
        layoutView = getView();
        if (isActionBarView) {
            LinearLayout header = (LinearLayout) layoutView.findViewById(R.id.header);
            header.setVisibility(View.GONE);
        } else {
            LinearLayout header = (LinearLayout) layoutView.findViewById(R.id.header);
            header.setVisibility(View.VISIBLE);
        }

        TextView tv = (TextView) layoutView.findViewById(R.id.title);
        tv.setText(R.string.app_name);
        Utils.setTitleFont(tv, context);
        addButton = (Button) layoutView.findViewById(R.id.add);
        recursiveButton = (Button) layoutView.findViewById(R.id.recursive_icon);
        Button styleButton = (Button) layoutView.findViewById(R.id.style);
        // The style button is hidden in every mode.
        styleButton.setVisibility(View.GONE);

        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent newIntent = new Intent(context, AddEvent.class);
                startActivity(newIntent);
            }
        });

        recursiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The recurring-events button only shows the full version dialog and opens no
                // screen.
                Utils.showFullVersionDialog(context);
            }
        });

        // This must come before the divider lines, because loadScreenContent is what assigns
        // listView.
        loadScreenContent();
        Drawable divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
        listView.setDivider(divider);
        listView.setDividerHeight(1);
        // This runs last because it replaces the divider set above and restyles the buttons
        // assigned earlier in this method.
        UpdateTheme(layoutView);
    }

    void UpdateTheme(View layoutView) {
        // In the light theme the layout keeps the colors from its XML.
        if (!isDarkTheme) return;
        DarkTheme darkTheme = Preferences.getDarkTheme(context);

        LinearLayout container = (LinearLayout) layoutView.findViewById(R.id.main_layout);
        container.setBackgroundColor(darkTheme.getBackgroundColor());

        LinearLayout header = (LinearLayout) layoutView.findViewById(R.id.header);
        header.setBackgroundColor(darkTheme.getHeaderColor());

        View dropShadowView = layoutView.findViewById(R.id.drop_shadow_view);
        dropShadowView.setBackgroundColor(Color.parseColor("#5b5a5a"));

        RelativeLayout contentLayout = (RelativeLayout) layoutView.findViewById(R.id.content_layout);
        contentLayout.setBackgroundColor(Color.parseColor("#5b5a5a"));
        listView.setBackgroundColor(Color.parseColor("#2e2e2e"));

        // SRC_IN keeps each background's shape and alpha but paints it in the header color.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(darkTheme.getHeaderColor(), PorterDuff.Mode.SRC_IN);
        layoutView.findViewById(R.id.menu).getBackground().setColorFilter(filter);
        layoutView.findViewById(R.id.summary).getBackground().setColorFilter(filter);
        TextView summary = (TextView) layoutView.findViewById(R.id.summary);
        summary.setTextColor(darkTheme.getTextColor());
        layoutView.findViewById(R.id.summary_line).setBackgroundColor(darkTheme.getBackgroundColor());

        recursiveButton.setBackgroundResource(R.drawable.dark_recursive);
        addButton.setBackgroundResource(R.drawable.dark_add);

        Drawable divider = new ColorDrawable(context.getResources().getColor(R.color.list_divider_dark));
        listView.setDivider(divider);
        listView.setDividerHeight(1);
        // Children use the same dark divider as groups, so both levels look alike.
        listView.setChildDivider((divider));
        listView.setDividerHeight(1);
    }

    void loadScreenContent() {
        // Runs before the query so the list reflects whatever this update writes to the events.
        Utils.updateAutoPayEvents(context);

        String[] projection = new String[] {
                Event.TITLE
        };

        // Calendar.MONTH is zero-based and is passed to DateSerializer unchanged.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The window starts at 00:00 today; tempDate marks 23:59 today and is the base for the end
        // bound.
        DateSerializer startDate = new DateSerializer(year, month, day, 0, 0);
        DateSerializer tempDate = new DateSerializer(year, month, day, 23, 59);
        long millisInDay = 24*3600*1000; // Ceci sont les millisecondes en 24 heures.
        long upcomingNbrDays = Preferences.getUpcomingBillDays(context);
        long upcomingNbrDaysInMilis = 0;
        // Adds one day of milliseconds per configured day, the same as upcomingNbrDays *
        // 86,400,000. For example, 7 days gives 604,800,000. A value of zero or below adds
        // nothing, so the window closes at 23:59 today.
        for (int i = 1; i <= upcomingNbrDays; i++) {
            upcomingNbrDaysInMilis += millisInDay;
        }
        long endDate = tempDate.getSerializedDate() + upcomingNbrDaysInMilis;

        // For example, with 3 upcoming days, a status-2 event due at 10:00 three days from now
        // matches, since it falls before 23:59 today plus 3 days. One due at 23:59 on that third
        // day does not, because the bound is strict.
        String selection = Event.EVENT_DATE + " >= " + startDate.getSerializedDate() + " AND " + Event.EVENT_DATE + " < " + endDate + " AND " + Event.STATUS + " = 2";
        // Also include earlier events that still have status 2
        selection = " ( " + Event.EVENT_DATE + " < " + startDate.getSerializedDate() + " AND " + Event.STATUS + " = 2 ) OR ( " + selection + " )";
        // Ascending date puts the overdue events from the first clause ahead of the upcoming ones.
        String sortOrder = Event.EVENT_DATE + " ASC ";

        Cursor c = context.getContentResolver().query(Event.CONTENT_URI, CalendarStyle.PROJECTION, selection, null, sortOrder);

        // Ties the cursor to the activity lifecycle. The cursor of the previous load is released
        // once the new adapter is in place.
        getActivity().startManagingCursor(c);

        // Looked up on every load because init, and with it this method, runs again on each
        // resume.
        listView = (ExpandableListView) layoutView.findViewById(android.R.id.list);
        SimpleCursorOverviewList adapter = new SimpleCursorOverviewList(context, c, this);
        listView.setAdapter(adapter);
        // The old cursor is closed only after the list holds the new adapter, so the list never
        // reads from a closed cursor.
        if (cursor != null) { getActivity().stopManagingCursor(cursor); cursor.close(); }
        cursor = c;
        // Passing this fragment routes long presses to onCreateContextMenu below.
        listView.setOnCreateContextMenuListener(this);
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });
        // The row id becomes a string extra under "_id", the same key the context-menu edit uses
        // to open that event in AddEvent.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(context, AddEvent.class);
                intent.putExtra("_id", "" + id);
                startActivity(intent);
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Each of the three scroll states requests touch focus for the list.
                switch(scrollState) {
                    case SCROLL_STATE_IDLE :
                    case SCROLL_STATE_FLING :
                    case SCROLL_STATE_TOUCH_SCROLL :
                        listView.requestFocusFromTouch();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        TextView summary= (TextView)layoutView.findViewById(R.id.summary);

        // Zero shows the no_bills text alone. One gives, for example, "1 " plus the bill string,
        // and 5 gives "5 " plus the bills string.
        int total = c.getCount();
        if (total == 0){
            summary.setText(""+getResources().getString(R.string.no_bills));
        } else if (total == 1){
            summary.setText(total+" "+getResources().getString(R.string.bill));
        } else if (total > 1){
            summary.setText(total+" "+getResources().getString(R.string.bills));
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Check what type of selection we have.
        ExpandableListView.ExpandableListContextMenuInfo info;
        // Long presses that do not carry expandable-list info produce no menu.
        try {
            info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }

        long packedPos = info.packedPosition;
        int type = ExpandableListView.getPackedPositionType(packedPos);
        int groupPosition = ExpandableListView.getPackedPositionGroup(packedPos);
        int childPosition = ExpandableListView.getPackedPositionChild(packedPos);

        // Only child rows get a menu; long-pressing a group header shows nothing.
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.list_context_menu, menu);

            menu.setHeaderTitle("");

            // The event's content URI with CATEGORY_ALTERNATIVE lets addIntentOptions add an item
            // for each activity that declares an alternative action on it, with Main named as the
            // caller.
            Intent intent = new Intent(null, Uri.withAppendedPath(Event.CONTENT_URI, Integer.toString((int) info.id)));
            intent.addCategory(Intent.CATEGORY_ALTERNATIVE);

            // Add the alternative intent options
            menu.addIntentOptions(
                    Menu.CATEGORY_ALTERNATIVE,
                    0,
                    0,
                    new ComponentName(context, Main.class),
                    null,
                    intent,
                    0,
                    null);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ExpandableListView.ExpandableListContextMenuInfo info;
        // The same guard as in onCreateContextMenu; returning false lets other handlers try the
        // item.
        try {
            info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }

        long packedPos = info.packedPosition;
        int type = ExpandableListView.getPackedPositionType(packedPos);
        int groupPosition = ExpandableListView.getPackedPositionGroup(packedPos);
        int childPosition = ExpandableListView.getPackedPositionChild(packedPos);
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            // info.id is the child row id, so the URI addresses exactly the event that was
            // long-pressed.
            Uri uri = ContentUris.withAppendedId(Event.CONTENT_URI, info.id);
            switch (item.getItemId()) {
                case R.id.context_delete:
                    context.getContentResolver().delete(uri, null, null);
                    // The list is reloaded before the widgets are updated, so both the screen and
                    // the widgets drop the deleted event.
                    loadScreenContent();
                    updateWidget();
                    return true;
                case R.id.context_edit:
                    Intent intent = new Intent(context, AddEvent.class);
                    intent.putExtra("_id", "" + info.id);
                    startActivity(intent);
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return false;
    }

    /**
     * Broadcasts ACTION_APPWIDGET_UPDATE with the current widget ids to each of the four widget
     * providers, so every placed widget redraws after a change.
     */
    void updateWidget() {
        Intent updateIntent = new Intent(context, WidgetProvider.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        int[] ids = AppWidgetManager.getInstance(getActivity().getApplication()).getAppWidgetIds(new ComponentName(getActivity().getApplication(), WidgetProvider.class));
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        getActivity().sendBroadcast(updateIntent);

        updateIntent = new Intent(context, WidgetProviderPayable.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        ids = AppWidgetManager.getInstance(getActivity().getApplication()).getAppWidgetIds(new ComponentName(getActivity().getApplication(), WidgetProviderPayable.class));
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        getActivity().sendBroadcast(updateIntent);

        updateIntent = new Intent(context, WidgetProviderReceivable.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        ids = AppWidgetManager.getInstance(getActivity().getApplication()).getAppWidgetIds(new ComponentName(getActivity().getApplication(), WidgetProviderReceivable.class));
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        getActivity().sendBroadcast(updateIntent);

        updateIntent = new Intent(context, WidgetProviderTodayBills.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager manager = AppWidgetManager.getInstance(getActivity().getApplication());
        ids = manager.getAppWidgetIds(new ComponentName(getActivity().getApplication(), WidgetProviderTodayBills.class));
        // The today-bills widget also has its R.id.lists collection marked changed, so its list
        // data reloads and not just its frame.
        manager.notifyAppWidgetViewDataChanged(ids,R.id.lists);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        getActivity().sendBroadcast(updateIntent);
    }
    @Override
    public void onResume() {
        super.onResume();

        // The style is re-read on every resume, and init then rebuilds the list, so changes made
        // in AddEvent appear on return.
        if(Preferences.getHomeScreenStyle(context) == 1){
            isActionBarView = false;
        } else {
            isActionBarView = true;
        }
        init();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // In header mode no items are added, since the header buttons already offer these actions.
        if(isActionBarView) {
            inflater.inflate(R.menu.action_bar_options_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // These cases mirror the header's add and recurring buttons for action bar mode.
            case R.id.menu_add_event:
                Intent newIntent = new Intent(context, AddEvent.class);
                startActivity(newIntent);
                return true;
            case R.id.menu_recurrent_event:
                Utils.showFullVersionDialog(context);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

}
