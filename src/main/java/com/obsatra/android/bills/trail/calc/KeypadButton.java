package com.obsatra.android.bills.trail.calc;

/**
 * Calculator keys: the text each key shows and the category that selects its background in
 * KeypadAdapter.
 */
public enum KeypadButton {
	C("C", KeypadButtonCategory.CLEAR),
	CE("CE", KeypadButtonCategory.CLEAR),
	BACKSPACE("<-", KeypadButtonCategory.CLEAR),
	PLUS("+", KeypadButtonCategory.OPERATOR),
	MINUS("-", KeypadButtonCategory.OPERATOR),
	MULTIPLY("*", KeypadButtonCategory.OPERATOR),
	DIV("/", KeypadButtonCategory.OPERATOR),
	ZERO("0", KeypadButtonCategory.NUMBER),
	ONE("1", KeypadButtonCategory.NUMBER),
	TWO("2", KeypadButtonCategory.NUMBER),
	THREE("3", KeypadButtonCategory.NUMBER),
	FOUR("4", KeypadButtonCategory.NUMBER),
	FIVE("5", KeypadButtonCategory.NUMBER),
	SIX("6", KeypadButtonCategory.NUMBER),
	SEVEN("7", KeypadButtonCategory.NUMBER),
	EIGHT("8", KeypadButtonCategory.NUMBER),
	NINE("9", KeypadButtonCategory.NUMBER),
	SIGN("+/-", KeypadButtonCategory.OTHER),
	// The calculator works with '.' whatever the locale, as its callers send and read amounts.
	DECIMAL_SEP(".", KeypadButtonCategory.OTHER),
	CALCULATE("=", KeypadButtonCategory.RESULT),
	DUMMY("", KeypadButtonCategory.DUMMY);

	CharSequence mText;
	KeypadButtonCategory mCategory;

	KeypadButton(CharSequence text, KeypadButtonCategory category) {
		mText = text;
		mCategory = category;
	}

	public CharSequence getText() {
		return mText;
	}
}
