/*
 * Database table for cached entries. It binds the generic SSDatabaseTable base to the column
 * schema and table name held as static values on SSCacheModel, so both overrides hand back those
 * shared values instead of building their own.
 */
package com.brarefen.sslib;

import com.brarefen.sslib.database.SSDatabaseColumn;
import com.brarefen.sslib.database.SSDatabaseManager;
import com.brarefen.sslib.database.SSDatabaseTable;

import java.util.ArrayList;

public class SSCacheTable extends SSDatabaseTable {

	/*****************************************************************
	 * Init
	 *****************************************************************/
	public SSCacheTable(SSDatabaseManager databaseManager) {
		super(databaseManager);
	}

	/*****************************************************************
	 * Override
	 *****************************************************************/
	@Override
	public ArrayList<SSDatabaseColumn> getSchema() {
		return SSCacheModel.SCHEMA;
	}

	@Override
	public String getTableName() {
		return SSCacheModel.NAME;
	}
}
