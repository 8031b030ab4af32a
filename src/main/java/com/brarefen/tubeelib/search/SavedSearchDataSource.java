/*
 * Reads saved search keywords from the app database table named by SavedSearchModel.NAME, one page
 * at a time. The query method builds the paged SQL, and the base fetcher turns each result row
 * into a SavedSearchItem through itemFromCursor.
 */
package com.brarefen.tubeelib.search;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewItem;
import com.brarefen.sslib.SSLog;
import com.brarefen.sslib.database.SSDatabaseDataSourceFetcher;
import com.brarefen.tubeelib.App;
import com.brarefen.tubeelib.database.SavedSearchModel;

public class SavedSearchDataSource extends SSDatabaseDataSourceFetcher {

	public SavedSearchDataSource(Context ctx) {
		this(ctx, null);
	}

	public SavedSearchDataSource(Context ctx, SSListViewActionListener actionListener) {
		super(ctx, actionListener, App.shared().getDatabase(), SavedSearchModel.NAME);
	}

	@Override
	protected SSListViewItem itemFromCursor(Cursor cursor) {
		// If building the model or the item throws, the error is logged and null is returned in
		// place of an item.
		SavedSearchItem item = null;
		try {
			SavedSearchModel model = new SavedSearchModel(this.getDatabaseManager(), cursor);
			item = new SavedSearchItem();
			item.setText(model.getKeyword());
		}
		catch (Exception ex) {
			SSLog.e(this.getClass(), "Error:" + ex.toString());
		}

		return item;
	}

	@Override
	protected String query() {
		// For example, an offset of 40 and a limit of 20 give "40,20". SQLite reads that as "skip
		// 40 rows, then return 20".
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(this.getModelName());
		
		// newest first, paged as "offset,limit"
		return qb.buildQuery(null, null, null, null, SavedSearchModel.COLUMN_CREATED + " DESC", String.format("%d,%d", this.getQueryOffset(), this.getQueryLimit()));
	}
}
