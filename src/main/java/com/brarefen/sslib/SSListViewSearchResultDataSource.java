/*
 * A data source whose items are the results of a keyword search over another data source. Each
 * reload rebuilds the list synchronously from that source's find results.
 */
package com.brarefen.sslib;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class SSListViewSearchResultDataSource extends SSListViewDataSource {


	private String keyword;
	private SSListViewDataSource searchableDataSource;

	public SSListViewSearchResultDataSource(Context ctx, SSListViewActionListener actionListener, SSListViewDataSource  searchDataSource) {
		super(ctx, actionListener);
		
		searchableDataSource = searchDataSource;
	}

	public void setKeyword(String value) {
		keyword = value;
	}

	public String getKeyword() {
		return keyword;
	}

	
	/**
	 * Replaces the items within a begin/end update pair, then reports completion at once with no
	 * error, and always returns true.
	 */
	public boolean requestReloading(SSListViewDataSourceReloadingCompletionHandler onFinish) {
		ArrayList<SSListViewItem> items = searchableDataSource.find(keyword);
		
		beginUpdateItems();
		clear();
		addAll(items);
		endUpdateItems();
		
		didFinishReloading(null, onFinish);
		
		return true;
	}
}
