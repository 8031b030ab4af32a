/*
 * Provides a list row that hosts a player view and sizes itself from the display width and a fixed
 * aspect ratio. The height is computed once, in the constructor. The player view is attached or
 * swapped later through setVideoView, and the row can also be left empty.
 */
package com.brarefen.tubeelib.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewCell;
import com.brarefen.tubeelib.Constants;
import com.brarefen.youtube.SSVideoView;

public class VideoScreenCell extends SSListViewCell {
	
    private SSVideoView videoView;

    public VideoScreenCell(Context context) {
		this(context, null);
	}

	public VideoScreenCell(Context context, SSListViewActionListener actionListener) {
		super(context, actionListener);
		
	    // Reads the display width in pixels, since the row fills the full screen width.
	    WindowManager wm = (WindowManager) 
	            context.getSystemService(Context.WINDOW_SERVICE);
	    
	    Display disp = wm.getDefaultDisplay();
	    Point sizeInPixel = new Point();
	    disp.getSize(sizeInPixel);
	    
		// 16:9 aspect ratio
	    int height = (int)(sizeInPixel.x * Constants.VIDEO_ASPECT_RATIO + 0.5f);

		// The +0.5 before the int cast rounds to the nearest pixel; with a ratio of 0.5625, a
		// width of 1080 gives 607.5 + 0.5, which is 608.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		setBottomSeparatorColor(Color.TRANSPARENT);
	}
	
	public void release() {
	}
	
	public SSVideoView getVideoView() {
		return videoView;
	}
	
	/**
	 * Does nothing when given the instance already held; otherwise it detaches the current view,
	 * attaches the new one to fill the whole cell, and records it, and passing null just detaches.
	 */
	public void setVideoView(SSVideoView vv) {
		if(videoView != vv) {
			if(vv != null) {
				if(videoView != null)
					removeView(videoView);
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				addView(vv, p);
			} else
				if(videoView != null)
					removeView(videoView);
			videoView = vv;
		}
	}
	
	@Override
	protected void update() {
		super.update();
	}
}
