/*
 * Maps one row of the SavedSearch table: an integer ID, the keyword, a created time and a
 * position. SavedSearchManager looks rows up by keyword, and on a repeat add it refreshes created
 * on the found row instead of inserting a second one, so created reflects the latest time a
 * keyword was saved. The schema list is shared with SavedSearchTable, so both describe the same
 * columns.
 */
package com.brarefen.tubeelib.database;

import android.database.Cursor;

import com.brarefen.sslib.database.SSDatabaseColumn;
import com.brarefen.sslib.database.SSDatabaseManager;
import com.brarefen.sslib.database.SSDatabaseModel;

import java.util.ArrayList;
import java.util.Date;

public class SavedSearchModel extends SSDatabaseModel {

    /**
     * Variables
    */

    public static final String NAME = "SavedSearch";

    // Columns
    public static final String COLUMN_KEYWORD = "keyword";
    public static final String COLUMN_CREATED = "created";
    public static final String COLUMN_POSITION = "position";

    // schema
    public static final ArrayList<SSDatabaseColumn> SCHEMA = new ArrayList<SSDatabaseColumn>();
    static {
        SCHEMA.add(new SSDatabaseColumn(COLUMN_ID, SSDatabaseColumn.INTEGER, null, true));
        SCHEMA.add(new SSDatabaseColumn(COLUMN_KEYWORD, SSDatabaseColumn.TEXT, ""));
        SCHEMA.add(new SSDatabaseColumn(COLUMN_CREATED, SSDatabaseColumn.INTEGER, 0L));
        // Position defaults to 0 and has no accessor in this class.
        SCHEMA.add(new SSDatabaseColumn(COLUMN_POSITION, SSDatabaseColumn.INTEGER, 0L));
    }

    /**
     * Constructor
     * @param database
     * @param keyword
     */
    public SavedSearchModel(SSDatabaseManager database, String keyword) {
        super(database);
        setKeyword(keyword);
    }

    public SavedSearchModel(SSDatabaseManager database, Cursor cursor) throws Exception {
        super(database, cursor);
    }

    /**
     * Override methods
     * @return
     */
    @Override
    public String getModelName() {
        return NAME;
    }

    @Override
    public ArrayList<SSDatabaseColumn> getSchema() {
        return SCHEMA;
    }

    /**
     * Setter/getter
     */
    public void setCreated(Date date) {
        // Stored as epoch milliseconds; getCreated reverses this and needs the column to hold a
        // Long.
        getColumns().put(COLUMN_CREATED, date.getTime());
    }

    public Date getCreated() {
        Long l = (Long)getColumns().get(COLUMN_CREATED);
        return new Date(l);
    }

    public void setKeyword(String keyword) {
        getColumns().put(COLUMN_KEYWORD, keyword);
    }

    public String getKeyword() {
        return (String)getColumns().get(COLUMN_KEYWORD);
    }
}
