/*
 * Maps one row of the History table: a video ID, the video's data serialized as JSON text, and a
 * created time. Values live in the base model's column map, and each getter and setter reads or
 * writes that map by column name. One constructor builds a row from a VideoData, and the other
 * reads an existing row from a cursor and may throw.
 */
package com.brarefen.tubeelib.database;

import android.database.Cursor;

import com.brarefen.sslib.database.SSDatabaseColumn;
import com.brarefen.sslib.database.SSDatabaseManager;
import com.brarefen.sslib.database.SSDatabaseModel;
import com.brarefen.tubeelib.videos.VideoData;

import java.util.ArrayList;
import java.util.Date;

public class HistoryModel extends SSDatabaseModel {

    /**
     * Variables
     */
    public static final String NAME = "History";
    // Columns
    public static final String COLUMN_DATA = "data";
    public static final String COLUMN_CREATED = "created";

    // schema
    public static final ArrayList<SSDatabaseColumn> SCHEMA = new ArrayList<SSDatabaseColumn>();
    static {
        SCHEMA.add(new SSDatabaseColumn(COLUMN_ID, SSDatabaseColumn.TEXT, null, true));
        SCHEMA.add(new SSDatabaseColumn(COLUMN_DATA, SSDatabaseColumn.TEXT, ""));
        SCHEMA.add(new SSDatabaseColumn(COLUMN_CREATED, SSDatabaseColumn.INTEGER, 0L));
    }

    /**
     * Constructor
     * @param database
     * @param videoID
     * @param videoData
     */
    public HistoryModel(SSDatabaseManager database, String videoID, VideoData videoData) {
        super(database);
        setVideoId(videoID);
        // videoData must be non-null, and the created time is not set here.
        setData(videoData.toJson());
    }

    public HistoryModel(SSDatabaseManager database, Cursor cursor) throws Exception {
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
     * setter/getter
     * @param videoID
     */
    public void setVideoId(String videoID) {
        getColumns().put(COLUMN_ID, videoID);
    }

    public String getVideoId() {
        return (String)getColumns().get(COLUMN_ID);
    }

    public void setCreated(Date date) {
        // Stored as epoch milliseconds; for example, a Date 1500 ms after the epoch becomes 1500L.
        getColumns().put(COLUMN_CREATED, date.getTime());
    }

    public Date getCreated() {
        Long l = (Long)getColumns().get(COLUMN_CREATED);
        // Throws if the created column holds no Long, since the value is unboxed.
        return new Date(l);
    }

    public void setVideoData(VideoData videoData) {
        setData(videoData.toJson());
    }

    public void setData(String json) {
        getColumns().put(COLUMN_DATA, json);
    }

    public String getData() {
        return (String)getColumns().get(COLUMN_DATA);
    }

}
