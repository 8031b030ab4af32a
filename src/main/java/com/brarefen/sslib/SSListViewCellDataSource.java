/*
 * A data source for a single item shown with a prebuilt cell. The item is added only when both
 * item and cell are given. Reloading fetches nothing; it wraps an empty update and reports success
 * at once, for subclasses to replace with real loading.
 */
package com.brarefen.sslib;

import android.content.Context;

public class SSListViewCellDataSource extends SSListViewDataSource {
	public SSListViewItem listViewItem;
	public SSListViewCell listViewCell;
	
	public SSListViewCellDataSource(Context context)
	{
		this(context, null);
	}
	
	public SSListViewCellDataSource(Context context, SSListViewActionListener actionListener)
	{
		this(context, actionListener, null, null);
	}

	public SSListViewCellDataSource(Context context, SSListViewActionListener actionListener, SSListViewItem listViewItem, SSListViewCell listViewCell)
	{
		super(context, actionListener);
		
		this.listViewItem = listViewItem;
		this.listViewCell = listViewCell;

		if (listViewItem != null && listViewCell != null) {
			this.add(listViewItem);
		}
	}

	// override this method to load data here

	@Override
	public boolean requestReloading(SSListViewDataSourceReloadingCompletionHandler completionHandler) {
		// The empty begin/end pair still signals an update, so observers refresh without the items
		// changing.
		beginUpdateItems();
		endUpdateItems();

		didFinishReloading(null, completionHandler);
		return true;
	}
}
