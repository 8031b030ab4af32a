package com.brarefen.sslib.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.brarefen.sslib.SSLog;

import java.util.ArrayList;

/**
 * The base class of database table.
 * 
 * You must override methods getTableName and getSchema for example.
 *
 */
public abstract class SSDatabaseTable {
	
	private SSDatabaseManager manager;
	
	/**
	 * The constructor with the database manager taken.
	 * @param manager The database manager.
	 */
	public SSDatabaseTable(SSDatabaseManager manager) {
		this.manager = manager;
	}
	
	/**
	 * Gets the name of the table.
	 * @return The name of the table.
	 */
	public abstract String getTableName();
	
	/**
	 * Gets the schema of columns for creating a database table.
	 * @return The schema of columns. (e.g. An ArrayList of SSDatabaseColumn.)
	 */
	public abstract ArrayList<SSDatabaseColumn> getSchema();
	
	/**
	 * Creates a table in the database given.
	 * Normally it is called internally in the SSDatabaseManager.
	 * @param db The database to create a table.
	 */
	public void createTable(SQLiteDatabase db) {
		ArrayList<SSDatabaseColumn> columns = getSchema();
		// With no schema nothing is created, and later inserts into this table fail.
		if (columns == null || columns.size() == 0) {
			SSLog.e(getClass(), "Invalid columns");
			return;
		}
		
		String columnsString = "";
		for(int i=0; i<columns.size(); i++) {
			SSDatabaseColumn column = columns.get(i);
			 // Each column renders as "name type PRIMARY KEY" or with a trailing blank. For
			 // example, _id INTEGER with primaryKey gives "_id INTEGER PRIMARY KEY".
			 columnsString += String.format("%s %s %s", 
					 column.name, 
					 column.type, 
					 column.primaryKey ? "PRIMARY KEY" : "");
			 if(i < columns.size() - 1) {
				 columnsString += ",";
			 }
		}
		String CREATE_TABLE = String.format("CREATE TABLE %s (%s)",
				getTableName(), columnsString);

		// Plain CREATE TABLE throws if the table exists. recreateDatabase() and onUpgrade() drop
		// the tables first.
		db.execSQL(CREATE_TABLE);
	}
	
	/**
	 * Deletes the table in the database.
	 * @param db The database from which the table should be deleted.
	 */
	public void deleteTable(SQLiteDatabase db) {
		final String DELETE_TABLE = "DROP TABLE IF EXISTS " + getTableName();
		db.execSQL(DELETE_TABLE);
	}
	
	/**
	 * Inserts a model in the table.
	 * It may be thrown if a user use a column not included in the schema.
	 * @param model The model to insert.
	 */
	public void insertModel(SSDatabaseModel model) {
		SQLiteDatabase db = manager.getDatabase();
		ContentValues values = model.getContentValues();
		
		// Throws SQLException on a constraint or unknown-column failure instead of returning -1.
		long id = db.insertOrThrow(getTableName(), null, values);
		if(id != -1) {
			SSLog.d(getClass(), String.format("Inserted successfully. id=%d", id));
			// The new row ID is stored only when the model has no id, so an id set by the caller
			// is kept.
			if(model.getId() == null) {
				model.getColumns().put(SSDatabaseModel.COLUMN_ID, id);
			}
		} else {
			SSLog.e(getClass(), "Failed to insert a model.");
		}
	}
	
	/**
	 * Updates a model by id.
	 * @param model The model to update.
	 */
	public void updateModel(SSDatabaseModel model) {
		SQLiteDatabase db = manager.getDatabase();
		ContentValues values = model.getContentValues();
		
		// The id is compared as text. A null id becomes "null" and matches no row.
		int rows = db.update(getTableName(), values, SSDatabaseModel.COLUMN_ID + " = ?", new String[] { String.valueOf(model.getId()) });
		// Zero rows or more than one row are both logged as a failure.
		if(rows == 1) {
			SSLog.d(getClass(), String.format("Updated successfully. id=%s", model.getId()));
		} else {
			SSLog.e(getClass(), String.format("Failed to update a model. id=%s", model.getId()));
		}
	}
	
	/**
	 * Deletes the model by id.
	 * @param model The model to delete.
	 */
	public void deleteModel(SSDatabaseModel model) {
		SQLiteDatabase db = manager.getDatabase();
		
		int rows = db.delete(getTableName(), SSDatabaseModel.COLUMN_ID + " = ?", new String[] { String.valueOf(model.getId()) });
		// Zero rows or more than one row are both logged as a failure.
		if(rows == 1) {
			SSLog.d(getClass(), String.format("Deleted successfully. id=%s", model.getId()));
		} else {
			SSLog.e(getClass(), String.format("Failed to delete a model. id=%s", model.getId()));
		}
	}
}
