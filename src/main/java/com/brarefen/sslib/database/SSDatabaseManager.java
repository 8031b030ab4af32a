package com.brarefen.sslib.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brarefen.sslib.SSAsyncTask;
import com.brarefen.sslib.SSAsyncTaskHandler;
import com.brarefen.sslib.SSLog;

import java.io.IOException;
import java.util.HashMap;

/**
 * The base class of database manager.
 * You must subclass the SSDatabaseManager class and 
 * call addTable functions in the constructor.
 *
 */
public class SSDatabaseManager extends SQLiteOpenHelper {
	
	/**
	 * Opened lazily by getDatabase() and shared by sync and async queries. closeDatabase() nulls
	 * it so the next call reopens.
	 */
	private SQLiteDatabase database;
	/**
	 * Keyed by table name. Adding a second table with the same name replaces the first, and
	 * getTableForModel() finds a table only when the model name equals it.
	 */
	private HashMap<String, SSDatabaseTable> tables = new HashMap<String, SSDatabaseTable>();
	
	/**
	 * The constructor.
	 * @param context The base context for creating a database.
	 * @param name The name of the database.
	 * @param factory The factory to use for creating cursor. Null is ok.
	 * @param version The database version number. If you need to change your database schema, use this.
	 */
	public SSDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
       super(context, name, factory, version);
    }
	
	/**
	 * Gets the database to perform queries, insertion, update, and deletion. 
	 * Note that it is a single instance of the database, which means if you perform 
	 * an async query, the some synchronous query may be blocked.
	 * @return The database instance.
	 */
	public SQLiteDatabase getDatabase() {
		if(database == null) {
			// The first open may run onCreate or onUpgrade, which only see tables already added.
			// All addTable() calls must come before this.
			database = getWritableDatabase();
		}
		return database;
	}
	
	/**
	 * Close the database.
	 */
	public void closeDatabase() {
		if(database != null) {
			database.close();
			database = null;
		}
	}
	
	/**
	 * Adds a database table for the side effect during constructor.
	 */
	public void addTable(SSDatabaseTable table) {
		tables.put(table.getTableName(), table);
	}
	
	/**
	 * Gets a table corresponding to the name of the given model.
	 * @param modelName The name of the model given.
	 * @return The database table if found, otherwise null.
	 */
	public SSDatabaseTable getTableForModel(String modelName) {
		return tables.get(modelName);
	}
	
	/**
	 * The callback interface for asynchronous query.
	 */
	public interface SSDatabaseQueryHandler {
		public void onCompletion(Cursor resultCursor);
		public void onFailure(Throwable e);
	}
	
	/**
	 * Perform a query synchronously. This is a blocking call.
	 * The user must close the cursor manually.
	 * @param query The query.
	 * @return The result cursor.
	 */
	public Cursor query(final String query) {
		SSLog.d(getClass(), "query=" + query);
		
		return getDatabase().rawQuery(query, null);
	}
	
	/**
	 * Perform a query asynchronously. Upon success, a cursor will be given 
	 * to the done callback. User must close the cursor manually.
	 * @param query The query.
	 * @param handler The interface implemented by a user.
	 * @return SSAsyncTask object.
	 */
	public SSAsyncTask<Cursor> queryAsync(final String query, final SSDatabaseQueryHandler handler) {
		SSLog.d(getClass(), "query=" + query);
		
		SSAsyncTask<Cursor> task = new SSAsyncTask<Cursor>();
		task.executeOnBackground(new SSAsyncTaskHandler<Cursor>() {
			
			@Override
			public Cursor doInBackground() throws IOException {
				// Runs off the caller's thread on the same shared database instance.
				return getDatabase().rawQuery(query, null);
			}
			
			@Override
			public void onComplete(Cursor c) {
				// The cursor is not closed here. The handler owns it.
				handler.onCompletion(c);
			}
			
			@Override
			public void onFailure(Throwable e) {
				handler.onFailure(e);
			}
		});
		
		return task;
	}
	
	/**
	 * Deletes all rows of a table.
	 * @param table The name of the table whose rows are deleted.
	 */
	public void deleteAllRows(String table) {
		if(table == null) {
			return;
		}
		// A where clause of "1" deletes every row and still returns the number deleted.
		int count = getDatabase().delete(table, "1", null);
        SSLog.d(getClass(), String.format("Deleted %d rows", count));
	}
	
	/**
	 * Deletes all tables and the creates the them again.
	 */
	public void recreateDatabase() {
		// Drops then recreates every registered table, discarding all stored rows.
		deleteTables(getDatabase());
        onCreate(getDatabase());
	}
	
	/**
	 * Deletes all the registered tables.
	 * @param db The database object.
	 */
	public void deleteTables(SQLiteDatabase db) {
		// HashMap order is unspecified, so tables are dropped and created in no fixed order.
		for( HashMap.Entry<String, SSDatabaseTable> entry : tables.entrySet() ) {
			entry.getValue().deleteTable(db);
		}
	}
	
    @Override
	public void onCreate(SQLiteDatabase db) {
    	for( HashMap.Entry<String, SSDatabaseTable> entry : tables.entrySet() ) {
			entry.getValue().createTable(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops every registered table and recreates it empty. No rows are
		// carried over.
		deleteTables(db);
		onCreate(db);
	}
}
