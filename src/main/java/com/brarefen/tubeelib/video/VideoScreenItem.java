/*
 * Hosts a single VideoScreenCell that is created on first request and cached, so this row always
 * uses the same view. The video view is held here and pushed into that cell both when the cell is
 * created and when it is replaced later.
 */
package com.brarefen.tubeelib.video;

import android.content.Context;
import android.view.View;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewItem;
import com.brarefen.youtube.SSVideoView;

public class VideoScreenItem extends SSListViewItem {
	private VideoScreenCell cell;
	private SSVideoView videoView;
	
	public VideoScreenItem(SSVideoView videoView) {
		setEnabled(false);
		this.videoView = videoView;
	}
	
	public void release() {
	}
	
	@Override
	public boolean isReusable(View view) {
		// Only the cached cell counts as reusable, so the list never puts this row into some other
		// recycled view.
		return view!=null && view==cell;
	}

	@Override
	public VideoScreenCell createCell(Context ctx, SSListViewActionListener actionListener) {
		// Later calls return the cached cell and ignore the new ctx and actionListener.
		if(cell!=null)
			return cell;
		cell = new VideoScreenCell(ctx, actionListener);
		cell.setVideoView(videoView);
		return cell;
	}
	
	public SSVideoView getVideoView() {
		return videoView;
	}

	/**
	 * Updates the cell only if it already exists. Otherwise createCell applies the stored view
	 * later.
	 */
	public void setVideoView(SSVideoView vv) {
		videoView = vv;
		if(cell!=null)
			cell.setVideoView(vv);
	}
}
