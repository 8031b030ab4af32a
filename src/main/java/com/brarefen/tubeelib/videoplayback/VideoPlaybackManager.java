/*
 * VideoPlaybackManager decides which entry of its own copy of a video list the YouTube service
 * plays next or previously, based on the service's continuous mode and replay mode. The service
 * calls the delegate methods at the bottom. Get-video makes an index current and hands back its
 * video, did-start records history and play counts, and did-finish, play-next and play-prev work
 * out an index and prepare it unless it is -1. Shuffle relies on the per-video play counts to
 * prefer unplayed videos, and on the index history to step backwards. Continuous play stops after
 * a capped number of finishes until resetContinuousPlayCount is called.
 */
package com.brarefen.tubeelib.videoplayback;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.brarefen.sslib.SSApplication;
import com.brarefen.tubeelib.Constants;
import com.brarefen.tubeelib.history.HistoryManager;
import com.brarefen.tubeelib.videos.VideoData;
import com.brarefen.tubeelib.videos.VideoData.VideoDataLoadingCompletionHandler;
import com.brarefen.youtube.SSYouTubeVideo;
import com.brarefen.youtube.SSYouTubeVideoService;
import com.brarefen.youtube.SSYouTubeVideoService.SSYouTubeGetVideoHandler;
import com.brarefen.youtube.SSYouTubeVideoService.SSYouTubeVideoContinuousMode;
import com.brarefen.youtube.SSYouTubeVideoService.SSYouTubeVideoReplayMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class VideoPlaybackManager implements SSYouTubeVideoService.SSYouTubeVideoPlaybackDelegate {
		
	/**
	 * Action of the local broadcast sent when the continuous-play cap is reached; receivers
	 * register for this action string.
	 */
	public static final String REACHED_MAX_CONTINUOUS_PLAY_COUNT = "REACHED_MAX_CONTINUOUS_PLAY_COUNT";
	
	private boolean reachedMaxContinuousPlayCount;
	/**
	 * Finishes counted in continuous mode since the last reset, compared against
	 * Constants.getMaxContinuousPlayCount().
	 */
	private int continuousPlayCount;
	
	private HashMap<String, Integer> playedVideos; // dictionary (key is videoID and value is the count of being played)
	/**
	 * Indexes in the order playback started; shuffle-mode getPrevVideo pops from its end, and
	 * reset does not clear it.
	 */
	private ArrayList<Integer> playbackHistory;
	ArrayList<VideoData> videoList;
	
	private int currentItemIndex; // current playing video index.


	public VideoPlaybackManager(ArrayList<VideoData> videos, int index) {
		
		// ArrayList.clone is shallow: later adds or removals on the caller's list don't affect
		// this one, but the VideoData objects are shared.
		videoList = (ArrayList<VideoData>) videos.clone();
		this.playedVideos = new HashMap<String, Integer>();
		this.playbackHistory = new ArrayList<Integer>();
		// reset sets currentItemIndex to -1, so the index must be assigned after it.
		this.reset();
		this.currentItemIndex = index;
	}
	
	public VideoData getVideoData(int index) {
		return this.videoList.get(index);
	}

	public boolean reachedMaxContinuousPlayCount() {
		return reachedMaxContinuousPlayCount;
	}

	/// resets the play
	protected void reset() {
		this.playedVideos.clear();
		// -1 means no item selected; playbackDidStart records nothing then, and Sequential
		// getNextVideo turns it into index 0.
		this.currentItemIndex = -1;
		resetContinuousPlayCount();
	}

	public void resetContinuousPlayCount() {
		continuousPlayCount = 0 ;
		reachedMaxContinuousPlayCount = false;
	}

	protected void incrementVideoCounter(String videoID){
		
		if(videoID == null)
			return;
		
		int count = 1;
		Integer v = this.playedVideos.get(videoID);
		if(v!=null)
			count = v+1;
				
		this.playedVideos.put(videoID, count);
	}
	

	/**
	 * Starts at a random position, returns it if unplayed, else scans forward and then wraps from
	 * 0 for the first video with count 0. Example: 5 videos, random 3 played, 4 played, 0 unplayed
	 * gives 0. Returns -1 for an empty list or when all are played.
	 */
	protected int getNextVideoIndexAtRandom(){
		
		int index = -1;
		
		int unplayedVideosCount = this.videoList.size();
		if(unplayedVideosCount == 0)
			return index;
		
		Random rand = new Random();
		index = rand.nextInt(unplayedVideosCount);
		
		if(videoCounter(index) != 0){ //pick an unplayed video
			
			int i = index + 1;
			for( ; i < unplayedVideosCount ; i++){
				if(videoCounter(i) == 0)
					return i;
			}

			i = 0;
			for( ; i < index ; i++){
				if(videoCounter(i) == 0)
					return i;
			}
			
			index = -1;
		}
		
		return index;
	}
	
	/**
	 * Out-of-range indexes, null IDs and never-counted IDs all give 0, so such videos count as
	 * unplayed.
	 */
	private int videoCounter(int index){
		
		if(index < 0 || index >= this.videoList.size())
			return 0;
		
		VideoData v = this.videoList.get(index);
		
		if(v.videoID == null)
			return 0;
		
		Integer c = this.playedVideos.get(v.videoID);
		if(c == null)
			return 0;
		
		return c;
	}
	

	protected void addToHistory(int index){
		playbackHistory.add(index);
	}
	
	/**
	 * Returns the entry at index; ArrayList.get throws IndexOutOfBoundsException for an index
	 * outside the list.
	 */
	protected VideoData setCurrentItemIndex(int index)
	{
		if(currentItemIndex != index)
		{
			currentItemIndex = index;
		}		
		return videoList.get(currentItemIndex);
	}
	
	public void playbackDidStart(VideoData videoItem){
		if (currentItemIndex != -1) { //only when an item is selected
			HistoryManager.shared().addVideo(videoItem);
			addToHistory(currentItemIndex);
			if (videoItem.videoID!=null)
				incrementVideoCounter(videoItem.videoID);
		}
	}

	/**
	 * Returns the index to prepare next, or -1 to stop; in replay cases the given index comes back
	 * unchanged so the same video restarts. Example with a cap of 3: the third continuous finish
	 * makes the count 3, not below 3, so playback stops and the broadcast is sent.
	 */
	public int playbackDidFinish(int index, SSYouTubeVideoContinuousMode continuousMode, SSYouTubeVideoReplayMode replayMode) {
		
		
		if ( !isReplayCurrentVideo(continuousMode, replayMode) ) {
			if ( continuousMode != SSYouTubeVideoContinuousMode.Off ) {
				
				continuousPlayCount++;
				
				if(continuousPlayCount < Constants.getMaxContinuousPlayCount())
				{
					index = getNextVideo(continuousMode, replayMode);					
				}
				else
				{
					reachedMaxContinuousPlayCount = true;
					index = -1 ;
					sendReachedMaxContinuousPlayCountBroadcast();
				}
				
			}
			else {
				if(replayMode == SSYouTubeVideoReplayMode.Off) {
					index = -1;
				}
			}
		}
		
		return index;
	}
	
	private void sendReachedMaxContinuousPlayCountBroadcast(){
		
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(SSApplication.shared().getContext());		
		Intent intent = new Intent(REACHED_MAX_CONTINUOUS_PLAY_COUNT);		
		broadcastManager.sendBroadcast(intent);	
	}

	
	/**
	 * In Sequential, at the last item with replay on, reset sets the current index to -1, so
	 * adding 1 wraps to 0. In Shuffle, when every video is played, reset clears the counts and a
	 * fresh random pick is made.
	 */
	public int getNextVideo(SSYouTubeVideoContinuousMode continuousMode, SSYouTubeVideoReplayMode replayMode) {
		
		int index = -1;
		if(isReplayCurrentVideo(continuousMode, replayMode))
		{
			index = currentItemIndex;
		}
		else
		{
			switch(continuousMode)
			{
			// Off falls through to Sequential, so a manual next in Off mode still steps forward.
			case Off:				
			case Sequential:
				if (currentItemIndex < this.videoList.size() - 1)
				{
					index = currentItemIndex + 1;
				}
				else if(replayMode != SSYouTubeVideoReplayMode.Off)
				{
					this.reset();
					index = currentItemIndex + 1;
				}			
				break;
				
			case Shuffle:
				index = getNextVideoIndexAtRandom();
				if(replayMode != SSYouTubeVideoReplayMode.Off && index == -1)
				{
					this.reset();
					index = getNextVideoIndexAtRandom();
				}
					
				break;
				
			default:
				break;
			}
		}
		
		return index;
	}
	
	/**
	 * Off and Sequential step back one and give -1 at the first item. In Shuffle the last history
	 * entry is usually the current video, so it is dropped and the one before it is popped.
	 * Example: history [2,5,1] with current 1 returns 5 and leaves [2]; starting 5 re-adds it.
	 */
	public int getPrevVideo(SSYouTubeVideoContinuousMode continuousMode, SSYouTubeVideoReplayMode replayMode){
		
		int index = -1;

		switch(continuousMode){
		case Off:

		case Sequential:
			if (currentItemIndex > 0)
			{
				index = currentItemIndex - 1;
			}
			break;
			
		case Shuffle:
			if(playbackHistory.size() != 0) {
				
				Integer prevIndex = playbackHistory.get(playbackHistory.size() - 1);
				if(prevIndex != null && prevIndex == currentItemIndex) {
					playbackHistory.remove(playbackHistory.size()-1);
					prevIndex = playbackHistory.isEmpty() ? null : playbackHistory.get(playbackHistory.size() - 1);	
				}
				
				if (prevIndex!=null) {
					playbackHistory.remove(playbackHistory.size()-1);
					index = prevIndex;
				}
			}
			
			break;
			
		default:
			break;
		}
		
		return index;
	}
	
	/**
	 * True for replay One, or for continuous Off with any replay mode other than Off.
	 */
	private boolean isReplayCurrentVideo(SSYouTubeVideoContinuousMode continuousMode, SSYouTubeVideoReplayMode replayMode) {

		return replayMode == SSYouTubeVideoReplayMode.One ||
				(continuousMode == SSYouTubeVideoContinuousMode.Off && replayMode !=  SSYouTubeVideoReplayMode.Off) ;
	}
	
	//---------------------------------------------------
	//
	// SSYouTubeVideoPlaybackDelegate
	//
	//---------------------------------------------------
	
	@Override
	public void youTubeVideoPlaybackGetVideoAtIndex(SSYouTubeVideoService service, int videoIndex , final SSYouTubeGetVideoHandler handler) {
		
		// Makes the requested index current, so next and prev are computed relative to it.
		VideoData videoData = setCurrentItemIndex(videoIndex);
		
		// Check to make sure we were able to retrieve media item.
		if ( videoData != null )	{
			// video data can be 'simple' data that needs its details loaded first.
			if ( videoData.isSimpleData() ) {
				// The handler is called once loading completes even if error is non-null; the
				// error is not passed on.
				videoData.loadDetailedVideoData(new VideoDataLoadingCompletionHandler() {
					
					@Override
					public void onCompletion(Throwable error) {
						SSYouTubeVideo youtubeVideo = new SSYouTubeVideo(videoData.videoID, videoData.title, videoData.author, videoData.artworkUrl);
						
						handler.onCompletion(youtubeVideo , null);
					}
				});
				
				return;
			}
			
			// If everything is all good, we can call completion block.
			SSYouTubeVideo youtubeVideo = new SSYouTubeVideo(videoData.videoID, videoData.title, videoData.author, videoData.artworkUrl);
			handler.onCompletion(youtubeVideo , null);
			
		} 
		else {
			handler.onCompletion(null , new Exception(String.format("Couldn't get video at index(%d)", videoIndex)));
		}
	}

	@Override
	public void youTubeVideoPlaybackDidStart(SSYouTubeVideoService service) {
		
		VideoData videoItem = getVideoData(service.getCurrentVideoIndex());
		playbackDidStart(videoItem);
	}
	
	@Override
	public void youTubeVideoPlaybackDidFinish(SSYouTubeVideoService service) {
		
		int index = playbackDidFinish(service.getCurrentVideoIndex() , service.continuousMode, service.replayMode);

		if ( index != -1 ) {	
			// Only a real index leads to preparation; -1 leaves playback stopped.
			service.prepareVideo(index, 0,  true);
		}
	}
	
	@Override
	public void youTubeVideoPlaybackPlayNext(SSYouTubeVideoService service) {
		int index = this.getNextVideo(service.continuousMode , service.replayMode);
		
		if ( index != -1 )	{	
			service.prepareVideo(index, 0, true);
		}
	}
	
	@Override
	public void youTubeVideoPlaybackPlayPrev(SSYouTubeVideoService service) {
		
		int index = getPrevVideo(service.continuousMode, service.replayMode);
		
		if(index != -1) {
			service.prepareVideo(index, 0, true);
		}
	}
	
	
}
