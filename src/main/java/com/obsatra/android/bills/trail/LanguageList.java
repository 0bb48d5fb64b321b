/*
 * Lets the user pick the app language from a resource array and, on first run, seeds the category
 * table and hands off to Main. onCreate sets up the window and theme, parses each array entry into
 * a display name and a code, keeps them in two parallel lists, and shows the names in a list.
 * Tapping a row stores that code and name in Preferences, then finishActivity reapplies the
 * language. The pref_call extra decides between two outcomes: the screen simply closes, or it also
 * inserts default categories, saves a currency symbol and starts Main. UpdateTheme recolours views
 * only for the dark theme and relies on backButton and listView already being assigned.
 */
package com.obsatra.android.bills.trail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.obsatra.android.bills.trail.db.Category;

import java.util.ArrayList;

public class LanguageList extends AppCompatActivity {

    /**
     * Display names and codes at the same index describe one language; both lists are filled in
     * the same loop step, so one list position indexes either list.
     */
    ArrayList<String> langs = new ArrayList<String>();
    ArrayList<String> langCode = new ArrayList<String>();

    private ListView listView;
    Button backButton;
    Context context;


    TextView title;

	boolean isNoTitleCalled = false;
    /**
     * True only when the launching intent carries a pref_call extra; the extra's value is never
     * read.
     */
    boolean isPrefCall = false;

    boolean isDarkTheme = false;

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        // Failures while enabling edge-to-edge drawing are ignored, so the screen still opens
        // without it.
        try {
            EdgeToEdge.enable(this);
        } catch (Exception ex) {}

        WindowCompat.getInsetsController(getWindow(),getWindow().getDecorView())
                .setAppearanceLightStatusBars(false);
        WindowCompat.getInsetsController(getWindow(),getWindow().getDecorView())
                .setAppearanceLightNavigationBars(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // The dark theme is set before super.onCreate and setContentView so that the inflated
        // views pick up its attributes.
        isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
        if(isDarkTheme){
            this.setTheme(R.style.AppThemeDark);
        }
        super.onCreate(savedInstanceState);
        // Applies the stored language to the base context before the layout and its strings are
        // loaded.
        Utils.setLanguage(getBaseContext());

        this.setContentView(R.layout.lang_listview);

        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText(R.string.language);

        Utils.setTitleFont(tv,this);

        Button recursiveButton = (Button) findViewById(R.id.recursive_icon);
        Button addButton = (Button) findViewById(R.id.add);
        addButton.setVisibility(Button.GONE);
        recursiveButton.setVisibility(Button.GONE);

        if(getIntent().hasExtra("pref_call")){
            isPrefCall = true;
        }


        context = this;
        backButton = (Button) findViewById(R.id.style);

        // The back arrow shows only when the screen was opened from preferences and the
        // back-button preference is on; otherwise it is removed from the layout.
        if (Preferences.getIsShownBackButton(context)&&isPrefCall) {
            backButton.setBackgroundResource(R.drawable.back);
            backButton.setVisibility(Button.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LanguageList.this.finish();
                }
            });

        }else{
            backButton.setVisibility(Button.GONE);
        }

        // Each entry must hold a code in square brackets, or substring throws. For an entry like
        // "English[en]", pos1 is 7 and pos2 is 10, which gives code "en"; removing "[en]" leaves
        // the name "English".
        String[] languages = getResources().getStringArray(R.array.languages);
        String lang = null;
        String code = null;
        for (int i = 0; i < languages.length; i++) {
            lang = languages[i];
            int pos1 = lang.indexOf('[');
            int pos2 = lang.indexOf(']');
            code = lang.substring(pos1 + 1, pos2);
            langs.add(lang.replace("[" + code + "]", ""));
            langCode.add(code);
        }

        Log.i("TAG", "___________________________________________________");
        Log.i("TAG", languages.length + "    " + languages.toString());
        Log.i("TAG", "___________________________________________________");
        Log.i("TAG", langs.size() + "     " + langs.toString());

        CustomListAdapter adapter = new CustomListAdapter(this, langs);
        listView = (ListView) findViewById(R.id.event_list);
        listView.setAdapter(adapter);

        ColorDrawable divCol = new ColorDrawable(context.getResources().getColor(R.color.list_divider));
        listView.setDivider(divCol);
        listView.setDividerHeight(1);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // The tapped position indexes both parallel lists, so the stored code and name
                // always come from the same entry.
                Preferences.setLanguageCode(LanguageList.this.context, LanguageList.this.langCode.get(position));
                Preferences.setLanguageName(LanguageList.this.context, LanguageList.this.langs.get(position));


                finishActivity();
            }

        });

        UpdateTheme();

        applyDisplayCutouts();
    }

    /**
     * Pads the header for the top and side insets, the container and footer for the sides, and
     * main_layout for the bottom, so content clears system bars and cutouts; the insets are
     * returned as received.
     */
    private void applyDisplayCutouts() {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(insets.left, insets.top, insets.right, 0);
            findViewById(R.id.container).setPadding(insets.left, 0, insets.right, 0);
            findViewById(R.id.footer).setPadding(insets.left, 0, insets.right, 0);
            findViewById(R.id.main_layout).setPadding(0, 0, 0, insets.bottom);
            return windowInsets;
        });
    }

    /**
     * Does nothing for the light theme. Otherwise it recolours the background, header, footer,
     * container and back arrow from the stored DarkTheme and switches to the dark divider. It must
     * run after backButton and listView are assigned in onCreate.
     */
    void UpdateTheme(){
        if(!isDarkTheme){
            return;
        }

        DarkTheme darkTheme = Preferences.getDarkTheme(getBaseContext());

        findViewById(R.id.main_layout).setBackgroundColor(darkTheme.getBackgroundColor());


        ((LinearLayout)findViewById(R.id.header)).setBackgroundColor(darkTheme.getHeaderColor());
        findViewById(R.id.footer).setBackgroundColor(darkTheme.getHeaderColor());
        findViewById(R.id.drop_shadow_view).setBackgroundColor(0xff5b5a5a);
        ((RelativeLayout)findViewById(R.id.container)).setBackgroundColor(0xff5b5a5a);

        backButton.setBackgroundResource(darkTheme.getBackArrow());

        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(darkTheme.getHeaderColor(), PorterDuff.Mode.SRC_IN);

        (findViewById(R.id.list_container)).setBackgroundResource(R.drawable.dark_rounded_corners);
        ColorDrawable divCol = new ColorDrawable(context.getResources().getColor(R.color.list_divider_dark));
        listView.setDivider(divCol);
        listView.setDividerHeight(1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The action-bar home item closes the screen; any other item goes to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	void finishActivity() {

		// Reapplies the language, since a new code has just been saved.
		Utils.setLanguage(getBaseContext());

        // First-run path: seeding categories makes Main's category count non-zero, so Main routes
        // to a home screen instead of back here. It then sets a default currency symbol and opens
        // Main.
        if(!isPrefCall) {
            addDefaultData();

            Preferences.saveCurrencySymbol(context, " [$] ");

            Intent openTabs = new Intent(context, Main.class);
            startActivity(openTabs);
        }


		finish();


	}

    /**
     * Inserts one category row per name in maincategories_array, setting only the name column; an
     * empty array inserts nothing.
     */
    void addDefaultData(){
        String[] mainCatNames = getResources().getStringArray(R.array.maincategories_array);

        ContentResolver cr = getContentResolver();


        for(int i=0;i<mainCatNames.length;i++){

            ContentValues values = new ContentValues();
            values.clear();
            values.put(Category.CATERGORY_NAME, mainCatNames[i]);
            cr.insert(Category.CONTENT_URI,values);

        }
    }
	
}
