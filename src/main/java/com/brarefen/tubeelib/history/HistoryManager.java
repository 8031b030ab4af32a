/*
 * Keeps the viewing history in the history table, one row per video ID stored in the _ID column.
 * addVideo inserts or updates a row, stamps it with the current time and then broadcasts
 * INTENT_HISTORY_MANAGER_ADDED_VIDEO. find, deleteVideo, getCount and clear read or remove rows
 * directly. shared() creates a single instance lazily on first use.
 */
package com.brarefen.tubeelib.history;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.support.v4.content.LocalBroadcastManager;

import com.brarefen.sslib.SSApplication;
import com.brarefen.sslib.SSLog;
import com.brarefen.sslib.database.SSDatabaseManager;
import com.brarefen.tubeelib.App;
import com.brarefen.tubeelib.database.HistoryModel;
import com.brarefen.tubeelib.videos.VideoData;

import java.util.Date;

public class HistoryManager {

    public static final String INTENT_HISTORY_MANAGER_ADDED_VIDEO = "INTENT_HISTORY_MANAGER_ADDED_VIDEO";

    private static HistoryManager s_manager;

    public static HistoryManager shared() {
        if (s_manager == null) {
            s_manager = new HistoryManager();
        }

        return s_manager;
    }

    /**
     * The field is set when the shared instance is first built, so App.shared() must already have
     * its database by then.
     */
    private SSDatabaseManager dbManager = App.shared().getDatabase();

    public HistoryModel find(String videoID) {
        if ((videoID == null) || (videoID.length() == 0)) {
            return null;
        }

        HistoryModel historyModel = null;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(HistoryModel.NAME);

        // sqlEscapeString wraps the ID in single quotes and doubles any quote inside it, so the ID
        // is matched as a literal.
        queryBuilder.appendWhere(String.format("%s=%s", BaseColumns._ID, DatabaseUtils.sqlEscapeString(videoID)));

        String query = queryBuilder.buildQuery(null, null, null,
                null,
                null,
                null);

        Cursor c = dbManager.query(query);

        // Returns null when no row matches or the model cannot be built, and the cursor is closed
        // either way.
        if (c.moveToFirst()) {
            try {
                historyModel = new HistoryModel(dbManager, c);
            } catch (Exception e) {
                SSLog.e(getClass(), e.toString());
            }
        }
        c.close();

        return historyModel;
    }

    public void addVideo(VideoData videoData) {
        if (videoData == null) {
            return;
        }

        HistoryModel historyModel = find(videoData.videoID);
        if (historyModel == null) {
            historyModel = new HistoryModel(dbManager, videoData.videoID, videoData);
        } else {
            historyModel.setVideoData(videoData);
        }

        // Refreshing the created time, even for an existing row, moves the video to the top of
        // HistoryDataSource's newest-first list.
        historyModel.setCreated(new Date());
        historyModel.save();

        sendIntent();
    }

    private void sendIntent() {
        Intent intent = new Intent(INTENT_HISTORY_MANAGER_ADDED_VIDEO);
        LocalBroadcastManager.getInstance(SSApplication.shared().getContext()).sendBroadcast(intent);
    }

    /**
     * A null or empty ID, or an ID with no stored row, is ignored without any error.
     */
    public void deleteVideo(String videoID) {
        if ((videoID == null) || (videoID.length() == 0)) {
            return;
        }

        HistoryModel historyModel = find(videoID);
        if (historyModel != null) {
            historyModel.delete();
        }
    }

    public long getCount() {
        return DatabaseUtils.queryNumEntries(dbManager.getDatabase(), HistoryModel.NAME);
    }

    /**
     * Removes every row without sending a broadcast, so callers must update their own lists.
     */
    public void clear() {
        dbManager.deleteAllRows(HistoryModel.NAME);
    }
}
