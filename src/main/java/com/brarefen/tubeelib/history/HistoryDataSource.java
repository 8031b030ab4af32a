/*
 * Supplies the history list by reading the history table page by page, newest first, and turning
 * each row's stored JSON into a VideoItem. videoList then flattens the loaded items into maps for
 * the video player.
 */
package com.brarefen.tubeelib.history;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewItem;
import com.brarefen.sslib.SSLog;
import com.brarefen.sslib.database.SSDatabaseDataSourceFetcher;
import com.brarefen.tubeelib.App;
import com.brarefen.tubeelib.database.HistoryModel;
import com.brarefen.tubeelib.videos.VideoData;
import com.brarefen.tubeelib.videos.VideoItem;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryDataSource extends SSDatabaseDataSourceFetcher {

    public HistoryDataSource(Context ctx) {
        this(ctx, null);
    }

    public HistoryDataSource(Context ctx, SSListViewActionListener listener) {
        super(ctx, listener, App.shared().getDatabase(), HistoryModel.NAME);
    }

    /**
     * A row whose model or JSON fails to load is logged and gives null instead of throwing.
     */
    @Override
    protected SSListViewItem itemFromCursor(Cursor c) {

        VideoItem item = null;

        try {
            HistoryModel historyModel = new HistoryModel(this.getDatabaseManager(), c);

            VideoData videoData = VideoData.fromJson(historyModel.getData());

            item = new VideoItem();
            item.setVideoData(videoData);
        } catch (Exception e) {
            SSLog.e(getClass(), "Error:" + e.toString());
            item = null;
        }

        return item;
    }

    @Override
    protected String query() {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(getModelName());
        // The limit string uses SQLite's "offset,count" form, so offset 40 and limit 20 give
        // "40,20", which returns rows 41 to 60 by descending created time.
        return queryBuilder.buildQuery(null, null, null, null,
                HistoryModel.COLUMN_CREATED + " DESC",
                String.format("%d,%d", this.getQueryOffset(), this.getQueryLimit()));
    }

    public ArrayList<HashMap<String, Object>> videoList() {
        ArrayList<HashMap<String, Object>> videoList = new ArrayList<>();

        // Only loaded items are visited. Non-video items and items without video data are skipped,
        // so the result can be shorter than getCount().
        for (int i = 0; i < getCount(); i++) {
            SSListViewItem item = getItem(i);
            if (item instanceof VideoItem) {
                VideoItem videoItem = (VideoItem)item;
                VideoData videoData = videoItem.getVideoData();
                if (videoData != null) {
                    videoList.add(videoData.map());
                }
            }
        }
        return videoList;
    }
}
