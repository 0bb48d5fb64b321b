/*
 * Shows the stored categories in a list read from the category content provider, with a banner ad,
 * an add button and a per-row context menu. onCreate must pick the theme before super.onCreate and
 * setContentView, and must fix the intent's data URI before any menu builds row URIs from it. A
 * tap on a row or the Edit item opens the editor for that row's id. Delete removes the row through
 * the content resolver but refuses when only one category remains. In dark theme, UpdateTheme
 * repaints the views after they are inflated, and a window-insets listener pads the views around
 * the system bars.
 */
package com.obsatra.android.bills.trail;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.obsatra.android.bills.trail.add.AddCategory;
import com.obsatra.android.bills.trail.add.AddTemplate;
import com.obsatra.android.bills.trail.db.Category;
import com.obsatra.android.bills.trail.db.Event;

public class CategoryList extends AppCompatActivity {
	
	/**
	 * Column order fixes the cursor indexes below: index 3 is the color and the last two follow
	 * it.
	 */
	public static final String[] PROJECTION = new String[] {
        "_id", // 0
        Category.CATERGORY_NAME, // 1
        Category.CREATED_DATE, // 2
        Category.COLOR, 
        Category.CATERGORY_DESCRIPTION,
        Category.CATERGORY_TYPE
    };

	private static final int COLUMN_INDEX_NAME = 1;
	private static final int COLUMN_INDEX_DATE = 2;
	private static final int COLUMN_INDEX_COLOR = 3;
	private ListView listView;
	private SimpleCursorAdapter adapter;
	AdView mAdView;
	Button backButton,addCategory;
	boolean isDarkTheme = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        // Enable edge-to-edge support
        try{EdgeToEdge.enable(this);}catch (Exception e){}

        // Update bar colors dynamically
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);

        // Optional: fix contrast on Android 10+ nav bars
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }

        // Handle display cutouts on modern Android
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The cutout-mode field exists only from API 28, hence the version check; SHORT_EDGES
            // lets content draw into the cutout area.
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

		// The theme is applied before super.onCreate and setContentView, because views inflated
		// after this point pick up the dark style.
		isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
        if(isDarkTheme)
            setTheme(R.style.AppThemeDark);

        super.onCreate(savedInstanceState);
        Utils.setLanguage(getBaseContext());

        setContentView(R.layout.list_layout);
        
        // The completion callback is empty, so the banner request below does not wait for
        // initialization to finish.
        MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        
        // The banner stays hidden until the listener sees a loaded ad; a missing view or SDK error
        // is only printed, so the list still works.
        try {
        	mAdView = (AdView) findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);
            mAdView.setAdListener(new AdListener(){
            	@Override
            	public void onAdLoaded() {
            		mAdView.setVisibility(View.VISIBLE);
            	}
            	
            	public void onAdFailedToLoad(int errorCode) {
            		mAdView.setVisibility(View.GONE);
            	}
            	
            	});
            // Request an ad
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }catch(Exception ex){ex.printStackTrace();}
        
        final Intent intent = getIntent();
        // Without a data URI the activity falls back to the category table URI; the context menu
        // later appends row ids to whatever URI is set here.
        if(intent.getData() == null)
            intent.setData(Category.CONTENT_URI);
        
        TextView title=(TextView)findViewById(R.id.title);
        title.setText(R.string.categories);
        Utils.setTitleFont(title, this);
        Button recursive = (Button)findViewById(R.id.recursive_icon);
        Button add = (Button)findViewById(R.id.add);
        add.setVisibility(View.GONE);
        recursive.setVisibility(View.GONE);

        backButton=(Button)findViewById(R.id.style);
		if(Preferences.getIsShownBackButton(getBaseContext())){
        backButton.setBackgroundResource(R.drawable.back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener(){
          	 @Override
          	 public void onClick(View v) {
             	finish();
              }
        });
		}else{
 		backButton.setVisibility(View.GONE);
		}
        listView = (ListView)findViewById(R.id.list);
        addCategory=(Button)findViewById(R.id.add_to_list);
        addCategory.setText(R.string.add_category);
        String[] dataColumns = {Category.CATERGORY_NAME};
        int[] viewIDs = {android.R.id.text1,android.R.id.text2};
        // managedQuery ties the cursor to the activity lifecycle, and the rows are sorted by the
        // provider's default order.
        Cursor cursor = managedQuery(Category.CONTENT_URI, PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);
        adapter = new SimpleCursorAdapterCategoryList(this,R.layout.list_item,cursor,dataColumns,viewIDs);
        listView.setAdapter(adapter);
        ColorDrawable divider_color=new ColorDrawable(getResources().getColor(R.color.list_divider));  
        listView.setDivider(divider_color);  
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView,View view,int position,long id){
                Intent intent = new Intent(getBaseContext(),AddTemplate.class);
                intent.putExtra("_id",""+id);
                startActivity(intent);
            }});
        
        listView.setOnCreateContextMenuListener(this);
        // A row tap ends up opening AddCategory, with the row id passed as a string in the "_id"
        // extra.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView,View view,int position,long id){
                Intent intent = new Intent(getBaseContext(),AddCategory.class);
                intent.putExtra("_id",""+id);
                startActivity(intent);
            }});
        
		addCategory.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), AddCategory.class);
				startActivity(intent);
			}
		});
		
		// Runs after every view lookup above, since it reads backButton, addCategory and listView.
		UpdateTheme();

		// Apply Display Cutouts
		applyDisplayCutouts();
    }
    
	private void applyDisplayCutouts() {
		// Apply insets (top + sides) to your root/header
		View header = findViewById(R.id.header);
		// Header gets top and side insets, the container and add button get side insets, and the
		// list layout gets bottom padding; the insets are returned unconsumed so other views still
		// receive them.
		ViewCompat.setOnApplyWindowInsetsListener(header, (v, insets) -> {
			Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			v.setPadding(bars.left, bars.top, bars.right, 0);
			findViewById(R.id.container).setPadding(bars.left, 0, bars.right, 0);
			findViewById(R.id.add_to_list).setPadding(bars.left, 0, bars.right, 0);
			findViewById(R.id.list_layout).setPadding(0, 0, 0, bars.bottom); // so content ends above nav bar
			return insets;
		});
	}


	void UpdateTheme()
	{
		// The light theme keeps the colors from the layout files; only dark mode repaints.
		if(isDarkTheme==false)
			return;
		
		DarkTheme dtheme=Preferences.getDarkTheme(getBaseContext());
		((LinearLayout) findViewById(R.id.list_layout)).setBackgroundColor(dtheme.getBackgroundColor());
		((LinearLayout)findViewById(R.id.header)).setBackgroundColor(dtheme.getHeaderColor());
		findViewById(R.id.drop_shadow_view).setBackgroundColor(Color.parseColor("#5b5a5a"));
		((RelativeLayout)findViewById(R.id.container)).setBackgroundColor(Color.parseColor("#5b5a5a"));
		backButton.setBackgroundResource(dtheme.getBackArrow());
		
		// SRC_IN keeps the add button's background shape and fills it with the header color.
		ColorFilter colorFilter=new PorterDuffColorFilter(dtheme.getHeaderColor(), PorterDuff.Mode.SRC_IN);
		
		LinearLayout list_container=(LinearLayout)findViewById(R.id.list_container);
		
		list_container.setBackgroundResource(R.drawable.dark_rounded_corners);
		
		addCategory.getBackground().setColorFilter(colorFilter);
		
		
		ColorDrawable divider_color=new ColorDrawable(getBaseContext().getResources().getColor(R.color.list_divider_dark));  
		listView.setDivider(divider_color);  
		listView.setDividerHeight(1);
	}
    
    @Override
    public void onCreateContextMenu(ContextMenu menu,View view,ContextMenu.ContextMenuInfo menuInfo){
    AdapterView.AdapterContextMenuInfo info;
    // The menu is built only for adapter rows; any other menu info returns with an empty menu.
    try{info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    }catch(ClassCastException e){return;}
    	MenuInflater inflater=getMenuInflater();
    	inflater.inflate(R.menu.list_context_menu,menu);
        // Appends the row id to the list URI, e.g. id 7 gives ".../7", then adds every activity
        // that answers CATEGORY_ALTERNATIVE for that URI as an extra menu item.
        Intent intent = new Intent(null,Uri.withAppendedPath(getIntent().getData(),Integer.toString((int)info.id)));
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE,0,0,new ComponentName(this,ListStyle.class),null,intent,0,null);
        
        // The bills entry is forced visible for category rows.
        menu.findItem(R.id.context_bills).setVisible(true);        
    }
     
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
         AdapterView.AdapterContextMenuInfo info;
         try{info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
         }catch(ClassCastException e){return false;}
         
         // Same URI scheme as the menu: the list URI with the selected row id appended.
         final Uri categoryUri = ContentUris.withAppendedId(getIntent().getData(),info.id);         
         switch(item.getItemId()){
         case R.id.context_edit:
         {
        	    Intent intent = new Intent(getBaseContext(),AddCategory.class);
                intent.putExtra("_id",""+info.id);
                startActivity(intent);
             return true;
         }
         
         case R.id.context_bills: 
         {
        	    Intent intent = new Intent(getBaseContext(),ViewBills.class);
                // The category id goes as a string under the bill table's category-id key, so
                // ViewBills can filter by it.
                intent.putExtra(Event.CATERGORY_ID,""+info.id);
                startActivity(intent);
             return true;
         }
         
         case R.id.context_delete:
         {
         	 // Counts all categories first: with a count of 1 the toast appears and nothing is
         	 // deleted; with 2 or more the row is removed.
         	 Cursor cursor= managedQuery(getIntent().getData(), PROJECTION, null, null, Category.DEFAULT_SORT_ORDER);
             if(cursor.getCount() ==1){
            	 Toast.makeText(getBaseContext(),R.string.delete_error_only_one_category,Toast.LENGTH_SHORT).show();    
            	 return true;
             }
            	 
              getContentResolver().delete(categoryUri,null,null);
             return true;
         }
          default:
             // Alternative-intent items and unknown ids are left to the default handling, which
             // can start the matching activity.
             return super.onContextItemSelected(item);
         }
     }
}
