/*
 * Combines two sections into one list: a search field row on top, then the saved keywords. Both
 * sections share the same action listener.
 */
package com.brarefen.tubeelib.search;

import android.content.Context;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewCellDataSource;
import com.brarefen.sslib.SSListViewSectionedDataSource;

public class SearchDataSource extends SSListViewSectionedDataSource {

	public SSListViewCellDataSource searchFieldDataSource;
	public SavedSearchDataSource savedSearchDataSource;

	public SearchDataSource(Context ctx) {
		this(ctx, null);
	}

	public SearchDataSource(Context ctx, SSListViewActionListener actionListener) {
		super(ctx, actionListener);

		searchFieldDataSource = new SSListViewCellDataSource(ctx, actionListener, new SearchFieldItem(), new SearchFieldCell(ctx, actionListener));
		savedSearchDataSource = new SavedSearchDataSource(ctx, actionListener);

		// The order of the addDataSource calls sets the order of the sections. The search field
		// comes first, and the saved list follows it.
		this.addDataSource(searchFieldDataSource);

		this.addDataSource(savedSearchDataSource);
	}

}
