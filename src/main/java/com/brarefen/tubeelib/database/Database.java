/*
 * Database manager that opens "database.db" at schema version 4. It registers the history,
 * saved-search and cache tables with the base manager. The tables are added in the constructor, so
 * they are registered before the instance is used.
 */
package com.brarefen.tubeelib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brarefen.sslib.SSCacheTable;
import com.brarefen.sslib.database.SSDatabaseManager;

public class Database extends SSDatabaseManager {

    /**
     * Variables
     */
    private static final String DATABASE_NAME = "database.db";
    private static final int DATABASE_VERSION = 4;

    /**
     * Constructor
     * @param context
     * @param factory
     */
    public Database(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
        
        // add tables
        addTable(new HistoryTable(this));
        addTable(new SavedSearchTable(this));
        addTable(new SSCacheTable(this));
    }
}
