/*
 * Adapts a list of SSListViewItem objects to a list view, where each item builds its own cell and
 * decides whether a recycled view fits it. Automatic change notification is off, so inserts and
 * removals appear only after endUpdateItems calls notifyDataSetChanged. The loading hooks
 * requestCache, requestReloading and requestNextPage complete synchronously with no data and no
 * error; an override fetches data and reports back through didFinishReloading or
 * didFinishLoadingNextPage, which pass this data source to the caller's handler.
 */
package com.brarefen.sslib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class SSListViewDataSource extends ArrayAdapter<SSListViewItem>
{
	public interface SSListViewDataSourceCacheCompletionHandler {
		void onCompletion(Object cache, Throwable error);
	}

	public interface SSListViewDataSourceReloadingCompletionHandler {
		void didFinishReloading(Object dataSource, Throwable error);
	}

	public interface SSListViewDataSourceLoadingNextPageCompletionHandler {
		void didFinishLoadingNextPage(Object dataSource, Throwable error);
	}

    private Context context;
	public SSListViewActionListener actionListener;
	
	public SSListViewDataSource(Context context, SSListViewActionListener actionListener)
	{
		super(context, 0, new ArrayList<SSListViewItem>());

		this.context = context;
		this.actionListener = actionListener;
		// With notification off, callers wrap edits in beginUpdateItems and endUpdateItems to
		// refresh the list.
		this.setNotifyOnChange(false);
	}
	
	@Override
	public Context getContext() {
		return this.context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SSListViewItem item = this.getItem(position);

		// A recycled view is kept only if the item accepts it; otherwise the item creates a new
		// cell with this adapter's context and action listener.
		if (convertView == null || !item.isReusable(convertView)) {
			convertView = item.createCell(this.getContext(), this.actionListener);
		}

		// setItem on the cell triggers its update, so every returned view reflects its current
		// item.
		SSListViewCell cell = (SSListViewCell)convertView;
		cell.setItem(item);

		return convertView;
	}
	
	@Override
	public boolean isEnabled(int position)
	{
		SSListViewItem item = this.getItem(position);
		return item.isEnabled();
	}
	
	public void insertItem(SSListViewItem item, int position)
	{
		this.insert(item, position);
	}

	public void insertItems(ArrayList<SSListViewItem> items, int position)
	{
		Iterator<SSListViewItem> ite = items.iterator();
		while (ite.hasNext()) {
			SSListViewItem item = ite.next();
			// The position advances per item, so order is kept: inserting [A, B] at 2 puts A at 2
			// and B at 3.
			this.insert(item, position++);
		}
	}
	
	public void deleteItem(SSListViewItem item)
	{
		this.remove(item);
	}
	
	public void deleteItem(int position)
	{
		SSListViewItem item = this.getItem(position);
		// Removal is by value, so if the same item object sits at 1 and 3, deleteItem(3) removes
		// the entry at index 1.
		this.remove(item);
	}

	public void beginUpdateItems() {

	}

	public void endUpdateItems() {
		this.notifyDataSetChanged();
	}

	public void requestCache(SSListViewDataSourceCacheCompletionHandler completionHandler) {
		completionHandler.onCompletion(null, null);
	}

	/**
	 * The cache object is ignored; only the error reaches the reload handler, and the method
	 * reports true.
	 */
	public boolean requestReloading(final SSListViewDataSourceReloadingCompletionHandler completionHandler) {
		requestCache(new SSListViewDataSourceCacheCompletionHandler() {
			@Override
			public void onCompletion(Object object, Throwable e) {
				didFinishReloading(e, completionHandler);
			}
		});

		return true;
	}

	public boolean requestNextPage(SSListViewDataSourceLoadingNextPageCompletionHandler completionHandler) {
		didFinishLoadingNextPage(null, null, completionHandler);
		return true;
	}

	public void didFinishReloading(Throwable error, SSListViewDataSourceReloadingCompletionHandler completionHandler) {
		if (completionHandler != null) {
			completionHandler.didFinishReloading(this, error);
		}
	}

	public void didFinishLoadingNextPage(ArrayList<SSListViewItem> items, Throwable error, SSListViewDataSourceLoadingNextPageCompletionHandler completionHandler) {
		if (completionHandler != null) {
			completionHandler.didFinishLoadingNextPage(this, error);
		}
	}

	public void release() {
		this.cancel();
	}

	public void cancel() {

	}

	// override if necessary

	public boolean isLoading() {
		return false;
	}

	public boolean hasNextPage() {
		return false;
	}

	/**
	 * Scans the current items in order and keeps those whose contains accepts the keyword; no
	 * match gives an empty list.
	 */
	public ArrayList<SSListViewItem> find(String keyword) {
		ArrayList<SSListViewItem> items = new ArrayList<SSListViewItem>();
		int count = this.getCount();
		for (int i = 0; i < count; i++) {
			SSListViewItem item = this.getItem(i);
			if (item.contains(keyword)) {
				items.add(item);
			}
		}

		return items;
	}
}
