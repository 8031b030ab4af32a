/*
 * Describes the Cache table to SSDatabaseModel, giving its name, a four-column schema, and typed
 * accessors over the inherited column map. The _id primary key holds the hashed cache key, data
 * holds JSON text, classname a Java class name and created a time in milliseconds since the epoch.
 * The cursor constructor loads an existing row, and the other starts an empty one.
 */
package com.brarefen.sslib;

import android.database.Cursor;

import com.brarefen.sslib.database.SSDatabaseColumn;
import com.brarefen.sslib.database.SSDatabaseManager;
import com.brarefen.sslib.database.SSDatabaseModel;

import java.util.ArrayList;
import java.util.Date;

public class SSCacheModel extends SSDatabaseModel {
	public static final String NAME = "Cache";
	public static final String COLUMN_DATA = "data";
	public static final String COLUMN_CLASSNAME = "classname";
	public static final String COLUMN_CREATED = "created";
	/**
	 * Built once in the static block below and returned by getSchema for every instance.
	 */
	public static final ArrayList<SSDatabaseColumn> SCHEMA = new ArrayList<SSDatabaseColumn>();

	static {
		// Name / type / default value / primary key
		SCHEMA.add(new SSDatabaseColumn(COLUMN_ID, SSDatabaseColumn.TEXT, null, true));
		SCHEMA.add(new SSDatabaseColumn(COLUMN_DATA, SSDatabaseColumn.TEXT, ""));
		SCHEMA.add(new SSDatabaseColumn(COLUMN_CLASSNAME, SSDatabaseColumn.TEXT, ""));
		// The default is a long zero, matching the Long that getCreated casts to.
		SCHEMA.add(new SSDatabaseColumn(COLUMN_CREATED, SSDatabaseColumn.INTEGER, 0l));
	}

	/*****************************************************************
	 * Init
	 *****************************************************************/
	public SSCacheModel(SSDatabaseManager databaseManager) {
		super(databaseManager);
	}
	
	/**
	 * Any exception raised while the superclass reads the cursor is passed on to the caller.
	 */
	public SSCacheModel(SSDatabaseManager databaseManager, Cursor cursor) throws Exception {
		super(databaseManager, cursor);
	}
	
	/*****************************************************************
	 * Overridable
	 *****************************************************************/
	@Override
	public String getModelName() {
		return NAME;
	}
	
	@Override
	public ArrayList<SSDatabaseColumn> getSchema() {
		return SCHEMA;
	}
	
	/*****************************************************************
	 * Setting / Getting
	 *****************************************************************/
	public void setKey(String key) {
		this.getColumns().put(COLUMN_ID, key);
	}
	
	public String getKey() {
		return (String) this.getColumns().get(COLUMN_ID);
	}
	
	public void setClassName(String className) {
		this.getColumns().put(COLUMN_CLASSNAME, className);
	}
	
	public String getClassName() {
		return (String) this.getColumns().get(COLUMN_CLASSNAME);
	}
	
	public void setCreated(Date date) {
		// Stored as epoch milliseconds to fit the INTEGER column, e.g. a Date of 1000 ms past the
		// epoch is stored as 1000.
		this.getColumns().put(COLUMN_CREATED, date.getTime());
	}
	
	public Date getCreated() {
		// The column must hold a non-null Long, because both the cast and the unboxing in new
		// Date(millis) need one.
		Long millis = (Long) this.getColumns().get(COLUMN_CREATED);
		return new Date(millis);
	}
	
	public void setData(String data) {
		this.getColumns().put(COLUMN_DATA, data);
	}
	
	public String getData() {
		return (String) this.getColumns().get(COLUMN_DATA);
	}
}
