/*
 * Presents a PlaylistData record as a list row: when a record is set, its title and thumbnail URL
 * supply the text and image, otherwise the base item's values are used, and each row is drawn by a
 * PlaylistCell.
 */
package com.brarefen.tubeelib.playlists;

import android.content.Context;
import android.view.View;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewImageTextItem;
import com.brarefen.tubeelib.R;

public class PlaylistItem extends SSListViewImageTextItem {
	/**
	 * Null until setPlaylistData is called; getText and getImageUri check it on every call.
	 */
	private PlaylistData playlistData;
	
	public PlaylistItem() {
		// The same placeholder covers both the loading and the failed-load thumbnail.
		setErrorImageResID(R.drawable.blank_video);
		setStubImageResID(R.drawable.blank_video);
	}
	
	@Override
	public String getText() {
		return (playlistData != null) ? playlistData.title : super.getText();
	}
	
	@Override
	public String getImageUri() {
		return (playlistData != null) ? playlistData.thumbnailUrl : super.getImageUri();
	}
	
	public PlaylistData getPlaylistData() {
		return playlistData;
	}
	
	public void setPlaylistData(PlaylistData playlistData) {
		this.playlistData = playlistData;
	}
	
	@Override
	public boolean isReusable(View view) {
		// See if the passed view can be reused
		return (view instanceof PlaylistCell);
	}
	
	@Override
	public PlaylistCell createCell(Context ctx, SSListViewActionListener actionListener) {
		PlaylistCell cell = new PlaylistCell(ctx, actionListener);
		return cell;
	}
}
