/*
 * Password-gated launcher that applies the stored theme and language, clears notifications and
 * then routes to a home screen, with all of the gating done inside onCreate. With no stored
 * password it calls loadContent directly. Otherwise it shows a non-cancelable dialog whose OK
 * button compares the typed text with the stored password. A wrong entry dismisses the dialog and
 * calls onCreate(null), which sets the layout again and rebuilds the dialog in its incorrect
 * state, with the hint. loadContent reschedules reminders and opens LanguageList when no live
 * categories exist, or else the home screen for the stored style.
 */
package com.obsatra.android.bills.trail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatra.android.bills.trail.db.Category;
import com.obsatra.android.bills.trail.reminder.AlarmScheduler;

public class MainCopy extends TabActivity {
	
	Context context;
	
	TabHost tabHost;
	
	AlertDialog.Builder builder; 
	
	EditText passwordText;
	Dialog passwordDialog;
	
	/**
	 * Read by the next dialog build to choose the incorrect-password text and to decide whether
	 * the hint toast is shown.
	 */
	boolean isIncorrectPassword = false;
	/**
	 * Prevents a second dialog while one is up; it is set after show and cleared when OK dismisses
	 * the dialog.
	 */
	boolean isPasswordDialogVisible = false;

	boolean isDarkTheme = false;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	
    	isDarkTheme =  Preferences.getIsDarkTheme(getBaseContext());
    	if(isDarkTheme){
    		this.setTheme(R.style.AppThemeDark); 
    	}
    	
		super.onCreate(savedInstanceState);
		Utils.setLanguage(getBaseContext());
		this.setContentView(R.layout.tab);
		
		((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    	
    	context = this;
    	
    	 // No stored password means there is no lock, so routing happens straight away.
    	 if(Preferences.getPassword(getBaseContext())==null){
    		loadContent();
    	 }else{
    	   if(!isPasswordDialogVisible){
 			
 			passwordDialog = new Dialog(context,R.style.FullHeightDialog);
 			passwordDialog.setContentView(R.layout.password_dialog);
 			passwordDialog.setCancelable(false);
 	    	
 			TextView title = (TextView) passwordDialog.findViewById(R.id.title);
 			title.setText(R.string.security);
 			

 			TextView dialogText = (TextView) passwordDialog.findViewById(R.id.tvmessagedialogtext);
 			passwordText = (EditText) passwordDialog.findViewById(R.id.passwordtext);
 			
 			final Button ok =  (Button) passwordDialog.findViewById(R.id.bmessageDialogYes);
 					 
 					 if(isIncorrectPassword){
 						 dialogText.setText(R.string.incorrect_password);
 					 }else{
 						 dialogText.setText(R.string.enter_password);
 					 }
 					 
 					passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

 					passwordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
 		    			
 		    			@Override
 		    			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
 		    				// Back dismisses the dialog if it is shown and finishes the activity;
 		    				// returning false leaves the default handling in place.
 		    				if ((keyCode ==  KeyEvent.KEYCODE_BACK)) {
 		    				            	
 		    					if(isPasswordDialogVisible)passwordDialog.dismiss();
 		    					finish();
 		    				}else if ((keyCode ==  KeyEvent.KEYCODE_ENTER)) {
 		    				            	
 		    					// Enter is treated as a tap on OK for every key action it reports.
 		    					ok.performClick();
 		    				}
 		    				
 		    				return false;
 		    			}
 		    	});
 					 
 	    	ok.setOnClickListener(new View.OnClickListener() {
 	    		
 				public void onClick(View v) {
 					
 					
 					String matchPass = passwordText.getText().toString();

 					String curPass = Preferences.getPassword(getBaseContext());
 					
 					// Exact string comparison with the value read from Preferences at the moment
 					// OK is tapped.
 					if(matchPass.equals(curPass)){
 						
 						passwordDialog.dismiss();
 						isIncorrectPassword = false;
 						isPasswordDialogVisible = false;
 						
 						loadContent();
 					}
 					else{
 						
 						passwordDialog.dismiss();
 						isIncorrectPassword = true;
 						isPasswordDialogVisible = false;
 						
 						// Re-running onCreate with a null bundle calls super.onCreate and
 						// setContentView again, then builds a new dialog, since the visibility
 						// flag was just cleared.
 						onCreate(null);
 					}
 					
 				}
 	    	});

 	    	if(isDarkTheme){
 	    		DarkTheme darkTheme = Preferences.getDarkTheme(context);

 	    		title.setTextColor(darkTheme.getTitleColor());
 		 		title.setBackgroundColor(darkTheme.getHeaderColor());

 		 		((LinearLayout)passwordDialog.findViewById(R.id.title_layout)).setBackgroundColor(darkTheme.getHeaderColor());
 				((LinearLayout)passwordDialog.findViewById(R.id.layout_root)).setBackgroundColor(darkTheme.getBackgroundColor());
 				passwordDialog.findViewById(R.id.line_view).setBackgroundColor(darkTheme.getBackgroundColor());
 				
 				dialogText.setTextColor(darkTheme.getTextColor());
 				passwordText.setTextColor(darkTheme.getTextColor());
 				
 				PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(darkTheme.getTextColor(), PorterDuff.Mode.SRC_IN);
 				passwordText.getBackground().setColorFilter(colorFilter);
 				
 				PorterDuffColorFilter colorFilter2 = new PorterDuffColorFilter(darkTheme.getHeaderColor(), PorterDuff.Mode.SRC_IN);
 				ok.getBackground().setColorFilter(colorFilter2);
 				
 				ok.setTextColor(darkTheme.getMainButtonTextColor());
 			}
 			
 			passwordDialog.show();
 			isPasswordDialogVisible = true;
 			
 			// The hint toast is shown only after a wrong entry, and only for a non-empty stored
 			// hint.
 			if(isIncorrectPassword){
 				String hint = Preferences.getPasswordHint(context);
 				if(hint!=null&&hint.length()>0){
 					Toast.makeText(context, getResources().getString(R.string.hint)+" : "+hint, Toast.LENGTH_LONG).show();
 				}
 			}
    	   } 	 
    	 }
    }
    
    void loadContent(){
    	setAlarm();
		int homeScreenStyle = Preferences.getHomeScreenStyle(context);

		// Matches rows whose deleted flag is null or not Utils.IS_DELETED, so only live categories
		// are counted.
		final String  categorySelect = "( "+Category.IS_DELETED+" IS NULL  OR "+ Category.IS_DELETED+" != "+Utils.IS_DELETED+" ) ";

		Cursor categoryCursor = null;
		categoryCursor = this.managedQuery(Category.CONTENT_URI,
				new String[] {"_id", Category.CATERGORY_NAME },categorySelect,null,
				Category.DEFAULT_SORT_ORDER);

		// Only the row count is read; the cursor is closed right after, and any close error is
		// ignored.
		int categoryCount = categoryCursor.getCount();

		try{categoryCursor.close();}catch(Exception ex){}

		// No live categories sends the user to the language picker, which seeds the defaults.
		// Styles 1 to 3 each open their own home screen; any other value opens nothing and keeps
		// this activity.
		if (categoryCount == 0) {
			Intent newIntent = new Intent(context, LanguageList.class);
			startActivity(newIntent);

			finish();

		}
   	  else if(homeScreenStyle==1){
   	    	 Intent home = new Intent(context , DefaultTabsHomeScreen.class );
			startActivity(home);
			finish();
   	     }
   	     else if(homeScreenStyle==2){
      	    	Intent home = new Intent(context , NewTabsHomeScreen.class );
				startActivity(home);
				finish();
   	     }
      	else if(homeScreenStyle==3){
      		Intent home = new Intent(context , SlideMenuHomeScreen.class );
			startActivity(home);
			finish();
  	    }
    }
    
    /**
     * Schedules reminders at the stored hour and minute, first with the flag false and then with
     * it true.
     */
    protected void setAlarm(){
    	int hours = Preferences.getAlarmHours(context);
		int mins = Preferences.getAlarmMinutes(context);
		
		AlarmScheduler.SetAlarm(context,false,hours,mins);
		AlarmScheduler.SetAlarm(context,true,hours,mins);

    }
    
@Override
    protected void onResume() {
		super.onResume();
	}
}
