/*
 * List row showing a video's description, marked disabled for display only. getText returns the
 * description when VideoData is set and otherwise the superclass text. It pairs with
 * VideoDescriptionCell for both creating and reusing views.
 */
package com.brarefen.tubeelib.video;

import android.content.Context;
import android.view.View;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewTextItem;
import com.brarefen.tubeelib.videos.VideoData;

public class VideoDescriptionItem extends SSListViewTextItem {
	
	private VideoData videoData;
	
	public VideoDescriptionItem(VideoData videoDataArgument) {
		super();
		setEnabled(false);
		videoData = videoDataArgument;
	}
	
	@Override
	public String getText() {
		return videoData != null ? videoData.description : super.getText();
	}
	
	public void setVideoData(VideoData videoDataArgument) {
		videoData = videoDataArgument;
	}
	
	public VideoData getVideoData() {
		return videoData;
	}

	// SSListViewItem methods
	
	@Override
	public boolean isReusable(View cell) {
		// A recycled view fits only if it is the cell type createCell builds.
		return cell instanceof VideoDescriptionCell;
	}
	
	@Override
	public VideoDescriptionCell createCell(Context context, SSListViewActionListener actionListener) {
		return new VideoDescriptionCell(context, actionListener);
	}
}
