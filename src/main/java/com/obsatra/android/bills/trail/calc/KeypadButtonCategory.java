/*
 * Groups keypad keys so KeypadAdapter can choose each button's styling.
 */
package com.obsatra.android.bills.trail.calc;

/**
 * Keypad button category.
 */
public enum KeypadButtonCategory {
	MEMORYBUFFER, NUMBER, OPERATOR, DUMMY, CLEAR, RESULT, OTHER;
}
