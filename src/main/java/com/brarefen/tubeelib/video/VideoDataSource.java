/*
 * Sectioned list source with two sections, the video screen followed by the video info, both built
 * from the same context, listener, VideoData and video view. setVideoData pushes the new data into
 * both sections so they stay in step, and getVideoData reads the info section's copy.
 */
package com.brarefen.tubeelib.video;

import android.content.Context;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewSectionedDataSource;
import com.brarefen.tubeelib.videos.VideoData;
import com.brarefen.youtube.SSVideoView;

public class VideoDataSource extends SSListViewSectionedDataSource {
	
	public VideoScreenDataSource videoScreenDataSource;
	public VideoInfoDataSource videoInfoDataSource;
	
	public VideoDataSource(Context context) {
		// The shorter constructors pass null for the arguments they omit.
		this(context, null);
	}
	
	public VideoDataSource(Context context, SSListViewActionListener actionListener) {
	    this(context, actionListener, null, null);
	}
	
	public VideoDataSource(Context context, SSListViewActionListener actionListener, VideoData videoDataArgument, SSVideoView videoViewArgument) {
		super(context, actionListener);
		
		videoScreenDataSource = new VideoScreenDataSource(context, actionListener, videoDataArgument, videoViewArgument);
		videoInfoDataSource = new VideoInfoDataSource(context, actionListener, videoDataArgument);
		
		// Adding order sets section order: the screen section comes before the info section.
		addDataSource(videoScreenDataSource);
		addDataSource(videoInfoDataSource);
	}
	
	public VideoData getVideoData() {
		// Read from the info section only; this matches the screen section as long as changes go
		// through setVideoData.
		return videoInfoDataSource.videoData;
	}
	
	public void setVideoData(VideoData videoDataArgument) {
		videoScreenDataSource.setVideoData(videoDataArgument);
		videoInfoDataSource.setVideoData(videoDataArgument);
	}
}
