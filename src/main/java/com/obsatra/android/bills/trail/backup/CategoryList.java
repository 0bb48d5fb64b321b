/*
 * Lists the stored categories in a cursor-backed list under an optional banner ad, and lets the
 * user add, edit or delete a category or view its bills. onCreate builds the screen and queries
 * Category.CONTENT_URI in the default sort order. The activity's own intent data, defaulted to
 * that same URI, is the base for the per-row URIs built in the context-menu methods. Row ids from
 * the adapter travel as strings, in an "_id" or Event.CATERGORY_ID extra, to the screens started
 * here.
 */
package com.obsatra.android.bills.trail.backup;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.obsatra.android.bills.trail.R;
import com.obsatra.android.bills.trail.SimpleCursorAdapterCategoryList;
import com.obsatra.android.bills.trail.Utils;
import com.obsatra.android.bills.trail.ViewBills;
import com.obsatra.android.bills.trail.add.AddCategory;
import com.obsatra.android.bills.trail.add.AddTemplate;
import com.obsatra.android.bills.trail.db.Category;
import com.obsatra.android.bills.trail.db.Event;

public class CategoryList extends Activity  {
    private static final int COLUMN_INDEX_NAME = 1;
    private static final int COLUMN_INDEX_DATE = 2;
    private static final int COLUMN_INDEX_COLOR = 3;

    /**
     * The columns we are interested in from the database
     */
    public static final String[] PROJECTION = new String[] {
        "_id",
        Category.CATERGORY_NAME,
        Category.CREATED_DATE, Category.COLOR, Category.CATERGORY_DESCRIPTION, Category.CATERGORY_TYPE
    };

    private SimpleCursorAdapter adapter;
    Button addCategory;
    private ListView listView;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_layout);
        // Starts the Mobile Ads SDK; the completion callback is empty, so nothing here waits for
        // initialization before the ad request below.
        MobileAds.initialize(this.getBaseContext(),  
                new OnInitializationCompleteListener() {  
                    @Override  
                    public void onInitializationComplete(InitializationStatus initializationStatus) {  
                    }  
                });
        
        // The banner starts hidden and becomes visible only once an ad loads, so a failed or
        // absent ad leaves no empty space. Any exception during ad setup is printed, and the rest
        // of the screen still builds.
        try{
        	mAdView = (AdView) findViewById(R.id.adView);  
            mAdView.setVisibility(View.GONE);
            mAdView.setAdListener(new AdListener() { 
                @Override  
                public void onAdLoaded(){
                	mAdView.setVisibility(View.VISIBLE);
                } 
                public void onAdFailedToLoad(int errorCode) {
                	mAdView.setVisibility(View.GONE);
                }
                
            });
            AdRequest adRequest = new AdRequest.Builder().build();
    		mAdView.loadAd(adRequest);
        	
    	} catch(Exception e){
    		e.printStackTrace();
    	}
        
        final Intent intent = getIntent();

        // Fall back to the category content URI when no data was given
        if (intent.getData() == null) {
            intent.setData(Category.CONTENT_URI);
        }

        TextView title = ((TextView)findViewById(R.id.title));
        title.setText(R.string.categories);
        Utils.setTitleFont(title, CategoryList.this);
        
        // The shared list_layout carries header buttons this screen does not use; hiding them
        // leaves only the title and the add-to-list button.
        Button recursiveIcon = ((Button)findViewById(R.id.recursive_icon));
        Button add = ((Button)findViewById(R.id.add));
        Button style = ((Button)findViewById(R.id.style));
        add.setVisibility(View.GONE);
        style.setVisibility(View.GONE);
        
        recursiveIcon.setVisibility(View.GONE);
        listView = (ListView)findViewById(R.id.list);
        
        addCategory = ((Button)findViewById(R.id.add_to_list));
        addCategory.setText(R.string.add_category);
        
        String[] list_from = new String[] {
                Category.CATERGORY_NAME };

        int[] list_to = new int[] {
            android.R.id.text1, android.R.id.text2
        };

        // managedQuery ties the cursor to this activity's lifecycle, so it is not closed here;
        // rows come back in Category.DEFAULT_SORT_ORDER.
        Cursor cursor_tmp = managedQuery(Category.CONTENT_URI, PROJECTION, null, null,
        Category.DEFAULT_SORT_ORDER);
        adapter = new SimpleCursorAdapterCategoryList(this, R.layout.list_item, cursor_tmp,
               list_from, list_to);
        listView.setAdapter(adapter);
        listView.setBackgroundColor(Color.rgb(255, 255, 255));
        // A one-pixel divider in the list_divider colour separates rows on the white background.
        Drawable div_background_color = new ColorDrawable(getResources().getColor(R.color.list_divider));
        listView.setDivider(div_background_color);
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent addIntent = new Intent(getBaseContext(), AddTemplate.class);
		    		addIntent.putExtra("_id", id + "");
		    		startActivity(addIntent);
				}
        });
        
        
        // Registering the activity as the context-menu creator routes long presses to
        // onCreateContextMenu below.
        listView.setOnCreateContextMenuListener(this);
        // Setting this listener replaces the one registered just above, so tapping a row opens
        // AddCategory. The row id is passed as a decimal string; for example, id 7 becomes "7".
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
            	Intent addIntent = new Intent(getBaseContext(), AddCategory.class);
            	addIntent.putExtra("_id", id + "");
        		startActivity(addIntent);
            }
        });
        
        // Unlike the row tap and the edit menu item, this start of AddCategory passes no "_id"
        // extra.
        addCategory.setOnClickListener(new View.OnClickListener() {

    		public void onClick(View v) {
    			Intent addIntent = new Intent(getBaseContext(), AddCategory.class);
        		startActivity(addIntent);
    		}
    		
    	});
        
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info;
        try {
             info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.list_context_menu, menu);

        // The row URI is the intent data with the id appended as a path segment; for example, id
        // 12 appends "12".
        Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), 
                                        Integer.toString((int) info.id) ));
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(this, ListStyle.class), null, intent, 0, null);
		menu.findItem(R.id.context_bills).setVisible(true);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	AdapterView.AdapterContextMenuInfo info;
        try {
             info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }
        // Built before the switch but used only by the delete case.
        Uri uri = ContentUris.withAppendedId(getIntent().getData(), info.id);
        switch (item.getItemId()) {
            case R.id.context_edit:
               	Intent addIntent = new Intent(getBaseContext(), AddCategory.class);
        		addIntent.putExtra("_id", info.id + "");
        		startActivity(addIntent);
                return true;
            case R.id.context_delete:
            	// Deletion is refused while exactly one category exists. Every row under the
            	// intent URI is queried and counted: with one row a toast is shown instead, and
            	// with two or more the selected row is deleted through the content resolver.
            	Cursor cur_tmp = managedQuery(getIntent().getData(), PROJECTION, null, null,
                    Category.DEFAULT_SORT_ORDER);
            	if(cur_tmp.getCount() == 1){
            		Toast.makeText(getBaseContext(), R.string.delete_error_only_one_category, Toast.LENGTH_SHORT).show();
            		return true;
            	}
            	getContentResolver().delete(uri, null, null);
                return true;
              case R.id.context_bills:
                // Opens the bills screen with the row id passed as a string under
                // Event.CATERGORY_ID.
                Intent bill = new Intent(getBaseContext(), ViewBills.class);
                bill.putExtra(Event.CATERGORY_ID, info.id + "");
        		startActivity(bill);
                return true;
        }
        return super.onContextItemSelected(item);
    }
}
