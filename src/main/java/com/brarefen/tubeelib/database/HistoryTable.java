/*
 * Table definition for history records that adds no behaviour of its own. It gives the base table
 * class the column schema and the table name, both defined on HistoryModel, so changes to history
 * columns belong there.
 */
package com.brarefen.tubeelib.database;

import com.brarefen.sslib.database.SSDatabaseColumn;
import com.brarefen.sslib.database.SSDatabaseManager;
import com.brarefen.sslib.database.SSDatabaseTable;

import java.util.ArrayList;

public class HistoryTable extends SSDatabaseTable {

    /**
     * Constructor
     * @param database
     */
    public HistoryTable(SSDatabaseManager database) {
        super(database);
    }

    /**
     * Override methods
     * @return
     */
    @Override
    public ArrayList<SSDatabaseColumn> getSchema() {
        return HistoryModel.SCHEMA;
    }

    @Override
    public String getTableName() {
        return HistoryModel.NAME;
    }
}
