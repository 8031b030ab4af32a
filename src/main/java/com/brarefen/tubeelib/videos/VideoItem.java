/*
 * List row item for a video: once video data is set, it supplies that video's title and thumbnail
 * URL, otherwise the base item's text and image, and shows a blank video picture while loading or
 * on failure.
 */
package com.brarefen.tubeelib.videos;

import android.content.Context;
import android.view.View;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewImageTextItem;
import com.brarefen.tubeelib.R;

public class VideoItem extends SSListViewImageTextItem
{
    /**
     * Null until setVideoData is called; the getters fall back to the base values.
     */
    private VideoData videoData;

    public VideoItem()
    {
        super();
        setErrorImageResID(R.drawable.blank_video);
        setStubImageResID(R.drawable.blank_video);
    }

    @Override
    public String getText()
    {
        return (videoData != null) ? videoData.title : super.getText();
    }

    @Override
    public String getImageUri()
    {
        return (videoData != null) ? videoData.thumbnailUrl : super.getImageUri();
    }

    public void setVideoData(VideoData videoData)
    {
        this.videoData = videoData;
    }

    public VideoData getVideoData()
    {
        return videoData;
    }

    @Override
    public boolean isReusable(View view)
    {
        // Only a VideoCell can be recycled for this item.
        return (view instanceof VideoCell);
    }

    @Override
    public VideoCell createCell(Context ctx, SSListViewActionListener actionListener)
    {
        VideoCell videoCell = new VideoCell(ctx, actionListener);
        return videoCell;
    }
}
