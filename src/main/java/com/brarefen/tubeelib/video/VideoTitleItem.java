/*
 * A disabled list row that holds the VideoData used by the title row and is drawn in a
 * VideoTitleCell. VideoScreenDataSource swaps the data in through setVideoData.
 */
package com.brarefen.tubeelib.video;

import android.content.Context;
import android.view.View;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewTextItem;
import com.brarefen.tubeelib.videos.VideoData;

public class VideoTitleItem extends SSListViewTextItem {
    private VideoData videoData; 
    public VideoTitleItem(VideoData vd) {
        setEnabled(false);
        videoData = vd;
    }

    public void setVideoData(VideoData vd) {
    	// This only replaces the reference and does not touch any cell already created.
    	videoData = vd;
    }
    
    public VideoData getVideoData() {
        return videoData;
    }

    public boolean isReusable(View view) {
        return (view instanceof VideoTitleCell);
    }
    
    public VideoTitleCell createCell(Context ctx, SSListViewActionListener actionListener) {
    	// Unlike VideoScreenItem, this builds a fresh cell on every call.
    	VideoTitleCell cell = new VideoTitleCell(ctx, actionListener); 
        return cell;
    }
}
