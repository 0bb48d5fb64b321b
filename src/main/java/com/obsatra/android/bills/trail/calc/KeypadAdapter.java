/*
 * Supplies the calculator keypad as twenty Button views, one for each KeypadButton in a fixed
 * array. getView builds a new button or reuses convertView, picks a background by the key's
 * category and sets its label and text color. It tags each button with its KeypadButton and gives
 * it the one shared click listener. The dark-theme flag and theme are read from Preferences once,
 * in the constructor. When the flag is set, they replace the category background and text color.
 */
package com.obsatra.android.bills.trail.calc;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.obsatra.android.bills.trail.DarkTheme;
import com.obsatra.android.bills.trail.Preferences;
import com.obsatra.android.bills.trail.R;

public class KeypadAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Array order fixes each key's position, and both getItem and getView index straight into it.
	 */
	private KeypadButton mButtons[] = { 
			KeypadButton.C, KeypadButton.CE, KeypadButton.BACKSPACE, KeypadButton.PLUS,
			KeypadButton.SEVEN, KeypadButton.EIGHT, KeypadButton.NINE, KeypadButton.DIV,
			KeypadButton.FOUR, KeypadButton.FIVE, KeypadButton.SIX, KeypadButton.MULTIPLY,
			KeypadButton.ONE, KeypadButton.TWO, KeypadButton.THREE, KeypadButton.MINUS,
			KeypadButton.SIGN, KeypadButton.ZERO, KeypadButton.DECIMAL_SEP, KeypadButton.CALCULATE };

	private OnClickListener mOnButtonClick;

	/**
	 * getView attaches whatever listener is current, so set it before views are built or rebound.
	 */
	public void setOnButtonClickListener(OnClickListener listener) {
		mOnButtonClick = listener;
	}

	public KeypadAdapter(Context context) {
		mContext = context;
		// Read only here, so a theme change after construction has no effect on this adapter.
		isDarkTheme = Preferences.getIsDarkTheme(context);
		darkTheme = Preferences.getDarkTheme(context);
	}

	public int getCount() {
		return mButtons.length;
	}

	public Object getItem(int position) {
		return mButtons[position];
	}	

	/**
	 * Every item gets id 0, so ids cannot tell keys apart; the button tag carries the key instead.
	 */
	public long getItemId(int position) {
		return 0;
	}
	
	boolean isDarkTheme = false;
	DarkTheme darkTheme;
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Button button;
		if (convertView == null) {
			button = new Button(mContext);
		} else {
			// The cast assumes convertView is a Button made by this method.
			button = (Button) convertView;
		}
		
		final KeypadButton keypadButton = mButtons[position];
		switch(keypadButton.mCategory) {
			case MEMORYBUFFER:{
				button.setBackgroundResource(R.drawable.keypadmembuffer1);
				break;
			}		
			case CLEAR:{
				button.setBackgroundResource(R.drawable.keypadclear1);
				break;
			}
			case NUMBER:{
				button.setBackgroundResource(R.drawable.keypad1);
				break;
			}
			case OPERATOR:{
				button.setBackgroundResource(R.drawable.keypadop1);
				break;
			}			
			case OTHER:{
				button.setBackgroundResource(R.drawable.keypadother1);
				break;
			}			
			case RESULT:{
				button.setBackgroundResource(R.drawable.keypadresult1);
				break;
			}
			case DUMMY:{
				button.setBackgroundResource(R.drawable.appvertical1);
				break;
			}
			default:{
				button.setBackgroundResource(R.drawable.keypad1);	
			}
		}
		if (!(keypadButton == KeypadButton.DUMMY))
			button.setOnClickListener(mOnButtonClick);
		else button.setClickable(false);
		// The shared listener can recover the pressed key with getTag.
		button.setTag(keypadButton);		
		button.setText(mButtons[position].getText());
		if(keypadButton.mCategory == KeypadButtonCategory.RESULT)
			button.setTextColor(mContext.getResources().getColor(R.color.title));
		else
			button.setTextColor(mContext.getResources().getColor(R.color.line_color));
		// Replaces the text set above with a glyph from an HTML character entity.
		if (mButtons[position].equals(KeypadButton.BACKSPACE)) {
			button.setText(Html.fromHtml("&#8592;"));
		}
		button.setTextSize(18);
		button.setTypeface(Typeface.DEFAULT_BOLD);
		// Runs last, so the theme drawable and color win over the category styling.
		if (isDarkTheme) {
			button.setBackgroundResource(darkTheme.getCalcButtonsDrawable());
			button.setTextColor(darkTheme.getCalcButtonsTextColor());
		}
		return button;
	}
}
