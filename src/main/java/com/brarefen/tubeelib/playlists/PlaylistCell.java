/*
 * Builds a fixed-height list row: a thumbnail on the left, a bold one-line title to its right, and
 * a smaller one-line video count beneath the title. The two-argument constructor sets up this
 * layout, and update fills the count from the row's PlaylistItem each time the row is refreshed.
 */
package com.brarefen.tubeelib.playlists;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewImageTextCell;
import com.brarefen.sslib.SSUtil;
import com.brarefen.tubeelib.Constants;
import com.brarefen.tubeelib.R;

/**
 * PlaylistCell shows an image, a title of a playlist and the number of videos in it.
 *
 */
public class PlaylistCell extends SSListViewImageTextCell {

	/**
	 * Row height in dp, converted to pixels before use.
	 */
	private final int CELL_HEIGHT = 96;
	public TextView detailedTextView;
	
	public PlaylistCell(Context context) {
		super(context);
	}
	
	public PlaylistCell(Context context, SSListViewActionListener actionListener) {
		super(context, actionListener);
		
		this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, SSUtil.dpToPixel(CELL_HEIGHT)));
		
		final int thumbnailWidth = SSUtil.dpToPixel(Constants.VIDEO_THUMBNAIL_WIDTH);
		final int thumbnailHeight = SSUtil.dpToPixel(Constants.VIDEO_THUMBNAIL_HEIGHT);
		// These ids only need to be distinct within this row, so the RelativeLayout rules below
		// can refer to the image and the title.
		final int imageViewId = 1;
		final int textViewId = 2;
		
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(thumbnailWidth, thumbnailHeight);
		imageParams.leftMargin = SSUtil.dpToPixel(8);
		imageParams.topMargin = SSUtil.dpToPixel(8);
		imageView.setLayoutParams(imageParams);
		imageView.setId(imageViewId);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The title sits to the right of the thumbnail, top-aligned with it, with 8dp side
		// margins.
		textParams.addRule(RelativeLayout.RIGHT_OF, imageViewId);
		textParams.addRule(RelativeLayout.ALIGN_TOP, imageViewId);
		textParams.setMargins(SSUtil.dpToPixel(8), 0, SSUtil.dpToPixel(8), 0);
		textView.setLayoutParams(textParams);
		textView.setId(textViewId);
		textView.setTypeface(null, Typeface.BOLD);
		textView.setTextSize(17);
		textView.setTextColor(context.getResources().getColor(R.color.video_title));
		textView.setLines(1);
		
		detailedTextView = new TextView(context);
		detailedTextView.setTextSize(13);
		detailedTextView.setLines(1);
		detailedTextView.setTextColor(context.getResources().getColor(R.color.playlist_item_count));
		
		RelativeLayout.LayoutParams detailedTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The count line goes under the title and lines up with the title's left edge.
		detailedTextParams.addRule(RelativeLayout.BELOW, textViewId);
		detailedTextParams.addRule(RelativeLayout.ALIGN_LEFT, textViewId);
		addView(detailedTextView, detailedTextParams);
	}

	@Override
	public void update() {
		super.update();
		
		PlaylistItem playlistItem = (PlaylistItem)item;
		// The item must be a PlaylistItem with playlist data; its itemCount is formatted into the
		// playlist_video_count string.
		detailedTextView.setText(getContext().getString(R.string.playlist_video_count, playlistItem.getPlaylistData().itemCount));
	}
}
