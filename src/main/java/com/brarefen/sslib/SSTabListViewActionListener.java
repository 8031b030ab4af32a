/*
 * Callback for a tab list view, adding tab selection to list actions.
 */
package com.brarefen.sslib;

public interface SSTabListViewActionListener extends SSListViewActionListener {
	void onTabListViewTabSelected(int index);
}
