/*
 * A disabled list row that presents a video's like, dislike and view counts as one line of text,
 * drawn by a VideoRatingsCell that any matching view can be recycled into.
 */
package com.brarefen.tubeelib.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewTextItem;
import com.brarefen.tubeelib.videos.VideoData;

import java.util.Locale;

public class VideoRatingsItem extends SSListViewTextItem {
    private VideoData videoData; 
    public VideoRatingsItem(VideoData vd) {
        setEnabled(false);
        videoData = vd;
    }

    @SuppressLint("DefaultLocale")
	public String getText() {
    	// With likeCount 5, dislikeCount 1 and viewCount 100 this yields "Like:5 Dislike:1
    	// Views:100". Locale.US keeps the digits plain whatever the device locale is. With no
    	// VideoData the base class text is used instead.
    	return videoData!=null?  String.format(Locale.US,"Like:%d Dislike:%d Views:%d",videoData.likeCount,videoData.dislikeCount,videoData.viewCount) : super.getText();
    }
    
    public void setVideoData(VideoData vd) {
        videoData = vd;
    }

    public VideoData getVideoData() {
        return videoData;
    }
    
    /**
     * Any VideoRatingsCell qualifies, since the counts come from getText rather than from the cell
     * itself.
     */
    public boolean isReusable(View view) {
        return (view instanceof VideoRatingsCell);
    }
    
    public VideoRatingsCell createCell(Context ctx, SSListViewActionListener actionListener) {
    	VideoRatingsCell cell = new VideoRatingsCell(ctx, actionListener); 
        return cell;
    }
}
