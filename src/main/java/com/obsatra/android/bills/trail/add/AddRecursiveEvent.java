/*
 * Activity with no layout that shows the download_pro message as a short toast and then finishes
 * straight away.
 */
package com.obsatra.android.bills.trail.add;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obsatra.android.bills.trail.R;

public class AddRecursiveEvent extends AppCompatActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Toast.makeText(getBaseContext(), R.string.download_pro, Toast.LENGTH_SHORT).show();
		finish();
	}
}
