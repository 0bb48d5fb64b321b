/*
 * Screen that creates a new category or edits an existing one, depending on whether the launching
 * intent carries an "_id" extra that matches a row. onCreate loads that row through the intent's
 * data URI and sets is_update and Id. It then wires Save to updateCategory or saveCategory; both
 * reject a blank name or a case-insensitive duplicate before writing through the content resolver
 * and finishing. In edit mode, an overflow popup and the options menu both offer the category's
 * bills or deletion, and deletion is refused while only one category exists. Dark-theme colours,
 * insets and the back button are applied from preferences.
 */
package com.obsatra.android.bills.trail.add;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.obsatra.android.bills.trail.CategoryList;
import com.obsatra.android.bills.trail.DarkTheme;
import com.obsatra.android.bills.trail.Preferences;
import com.obsatra.android.bills.trail.R;
import com.obsatra.android.bills.trail.Utils;
import com.obsatra.android.bills.trail.ViewBills;
import com.obsatra.android.bills.trail.db.Category;
import com.obsatra.android.bills.trail.db.DateSerializer;
import com.obsatra.android.bills.trail.db.Event;

import java.util.ArrayList;
import java.util.List;

public class AddCategory extends AppCompatActivity implements AdapterView.OnItemClickListener {

	TextView title;
	Button backButton;
	/**
	 * Built only in edit mode, so it stays null while adding a new category.
	 */
	PopupWindow popupWindowDogs;
	private Resources resources;
	/**
	 * Each entry is "label::resource id"; the adapter shows the part before "::" and keeps the
	 * rest as the view's tag, which onItemClick parses back to an int.
	 */
	String popUpContents[];
	EditText categoryName;
	EditText categoryDescription;
	Button save;
	Button cancel;
	/**
	 * Set together in onCreate only when the queried row exists; otherwise Id stays 0. Every
	 * delete, update and bills URI or extra is built from Id.
	 */
	boolean is_update=false;
	long Id=0;
	boolean isDarkTheme=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {					

		// A failure here is swallowed, so the screen still opens without edge-to-edge drawing.
		try {
			EdgeToEdge.enable(this);
		} catch (Exception e) {

		}

		// Turning off light appearance makes the status and navigation bar icons draw light.
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
				.setAppearanceLightStatusBars(false);
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
				.setAppearanceLightNavigationBars(false);

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
			getWindow().setNavigationBarContrastEnforced(false);
		}

		// Short-edges mode lets the window extend into cutout areas; applyDisplayCutouts then pads
		// content away from them.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.layoutInDisplayCutoutMode= WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}

		// setTheme has to run before super.onCreate and setContentView for the dark style to apply
		// when the layout is inflated.
		isDarkTheme=Preferences.getIsDarkTheme(getBaseContext());
		if(isDarkTheme)
			setTheme(R.style.AppThemeDark);

		super.onCreate(savedInstanceState);
		Utils.setLanguage(getBaseContext());
		
		setContentView(R.layout.add_category);
		final Intent intent = getIntent();

		// Use the category URI when none was given.
		if (intent.getData() == null) {
			// This changes the intent getIntent returns, so every later getIntent().getData() call
			// in this class sees the category URI.
			intent.setData(Category.CONTENT_URI);
		}
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.categories);
		Utils.setTitleFont(title,this);
		// These header views are hidden here; the add view is shown again as the overflow button
		// in edit mode.
		Button recursive_icon = (Button) findViewById(R.id.recursive_icon);
		Button add = (Button) findViewById(R.id.add);
		add.setVisibility(View.GONE);
		recursive_icon.setVisibility(View.GONE);
		backButton = (Button) findViewById(R.id.style);
		if( Preferences.getIsShownBackButton(getBaseContext()) ){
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
		resources =getResources();
		
		categoryName=(EditText)findViewById(R.id.category_name);
		categoryDescription=(EditText)findViewById(R.id.category_description);
		save=(Button)findViewById(R.id.save);
		cancel=(Button)findViewById(R.id.cancel);

		// The extra is read as a String and bound as the selection argument; if no row matches,
		// the screen stays in add mode with empty fields.
		if (intent.hasExtra("_id")) {
			String _id=getIntent().getStringExtra("_id");
			String[] projection = {"_id", Category.CATERGORY_NAME,Category.CATERGORY_TYPE, Category.CATERGORY_DESCRIPTION};
			String query="_id = ?";
			Cursor cursor = managedQuery(getIntent().getData(), projection, query, new String[]{_id},
					Category.DEFAULT_SORT_ORDER);
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				is_update=true;
				categoryName.setText( cursor.getString(cursor.getColumnIndex(Category.CATERGORY_NAME)));
				categoryDescription.setText( cursor.getString(cursor.getColumnIndex(Category.CATERGORY_DESCRIPTION)));
				Id = cursor.getLong(cursor.getColumnIndex("_id"));				
				// The Save button label switches to the update string, so the user can tell edit
				// mode apart.
				save.setText(resources.getString(R.string.update));
			}
		}

		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				if (is_update) {
					updateCategory();
				} else {
					saveCategory();
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});


		if(is_update){
			List<String> entries = new ArrayList<String>();
			// The numeric resource id is appended as the key, so matching later does not depend on
			// the localized label text.
			entries.add(getString(R.string.menu_bills)+"::"+R.string.menu_bills);
			entries.add(getString(R.string.delete)+"::"+R.string.delete);
			popUpContents = new String[entries.size()];
			entries.toArray(popUpContents);
			popupWindowDogs=popupWindowDogs();
			// The same header view was fetched as a Button earlier; both casts work because Button
			// extends TextView.
			TextView open_options_button = (TextView) findViewById(R.id.add);
			open_options_button.setBackgroundResource(R.drawable.ic_action_overflow);
			open_options_button.setVisibility(View.VISIBLE);
			open_options_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {			
					popupWindowDogs.showAsDropDown(v, -1, 0);
				}
			});


		}

		// Called after the fields and buttons are assigned, because UpdateTheme recolours them.
		UpdateTheme();

		applyDisplayCutouts();
	}

	/**
	 * Pads the header with the top and side insets of the system bars and cutout, the content and
	 * footer with the side insets only, and the main layout with the bottom inset. The insets are
	 * returned unconsumed.
	 */
	private void applyDisplayCutouts(){

		ViewCompat. setOnApplyWindowInsetsListener(findViewById(R.id.header), (v, windowInsets) -> {
			Insets insets = windowInsets.getInsets(
					WindowInsetsCompat.Type.systemBars()
							| WindowInsetsCompat.Type.displayCutout());
			// Apply the system bar and cutout insets as padding.
			v.setPadding(insets.left, insets.top, insets.right, 0);
			findViewById(R.id.content_scrollbar).setPadding(insets.left, 0, insets.right,0);
			findViewById(R.id.footer).setPadding(insets.left, 0, insets.right,0);
			findViewById(R.id.main_layout).setPadding(0, 0, 0, insets.bottom);

			return windowInsets;
		});



	}

	/**
	 * Does nothing in the light theme. Otherwise it recolours backgrounds, labels and field text
	 * from the stored DarkTheme. The SRC_IN filters keep each drawable's shape but replace its
	 * colour with the text or header colour. The back button drawable is replaced even when that
	 * button is hidden.
	 */
	void UpdateTheme(){

		if(!isDarkTheme) return;

		DarkTheme darkTheme=Preferences.getDarkTheme(getBaseContext());

		RelativeLayout mainLayout=findViewById(R.id.main_layout);
		mainLayout.setBackgroundColor(darkTheme.getBackgroundColor());

		LinearLayout header_linearlayout=findViewById(R.id.header);
		header_linearlayout.setBackgroundColor(darkTheme.getHeaderColor());

		findViewById(R.id.drop_shadow_view).setBackgroundColor(darkTheme.getBackgroundColor());

		RelativeLayout footer=findViewById(R.id.footer);
		footer.setBackgroundColor(darkTheme.getBackgroundColor());

		TextView categoryNameText=findViewById(R.id.name_textview);
		categoryNameText.setTextColor(darkTheme.getTextColor());

		TextView categoryDescriptionText=findViewById(R.id.description_textview);
		categoryDescriptionText.setTextColor(darkTheme.getTextColor());

		categoryName.setTextColor(darkTheme.getTextColor());
		categoryDescription.setTextColor(darkTheme.getTextColor());

		PorterDuffColorFilter whiteColor=new PorterDuffColorFilter(darkTheme.getTextColor(), PorterDuff.Mode.SRC_IN);
		categoryName.getBackground().setColorFilter(whiteColor);
		categoryDescription.getBackground().setColorFilter(whiteColor);

		PorterDuffColorFilter headerColor=new PorterDuffColorFilter(darkTheme.getHeaderColor(), PorterDuff.Mode.SRC_IN);
		save.getBackground().setColorFilter(headerColor);
		cancel.getBackground().setColorFilter(headerColor);

		//Set button text color
		save.setTextColor(darkTheme.getMainButtonTextColor());
		cancel.setTextColor(darkTheme.getMainButtonTextColor());

		backButton.setBackgroundResource(darkTheme.getBackArrow());

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first avoids duplicate items if the menu is built again.
		menu.clear();
		getMenuInflater().inflate(R.menu.event_option_menu, menu);

		// Generate any additional actions that can be performed on the
		// overall list. This allows other applications to extend
		// our menu with their own actions.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// Adds entries for any activities that handle CATEGORY_ALTERNATIVE for this data URI.
		menu.addIntentOptions(
				Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, AddEvent.class), null, intent, 0, null);

		// In add mode there is no row to delete, so delete is hidden; in edit mode the bills item
		// is shown.
		if(is_update==false){
			MenuItem delete=menu.findItem(R.id.menu_delete);
			delete.setEnabled(false);
			delete.setVisible(false);
		}else{
			menu.findItem(R.id.menu_bills).setVisible(true);
		}
		// Sharing is always hidden on this screen.
		MenuItem share=menu.findItem(R.id.menu_share);
		share.setEnabled(false);
		share.setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}
	@Override	
	public boolean onOptionsItemSelected(MenuItem item) {
		// Built before the switch from Id; only the delete case uses it, and delete is shown only
		// in edit mode, where Id holds the loaded row.
		Uri uri =ContentUris.withAppendedId(getIntent().getData(), Id);
		Intent intent =null;		
		switch (item.getItemId()) {
		case R.id.menu_save:{
			// performClick goes through the Save listener, so the menu item follows the same
			// add-or-update choice.
			save.performClick();
			return true;
		}
		case R.id.menu_cancel:{
			finish();
			return true;
		}
		case R.id.menu_delete:{

			// Counts all categories; a count of exactly one means this is the last one and it is
			// kept.
			if(managedQuery(getIntent().getData(), CategoryList.PROJECTION, null, null,Category.DEFAULT_SORT_ORDER).getCount()==1){
				Toast.makeText(getBaseContext(),R.string.delete_error_only_one_category ,
						Toast.LENGTH_SHORT).show();
				return true;
			}
			getContentResolver().delete(uri, null, null);
			finish();
			return	true;
		}
		case R.id.menu_bills:{
			intent = new Intent(getBaseContext(), ViewBills.class);
			// The id travels as a String extra; for example, Id 7 is sent as "7".
			intent.putExtra(Event.CATERGORY_ID, ""+Id);
			startActivity(intent);
			return true;
		}
		}

		return super.onOptionsItemSelected(item);
	}

	

	/**
	 * The name is trimmed, so a whitespace-only name is rejected; the description is stored
	 * untrimmed.
	 */
	public void saveCategory(){
		String cName = categoryName.getText().toString().trim();	
		if(cName.length()==0){
			Toast.makeText(getBaseContext(),
					R.string.category_name_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// The name is bound as a parameter and compared whole, ignoring case, so "_" and "%" in it
		// match only themselves.
		String query=Category.CATERGORY_NAME+" = ? COLLATE NOCASE";
		String[] projection = {"_id"};
		// The duplicate check queries the intent's data URI while the insert uses
		// Category.CONTENT_URI; these are the same when the intent arrived without data.
		Cursor cursor = managedQuery(getIntent().getData(), projection, query, new String[]{cName},Category.DEFAULT_SORT_ORDER);
		if(cursor.getCount()>0){
			Toast.makeText(getBaseContext(),
					R.string.alert_duplicate_name_msg, Toast.LENGTH_SHORT).show();
			return;
		}
		DateSerializer dateserializer=new DateSerializer();
		ContentValues values = new ContentValues();
		values.put(Category.CATERGORY_NAME, cName);
		values.put(Category.CATERGORY_DESCRIPTION,categoryDescription.getText().toString()); 
		values.put(Category.CREATED_DATE, dateserializer.getSerializedDate());		

		getContentResolver().insert(Category.CONTENT_URI, values); 	

		Toast.makeText(getBaseContext(), resources.getString(R.string.category_added),
				Toast.LENGTH_SHORT).show();	
		finish();
	}


	public void updateCategory(){
		String cName = categoryName.getText().toString().trim();	
		if(cName.length()==0){
			Toast.makeText(getBaseContext(),
					resources.getString(R.string.category_name_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		// This excludes the row being edited from the duplicate check, so renaming "Food" to
		// "food" is allowed. For Id 5 the clause ends with "_id != 5".
		String query=Category.CATERGORY_NAME+" = ? COLLATE NOCASE AND _id != "+Id;
		String[] projection = {"_id"};
		Cursor cursor = managedQuery(getIntent().getData(), projection, query, new String[]{cName},Category.DEFAULT_SORT_ORDER);
		if(cursor.getCount()>0){
			Toast.makeText(getBaseContext(), resources.getString(R.string.alert_duplicate_name_msg), Toast.LENGTH_SHORT).show();
			return;
		}
		DateSerializer dateserializer=new DateSerializer();
		ContentValues values = new ContentValues();
		values.put(Category.CATERGORY_NAME, cName);
		values.put(Category.CATERGORY_DESCRIPTION,categoryDescription.getText().toString()); 
		// CREATED_DATE is set again to the current serialized date on each update.
		values.put(Category.CREATED_DATE, dateserializer.getSerializedDate());

		Uri uri =ContentUris.withAppendedId(getIntent().getData(), Id);
		getContentResolver().update(uri, values, null, null);
		Toast.makeText(getBaseContext(), resources.getString(R.string.category_updated),
				Toast.LENGTH_SHORT).show();
		finish();
	}



	/**
	 * Builds a focusable popup holding a ListView over popUpContents, with a width of 160 passed
	 * through Utils.GetDipsFromPixel and a height that wraps its content. This activity handles
	 * the item clicks.
	 */
	public PopupWindow popupWindowDogs() {

		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);
		ListView listViewDogs = new ListView(this);  
		listViewDogs.setBackgroundColor(Color.parseColor("#f9f8f9"));	
		listViewDogs.setDivider(new ColorDrawable(Color.parseColor("#f9f8f9")));
		// popUpContents must already be filled, as onCreate does before calling this.
		listViewDogs.setAdapter(dogsAdapter(popUpContents)); 
		listViewDogs.setScrollingCacheEnabled(false);				
		listViewDogs.setOnItemClickListener(this);	        
		popupWindow.setFocusable(true);		
		// some other visual settings
		popupWindow.setWidth(Utils.GetDipsFromPixel(160,getResources()));
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listViewDogs);

		return popupWindow;
	}

	/**
	 * getView ignores convertView and builds a new TextView for every row. It shows the label
	 * before "::" and stores the resource id after it as the tag.
	 */
	private ArrayAdapter<String> dogsAdapter(String dogArray[]) {

		ArrayAdapter<String> adapter =new ArrayAdapter<String>(this, 
				android.R.layout.simple_list_item_1, dogArray){

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				String values=getItem(position);
				String[] separated = values.split("::");
				String item=separated[0];
				String value=separated[1];
				TextView tView = new TextView(AddCategory.this);
				tView.setText(item);
				tView.setTag(value);
				tView.setTextSize(16);
				tView.setPadding(10, 10, 10, 10);
				tView.setTextColor(Color.parseColor("#3f3f3f")); 
				return tView;
			}
		};

		return adapter;		
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

		//Fade in the clicked item
		AddCategory addCategory = (AddCategory) v.getContext();
		Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
		// A 10 ms fade gives only a brief flash before the popup closes.
		fadeInAnimation.setDuration(10);
		v.startAnimation(fadeInAnimation);

		// dismiss the pop up
		addCategory.popupWindowDogs.dismiss();
		TextView tView =(TextView)v; 

		// The tag string is parsed back to the resource id stored when the entries were built,
		// then compared with the same R.string ids.
		int value=Integer.parseInt(tView.getTag().toString()) ;

		Intent intent =null;

		if (value==R.string.delete) {
			// As with the menu delete, the last category is kept.
			if(managedQuery(getIntent().getData(), CategoryList.PROJECTION, null, null,Category.DEFAULT_SORT_ORDER).getCount()==1){
				Toast.makeText(getBaseContext(),R.string.delete_error_only_one_category ,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Same deletion path as the delete menu item, using the row id loaded in onCreate.
			Uri uri =ContentUris.withAppendedId(getIntent().getData(), Id);
			getContentResolver().delete(uri, null, null);
			finish();

		}else if (value==R.string.menu_bills) {
			intent = new Intent(getBaseContext(), ViewBills.class);
			// The bills screen receives the category id as a String extra, as in the menu path.
			intent.putExtra(Event.CATERGORY_ID, ""+Id);
			startActivity(intent);
		} 
	}
}
