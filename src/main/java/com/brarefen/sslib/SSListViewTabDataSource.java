/*
 * Feeds a list a single tab row built from the titles given to the constructor; null or empty
 * titles leave that row with no tabs, and reloading fetches nothing and completes synchronously.
 */
package com.brarefen.sslib;

import android.content.Context;

import java.util.ArrayList;

public class SSListViewTabDataSource extends SSListViewDataSource {
	
	private SSListViewTabItem item;
	
	public SSListViewTabDataSource(Context context) {
		this(context, null, null);
	}
	
	public SSListViewTabDataSource(Context context, SSTabListViewActionListener actionListener, ArrayList<String> tabTitles) {
		super(context, actionListener);
		
		item = new SSListViewTabItem();
		
		if (tabTitles != null && tabTitles.size() > 0) {
			item.tabTitles.addAll(tabTitles);
		}
	}
	
	@Override
	public boolean requestReloading(SSListViewDataSourceReloadingCompletionHandler completionHandler) {
		// Clearing first keeps repeated reloads from stacking copies of the same item instance.
		clear();
		add(item);
		notifyDataSetChanged();
		
		didFinishReloading(null, completionHandler);
		return true;
	}
}
