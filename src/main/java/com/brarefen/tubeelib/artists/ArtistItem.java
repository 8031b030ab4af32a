/*
 * Describes one artist in the list: its text plus the URL of the artist's song list, which the
 * search fragment reads when the row is picked.
 */
package com.brarefen.tubeelib.artists;

import android.content.Context;
import android.view.View;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewTextItem;

public class ArtistItem extends SSListViewTextItem{

	private String songsUrl;
	
	public String getSongsUrl() {
		return songsUrl;
	}

	public void setSongsUrl(String songsUrl) {
		this.songsUrl = songsUrl;
	}

	/**
	 * Only recycles views that are ArtistCell rows, so a row of any other type is never reused for
	 * an artist.
	 */
	@Override
	public boolean isReusable(View view) {
		return view instanceof ArtistCell;
	}
	
	@Override
	public ArtistCell createCell(Context context,
			SSListViewActionListener delegate) {
		ArtistCell cell = new ArtistCell(context, delegate);
		return cell;
	}
}
