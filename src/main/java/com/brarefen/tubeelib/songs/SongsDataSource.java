/*
 * Turns each JSON object fetched by SSJsonDataSourceFetcher into a SongItem that holds the parsed
 * SongData. It can also export the loaded songs as a list of video maps.
 */
package com.brarefen.tubeelib.songs;

import android.content.Context;

import com.brarefen.sslib.SSJsonDataSourceFetcher;
import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewItem;
import com.brarefen.sslib.SSLog;
import com.brarefen.tubeelib.videos.VideoData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SongsDataSource extends SSJsonDataSourceFetcher {

    public SongsDataSource(Context ctx) {
        this(ctx, null, null);
    }

    public SongsDataSource(Context ctx, SSListViewActionListener actionListener, String url) {
        super(ctx, actionListener, url);
    }


    @Override
    public SSListViewItem itemFromObject(Object obj) {

        // Input that is not a JSONObject returns null, and any exception during parsing is logged
        // and also yields null, so no half-built item is returned.
        SongItem item = null;
        try {
            if (obj instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject)obj;
                item = new SongItem();
                SongData songData = new SongData(jsonObject);
                item.setSongData(songData);
            }
        }
        catch (Exception e) {
            SSLog.e(getClass(), e.toString());
            item = null;
        }


        return item;
    }

    /**
     * Walks all items in order and adds map() for each SongItem whose data is non-null; other
     * items are skipped, so the result can be shorter than getCount().
     */
    public ArrayList<HashMap<String, Object>> videoList() {

        ArrayList<HashMap<String, Object>> videoList = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < getCount(); i++) {
            SSListViewItem item = this.getItem(i);
            if (item instanceof SongItem) {
                SongItem songItem = (SongItem)item;
                VideoData videoData = songItem.getSongData();
                if (videoData != null) {
                    videoList.add(videoData.map());
                }
            }
        }

        return videoList;
    }




}
