package com.obsatra.android.bills.trail.popup;

/**
 * One entry of a QuickAction popup: an action id handed back on click, a title and the colour
 * the title is drawn in (0 keeps the layout's own colour).
 */
public class ActionItem {

	private int actionId = -1;
	private String title;
	private int textColor;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextColor() {
		return textColor;
	}
}
