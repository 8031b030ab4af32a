/*
 * Pages rows from a database query into a list data source, with subclasses supplying the SQL text
 * and turning each cursor row into a list item. requestReloading resets the offset and clears the
 * list before loading, while requestNextPage appends to it. Each load runs the query in the
 * background through the manager, appends the non-null items, advances the offset by the rows read
 * and refreshes the table's row count, which hasNextPage compares against. The pending task field
 * is both the loading flag and the target of cancel.
 */
package com.brarefen.sslib.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.brarefen.sslib.SSAsyncTask;
import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewDataSource;
import com.brarefen.sslib.SSListViewItem;
import com.brarefen.sslib.SSLog;

import java.util.ArrayList;

public abstract class SSDatabaseDataSourceFetcher extends SSListViewDataSource {
	
	private SSDatabaseManager db;
	
	private String modelName;
	private long limit;
	private long offset;
	
	/**
	 * Row count of the table named by modelName; it stays zero until the first load finishes, so
	 * hasNextPage is false before then.
	 */
	private long numEntries;
	
	private SSAsyncTask<Cursor> task;
	
	public SSDatabaseDataSourceFetcher(Context ctx) {
		this(ctx, null);
	}

	public SSDatabaseDataSourceFetcher(Context ctx, SSListViewActionListener actionListener) {
		this(ctx, actionListener, null, null);
	}
	
	public SSDatabaseDataSourceFetcher(Context ctx, SSListViewActionListener actionListener, SSDatabaseManager db, String modelName) {
		super(ctx, actionListener);
		this.db = db;
		this.modelName = modelName;
		
		limit = 25;
	}
	
	public SSDatabaseManager getDatabaseManager() {
		return db;
	}
	
	public String getModelName() {
		return modelName;
	}
	
	public long getQueryLimit() {
		return limit;
	}
	
	public void setQueryLimit(long limit) {
		this.limit = limit;
	}
	
	public long getQueryOffset() {
		return offset;
	}
	
	public void setQueryOffset(long offset) {
		this.offset = offset;
	}
	
	protected abstract String query();
	protected abstract SSListViewItem itemFromCursor(Cursor cursor);
	
	/**
	 * Counts every row in the table, whatever filter query() applies.
	 */
	private long getNumEntries() {
		SQLiteDatabase db = getDatabaseManager().getDatabase();
    	return DatabaseUtils.queryNumEntries(db, getModelName());
	}
	
	private void load(final SSListViewDataSourceReloadingCompletionHandler completionHandler, final boolean clear) {
		try {
			SSDatabaseManager db = getDatabaseManager();
			String query = query();
			
			task = db.queryAsync(query, new SSDatabaseManager.SSDatabaseQueryHandler() {
				@Override
				public void onCompletion(Cursor c) {
					beginUpdateItems();
					
					// Clearing inside the begin/end update pair makes the reset and the new items
					// arrive as one update.
					if(clear)
						clear();
					
					long count = 0;
					ArrayList<SSListViewItem> loadedItems = new ArrayList<SSListViewItem>();
					if(c.moveToFirst()) {
						do {
							SSListViewItem item = itemFromCursor(c);
							if(item != null) {
								loadedItems.add(item);
							}
							// Rows whose item is null still count, so offset follows cursor rows,
							// not list items; for example, 25 rows with 3 null items add 22 items
							// and advance offset by 25.
							count++;
						} while (c.moveToNext());
					}
					c.close();
					if(loadedItems.size() > 0)
						insertItems(loadedItems, getCount());
					endUpdateItems();
					
					numEntries = getNumEntries();
					offset += count;
					
					task = null;
					
					completionHandler.didFinishReloading(this, null);
				}
				
				@Override
				public void onFailure(Throwable error) {
					SSLog.e(getClass(), "Failed " + error.toString());
					task = null;
					completionHandler.didFinishReloading(this, error);
				}
			});
			
		} catch (Exception e) {
			SSLog.e(getClass(), e.toString());
			completionHandler.didFinishReloading(this, e);
		}
	}
	
	@Override
	public boolean requestReloading(final SSListViewDataSourceReloadingCompletionHandler completionHandler) {
		// Reset before load so query() can build its clause from offset 0.
		offset = 0;
		load(new SSListViewDataSourceReloadingCompletionHandler() {
				@Override
				public void didFinishReloading(Object object, Throwable e) {
					SSDatabaseDataSourceFetcher.this.didFinishReloading(e, completionHandler);
				}
			}
			, true);
		return true;
	}
	
	@Override
	public boolean requestNextPage(final SSListViewDataSourceLoadingNextPageCompletionHandler completionHandler) {
		load(new SSListViewDataSourceReloadingCompletionHandler() {
			@Override
			public void didFinishReloading(Object object, Throwable e) {
				didFinishLoadingNextPage(null, e, completionHandler);
			}
		}, false);
		return true;
	}
	
	@Override
	public boolean isLoading() {
		return (task != null);
	}
	
	@Override
	public boolean hasNextPage() {
		return offset < numEntries;
	}
	
	@Override
	public void cancel() {
		super.cancel();
		
		if(task != null) {
			// Passing false asks the task to stop without interrupting a running query.
			task.cancel(false);
			task = null;
		}
	}
}
