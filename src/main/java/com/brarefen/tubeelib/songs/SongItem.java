/*
 * Shows one song in a list as an image and text row, taking its text and image from the attached
 * SongData. It reuses or creates SongCell views to display it.
 */
package com.brarefen.tubeelib.songs;

import android.content.Context;
import android.view.View;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewImageTextItem;
import com.brarefen.tubeelib.R;

public class SongItem extends SSListViewImageTextItem {

    private SongData songData;

    /**
     * A blank video picture is shown while the thumbnail loads and when loading fails.
     */
    public SongItem() {
        setErrorImageResID(R.drawable.blank_video);
        setStubImageResID(R.drawable.blank_video);
    }

    @Override
    public String getText() {
        // With no SongData attached, the text and image fall back to whatever the base item holds.
        return songData != null ?
                songData.getSongTitle() : super.getText();
    }

    @Override
    public String getImageUri() {
        return songData != null ?
                songData.thumbnailUrl : super.getImageUri();
    }

    public void setSongData(SongData data) {
        songData = data;
    }

    public SongData getSongData() {
        return songData;
    }


    /**
     * Only an existing SongCell can be recycled for this item, so a row from another item type is
     * never reused for a song.
     */
    public boolean isReusable(View view) {
        return view instanceof SongCell;
    }

    public SongCell createCell(Context ctx, SSListViewActionListener actionListener) {
        SongCell cell = new SongCell(ctx, actionListener);
        return cell;
    }


}
