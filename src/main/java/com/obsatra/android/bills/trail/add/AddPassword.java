/*
 * Lets the user set, change or remove the app password from one screen, whose mode depends on
 * whether a password is already stored. onCreate reads the stored password once into
 * isPasswordProtected, and that flag sets the button labels, decides whether the old-password row
 * is shown, and picks which of savePassword, updatePassword or removePassword the two buttons
 * call. updatePassword and removePassword both compare the typed old password with the stored one
 * first. updatePassword then hands off to savePassword, which runs the checks on the new password
 * and stores it. When the dark theme preference is on, the style is applied before super.onCreate
 * and UpdateTheme recolors the views after they are bound.
 */
package com.obsatra.android.bills.trail.add;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.obsatra.android.bills.trail.DarkTheme;
import com.obsatra.android.bills.trail.Preferences;
import com.obsatra.android.bills.trail.R;
import com.obsatra.android.bills.trail.Utils;

public class AddPassword extends AppCompatActivity {
	EditText oldPassword;
	EditText newPassword;
	EditText newPasswordAgain;
	EditText hint;
	Button save;
	Button cancel;
	Button backButton;
	TableRow oldPasswordRow;
	/**
	 * Cached in onCreate and used only to load the toast message strings.
	 */
	private Resources resources;
	/**
	 * Set in onCreate from whether a password is stored; both click listeners read it, so it fixes
	 * the screen's mode for the life of the activity.
	 */
	boolean isPasswordProtected = false;
	/**
	 * Read before super.onCreate so the dark style can be set in time; UpdateTheme returns at once
	 * when it is false.
	 */
	boolean isDarkTheme = false;
	
	protected void onCreate(Bundle savedInstanceState) {
        // Any exception from enabling edge-to-edge drawing is ignored, so onCreate carries on and
        // the screen still opens.
        try {
            EdgeToEdge.enable(this);
        }catch (Exception ignored){}
        // Passing false selects light-colored icons in the status bar here and in the navigation
        // bar on the next line.
        WindowCompat.getInsetsController(getWindow(),getWindow().getDecorView()).setAppearanceLightStatusBars(false);
        WindowCompat.getInsetsController(getWindow(),getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
        // From API 29 the system may draw a contrast scrim behind the navigation bar; the version
        // check avoids calling this method on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }
        // Lets content extend into short-edge display cutouts on API 28 and later;
        // applyDisplayCutouts pads it back out of them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        
        // setTheme has to run before super.onCreate and setContentView, or the inflated views
        // would not pick up the dark style.
        isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
        if (isDarkTheme) {
            setTheme(R.style.AppThemeDark);
        }
		super.onCreate(savedInstanceState);
        
        // Runs before setContentView, so the layout's strings are inflated after the language
        // call.
        Utils.setLanguage(getBaseContext());
		setContentView(R.layout.add_password);
		// Resources
		resources = getResources();
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.LPassword);
        Utils.setTitleFont(title, this);
		
		// The header's add and recursive_icon buttons are hidden on this screen, and the style
		// button acts as a back button only when the preference allows it.
		Button recursiveIcon = (Button) findViewById(R.id.recursive_icon);
		Button add = (Button) findViewById(R.id.add);
		add.setVisibility(View.GONE);
		recursiveIcon.setVisibility(View.GONE);
		backButton = (Button) findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(getBaseContext())) {
			backButton.setBackgroundResource(R.drawable.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		} else {
			backButton.setVisibility(View.GONE);
		}
		
		oldPasswordRow = (TableRow) findViewById(R.id.old_password_row);
		oldPassword = (EditText) findViewById(R.id.old_password);
		newPassword = (EditText) findViewById(R.id.new_password);
		newPasswordAgain = (EditText) findViewById(R.id.new_password_again);
		hint = (EditText) findViewById(R.id.hint);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		
		// A null stored password means none is set; any non-null value puts the screen in update
		// mode.
		if (Preferences.getPassword(getBaseContext()) == null) {
			isPasswordProtected = false;
		} else {
			isPasswordProtected = true;
		}
		
		// In update mode the old-password row stays visible and the buttons read update and
		// disable. Otherwise the row is hidden and the buttons read set and cancel.
		if (isPasswordProtected) {
			newPassword.setHint(R.string.new_password);
			newPasswordAgain.setHint(R.string.reenterpasswd);
			oldPassword.setHint(R.string.LPassword);
			save.setText(R.string.update);
			cancel.setText(R.string.disable);
		} else {
			oldPasswordRow.setVisibility(View.GONE);
			newPassword.setHint(R.string.new_password);
			newPasswordAgain.setHint(R.string.reenterpasswd);
			save.setText(R.string.LSetPass);
			cancel.setText(R.string.cancel);
		}
		
		// When a password exists, save goes through updatePassword, so the old password is
		// verified before the new one is stored.
		save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isPasswordProtected) {
					updatePassword();
				} else {
					savePassword();
				}
			}
		});
		
		// Cancel doubles as disable: in update mode it removes the password after checking the old
		// one, otherwise it only closes the screen.
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isPasswordProtected) {
					removePassword();					
				} else {
					finish();	
				}
			}
		});
		
		// Prefills any stored hint, so saving without touching the hint field keeps it.
		String extractedHint = Preferences.getPasswordHint(getBaseContext());
		if (extractedHint != null) {
			hint.setText(extractedHint);
		}
		
		// Called after every field is bound, because UpdateTheme uses the fields and backButton.
		UpdateTheme();
		applyDisplayCutouts();
	}

    /**
     * Pads the header by the combined system-bar and cutout insets on the left, top and right. The
     * table and footer get only the side insets, and the main layout gets the bottom inset. For
     * example, insets of left 80, top 24 and bottom 48 give the header padding (80, 24, right, 0)
     * and the main layout a bottom padding of 48.
     */
    private void applyDisplayCutouts() {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header), (v, insets) -> {
            Insets cutoutInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(cutoutInsets.left, cutoutInsets.top, cutoutInsets.right, 0);
            findViewById(R.id.table_layout).setPadding(cutoutInsets.left, 0, cutoutInsets.right, 0);
            findViewById(R.id.footer).setPadding(cutoutInsets.left, 0, cutoutInsets.right, 0);
            findViewById(R.id.main_layout).setPadding(0, 0, 0, cutoutInsets.bottom);
            return insets;
        });
    }

    /**
     * All colors come from the stored DarkTheme. Buttons and field backgrounds are tinted with
     * SRC_IN filters, which keep each drawable's shape but replace its color: the header color for
     * the buttons and the text color for the field backgrounds.
     */
    void UpdateTheme(){
		if ( isDarkTheme == false) return;
		
		DarkTheme darkTheme = Preferences.getDarkTheme(getBaseContext());
		
		RelativeLayout main = (RelativeLayout) findViewById(R.id.main_layout);
		main.setBackgroundColor(darkTheme.getBackgroundColor());

		LinearLayout header = (LinearLayout) findViewById(R.id.header);
		header.setBackgroundColor(darkTheme.getHeaderColor());
		
		View dropshadow = findViewById(R.id.drop_shadow_view);
		dropshadow.setBackgroundColor(darkTheme.getBackgroundColor());
		
		RelativeLayout footer = (RelativeLayout) findViewById(R.id.footer);
		footer.setBackgroundColor(darkTheme.getBackgroundColor());
		
		TextView old_password_text = (TextView) findViewById(R.id.old_password_textview);
		old_password_text.setTextColor(darkTheme.getTextColor());
		TextView new_password_text = (TextView) findViewById(R.id.new_password_textview);
		new_password_text.setTextColor(darkTheme.getTextColor());
		TextView reenter_password_text = (TextView) findViewById(R.id.password_again_textview);
		reenter_password_text.setTextColor(darkTheme.getTextColor());
		TextView hint_text = (TextView) findViewById(R.id.hint_textview);
		hint_text.setTextColor(darkTheme.getTextColor());
		
		oldPassword.setTextColor(darkTheme.getTextColor());
		newPassword.setTextColor(darkTheme.getTextColor());
		newPasswordAgain.setTextColor(darkTheme.getTextColor());
		hint.setTextColor(darkTheme.getTextColor());
		
		PorterDuffColorFilter buttons = new PorterDuffColorFilter(darkTheme.getHeaderColor(), PorterDuff.Mode.SRC_IN);
		save.getBackground().setColorFilter(buttons);
		cancel.getBackground().setColorFilter(buttons);

		PorterDuffColorFilter borders = new PorterDuffColorFilter(darkTheme.getTextColor(), PorterDuff.Mode.SRC_IN);
		oldPassword.getBackground().setColorFilter(borders);
		newPassword.getBackground().setColorFilter(borders);
		newPasswordAgain.getBackground().setColorFilter(borders);
		hint.getBackground().setColorFilter(borders);
		
		save.setTextColor(darkTheme.getMainButtonTextColor());
		cancel.setTextColor(darkTheme.getMainButtonTextColor());
		
		// Replaces the back drawable set in onCreate, even when the button is hidden.
		backButton.setBackgroundResource(darkTheme.getBackArrow());
		
	}
	
	
	/**
	 * Checks the new password in order: not empty, at least 5 characters, then equal to the
	 * repeated entry. The first failed check shows its toast and returns without saving. For
	 * example, "abcd" fails the length check, and "abcde" with a repeat of "abcdf" fails the match
	 * check. On success it stores the password and hint, then closes the screen.
	 */
	protected void savePassword() {
		
		String password = newPassword.getText().toString();
		String passwordAgain = newPasswordAgain.getText().toString();
		
		// The empty case is tested before the length case so that it gets its own message instead
		// of the length one.
		if(password.length() == 0)
		{
			Toast.makeText(getBaseContext(), resources.getString(R.string.empty_newpassword), Toast.LENGTH_LONG).show();
			return;
		}
		
		if(password.length() < 5)
		{
			Toast.makeText(getBaseContext(), resources.getString(R.string.newpassword_length), Toast.LENGTH_LONG).show();	
			return;
		}
		
		if(!password.equals(passwordAgain))
		{
			Toast.makeText(getBaseContext(), resources.getString(R.string.password_notmatch), Toast.LENGTH_LONG).show();
			return;
		}
	
		// The hint is stored exactly as typed, so an empty field stores an empty hint.
		String hintText = hint.getText().toString();
		Preferences.savePassword(getBaseContext(), password);
		Preferences.savePasswordHint(getBaseContext(), hintText);
		
		Toast.makeText(getBaseContext(), resources.getString(R.string.enabled), Toast.LENGTH_LONG).show();
		finish();
		
	}
	
	/**
	 * Needs a non-empty old password that matches the stored one by exact string equality before
	 * it delegates to savePassword.
	 */
	protected void updatePassword() {
		
		String old = oldPassword.getText().toString();
		
		if (old.length() == 0) {
			Toast.makeText(getBaseContext(), resources.getString(R.string.enter_password), Toast.LENGTH_LONG).show();
			return;
		}
		
		// Check that the entered old password matches the saved one
		String password = Preferences.getPassword(getBaseContext());
		if (!password.equals(old)) {
			Toast.makeText(getBaseContext(), resources.getString(R.string.incorrect_passwd), Toast.LENGTH_LONG).show();
			return;						
		}
		// savePassword finishes the activity only on success. If its checks fail, the user stays
		// on this screen with the old password still entered.
		savePassword();
	}
	
	/**
	 * Runs the same old-password check as updatePassword. It then clears both the password and the
	 * hint by saving null, which onCreate later reads as no password set.
	 */
	protected void removePassword() {
		
		String old = oldPassword.getText().toString();
		if (old.length() == 0) {
			Toast.makeText(getBaseContext(), resources.getString(R.string.enter_password), Toast.LENGTH_LONG).show();
			return;						
		}
		
		// Check that the entered old password matches the saved one
		String password = Preferences.getPassword(getBaseContext());
		if (!password.equals(old)) {
			Toast.makeText(getBaseContext(), resources.getString(R.string.incorrect_passwd), Toast.LENGTH_LONG).show();
			return;						
		}
		
		Preferences.savePassword(getBaseContext(), null);
		Preferences.savePasswordHint(getBaseContext(), null);
		Toast.makeText(getBaseContext(), resources.getString(R.string.disabled), Toast.LENGTH_LONG).show();
		finish();
	}
	
}
