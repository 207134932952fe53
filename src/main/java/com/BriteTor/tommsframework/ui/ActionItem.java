package com.BriteTor.tommsframework.ui;

import android.graphics.drawable.Drawable;

/**
 * One row of a QuickAction popup: the id handed back on a click, its title and its icon.
 */
public class ActionItem {
	private final int actionId_;
	private final String title_;
	private final Drawable icon_;

	public ActionItem(int actionId, String title, Drawable icon) {
		actionId_ = actionId;
		title_ = title;
		icon_ = icon;
	}

	public int getActionId() {
		return actionId_;
	}

	public String getTitle() {
		return title_;
	}

	public Drawable getIcon() {
		return icon_;
	}
}
