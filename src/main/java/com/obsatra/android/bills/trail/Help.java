/*
 * Shows a bundled help or FAQ HTML page in a WebView under the app's header. onCreate sets the
 * window and theme before super.onCreate and configures the header buttons from preferences. It
 * then shows a loading dialog, which the WebViewClient dismisses when the page finishes, and picks
 * the asset from the intent's type extra. Back presses first step through the WebView's history,
 * and the loading dialog is dismissed on back and on destroy.
 */
package com.obsatra.android.bills.trail;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class Help extends AppCompatActivity {
	Button backButton;
	WebView webView;
	boolean isDarkTheme = false;
	
	/**
	 * Intent extra key read in onCreate. FAQ selects faq.html; HELP or any other value selects
	 * help.html, and a missing extra counts as HELP.
	 */
	public static final String TYPE = "type";
	public static int HELP = 1;
	public static int FAQ = 2;
    ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		try {
			EdgeToEdge.enable(this);
		} catch (Exception ignored) {

		}

		WindowInsetsControllerCompat wic = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
		wic.setAppearanceLightStatusBars(false);
		wic = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
		wic.setAppearanceLightNavigationBars(false);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			getWindow().setNavigationBarContrastEnforced(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode =
					WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
		isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
		// Applied before super.onCreate so the dark style governs the inflated layout.
		if(isDarkTheme)
			setTheme(R.style.AppThemeDark);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		
		TextView title = findViewById(R.id.title);
		Utils.setTitleFont(title, getBaseContext());
		
		Button navigationIcon = findViewById(R.id.recursive_icon);
		// The navigation and add buttons of the shared header are hidden on this screen.
		navigationIcon.setVisibility(View.GONE);
		Button add = findViewById(R.id.add);
		add.setVisibility(View.GONE);
		
		
		// The style button acts as the back arrow, shown only when the preference enables it.
		backButton = findViewById(R.id.style);
		boolean isShownBackButton = Preferences.getIsShownBackButton(getBaseContext());
		if(isShownBackButton) {
			backButton.setBackgroundResource(R.drawable.back);
			
			backButton.setVisibility(View.VISIBLE);
			
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View currentView) {
					finish();
				}
			});
		} else {
			backButton.setVisibility(View.GONE);
		}
		

		webView = (WebView) findViewById(R.id.content);
		WebSettings webSettings = webView.getSettings();
		
		webSettings.setBuiltInZoomControls(true);
		
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setFocusable(false);

        // An indeterminate, cancelable loading dialog, dismissed in onPageFinished once the asset
        // page has loaded.
        progressDialog = ProgressDialog.show(this, "", "Loading...", true);
        progressDialog.setCancelable(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            }
        });

		Intent data = getIntent();
		// For example, an intent with type 2 loads faq.html and titles the screen Faq, while type
		// 1 or no extra loads help.html.
		int type = data.getIntExtra(TYPE, HELP);
		if (type == FAQ)
		{
			webView.loadUrl("file:///android_asset/faq.html");
			title.setText("Faq");
		}
		else
		{
			webView.loadUrl("file:///android_asset/help.html");
			title.setText("Help");
		}

		// Must run after backButton is assigned, because it swaps the button's arrow for the dark
		// theme's drawable.
		UpdateTheme();

		applyDisplayCutouts();
	}

	/**
	 * Pads the header for the top and side insets and gives the web view side and bottom margins,
	 * so the page stays clear of the system bars and cutouts.
	 */
	private void applyDisplayCutouts() {
		final View rootView = findViewById(R.id.header);
		ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsetsCompat) -> {
			// Get the insets that represent the system bars
			// and display cutouts.
			Insets insets = windowInsetsCompat.getInsets(
					WindowInsetsCompat.Type.systemBars() |
							WindowInsetsCompat.Type.displayCutout()
			);

			// Apply the insets as padding to the view.
			v.setPadding(insets.left, insets.top, insets.right, 0);

			View contentView = findViewById(R.id.content);
			ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams)contentView.getLayoutParams();
			layoutParam.setMargins(insets.left,0, insets.right, insets.bottom);
			// Return the insets unconsumed so they keep passing
			// down to descendant views.
			return windowInsetsCompat;
		});
	}
	
	void UpdateTheme()
	{
		// The light theme keeps the colours from the layout.
		if(!isDarkTheme)
			return;
		
		DarkTheme darkTheme = Preferences.getDarkTheme(getBaseContext());
		
		LinearLayout bg = findViewById(R.id.main_layout);
		bg.setBackgroundColor(darkTheme.getBackgroundColor());
		
		LinearLayout header = findViewById(R.id.header);
		header.setBackgroundColor(darkTheme.getHeaderColor());
        View shadow = findViewById(R.id.drop_shadow_view);
        shadow.setBackgroundColor(darkTheme.getBackgroundColor());
		
		backButton.setBackgroundResource(darkTheme.getBackArrow());
	}
	@Override
	public void onBackPressed()
	{ 
        // A visible loading dialog is dismissed and the activity finished before the usual back
        // handling runs.
        if(progressDialog != null && progressDialog.isShowing())
        {

            progressDialog.dismiss();
            finish();
        }
		// The WebView's history is walked back first; only at its first page does back go to the
		// default handling.
		if(webView.canGoBack() == true){
			webView.goBack();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy()
	{
		// A dialog still showing would leak this activity's window; a recreated screen shows its own.
		if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
		super.onDestroy();
	}
	
}
