/*
 * Hosts the pie, bar and line chart tabs for one set of chart data. onCreate configures
 * edge-to-edge drawing, picks the dark theme before the views are inflated, and checks the "title"
 * and "chart_data" intent extras. It then copies those extras into a single Bundle.
 * ViewPagerAdapter2 gives that same Bundle to every fragment it creates, and TabLayoutMediator
 * labels the tabs from tabTitles. Dark-theme colours are applied after the tabs exist, and
 * applyDisplayCutouts runs last to pad the header and main layout for the system bars.
 */
package com.obsatra.android.bills.trail.stats;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.obsatra.android.bills.trail.DarkTheme;
import com.obsatra.android.bills.trail.Preferences;
import com.obsatra.android.bills.trail.R;
import com.obsatra.android.bills.trail.Utils;
import com.obsatra.android.bills.trail.db.Event;

import java.util.ArrayList;


public class ShowChart extends AppCompatActivity{
    /**
     * These are ordered by pager position: pie at 0, bar at 1 and line at 2. The array length sets
     * the tab count.
     */
    private static final int[] tabTitles = {R.string.pie, R.string.bar, R.string.line};
    Button backButton;
    //check for dark theme
    boolean isDarkTheme = false;

    //ViewPager2 fields
    Bundle bundle;
    /**
     * Position constants used as case labels in createFragment. A switch needs them to be
     * compile-time constants, which is why they are static final.
     */
    static final int pieChartPosition = 0;
    ViewPagerAdapter2 viewPagerAdapter;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;

    static final int barChartPosition = 1;

    static final int lineChartPosition = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // If enabling edge-to-edge fails, the exception is ignored and the rest of the window
        // setup still runs.
        try {
            EdgeToEdge.enable(this);
        }catch (Exception e){}

        // Passing false asks for light status-bar and navigation-bar icons, which suits a dark
        // header and footer.
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q onward, this stops the system from adding a contrast scrim behind the
            // transparent navigation bar.
            getWindow().setNavigationBarContrastEnforced(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P onward, content may draw into the cutout area along the short edges
            // of the screen.
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // DARK THEME
        isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());

        // Set Dark Theme
        if (isDarkTheme) {
            // The theme has to be set before super.onCreate and setContentView so the inflated
            // views pick it up.
            setTheme(R.style.AppThemeDark);
        }

        super.onCreate(savedInstanceState);
        Utils.setLanguage(getBaseContext());

        DarkTheme myTheme = Preferences.getDarkTheme(getBaseContext());

        setContentView(R.layout.charts_tab);

        Intent intent = getIntent();

        // If the intent carries no data URI, it defaults to the event content URI.
        if(intent.getData() == null){
            intent.setData(Event.CONTENT_URI);
        }
        // A missing extra shows a toast and finishes the activity. finish() does not end onCreate,
        // so the setup below still runs.
        if (!intent.hasExtra("title")){
            Toast.makeText(getBaseContext(), "No title", Toast.LENGTH_LONG).show();
            finish();
        }

        String titleString = intent.getStringExtra("title");
        if(!intent.hasExtra("chart_data")){
            Toast.makeText(getBaseContext(), "No data", Toast.LENGTH_LONG).show();
            finish();
        }
        ArrayList<String> categoryArray = intent.getStringArrayListExtra("chart_data");

        TextView title = (TextView) findViewById(R.id.title);
        Utils.setTitleFont(title, this);
        title.setText(titleString);
        Log.i("Tag", "TITLE: "+titleString);
        Button share = (Button) findViewById(R.id.recursive_icon);
        Button add = (Button) findViewById(R.id.add);
        add.setVisibility(View.GONE);
        share.setVisibility(View.GONE);
        // Back button
        backButton = (Button) findViewById(R.id.style);

        if(Preferences.getIsShownBackButton(getBaseContext())) {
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

        // Data
        bundle = new Bundle();
        bundle.putString("title", titleString);
        bundle.putStringArrayList("chart_data", categoryArray);

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);

        // Connecting adapter to ViewPager
        viewPagerAdapter = new ViewPagerAdapter2(ShowChart.this);
        viewPager.setAdapter(viewPagerAdapter);

        // The mediator calls this for each position to label the tab from tabTitles. attach()
        // links the tabs and the pager so that each follows the other's selection.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
                    tab.setText(tabTitles[position]);
                    tab.setIcon(null);
                }
        );
        tabLayoutMediator.attach();

        // DARK THEME
        if (isDarkTheme) {
            int darkGrey = getResources().getColor(R.color.darkgrey);
            tabLayout.setBackgroundColor(darkGrey);

            int orange = ContextCompat.getColor(this, R.color.background_color);
            int white = ContextCompat.getColor(this, R.color.white);
            // The first colour is used for unselected tab text and the second for the selected
            // tab.
            tabLayout.setTabTextColors(orange, white);

            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));

            ((RelativeLayout) findViewById(R.id.main_layout))
                    .setBackgroundColor(myTheme.getBackgroundColor());
            ((LinearLayout) findViewById(R.id.header)).setBackgroundColor(myTheme.getHeaderColor());
            findViewById(R.id.drop_shadow_view).setBackgroundColor(myTheme.getBackgroundColor());
            ((RelativeLayout) findViewById(R.id.footer)).setBackgroundColor(myTheme.getHeaderColor());
            backButton.setBackgroundResource(myTheme.getBackArrow());

        }
        // *** TABS = DARK THEME END ***

        applyDisplayCutouts();
    }

    /**
     * The header takes left, top and right padding from the system-bar and cutout insets, and the
     * main layout takes bottom padding so the footer clears the navigation bar. The insets are
     * returned without being consumed, so other views still receive them.
     */
    private void applyDisplayCutouts() {
        View view = findViewById(R.id.header);
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(insets.left, insets.top, insets.right, 0);
            findViewById(R.id.main_layout).setPadding(0, 0, 0, insets.bottom);
            return windowInsets;
        });
    }

    /**
     * Creates a new chart fragment for each pager position, each carrying the activity's shared
     * argument Bundle.
     */
    public class ViewPagerAdapter2 extends FragmentStateAdapter {

        public ViewPagerAdapter2(final FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(final int position) {

            switch (position) {

                case pieChartPosition:
                    PieChartFragment pieChartFragment = new PieChartFragment();
                    pieChartFragment.setArguments(bundle);
                    return pieChartFragment;

                case barChartPosition:
                    BarChartFragment barChartFragment = new BarChartFragment();
                    barChartFragment.setArguments(bundle);
                    return barChartFragment;

                case lineChartPosition:
                    LineChartFragment lineChartFragment = new LineChartFragment();
                    lineChartFragment.setArguments(bundle);
                    return lineChartFragment;
            }
            // A position with no matching case gets a pie fragment without arguments, whose title
            // stays null. The pager asks only for positions below getItemCount, which is 0 to 2.
            return new PieChartFragment();
        }

        @Override
        public int getItemCount() {
            return tabTitles.length;
        }
    }

}
