/*
 * List row that shows the author of one video and does not respond to taps. getText shows the
 * author when VideoData is set and otherwise falls back to the superclass text. createCell and
 * isReusable both use VideoAuthorCell, so recycled views always match. The thumbnail URL is only
 * stored and returned here.
 */
package com.brarefen.tubeelib.video;

import android.content.Context;
import android.view.View;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewImageTextItem;
import com.brarefen.tubeelib.videos.VideoData;

public class VideoAuthorItem extends SSListViewImageTextItem {
	
	private VideoData videoData;
	private String thumbnailUrl;
	
	// Public methods
	
	public VideoAuthorItem(VideoData videoData) {
		super();
		// Marks the row disabled, so it is shown for display only.
		setEnabled(false);
		this.videoData = videoData;
	}
	
	@Override
	public String getText() {
		return videoData != null ? videoData.author : super.getText();
	}
	
	public void setVideoData(VideoData videoData) {
		this.videoData = videoData;
	}
	
	public VideoData getVideoData() {
		return this.videoData;
	}
	
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	
	public String getThumbnailUrl() {
		return this.thumbnailUrl;
	}

	// SSListViewItem methods
	
	@Override
	public boolean isReusable(View cell) {
		// A recycled view fits only if it has the same type createCell builds.
		return cell instanceof VideoAuthorCell;
	}
	
	@Override
	public VideoAuthorCell createCell(Context context, SSListViewActionListener actionListener) {
		return new VideoAuthorCell(context, actionListener);
	}
}
