/*
 * Holds one video's identifier, title, author and thumbnail address as public mutable fields, each
 * set straight from the constructor arguments.
 */
package com.brarefen.youtube;

public class SSYouTubeVideo {
    public String videoID;
    public String title;
    public String author;
    public String thumbnailURL;
    
    public SSYouTubeVideo(String _videoID, String _title, String _author, String _thumbnailURL) {
        videoID = _videoID;
        title = _title;
        author = _author;
        thumbnailURL = _thumbnailURL;
    }
}
