/*
 * Model for a tab row: it holds the tab titles and the selected tab index, builds or reuses
 * SSListViewTabCell views, and copies both fields into and out of a string-keyed payload map after
 * the base item's fields.
 */
package com.brarefen.sslib;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class SSListViewTabItem extends SSListViewItem {
	
	public ArrayList<String> tabTitles;
	public int tabIndex;
	
	public SSListViewTabItem() {
		super();
		
		this.tabTitles = new ArrayList<String>();
	}
	
	@Override
	public boolean isReusable(View view) {
		return view instanceof SSListViewTabCell;
	}
	
	@Override
	public SSListViewTabCell createCell(Context context, SSListViewActionListener actionListener) {
		
		//+ Create Cell
		SSListViewTabCell cell = new SSListViewTabCell(context, actionListener);
		//- Create Cell
		
		return cell;
	}
	
	@Override
	public void serialize(HashMap<String, Object> payload) {
		super.serialize(payload);
		
		payload.put("tabTitles", tabTitles);
		payload.put("tabIndex", tabIndex);
	}
	
	@Override
	public void deserialize(HashMap<String, Object> payload) {
		super.deserialize(payload);
		
		tabTitles = (ArrayList<String>) payload.get("tabTitles");
		// The payload must hold a tabIndex value, since a missing entry fails when unboxed to int.
		tabIndex = (Integer) payload.get("tabIndex");
	}
}
