/*
 * Entry activity that gates the app behind an optional password and then routes to a home screen.
 * onCreate applies the theme and language, clears all notifications and calls init. With no stored
 * password, init goes straight to loadContent. Otherwise it builds a non-cancelable dialog whose
 * OK button compares the typed text with the stored password; a wrong entry dismisses the dialog
 * and calls init again to show the incorrect-password message and the hint. loadContent
 * reschedules reminders, then opens LanguageList when no live categories exist, or else the home
 * screen for the stored style, finishing this activity in each of those cases.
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

public class Main extends TabActivity {
	
	Context context;
	
	TabHost tabHost;
	
	AlertDialog.Builder builder; 
	
	EditText passwordText;
	Dialog passwordDialog;
	
	/**
	 * Set after a wrong entry so the next dialog built by init shows the incorrect-password text
	 * and the hint toast.
	 */
	boolean isIncorrectPassword = false;
	/**
	 * Keeps init from building a second dialog while one is showing; it is set right after show
	 * and cleared whenever OK dismisses the dialog.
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

		init();
    }
    
    void init(){
    	context = this;
    	
   	 // A null stored password means there is no lock, so content loads at once.
   	 if(Preferences.getPassword(getBaseContext())==null){
   		loadContent();
   	 }else{
   	   if(!isPasswordDialogVisible){
			
			passwordDialog = new Dialog(context,R.style.FullHeightDialog);
			passwordDialog.setContentView(R.layout.password_dialog);
			// Not cancelable, so touches outside cannot skip the check; only OK or the back key
			// leave the dialog.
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
		    				// Back closes the dialog and finishes the whole activity rather than
		    				// showing content; returning false keeps the default key handling.
		    				if ((keyCode ==  KeyEvent.KEYCODE_BACK)) {
		    				            	
		    					if(isPasswordDialogVisible)passwordDialog.dismiss();
		    					finish();
		    				}else if ((keyCode ==  KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_UP) {
		    				            	
		    					// Enter, on key release only, acts as a tap on OK, so one press
		    					// runs one check.
		    					ok.performClick();
		    				}
		    				
		    				return false;
		    			}
		    	});
					 
	    	ok.setOnClickListener(new View.OnClickListener() {
	    		
				public void onClick(View v) {
					
					
					String matchPass = passwordText.getText().toString();

					String curPass = Preferences.getPassword(getBaseContext());
					
					// Compared with equals against the value read from Preferences now, so case
					// and whitespace must match exactly.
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
						
						// Re-entering init rebuilds and shows a fresh dialog in the incorrect
						// state, because the visibility flag was just cleared.
						init();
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
			
			// The hint toast appears only after a wrong entry, and only when a non-empty hint is
			// stored.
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

		// Selects categories whose deleted flag is null or differs from Utils.IS_DELETED, that is,
		// rows not marked deleted.
		final String  categorySelect = "( "+Category.IS_DELETED+" IS NULL  OR "+ Category.IS_DELETED+" != "+Utils.IS_DELETED+" ) ";

		Cursor categoryCursor = null;
		categoryCursor = this.managedQuery(Category.CONTENT_URI,
				new String[] {"_id"},categorySelect,null,
				Category.DEFAULT_SORT_ORDER);
		// Only the count is needed, so the cursor is closed immediately; any failure while closing
		// is ignored.
		int categoryCount = categoryCursor.getCount();
		try{categoryCursor.close();}catch(Exception ex){}
		// Zero live categories means first run, so the language picker opens and seeds the
		// defaults. A style value other than 1, 2 or 3 starts nothing and leaves this activity
		// open.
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
     * Schedules reminders at the stored hour and minute, once with the flag false and once with it
     * true.
     */
    protected void setAlarm(){
    	int hours = Preferences.getAlarmHours(context);
		int mins = Preferences.getAlarmMinutes(context);
		
		AlarmScheduler.SetAlarm(context,false,hours,mins);
		AlarmScheduler.SetAlarm(context,true,hours,mins);

    }
    

    protected void onResume() {
		super.onResume();
	}
}
