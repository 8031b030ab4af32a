/*
 * Feeds a fixed two-row list: the video player row at position 0 and the title row at position 1.
 * Both items are built once in the constructor, and every reload clears the list and reinserts
 * those same objects. VideoData is kept here and mirrored into the title item. release also
 * releases the player item.
 */
package com.brarefen.tubeelib.video;

import android.content.Context;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewDataSource;
import com.brarefen.tubeelib.videos.VideoData;
import com.brarefen.youtube.SSVideoView;

public class VideoScreenDataSource extends SSListViewDataSource {
	/**
	 * Assigning this field directly skips the title item, so only setVideoData keeps both in step.
	 */
	public VideoData videoData;
	public VideoScreenItem videoScreenItem;
	public VideoTitleItem videoTitleItem;
	
	public VideoScreenDataSource(Context ctx) {
		this(ctx, null);
	}

	public VideoScreenDataSource(Context ctx, SSListViewActionListener actionListener) {
		this(ctx, actionListener, null, null);
	}
	
	public VideoScreenDataSource(Context ctx, SSListViewActionListener actionListener, VideoData vd, SSVideoView videoView) {
		super(ctx, actionListener);
		videoData = vd;
		// These two items outlive reloads, so a reload never recreates the player row.
		videoScreenItem = new VideoScreenItem(videoView);
		videoTitleItem = new VideoTitleItem(videoData);
	}
	
	public void setVideoData(VideoData videoData) {
		this.videoData = videoData;
		if(videoTitleItem != null)
			videoTitleItem.setVideoData(videoData);
	}
	
	public SSVideoView getVideoView() {
		return videoScreenItem.getVideoView();
	}
	
	@Override
	public boolean requestReloading(SSListViewDataSourceReloadingCompletionHandler completionHandler) {
		try {
			// The clear and both inserts run inside one update batch, and any exception is handed
			// to the completion handler instead of being thrown. The method returns true on both
			// paths.
			beginUpdateItems();
			clear();
			insertItem(videoScreenItem, 0);
			insertItem(videoTitleItem, 1);
			endUpdateItems();
			didFinishReloading(null, completionHandler);
			
		} catch (Exception e) {
			didFinishReloading(e, completionHandler);
		}
		return true;
	}
	
	@Override
	public boolean requestNextPage(SSListViewDataSourceLoadingNextPageCompletionHandler completionHandler) {
		// Completes at once with null for both arguments, since the list has only its two fixed
		// rows.
		didFinishLoadingNextPage(null, null, completionHandler);
		return true;
	}
	
	public void release() {
		super.release();
		if(videoScreenItem != null)
			videoScreenItem.release();
	}

}
