/*
 * Subclasses SSYouTubeVideoService without adding or overriding any members.
 */
package com.brarefen.tubeelib.videoplayback;

import com.brarefen.youtube.SSYouTubeVideoService;

public class VideoPlaybackService extends SSYouTubeVideoService {

}
