/*
 * Wraps SSYouTubeVideoService so screens can bind to it, drive playback and show the current video
 * in a menu. bindService starts an asynchronous bind. When the connection callback arrives, the
 * manager keeps the service, registers itself as its state listener, and notifies bind listeners
 * and then state listeners with the current state. Later service state changes are passed on to
 * state listeners. On fetch or playback errors the manager skips to the next video while the error
 * count is within a limit and the network is available. The control methods log a warning instead
 * of acting when no service is held.
 */
package com.brarefen.tubeelib.videoplayback;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;

import com.brarefen.sslib.SSLog;
import com.brarefen.sslib.SSNetworkConnectivity;
import com.brarefen.tubeelib.R;
import com.brarefen.tubeelib.video.VideoActivity;
import com.brarefen.youtube.SSYouTubeVideo;
import com.brarefen.youtube.SSYouTubeVideoService;
import com.brarefen.youtube.SSYouTubeVideoService.SSYouTubeVideoPlaybackDelegate;
import com.brarefen.youtube.SSYouTubeVideoService.SSYouTubeVideoServiceState;
import com.brarefen.youtube.SSYouTubeVideoService.SSYouTubeVideoServiceStateListener;

import java.util.ArrayList;

public class NowPlayingManager implements SSYouTubeVideoServiceStateListener {
	
	public interface NowPlayingManagerBindServiceListener	{
		public void nowPlayingManagerBoundService(NowPlayingManager nowPlayingManager);
	}

	public interface NowPlayingManagerStateListener {
		public void nowPlayingManagerStateChanged(NowPlayingManager nowPlayingManager, SSYouTubeVideoServiceState state);
	}
	
	private ArrayList<NowPlayingManagerStateListener> stateListeners;
	private ArrayList<NowPlayingManagerBindServiceListener> bindServiceListeners;
	
	public Context context;
	private boolean bound;
	/**
	 * Counts Error and FailedToFetchVideoSources states since the last Started state, which resets
	 * it to zero.
	 */
	private int errorCount;
	
	/**
	 * Sets how many consecutive errors still trigger an automatic skip. With 3, the first three
	 * errors call playNext, and the fourth and later errors do nothing until playback starts
	 * again.
	 */
	private static int ERROR_RECOVER_LIMIT = 3 ;
	private SSYouTubeVideoService service ;

	/**
	 * The framework calls these after bindService. onServiceDisconnected clears only the bound
	 * flag, so the service reference stays set.
	 */
	private ServiceConnection connection = new ServiceConnection() {			
		@Override
		public void onServiceDisconnected(ComponentName className) {	
			bound = false;
		}
		
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// While a service is held, a repeated connection callback neither adds the listener
			// again nor notifies anyone.
			if ( service == null )	{
				service = ((SSYouTubeVideoService.SSYouTubeVideoServiceBinder)binder).getService();
				bound = true;
				service.addListener(NowPlayingManager.this);
				// Bind listeners are told before state listeners, and isBoundService already
				// returns true when they run.
				callNowPlayingManagerBoundService();
				callNowPlayingManagerStateChanged(service.getState());
			}
		}
	};
	
	
	public NowPlayingManager(Context context) {
		super();	
		this.context = context;
		
		stateListeners = new ArrayList<NowPlayingManagerStateListener>();
		bindServiceListeners = new ArrayList<NowPlayingManagerBindServiceListener>();
	}

	
	public void release () {
		unbindService();
	}
	
	public void addStateListener(NowPlayingManagerStateListener stateListener) {
		stateListeners.add(stateListener);
	}
	
	public void removeStateListener(NowPlayingManagerStateListener stateListener) {
		stateListeners.remove(stateListener);
	}
	
	public void addBindServiceListener (  NowPlayingManagerBindServiceListener  bindServiceListener )	{
		bindServiceListeners.add(bindServiceListener);
	}
	public void removeBindServiceListener (  NowPlayingManagerBindServiceListener  bindServiceListener )	{
		bindServiceListeners.remove(bindServiceListener);
	}
	
	public boolean isBoundService () {
		// Checks the held service reference, not the bound flag, so this stays true after
		// onServiceDisconnected.
		return ( this.service == null ? false : true );
	}
	
	public void bindService ()	{
		// bind the service
		if ( this.service == null )	{
			Intent intent = new Intent(this.context, SSYouTubeVideoService.class);
			// bound records whether the bind request was accepted, before any connection exists.
			// This lets unbindService release a pending bind even while service is still null.
			this.bound = this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
		}
	}
	
	public void unbindService ()	{
		// Context.unbindService throws IllegalArgumentException for a connection that is not
		// registered, so it is called only when a bind is recorded.
		if ( this.bound )	{
			if ( this.service != null )	{
				this.service.removeListener(this);
			}
			
			this.context.unbindService(this.connection);
			// Clearing the reference lets a later bindService request a new bind.
			this.service = null;
			this.bound = false;
		}
	}
	
	public void activate ()	{
		if ( this.service != null )	{
			this.service.activate();
		}
		else	{
			SSLog.w(getClass(), "Attempted to activate the service but not ready");
		}
	}
	
	public void play ()	{
		if ( this.service != null && this.service.isReadyToPlay() )	{
			this.service.start();
		}
		else	{
			SSLog.w(getClass(), "Attempted to play but Not ready");
		}
	}
	
	public void pause ()	{
		if ( this.service != null && this.service.isPlaying() )	{
			this.service.pause();
		}
		else	{
			SSLog.w(getClass(), "Attempted to pause but not playing");
		}
	}
	
	public SSYouTubeVideo getCurrentVideo ()	{
		return ( this.service != null ? this.service.getCurrentVideo() : null );
	}
	
	public boolean isPlaying () {
		return ( this.service != null ? this.service.isPlaying() : false );
	}
	
	public boolean isPreparing () {
		return ( this.service != null ? this.service.isPreparing() : false );
	}
	
	/**
	 * Returns the service's playback delegate only when it is a VideoPlaybackManager. It returns
	 * null for any other delegate or when no service is held.
	 */
	public VideoPlaybackManager getVideoPlaybackManager () {
		VideoPlaybackManager videoPlaybackManager = null;
		
		
		if ( this.service != null )	{
			SSYouTubeVideoPlaybackDelegate playbackDelegate = this.service.getPlaybackDelegate();
			if ( playbackDelegate instanceof VideoPlaybackManager )		{
				videoPlaybackManager = (VideoPlaybackManager) playbackDelegate;
			}
		}
		return videoPlaybackManager;
	}
	
	public void startNowPlayingActivity ( Activity activity ) {
		
		if ( this.service != null )	{
			SSYouTubeVideo videoItem = this.service.getCurrentVideo();
			if ( videoItem != null )	{
				// Opens the video screen by the current video's ID. Nothing happens when no
				// service is held or no video is current.
				Intent intent = VideoActivity.intent(this.context, videoItem.videoID);
				activity.startActivity(intent);
			}
		}
	}
	
	/**
	 * When a video is current, shows the now-playing item and exactly one of play or pause,
	 * matching isPlaying. Otherwise it hides all three items.
	 */
	public void updateNowPlayingMenu(Menu menu) {
		if ( menu != null ) {

		    MenuItem nowPlayingItem = menu.findItem(R.id.action_nowplaying);
		    MenuItem nowPlayingPlayItem = menu.findItem(R.id.action_nowplaying_play);
		    MenuItem nowPlayingPauseItem = menu.findItem(R.id.action_nowplaying_pause);
		    SSYouTubeVideo currentVideo = this.getCurrentVideo();
		    
		    if(currentVideo != null) {
			    nowPlayingItem.setVisible(true);
			    String videoTitle = currentVideo.title; 
			    // Titles longer than eight characters are cut and trimmed. For example, "Morning
			    // Jazz Mix" gives "Morning " and becomes "Morning...". A null title is passed to
			    // setTitle unchanged.
			    if ( videoTitle != null && videoTitle.length() > 8)
			    	videoTitle = videoTitle.substring(0, 8).trim() + "...";
			    nowPlayingItem.setTitle(videoTitle);
			    
			    if ( this.isPlaying() ) {
			    	nowPlayingPlayItem.setVisible(false);
			    	nowPlayingPauseItem.setVisible(true);
			    }
			    else {
			    	nowPlayingPlayItem.setVisible(true);
			    	nowPlayingPauseItem.setVisible(false);
			    }
		    }
		    else {
			    nowPlayingItem.setVisible(false);
			    nowPlayingPlayItem.setVisible(false);
			    nowPlayingPauseItem.setVisible(false);
		    }
		}
	}
	
	//---------------------------------------------------
	//
	// SSYouTubeVideoServiceStateListener
	//
	//---------------------------------------------------
	@Override
	public void youTubeVideoServiceStateChanged(SSYouTubeVideoService service, SSYouTubeVideoServiceState state) {
		
		// Listeners receive every state before the error handling below runs, including states
		// that lead to playNext.
		callNowPlayingManagerStateChanged(state);
		
		switch (state) {
		case Started:
			this.errorCount = 0;
			break;
			
		case FailedToFetchVideoSources:
		case Error:
			this.errorCount++;
			
			// The count rises even when the network is down, so errors while offline use up the
			// limit without skipping.
			if ( this.errorCount <= ERROR_RECOVER_LIMIT ) {
				if (SSNetworkConnectivity.isNetworkAvailable() == true) {						
					service.playNext();
				}
			}
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onError(SSYouTubeVideoService service ,  int reason,  int extra ,  String errorString ) {
		
	}

	@Override
	public void youTubeVideoServiceVideoChanged(SSYouTubeVideoService service, SSYouTubeVideoPlaybackDelegate playbackDelegate,	int videoIndex) {
		
	}
	
	private void callNowPlayingManagerBoundService () {
		// Runs once per connection that sets the service, from onServiceConnected.
		for (NowPlayingManagerBindServiceListener bindServiceListener : bindServiceListeners) {
			bindServiceListener.nowPlayingManagerBoundService(this);
		}
	}
	
	private void callNowPlayingManagerStateChanged (SSYouTubeVideoServiceState state) {
		// Called for the initial state after binding and for every later service state change.
		for (NowPlayingManagerStateListener stateListener : stateListeners) {
			stateListener.nowPlayingManagerStateChanged(this, state);
		}
	}
	

}
