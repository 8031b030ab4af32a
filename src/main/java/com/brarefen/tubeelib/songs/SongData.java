/*
 * Builds a song entry from one JSON object and maps it onto the VideoData fields (title, video ID,
 * duration, thumbnail), so a song can be played and listed like any video. The artist is kept
 * separately through its getter and setter.
 */
package com.brarefen.tubeelib.songs;

import com.brarefen.sslib.SSLog;
import com.brarefen.tubeelib.videos.VideoData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongData extends VideoData {

    private String songTitle;
    private String songArtist;

    public SongData(JSONObject obj) {

        // Marks the object as built from the smaller song JSON rather than from full video data.
        isSimpleData = true;

        // Fields are read in order, and the first missing or wrongly typed key ends the block. For
        // example, a missing "duration" leaves the title and video ID set but the duration and
        // thumbnail unset.
        try {
            this.setSongTitle(obj.getString("name"));
            // The song name is copied into the inherited title so code that only knows VideoData
            // still shows it.
            this.title = this.getSongTitle(); // for base class
            videoID = obj.getString("youtube_video_id");
            duration = obj.getInt("duration");

            JSONArray thumbnailsArr = obj.getJSONArray("thumbnails");
            if (thumbnailsArr != null) {
                // Only the first thumbnail is used, and an empty array makes getJSONObject(0)
                // throw, which is logged like any other parse error.
                thumbnailUrl = thumbnailsArr.getJSONObject(0).getString("url");
            }
        }
        catch (JSONException e) {
            SSLog.e(getClass(), e.toString());
        }

    }


    public void setSongTitle(String title) {
        songTitle = title;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongArtist(String artist) {
        songArtist = artist;
    }

    public String getSongArtist() {
        return songArtist;
    }


}
