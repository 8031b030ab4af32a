package com.brarefen.sslib.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.brarefen.sslib.SSLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The base class of database model.
 * 
 * You must override methods getModelName and getSchema for example.
 *
 */
public abstract class SSDatabaseModel {
	
	/**
	 * updateModel() and deleteModel() match rows on this column.
	 */
	public static final String COLUMN_ID = "_id";
	
	private SSDatabaseManager manager;
	private HashMap<String, Object> columns;
	/**
	 * Decides whether save() updates or inserts.
	 */
	private boolean isInTable;
	
	/**
	 * The constructor without argument. 
	 * It takes a database manager though.
	 * You need to override this constructor.
	 * @param manager The database manager
	 */
	public SSDatabaseModel(SSDatabaseManager manager) {
		this.manager = manager;
		initColumns();
	}
	
	/**
	 * The constructor for creating a model from a cursor.
	 * The user must implement a synchronous or asynchronous query to the database,
	 * and then call this constructor.
	 * @param cursor The cursor from a database query.
	 */
	public SSDatabaseModel(SSDatabaseManager manager, Cursor cursor) throws Exception {
		this.manager = manager;
		// A model read from a cursor is taken as stored, so save() updates it.
		this.isInTable = true;
		
		// Defaults go in first. Cursor values overwrite same-named columns, and columns absent
		// from the cursor keep their defaults.
		initColumns();
		
		int numColumns = cursor.getColumnCount();
		for(int i=0; i<numColumns; i++) {
			// Reads only the cursor's current row. The caller positions it.
			switch( cursor.getType(i) ) {
				case Cursor.FIELD_TYPE_NULL:
					getColumns().put(cursor.getColumnName(i), null);
					break;
				case Cursor.FIELD_TYPE_INTEGER:
					getColumns().put(cursor.getColumnName(i), cursor.getLong(i));
					break;
				case Cursor.FIELD_TYPE_STRING:
					getColumns().put(cursor.getColumnName(i), cursor.getString(i));
					break;
				case Cursor.FIELD_TYPE_FLOAT:
					// REAL values are kept as Float.
					getColumns().put(cursor.getColumnName(i), cursor.getFloat(i));
					break;
				// Falls through to default, so any blob column makes the constructor throw.
				case Cursor.FIELD_TYPE_BLOB:
					// Not supported yet
				default:
					throw new Exception("Invalid FIELD_TYPE.");
			}
		}
	}
	
	/**
	 * Initializes the hash map of columns with the default values. 
	 * By this, you can prevent null columns when storing the models.
	 */
	protected void initColumns() {
		// Runs from the constructors, so a subclass's getSchema() must not rely on its own
		// instance fields. They are not yet set.
		columns = new HashMap<String, Object>();
		
		ArrayList<SSDatabaseColumn> schema = getSchema();
		for(SSDatabaseColumn entry : schema) {
			// Columns without a default stay absent from the map rather than null.
			if( entry.defaultValue != null ) {
				getColumns().put(entry.name, entry.defaultValue);
			}
		}
	}
	
	/**
	 * Gets the database manager passed in the constructor.
	 * @return The database manager.
	 */
	public SSDatabaseManager getDatabaseManager() {
		return manager;
	}
	
	/**
	 * Gets the name of the model used for table name.
	 * @return The name of the model. (e.g. "Pet")
	 */
	public abstract String getModelName();
	
	/**
	 * Gets the schema of columns for creating a database table.
	 * @return The schema of columns. (e.g. An ArrayList of SSDatabaseColumn.)
	 */
	public abstract ArrayList<SSDatabaseColumn> getSchema();
	
	/**
	 * Gets the column values.
	 * @return The column values. The default values are also included if not modified by the user.
	 */
	public HashMap<String, Object> getColumns() {
		return columns;
	}
	
	/**
	 * Gets value of the database ID or primary key.
	 * This value is returned by getColumns().get(COLUMN_ID).
	 * @return The value of the database ID or primary key.
	 */
	public Object getId() {
		return getColumns().get(COLUMN_ID);
	}
	
	/**
	 * Gets ContentValues instance to store into the database.
	 * @return ContentValues instance corresponding to the column values.
	 */
	public ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
        
		for( HashMap.Entry<String, Object> entry : columns.entrySet() ) {
			final Object value = entry.getValue();
			// Only these types reach the ContentValues. Any other value is logged and left out of
			// the stored row.
			if(value instanceof String) {
				contentValues.put(entry.getKey(), (String)value);
			} else if(value instanceof Integer) {
				contentValues.put(entry.getKey(), (Integer)value);
			} else if(value instanceof Long) {
				contentValues.put(entry.getKey(), (Long)value);
			} else if(value instanceof Float) {
				contentValues.put(entry.getKey(), (Float)value);
			} else if(value instanceof Double) {
				contentValues.put(entry.getKey(), (Double)value);
			} else if(value == null) {
				contentValues.putNull(entry.getKey());
			} else {
				SSLog.e(getClass(), "Invalid value");
			}
		}
		
		return contentValues;
	}
	
	/**
	 * Store the model in the table.
	 */
	public void save() {
		// Looks up the table by model name, so it must equal the table's getTableName().
		SSDatabaseTable table = manager.getTableForModel(getModelName());
		if(table == null) {
			SSLog.e(getClass(), "Table not found.");
		} else if( table != null ) {
			if( isInTable )
				table.updateModel(this);
			else {
				table.insertModel(this);
				// insertOrThrow throws on failure, so the flag is only set after a successful
				// insert.
				isInTable = true;
			}
		}
	}
	
	/**
	 * Delete the model in the table if saved in the table.
	 */
	public void delete() {
		SSDatabaseTable table = manager.getTableForModel(getModelName());
		if(table == null) {
			SSLog.e(getClass(), "Table not found.");
		} else 
			table.deleteModel(this);
	}
}
