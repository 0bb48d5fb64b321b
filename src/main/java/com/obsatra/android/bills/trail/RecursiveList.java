/*
 * Shows a brief toast asking the user to download the pro version, then finishes at once without
 * showing any layout.
 */
package com.obsatra.android.bills.trail;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class RecursiveList extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(getBaseContext(),
				R.string.download_pro, Toast.LENGTH_SHORT).show();

		finish();
	}
}
