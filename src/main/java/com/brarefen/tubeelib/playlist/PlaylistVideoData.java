/*
 * Holds one playlist entry's video fields plus its playlist item ID, which deletion needs. The
 * Object constructor leaves parsing to VideoData; the PlaylistItem constructor fills the fields
 * only when the kind is youtube#playlistItem.
 */
package com.brarefen.tubeelib.playlist;

import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemContentDetails;
import com.google.api.services.youtube.model.PlaylistItemSnippet;
import com.google.api.services.youtube.model.Thumbnail;
import com.brarefen.tubeelib.videos.VideoData;

public class PlaylistVideoData extends VideoData {
    public String playlistItemID;

    public PlaylistVideoData(Object data) {
        super(data);
    }

    /**
     * Any other kind leaves every field at its default. Title and thumbnail come from the snippet,
     * taking the "default" thumbnail only, and the video ID comes from the content details; each
     * is skipped when its part is null.
     */
    public PlaylistVideoData(PlaylistItem video) {
        if (video.getKind().equals("youtube#playlistItem")) {
            this.playlistItemID = video.getId();

            PlaylistItemSnippet snippet = video.getSnippet();

            if (snippet != null) {
                this.title = snippet.getTitle();

                if (snippet.getThumbnails() != null) {
                    Thumbnail thumbnail = (Thumbnail) snippet.getThumbnails().get("default");
                    if (thumbnail != null) {
                        this.thumbnailUrl = thumbnail.getUrl();
                    }
                }
            }

            PlaylistItemContentDetails contentDetails = video.getContentDetails();

            if (contentDetails != null) {
                this.videoID = contentDetails.getVideoId();
            }
        }
    }
}
