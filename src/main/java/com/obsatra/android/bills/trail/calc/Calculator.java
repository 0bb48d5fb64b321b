/*
 * Runs a two-operand keypad calculator whose state lives in three fields: the running total, the
 * pending operator key, and a flag telling whether the next digit starts a new number. Each keypad
 * button carries its KeypadButton as the view tag. ProcessKeypadInput switches on that button's
 * category to update the state and both text views: txtInput shows the current number and txtStack
 * the total with its operator. evaluate, parse and format do the arithmetic and convert between
 * text and double, always with '.' as the separator.
 */
package com.obsatra.android.bills.trail.calc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obsatra.android.bills.trail.DarkTheme;
import com.obsatra.android.bills.trail.Preferences;
import com.obsatra.android.bills.trail.R;
import com.obsatra.android.bills.trail.Utils;
import com.obsatra.android.bills.trail.db.Event;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A keypad calculator. Started with Utils.CALC_FROM_PAYMENT, it takes the amount extra (with '.')
 * as its first number, and "=" hands the result back under Utils.CALC_VALUE with result code
 * Utils.CALC_RESPONSE.
 */
public class Calculator extends AppCompatActivity {

	TextView txtStack;
	TextView txtInput;
	Button backButton;
	boolean isDarkTheme = false;
	boolean isFromPayment = false;

	// The first operand and the operator waiting for the second one; null when none is pending.
	double mAccumulator = 0;
	KeypadButton mPendingOperator = null;
	// True when the next digit starts a new number instead of extending the shown one.
	boolean mResetInput = true;

	// Amounts go in and out with '.', so the format ignores the locale.
	static final DecimalFormat FORMAT = new DecimalFormat("0.##########", new DecimalFormatSymbols(Locale.US));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isDarkTheme = Preferences.getIsDarkTheme(getBaseContext());
		if (isDarkTheme)
			setTheme(R.style.AppThemeDark);

		super.onCreate(savedInstanceState);
		Utils.setLanguage(getBaseContext());
		setContentView(R.layout.calculator);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.calculator);
		Utils.setTitleFont(title, this);
		findViewById(R.id.recursive_icon).setVisibility(View.GONE);
		findViewById(R.id.add).setVisibility(View.GONE);

		backButton = (Button) findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(getBaseContext())) {
			backButton.setBackgroundResource(R.drawable.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			backButton.setVisibility(View.GONE);
		}

		txtStack = (TextView) findViewById(R.id.txtStack);
		txtInput = (TextView) findViewById(R.id.txtInput);
		txtStack.setText("");
		txtInput.setText("0");

		Intent intent = getIntent();
		// Only the presence of the CALC_FROM_PAYMENT extra matters, not its value.
		isFromPayment = intent.hasExtra(Utils.CALC_FROM_PAYMENT);
		if (intent.hasExtra(Event.AMOUNT)) {
			try {
				// A passed amount is reformatted, so 12.50 shows as 12.5, and text that does not
				// parse leaves 0 shown. mResetInput stays true, so a typed digit replaces the
				// amount while an operator uses it as the first number.
				txtInput.setText(format(Double.parseDouble(intent.getStringExtra(Event.AMOUNT))));
			} catch (NumberFormatException e) {
			}
		}

		KeypadAdapter keypadAdapter = new KeypadAdapter(this);
		keypadAdapter.setOnButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProcessKeypadInput((KeypadButton) v.getTag());
			}
		});
		GridView grdButtons = (GridView) findViewById(R.id.grdButtons);
		grdButtons.setAdapter(keypadAdapter);

		if (isDarkTheme) {
			DarkTheme darkTheme = Preferences.getDarkTheme(getBaseContext());
			findViewById(R.id.main_layout).setBackgroundColor(darkTheme.getBackgroundColor());
			findViewById(R.id.header).setBackgroundColor(darkTheme.getHeaderColor());
			backButton.setBackgroundResource(darkTheme.getBackArrow());
			txtStack.setTextColor(darkTheme.getTextColor());
			txtInput.setTextColor(darkTheme.getTextColor());
		}
	}

	void ProcessKeypadInput(KeypadButton keypadButton) {
		String input = txtInput.getText().toString();
		switch (keypadButton.mCategory) {
		case NUMBER:
			// A digit replaces the shown number after an operator, a result or a clear, or when
			// the display is 0. After SIGN on 0 the display is -0, so 7 gives -7 rather than -07.
			if (mResetInput || input.equals("0"))
				input = keypadButton.getText().toString();
			else if (input.equals("-0"))
				input = "-" + keypadButton.getText();
			else
				input += keypadButton.getText();
			mResetInput = false;
			txtInput.setText(input);
			break;
		// Operators chain left to right without precedence: for 2 + 3 *, the star first computes 2
		// + 3 = 5, shows 5, and then waits for the number to multiply by.
		case OPERATOR:
			// A second operator right after the first only replaces it.
			if (mPendingOperator == null || !mResetInput)
				mAccumulator = (mPendingOperator == null) ? parse(input) : evaluate(mAccumulator, mPendingOperator, parse(input));
			mPendingOperator = keypadButton;
			mResetInput = true;
			txtInput.setText(format(mAccumulator));
			txtStack.setText(format(mAccumulator) + " " + keypadButton.getText());
			break;
		// With no pending operator, = only reformats the shown number. After 5 + 3 it shows 8 and
		// clears the pending state, so a next operator starts from 8.
		case RESULT:
			double result = parse(input);
			if (mPendingOperator != null)
				result = evaluate(mAccumulator, mPendingOperator, result);
			mPendingOperator = null;
			mResetInput = true;
			txtStack.setText("");
			txtInput.setText(format(result));
			// Only a calculator opened for a payment returns its result. The formatted result goes
			// back under CALC_VALUE with CALC_RESPONSE as the result code, and the screen closes.
			if (isFromPayment) {
				Intent data = new Intent();
				data.putExtra(Utils.CALC_VALUE, format(result));
				setResult(Utils.CALC_RESPONSE, data);
				finish();
			}
			break;
		case CLEAR:
			// C resets everything. CE, or any clear right after an operator or result, only zeroes
			// the shown number. Otherwise the key deletes the last character, so 12 becomes 1 and
			// -5 becomes 0.
			if (keypadButton == KeypadButton.C) {
				mPendingOperator = null;
				mAccumulator = 0;
				txtStack.setText("");
				input = "0";
			} else if (keypadButton == KeypadButton.CE || mResetInput) {
				input = "0";
			} else {
				input = input.substring(0, input.length() - 1);
				if (input.length() == 0 || input.equals("-"))
					input = "0";
			}
			// A display of 0 counts as fresh input, so the next digit replaces it.
			mResetInput = input.equals("0");
			txtInput.setText(input);
			break;
		case OTHER:
			// A separator on fresh input starts 0., and a second separator within the same number
			// is ignored.
			if (keypadButton == KeypadButton.DECIMAL_SEP) {
				if (mResetInput)
					input = "0.";
				else if (!input.contains("."))
					input += ".";
			} else if (keypadButton == KeypadButton.SIGN) {
				// Toggles a leading minus, so 0 becomes -0, which the digit branch handles.
				input = input.startsWith("-") ? input.substring(1) : "-" + input;
			}
			mResetInput = false;
			txtInput.setText(input);
			break;
		default:
			break;
		}
	}

	/**
	 * Applies the pending operator; a key that is not one of the four operators returns the second
	 * number unchanged.
	 */
	static double evaluate(double first, KeypadButton operator, double second) {
		switch (operator) {
		case PLUS:
			return first + second;
		case MINUS:
			return first - second;
		case MULTIPLY:
			return first * second;
		case DIV:
			// Division by zero gives 0 rather than an infinite amount.
			return (second == 0) ? 0 : first / second;
		default:
			return second;
		}
	}

	/**
	 * Text Java cannot parse counts as 0, while a trailing separator still parses, so 3. is 3.0.
	 */
	static double parse(String input) {
		try {
			return Double.parseDouble(input);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Gives up to ten decimals with '.' and drops trailing zeros: 8.0 shows as 8 and 1 / 3 as
	 * 0.3333333333.
	 */
	static String format(double value) {
		return FORMAT.format(value);
	}
}
