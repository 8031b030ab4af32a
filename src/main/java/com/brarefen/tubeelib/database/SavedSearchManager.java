package com.brarefen.tubeelib.database;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;
import android.support.v4.content.LocalBroadcastManager;

import com.brarefen.sslib.SSApplication;
import com.brarefen.sslib.SSLog;
import com.brarefen.sslib.database.SSDatabaseManager;
import com.brarefen.tubeelib.App;

import java.util.Date;

/**
 * One instance is created on the first call to shared() and reused afterwards.
 */
public class SavedSearchManager {

    /**
     * Variables
     */
    static private SavedSearchManager s_instance;
    static public SavedSearchManager shared() {
        if (s_instance == null) {
            s_instance = new SavedSearchManager();
        }
        return s_instance;
    }

    static public final String INTENT_SAVED_SEARCH_MANAGER_ADDED = "INTENT_SAVED_SEARCH_MANAGER_ADDED";

    /**
     * Helpers
     * @return Database
     */
    protected SSDatabaseManager database() {
        return App.shared().getDatabase();
    }

    /**
     * Find a record with keyword
     * @param keyword
     * @return
     */
    public SavedSearchModel find(String keyword) {
        // A null or empty keyword returns null without querying.
        if (keyword == null || keyword.length() == 0) {
            return null;
        }

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(SavedSearchModel.NAME);
        // The keyword is quoted and escaped, so quotes inside it match literally. For example,
        // it's becomes 'it''s'.
        builder.appendWhere(String.format("%s=%s", SavedSearchModel.COLUMN_KEYWORD, DatabaseUtils.sqlEscapeString(keyword)));

        String query = builder.buildQuery(null, null, null, null, null, null);
        Cursor cursor = database().query(query);
        // Only the first matching row is read, and any further duplicates are ignored.
        if (cursor.moveToFirst()) {
            // found it
            try {
                SavedSearchModel model = new SavedSearchModel(database(), cursor);
                cursor.close();
                return model;
            } catch (Exception e) {
                // On a failed load it logs, then falls through so the cursor is still closed once
                // and null is returned.
                SSLog.e(getClass(), e.toString());
            }
        }
        cursor.close();
        return null;
    }

    /**
     * add a new keyword to saved searches
     * @param keyword
     */
    public void addKeyword(String keyword) {
        // step 1: look up the database to find if there is a record with the keyword
        if (keyword == null || keyword.length() == 0) {
            return;
        }

        // Reusing an existing record keeps one row per keyword. Adding it again only refreshes its
        // created time.
        SavedSearchModel model = find(keyword);

        // step 2: if not found, create a new record
        if (model == null) {
            model = new SavedSearchModel(database(), keyword);
        }

        // step3: set created date
        model.setCreated(new Date());

        // step4: save to db
        model.save();

        // Sent after save, so local receivers that query on it see the new row.
        sendIntent();
    }

    private void sendIntent() {
        Intent intent = new Intent(INTENT_SAVED_SEARCH_MANAGER_ADDED);
        LocalBroadcastManager.getInstance(SSApplication.shared().getContext()).sendBroadcast(intent);
    }

    /**
     * delete a keyword from saved searches
     * @param keyword
     */
    public void deleteKeyword(String keyword) {
        // step 1: look up the database to find if there is a record with the keyword
        if (keyword == null || keyword.length() == 0) {
            return;
        }

        SavedSearchModel model = find(keyword);

        // step 2: delete it
        if (model != null) {
            // Unlike addKeyword, this sends no broadcast.
            model.delete();
        }
    }
}
