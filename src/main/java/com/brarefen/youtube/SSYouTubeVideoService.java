/*
 * Plays one video at a time in a bound, sticky Android service through a single MediaPlayer, with
 * the list of videos owned by a playback delegate. A call to prepareVideo asks the delegate for
 * the video at an index. A URL fetcher then resolves that video's stream sources, one source is
 * picked for the quality preferred on the current connection, and the player prepares it
 * asynchronously; onPrepared starts playback when autostart is set. Every transition goes through
 * setState, which notifies listeners and redraws the foreground notification. Audio focus, the
 * media-button receiver, Wi-Fi and wake locks are taken while playing, and a broadcast receiver
 * turns notification button taps into start, pause, previous, next and close.
 */
package com.brarefen.youtube;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.MediaController;
import android.widget.RemoteViews;

import com.brarefen.sslib.SSApplication;
import com.brarefen.sslib.SSAsyncObjectFetcher;
import com.brarefen.sslib.SSAsyncObjectFetcherHandler;
import com.brarefen.sslib.SSLog;
import com.brarefen.tubeelib.R;
import com.brarefen.tubeelib.video.VideoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the player and audio-focus callbacks itself, so every MediaPlayer event and focus
 * change lands on this instance and is funneled into setState.
 */
public class SSYouTubeVideoService extends Service implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {
	
	/**
	 * Same id for every startForeground call, so each refresh replaces the one ongoing
	 * notification instead of adding another.
	 */
	private final int ONGOING_NOTIFICATION = 1;
	
	/**
	 * Application context, set in onCreate and used for data sources, string lookups and the URL
	 * fetcher.
	 */
	public Context context;
	
	private MediaPlayer mediaPlayer;
	
	public MediaController mediaController;
	
	/**
	 * -1 means no video is selected; prepareVideo compares against it to tell a new index from a
	 * repeat, and the delegate callback compares against it to drop late results.
	 */
	private int currentVideoIndex;
	private SSYouTubeVideo currentVideo;
	
	/**
	 * Milliseconds to seek to when playAtTime runs; set by prepareVideo, and by setVideoQuality to
	 * the current position so a quality switch can resume there.
	 */
	private int startPosition;
	
	private SSYouTubeVideoQuality currentQuality;
	
	private SSYouTubeVideoPlaybackDelegate playbackDelegate;
	
	private SSYouTubeVideoServiceState state;
	
	/**
	 * Each constant carries its own number, and toString maps that number back to the constant's
	 * name for the log in setState.
	 */
	public enum SSYouTubeVideoServiceState {
		Idle(0),
		FetchingVideoSources(1),
		FetchedVideoSources(2),
		Preparing(3),
		Prepared(4),
		Started(5),
		Stopped(6),
		Paused(7),
		PlaybackCompleted(8),
		Error(9),
		FailedToFetchVideoSources(10),
		End(11);
		
		private int value;
		
		private SSYouTubeVideoServiceState(int value) { this.value = value; }
		
		public int getValue() {
			return value;
		}
		
		/**
		 * Yields the same text as the constant name for all twelve values; a value outside 0 to 11
		 * would fall through every case and return null.
		 */
		public String toString() {
			String string = null;
			switch (this.value) {
				case  0: string = "Idle"; break;
				case  1: string = "FetchingVideoSources"; break;
				case  2: string = "FetchedVideoSources"; break;
				case  3: string = "Preparing"; break;
				case  4: string = "Prepared"; break;
				case  5: string = "Started"; break;
				case  6: string = "Stopped"; break;
				case  7: string = "Paused"; break;
				case  8: string = "PlaybackCompleted"; break;
				case  9: string = "Error"; break;
				case 10: string = "FailedToFetchVideoSources"; break;
				case 11: string = "End"; break;
			}
			return string;
		}
	};
	
	/**
	 * When true, onPrepared and a repeat prepareVideo start playback; start() sets it while still
	 * preparing so playback begins once ready, and stop and pause clear it.
	 */
	public boolean autostart;
	
	private ComponentName remoteControlResponder;
	private BroadcastReceiver remoteControlReceiver;
	/**
	 * Set when focus loss paused playback or start found no focus; the next AUDIOFOCUS_GAIN clears
	 * it and calls start once.
	 */
	private boolean pausedByAudioFocusLost;
	/**
	 * -1 means focus is not held; otherwise the last focus constant granted or reported to
	 * onAudioFocusChange.
	 */
	private int audioFocus;
	
	/**
	 * Both locks are created lazily and not reference counted, so one release undoes any number of
	 * acquires.
	 */
	private WifiManager.WifiLock wifiLock;
	private PowerManager.WakeLock wakeLock;
	
	/**
	 * Read by getPreferredVideoQualityForCurrentConnection: the Wi-Fi value for Wi-Fi or Ethernet,
	 * the WWAN value for everything else, including no network.
	 */
	public SSYouTubeVideoQuality qualityForWWAN;
	public SSYouTubeVideoQuality qualityForWiFi;
	
	/**
	 * Reset to Off in initMediaPlayer; the service itself only stores this mode and the replay
	 * mode below.
	 */
	public SSYouTubeVideoContinuousMode continuousMode;
	
	public SSYouTubeVideoReplayMode replayMode;
	
	public enum SSYouTubeVideoContinuousMode {
		Off(0), Sequential(1), Shuffle(2);
		
		private int value;
		private SSYouTubeVideoContinuousMode(int value) { this.value = value; }
		public int getValue() { return value; }
	}
	
	public enum SSYouTubeVideoReplayMode {
		Off, All, One
	}
	
	/**
	 * The delegate supplies videos by index and decides what previous, next and end of playback
	 * lead to; the service calls DidStart after each successful start and DidFinish on completion.
	 */
	public interface SSYouTubeVideoPlaybackDelegate {
		
		/**
		 * The implementation must answer through handler.onCompletion with a video or an error;
		 * the answer is ignored if another index was requested in the meantime.
		 */
		public abstract void youTubeVideoPlaybackGetVideoAtIndex(SSYouTubeVideoService service, int index, SSYouTubeGetVideoHandler handler);
		
		public abstract void youTubeVideoPlaybackDidStart(SSYouTubeVideoService service);
		public abstract void youTubeVideoPlaybackDidFinish(SSYouTubeVideoService service);
		
		public abstract void youTubeVideoPlaybackPlayPrev(SSYouTubeVideoService service);
		public abstract void youTubeVideoPlaybackPlayNext(SSYouTubeVideoService service);
		
	}
	
	/**
	 * stateChanged fires only on an actual change of state, videoChanged when a fetched video
	 * becomes current, and onError for player errors with a localized message or null.
	 */
	public interface SSYouTubeVideoServiceStateListener {
		
		public abstract void youTubeVideoServiceStateChanged(SSYouTubeVideoService service, SSYouTubeVideoServiceState state);
		public abstract void youTubeVideoServiceVideoChanged(SSYouTubeVideoService service, SSYouTubeVideoPlaybackDelegate delegate, int videoIndex);
		
		public abstract void onError(SSYouTubeVideoService service, int what, int extra, String message);
		
	}
	
	/**
	 * Listeners are called synchronously in the order they were added.
	 */
	private ArrayList<SSYouTubeVideoServiceStateListener> listeners;
	
	public interface SSYouTubeGetVideoHandler {
		void onCompletion(SSYouTubeVideo video, Throwable e);
	}
	
	/**
	 * Returning the outer instance lets in-process clients call the service's public methods
	 * directly after binding.
	 */
	public class SSYouTubeVideoServiceBinder extends Binder {
		public SSYouTubeVideoService getService()
		{
			return SSYouTubeVideoService.this;
		}
	}
	
	private final IBinder binder = new SSYouTubeVideoServiceBinder();
	
	/**
	 * The broadcasts actually use actionControl(), which prefixes this action with the package
	 * name; COMMAND names the extra holding one of the commands below.
	 */
	public static final String ACTION_CONTROL = "com.brarefen.youtube.CONTROL";
	public static final String COMMAND = "COMMAND";
	public static final String COMMAND_PLAY = "PLAY";
	public static final String COMMAND_PAUSE = "PAUSE";
	public static final String COMMAND_PLAYPREV = "PLAYPREV";
	public static final String COMMAND_PLAYNEXT = "PLAYNEXT";
	public static final String COMMAND_CLOSE = "CLOSE";
	
	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}
	
	/**
	 * Sticky, so the system recreates the service after killing it; the start intent itself is not
	 * read.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_STICKY;
	}
	
    /**
     * The listener list is created before initMediaPlayer so it exists before any later setState
     * iterates over it.
     */
    @Override
    public void onCreate() {
    	super.onCreate();
		listeners = new ArrayList<SSYouTubeVideoServiceStateListener>();
		context = getApplicationContext();
		initMediaPlayer();
		SSLog.d(getClass(), "SSYouTubeVideoService created.");
    }

	/**
	 * Releases the player and locks first, then drops the media-button registration that
	 * initMediaPlayer and start made.
	 */
	@Override
	public void onDestroy() {
    	super.onDestroy();
    	release();
    	unregisterRemoteControlResponder();
    	SSLog.d(getClass(), "SSYouTubeVideoService destroyed.");
	}
	
	/**
	 * Re-registers the media-button receiver, which focus loss unregisters.
	 */
	public void activate() {
		registerRemoteControlResponder();
	}
	
    /**
     * After this the player is null and start, pause, stop and setVideoView only log a warning; in
     * this class only onCreate calls initMediaPlayer to build a new one.
     */
    public void release() {
    	releaseMediaPlayer();
    	unlockWiFi();
    }
    
    /**
     * Assigns state directly rather than through setState, so creation sends no listener callback
     * and touches no notification.
     */
    protected void initMediaPlayer() {
    	state = SSYouTubeVideoServiceState.Idle;
    	
    	this.continuousMode = SSYouTubeVideoContinuousMode.Off;
    	this.replayMode = SSYouTubeVideoReplayMode.Off;
    	
    	currentVideoIndex = -1;
    	
    	currentQuality = SSYouTubeVideoQuality.SSYouTubeVideoQualityUnknown;
    	
    	mediaPlayer = new MediaPlayer();
    	
    	// Lets the player hold a partial wake lock itself so the CPU keeps running while it plays
    	// with the screen off.
    	mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
    	
    	mediaPlayer.setOnErrorListener(this);
    	mediaPlayer.setOnPreparedListener(this);
    	mediaPlayer.setOnCompletionListener(this);
    	
    	audioFocus = -1;
    	
		registerRemoteControlResponder();
    }
    
    /**
     * Order matters: the notification and receiver go first, resetPlayback moves to Idle and
     * notifies, and only a player that existed is released and moved to End.
     */
    protected void releaseMediaPlayer() {
    	stopForeground();
    	
    	resetPlayback();
    	
    	if (mediaPlayer != null) {
    		releaseAudioFocus();
    		mediaPlayer.release();
    		mediaPlayer = null;
    		
    		setState(SSYouTubeVideoServiceState.End);
    	}
    }
    
    /**
     * Focus is recorded as held only when the request is granted; otherwise it is reset to -1,
     * which start() reads as no focus.
     */
    private void requestAudioFocus() {
    	AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    	int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    	if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
    		audioFocus = AudioManager.AUDIOFOCUS_GAIN;
		} else {
			audioFocus = -1;
			SSLog.e(getClass(), "Couldn't get audio focus.");
		}
    }
    
    /**
     * The -1 marker is restored only when abandoning succeeds, so a failed abandon leaves the old
     * value in place.
     */
    private void releaseAudioFocus() {
    	AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    	int result = audioManager.abandonAudioFocus(this);
    	if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
    		audioFocus = -1;
		} else {
			SSLog.e(getClass(), "Couldn't abandon audio focus.");
		}
    }
    
    /**
     * Media buttons are routed to the SSRemoteControlReceiver component of this package; start and
     * focus gain call this again, each time with a fresh ComponentName.
     */
    private void registerRemoteControlResponder() {
    	remoteControlResponder = new ComponentName(getPackageName(), SSRemoteControlReceiver.class.getName());
    	
    	AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    	audioManager.registerMediaButtonEventReceiver(remoteControlResponder);
    }
    
    private void unregisterRemoteControlResponder() {
    	if (remoteControlResponder != null) {
    		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    		audioManager.unregisterMediaButtonEventReceiver(remoteControlResponder);
    	}
    }
    
    /**
     * Builds the package name, a slash and ACTION_CONTROL, for example
     * "com.example.app/com.brarefen.youtube.CONTROL"; the notification intents and the receiver's
     * filter both use it, so they always match.
     */
    private String actionControl() {
    	String packageName = SSApplication.shared().getContext().getPackageName();
    	return packageName + "/" + ACTION_CONTROL;
    }
    
    /**
     * True from startForeground(video) until stopForeground(); the thumbnail callbacks and
     * setState check it so a late redraw does not re-post a notification that was closed.
     */
    private boolean isForeground;
    
    /**
     * The control receiver is registered only once while it is non-null; the system-level
     * startForeground happens later, inside the thumbnail callbacks of updateNotification.
     */
    private void startForeground(SSYouTubeVideo video) {
    	
		isForeground = true;
		
		if (remoteControlReceiver == null) {
			
			remoteControlReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// Only broadcasts carrying this package's control action are handled; unknown
					// or missing commands are ignored.
					if (action != null   &&   action.equals(actionControl())) {
						String command = intent.getStringExtra(COMMAND);
						if (command != null) {
							if (command.equals(COMMAND_PLAY)) {
								start();
							} else if (command.equals(COMMAND_PAUSE)) {
								pause();
							} else if (command.equals(COMMAND_PLAYPREV)) {
								playPrev();
							} else if (command.equals(COMMAND_PLAYNEXT)) {
								playNext();
							} else if (command.equals(COMMAND_CLOSE)) {
								// Close pauses, drops the notification and receiver and releases
								// the locks, but keeps the prepared player and current video, so a
								// later start() reaches Started and setState brings the
								// notification back.
								pause();
								stopForeground();
								unlockWiFi();
							}
						}
					}
				}
			};
			IntentFilter intentFilter = new IntentFilter(actionControl());
			registerReceiver(remoteControlReceiver, intentFilter);
		}
		
		updateNotification(video);
    }
    
    /**
     * Unregisters the control receiver before removing the notification, so buttons on a stale
     * notification have nothing to reach.
     */
    private void stopForeground() {
    	isForeground = false;
    	
		if (remoteControlReceiver != null) {
			unregisterReceiver(remoteControlReceiver);
			remoteControlReceiver = null;
		}
		
    	stopForeground(true);
    }
    
	/**
	 * Builds the notification that opens VideoActivity for the video, with compact and expanded
	 * custom views whose buttons fire the control broadcasts; a null video does nothing.
	 */
	private void updateNotification(final SSYouTubeVideo video) {
    	
    	if (video != null) {
    		Intent notificationIntent = VideoActivity.intent(this, video.videoID);
    		
    		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
    		stackBuilder.addNextIntent(notificationIntent);
    		// SINGLE_TOP on the stack's root intent makes a tap reuse an activity already on top
    		// instead of stacking another copy.
    		Intent childIntent = stackBuilder.editIntentAt(0);
    		// Set the flags
    		childIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    		
        	final Notification notification = new NotificationCompat.Builder(this)
    			.setSmallIcon(R.drawable.mp_icon_notification)
    			.setContentTitle(video.title)
    			.setStyle(new NotificationCompat.BigPictureStyle())
    			.setContentIntent(contentIntent)
    			.build();
        	
        	// Each command gets its own request code from 0 to 4; the intents differ only in
        	// extras, which PendingIntent matching ignores, so a shared code would let
        	// FLAG_UPDATE_CURRENT overwrite one button's command with another's.
        	Intent playIntent = new Intent(actionControl());
        	playIntent.putExtra(COMMAND, COMMAND_PLAY);
        	PendingIntent playPendingIntent = PendingIntent.getBroadcast(this, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        	Intent pauseIntent = new Intent(actionControl());
        	pauseIntent.putExtra(COMMAND, COMMAND_PAUSE);
        	PendingIntent pausePendingIntent = PendingIntent.getBroadcast(this, 1, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        	Intent playNextIntent = new Intent(actionControl());
        	playNextIntent.putExtra(COMMAND, COMMAND_PLAYNEXT);
        	PendingIntent playNextPendingIntent = PendingIntent.getBroadcast(this, 3, playNextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        	Intent playPrevIntent = new Intent(actionControl());
        	playPrevIntent.putExtra(COMMAND, COMMAND_PLAYPREV);
        	PendingIntent playPrevPendingIntent = PendingIntent.getBroadcast(this, 2, playPrevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        	Intent closeIntent = new Intent(actionControl());
        	closeIntent.putExtra(COMMAND, COMMAND_CLOSE);
        	PendingIntent closePendingIntent = PendingIntent.getBroadcast(this, 4, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        	
    		// The compact layout has no previous button; only the expanded layout below wires one.
    		final RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification);
    		contentView.setImageViewResource(R.id.notifiation_image, R.drawable.icon_play_22x22);
    		contentView.setTextViewText(R.id.notification_title, video.title);
    		contentView.setOnClickPendingIntent(R.id.notification_play_button,  playPendingIntent);
    		contentView.setOnClickPendingIntent(R.id.notification_pause_button, pausePendingIntent);
    		contentView.setOnClickPendingIntent(R.id.notification_next_button,  playNextPendingIntent);
    		contentView.setOnClickPendingIntent(R.id.notification_close_button, closePendingIntent);
    		notification.contentView = contentView;
    		
    		final RemoteViews bigContentView = new RemoteViews(getPackageName(), R.layout.notification_big);
    		bigContentView.setTextViewText(R.id.notification_title, video.title);
    		bigContentView.setOnClickPendingIntent(R.id.notification_play_button,  playPendingIntent);
    		bigContentView.setOnClickPendingIntent(R.id.notification_pause_button, pausePendingIntent);
    		bigContentView.setOnClickPendingIntent(R.id.notification_prev_button,  playPrevPendingIntent);
    		bigContentView.setOnClickPendingIntent(R.id.notification_next_button,  playNextPendingIntent);
    		bigContentView.setOnClickPendingIntent(R.id.notification_close_button, closePendingIntent);
    		
    		// Exactly one of play or pause is shown, chosen from the current state, so each redraw
    		// after a state change flips the button.
    		if (isPlaying()) {
    			contentView.setViewVisibility(R.id.notification_play_button, View.GONE);
    			contentView.setViewVisibility(R.id.notification_pause_button, View.VISIBLE);
    			bigContentView.setViewVisibility(R.id.notification_play_button, View.GONE);
    			bigContentView.setViewVisibility(R.id.notification_pause_button, View.VISIBLE);
    		} else {
    			contentView.setViewVisibility(R.id.notification_play_button, View.VISIBLE);
    			contentView.setViewVisibility(R.id.notification_pause_button, View.GONE);
    			bigContentView.setViewVisibility(R.id.notification_play_button, View.VISIBLE);
    			bigContentView.setViewVisibility(R.id.notification_pause_button, View.GONE);
    		}
    		
    		// The expanded view is attached through the public bigContentView field by reflection;
    		// if that fails it is only logged and the notification keeps just the compact view.
    		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
    			try {
    				Field field = Notification.class.getField("bigContentView");
    				field.set(notification, bigContentView);
    			} catch (Exception e) {
    				SSLog.e(getClass(), e.getLocalizedMessage());
    			}
    		}
    		
    		// The notification is posted only when the thumbnail load completes or fails; a
    		// cancelled load posts nothing, and the closures keep the views so the bitmap can be
    		// added before posting.
    		ImageLoader imageLoader = ImageLoader.getInstance();
    		imageLoader.loadImage(video.thumbnailURL, new ImageLoadingListener() {
    			@Override
    			public void onLoadingStarted(String imageUri, View view) {
    			}
    			@Override
    			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    				if (isForeground) startForeground(ONGOING_NOTIFICATION, notification);
    			}
    			@Override
    			public void onLoadingCancelled(String imageUri, View view) {
    			}
    			@Override
    			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    				contentView.setImageViewBitmap(R.id.notifiation_image, loadedImage);
        			bigContentView.setImageViewBitmap(R.id.notifiation_image, loadedImage);
        			if (isForeground) startForeground(ONGOING_NOTIFICATION, notification);
    			}
			});
    	}
    }
    
    /**
     * Resetting first cancels any fetch started for the old delegate's video and sets the index
     * back to -1, so the next prepareVideo is always treated as a new video.
     */
    public void setPlaybackDelegate(SSYouTubeVideoPlaybackDelegate aDelegate) {
    	resetPlayback();
    	playbackDelegate = aDelegate;
    }
    
    public SSYouTubeVideoPlaybackDelegate getPlaybackDelegate() {
    	return playbackDelegate;
    }
    
    public void addListener(SSYouTubeVideoServiceStateListener aListener) {
		listeners.add(aListener);
    }
    
	public void removeListener(SSYouTubeVideoServiceStateListener aListener) {
    	listeners.remove(aListener);
    }
    
    /**
     * A new index resets playback and asks the delegate for the video; the same index only updates
     * the start position and plays if asked. Example: prepareVideo(3, 5000, true) while index 3 is
     * Prepared seeks to 5000 and starts; while index 3 is still fetching, playAtTime only logs,
     * but autostart is already true, so onPrepared later starts at 5000.
     */
    public void prepareVideo(int videoIndex, int startPosition, boolean autostart) {
    	
    	SSLog.d(getClass(), String.format("prepareVideo(%d, %d, %s)", videoIndex, startPosition, (autostart) ? "true" : "false"));
    	
    	if (videoIndex == -1) {
    		SSLog.e(getClass(), "videoIndex(-1) is invalid.");
    	} else {
    		// The Wi-Fi and wake locks are taken before the fetch so the network and CPU stay up
    		// while sources load.
    		lockWiFi();
    		
    		this.autostart = autostart;
    		
    		if (currentVideoIndex != videoIndex) {
    			
    			resetPlayback();
    			
    			// The index is stored before calling the delegate, so even a synchronous answer
    			// passes the stale check in the handler.
    			currentVideoIndex = videoIndex;
    			this.startPosition = startPosition;
    			playbackDelegate.youTubeVideoPlaybackGetVideoAtIndex(this, videoIndex, new SSYouTubeGetVideoHandler () {
    				@Override
    				public void onCompletion(SSYouTubeVideo video, Throwable e) {
						// A newer prepareVideo or a resetPlayback, which sets -1, has changed the
						// index since this request, so this late answer is dropped.
						if (currentVideoIndex != videoIndex) {
							return;
						}
						if (video != null) {
							
							currentVideo = video;
							
							// The notification appears as soon as the video is known, before its
							// sources are fetched.
							startForeground(video);
							
		    				SSYouTubeVideoService.this.setVideoInfo(video);
		    				SSYouTubeVideoService.this.requestVideoID(video.videoID);
		    				
		    				for (SSYouTubeVideoServiceStateListener listener : listeners) {
		    					listener.youTubeVideoServiceVideoChanged(SSYouTubeVideoService.this, playbackDelegate, currentVideoIndex);
		    				}
		    				
						} else {
    						SSLog.e(SSYouTubeVideoService.class, e.toString());
	    					setState(SSYouTubeVideoServiceState.Error);
						}
    				}
    			});
    			
    		} else {
    			this.startPosition = startPosition;
    			
    			if (autostart) {
    				playAtTime(this.startPosition);
    			}
    		}
    		
    	}
    	
    }
    
    public int getCurrentVideoIndex() {
    	return currentVideoIndex;
    }
    
    public SSYouTubeVideo getCurrentVideo() {
    	return currentVideo;
    }
    
	/**
	 * Puts everything back to no selection: the running fetch is cancelled, the player returns to
	 * its idle state, and sources, video, position, index and quality are cleared before moving to
	 * Idle.
	 */
	public void resetPlayback() {
    	SSLog.d(getClass(), "resetPlayback()");
		cancelFetchingContentSources();
		if (mediaPlayer != null) {
			mediaPlayer.reset();
		}
		sources = null;
		currentVideo = null;
		startPosition = 0;
		currentVideoIndex = -1;
		currentQuality = SSYouTubeVideoQuality.SSYouTubeVideoQualityUnknown;
		setState(SSYouTubeVideoServiceState.Idle);
	}
	
	/**
	 * Valid means non-null and non-empty; no other format check is made.
	 */
	private boolean validateVideoID(String aVideoID) {
		boolean isValid = true;
		
		if (aVideoID == null) {
			isValid = false;
		} else if (aVideoID.length() == 0) {
			isValid = false;
		}
		
		return isValid;
	}
	
	private void setVideoInfo(SSYouTubeVideo video) {
		updateNowPlayingInfo();
	}
	
	private void updateNowPlayingInfo() {
	}
	
    /**
     * A video with an unusable id goes straight to Error without any fetch.
     */
    private void requestVideoID(String aVideoID) {
		if (validateVideoID(aVideoID)) {
			fetchContentSources(aVideoID);
		} else {
			SSLog.e(getClass(), "Invalid videoID. videoID=" + aVideoID);
			setState(SSYouTubeVideoServiceState.Error);
		}
	}
    
	/**
	 * The fetch in progress; its identity is compared in the callback, so a cancelled or replaced
	 * fetcher's result is ignored.
	 */
	private SSYouTubeVideoURLFetcher urlFetcher;
	
	private ArrayList<SSYouTubeVideoSource> sources;
    
	/**
	 * Moves to FetchingVideoSources before cancelling any older fetch and starting a new one; the
	 * callback picks a source and hands it to the player.
	 */
	private void fetchContentSources(String aVideoID) {
    	SSLog.d(getClass(), "fetchContentSources: " + aVideoID);
		
		setState(SSYouTubeVideoServiceState.FetchingVideoSources);
		
		cancelFetchingContentSources();
		
		urlFetcher = new SSYouTubeVideoURLFetcher(aVideoID);
		urlFetcher.fetchObject(context, new SSAsyncObjectFetcherHandler() {
			@Override
			public void didFinishFetching(SSAsyncObjectFetcher fetcher, Object object, Throwable error) {
				if (urlFetcher != fetcher) {
					SSLog.d(SSYouTubeVideoService.class, String.format("This fetcher(%s) was cancelled, (%s)", fetcher.sourceDescription(), ((urlFetcher != null) ? urlFetcher.sourceDescription() : "null")));
				} else {
					// Cleared before the result is handled, so a later
					// cancelFetchingContentSources does not try to cancel a fetcher that has
					// already finished.
					urlFetcher = null;
					SSYouTubeVideoURLFetcher videoURLFetcher = (SSYouTubeVideoURLFetcher)fetcher;
					SSLog.d(SSYouTubeVideoService.class, "didFinishFetching: " + fetcher.sourceDescription());
					if (error == null) {
						sources = videoURLFetcher.sources;
						
						if (sources != null  &&  sources.size() > 0) {
							
							// A null result from the quality lookup counts as a failed fetch, like
							// an empty source list.
							SSYouTubeVideoSource source = SSYouTubeVideoSource.getSourceForQuality(sources, getPreferredVideoQualityForCurrentConnection());
							
							if (source != null) {
								currentQuality = source.qualityLevel();
								// FetchedVideoSources is set just before prepareVideoSource moves
								// on to Preparing, so listeners see both steps.
								setState(SSYouTubeVideoServiceState.FetchedVideoSources);
								prepareVideoSource(source);
							} else {
								SSLog.e(SSYouTubeVideoService.class, "Failed to find a video for the quality.");
								setState(SSYouTubeVideoServiceState.FailedToFetchVideoSources);
							}
						} else {
							SSLog.e(SSYouTubeVideoService.class, "Failed to fetch YouTube video sources. No video sources.");
							setState(SSYouTubeVideoServiceState.FailedToFetchVideoSources);
						}
					} else {
						SSLog.e(SSYouTubeVideoService.class, "Failed to fetch YouTube video sources. error=" + error.toString());
						setState(SSYouTubeVideoServiceState.FailedToFetchVideoSources);
					}
				}
			}
		});
	}
	
	/**
	 * Example: an active Wi-Fi or Ethernet network yields qualityForWiFi; a mobile network, any
	 * other type or no active network yields qualityForWWAN.
	 */
	private SSYouTubeVideoQuality getPreferredVideoQualityForCurrentConnection() {
		SSYouTubeVideoQuality preferredQuality;
		
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null) {
			
			// Airplane mode is NOT treated!!
			
			switch (networkInfo.getType()) {
				case ConnectivityManager.TYPE_WIFI:
				case ConnectivityManager.TYPE_ETHERNET: preferredQuality = qualityForWiFi; break;
				case ConnectivityManager.TYPE_MOBILE:
				default:         preferredQuality = qualityForWWAN; break;
			}
		} else {
			preferredQuality = qualityForWWAN;
		}
		return preferredQuality;
	}
	
    private void cancelFetchingContentSources() {
		if (urlFetcher != null) {
			urlFetcher.cancel();
			urlFetcher = null;
		}
	}
	
	/**
	 * The player is reset first because a data source can only be set on an idle MediaPlayer;
	 * prepareAsync returns at once and onPrepared follows. Any exception during setup leads to
	 * Error.
	 */
	private void prepareVideoSource(SSYouTubeVideoSource source) {
    	String url = source.URL;
		try {
			Uri mediaURI = Uri.parse(url);
			mediaPlayer.reset();
			
			// A source that names a user agent is opened with that value as its User-Agent request
			// header.
			if (source.userAgent != null) {
				HashMap<String, String> headerMap = new HashMap<String, String>();
				headerMap.put("User-Agent", source.userAgent);
				mediaPlayer.setDataSource(context, mediaURI, headerMap);
			} else {
				mediaPlayer.setDataSource(context, mediaURI);
			}
			
			mediaPlayer.prepareAsync();
			setState(SSYouTubeVideoServiceState.Preparing);
		} catch (final Exception e) {
			SSLog.e(getClass(), String.format("Failed to start playing a video. title=%s error=%s", currentVideo.title, e.toString()));
			setState(SSYouTubeVideoServiceState.Error);
		}
    }
    
    /**
     * Does nothing when the state is unchanged, so listeners hear only real transitions; Started
     * also starts the foreground notification, and any foreground state redraws it after the
     * listeners run.
     */
    private void setState(SSYouTubeVideoServiceState aState) {
		if (state != aState) {
			state = aState;
			
			SSLog.i(getClass(), String.format("State changed: %s", state.toString()));
			
			switch (aState) {
				case Started:
					startForeground(getCurrentVideo());
					break;
				default:
					break;
			}
			
			for (SSYouTubeVideoServiceStateListener listener : listeners) {
				listener.youTubeVideoServiceStateChanged(this, state);
			}
			
			if (isForeground) {
				updateNotification(getCurrentVideo());
			}
			
		}
    }
    
    public SSYouTubeVideoServiceState getState() {
    	return state;
    }
    
    /**
     * Text is returned only for SERVER_DIED or UNKNOWN combined with one of four extra codes,
     * otherwise null. Example: what=MEDIA_ERROR_UNKNOWN, extra=MEDIA_ERROR_TIMED_OUT gives the
     * timed-out string.
     */
    private String errorString(int what, int extra) {
    	String string = null;
    	switch (what) {
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				switch (extra) {
					case MediaPlayer.MEDIA_ERROR_IO:          string = context.getString(R.string.MEDIA_ERROR_IO); break;
					case MediaPlayer.MEDIA_ERROR_MALFORMED:   string = context.getString(R.string.MEDIA_ERROR_MALFORMED); break;
					case MediaPlayer.MEDIA_ERROR_TIMED_OUT:   string = context.getString(R.string.MEDIA_ERROR_TIMED_OUT); break;
					case MediaPlayer.MEDIA_ERROR_UNSUPPORTED: string = context.getString(R.string.MEDIA_ERROR_UNSUPPORTED); break;
				}
				break;
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				switch (extra) {
					case MediaPlayer.MEDIA_ERROR_IO:          string = context.getString(R.string.MEDIA_ERROR_IO); break;
					case MediaPlayer.MEDIA_ERROR_MALFORMED:   string = context.getString(R.string.MEDIA_ERROR_MALFORMED); break;
					case MediaPlayer.MEDIA_ERROR_TIMED_OUT:   string = context.getString(R.string.MEDIA_ERROR_TIMED_OUT); break;
					case MediaPlayer.MEDIA_ERROR_UNSUPPORTED: string = context.getString(R.string.MEDIA_ERROR_UNSUPPORTED); break;
				}
				break;
			default:
				break;
		}
    	return string;
    }
    
    /**
     * Acquiring the non-counted lock again is a no-op in count terms, so the calls from
     * prepareVideo and start never need matching releases; the wake lock is taken together with
     * it.
     */
    private void lockWiFi() {
    	if (wifiLock == null) {
			WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "MediaPlayer");
			wifiLock.setReferenceCounted(false);
		}
		wifiLock.acquire();
		
		SSLog.i(getClass(), "Lock WiFi");
		
		lockWake();
    }
    
    /**
     * Releases both the Wi-Fi and the wake lock; called on pause, completion, error, close and
     * release.
     */
    private void unlockWiFi() {
    	if (wifiLock != null) {
    		wifiLock.release();
    	}
    	
    	SSLog.i(getClass(), "Unlock WiFi");
    	
    	unlockWake();
    }
    
    private void lockWake() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
			wakeLock.setReferenceCounted(false);
		}
		wakeLock.acquire();
	}
    
    private void unlockWake() {
		if (wakeLock != null) {
			wakeLock.release();
		}
	}
    
	// listener override
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		SSLog.e(getClass(), String.format("MediaPlayer Error: what=%d extra=%d", what, extra));
		setState(SSYouTubeVideoServiceState.Error);
		for (SSYouTubeVideoServiceStateListener listener : listeners) {
			listener.onError(this, what, extra, errorString(what, extra));
		}
		unlockWiFi();
		return true;
	}
	
  	@Override
  	public void onPrepared(MediaPlayer mp) {
  		SSLog.d(getClass(), "MediaPlayer Event: OnPreparedListener");
  		setState(SSYouTubeVideoServiceState.Prepared);
  		if (autostart) {
    		playAtTime(this.startPosition);
    	}
  	}
  	
  	@Override
  	public void onCompletion(MediaPlayer mp) {
  		SSLog.d(getClass(), "MediaPlayer Event: OnCompletionListener");
		setState(SSYouTubeVideoServiceState.PlaybackCompleted);
		unlockWiFi();
		playbackDelegate.youTubeVideoPlaybackDidFinish(this);
  	}
  	
  	/**
  	 * Nothing happens when no sources are loaded or none matches. The position is read before
  	 * prepareVideoSource resets the player; example: switching at 42000 ms stores 42000, and
  	 * onPrepared resumes there when autostart is set.
  	 */
  	public void setVideoQuality(SSYouTubeVideoQuality quality) {
    	if (sources != null) {
    		SSYouTubeVideoSource source = SSYouTubeVideoSource.getSourceForQuality(sources, quality);
    		if (source != null) {
    			currentQuality = source.qualityLevel();
    			startPosition = getCurrentPosition();
    			prepareVideoSource(source); // required to load new source
    		}
    	}
    }
    
    public SSYouTubeVideoQuality getVideoQuality() {
    	return currentQuality;
    }
	
	/**
	 * Asks for focus only when none is recorded. If focus is held, a ready player starts and a
	 * preparing one just gets autostart. Example: after a transient loss audioFocus holds the loss
	 * value, so no request is made, the start is deferred by setting pausedByAudioFocusLost, and
	 * the next AUDIOFOCUS_GAIN calls start again.
	 */
	public void start() {
		SSLog.d(getClass(), "start()");
    	
		if (mediaPlayer == null) {
			SSLog.w(getClass(), "mediaPlayer is null");
		} else {
			
			registerRemoteControlResponder();
			
			if (audioFocus == -1) {
				requestAudioFocus();
			}
			if (audioFocus == AudioManager.AUDIOFOCUS_GAIN) {
				
				if (isReadyToPlay()) {
					autostart = true;
					lockWiFi();
					mediaPlayer.start();
					setState(SSYouTubeVideoServiceState.Started);
					playbackDelegate.youTubeVideoPlaybackDidStart(this);
	            } else if (isPreparing()) {
	                this.autostart = true;
	            } else {
	            	SSLog.w(getClass(), "Not ready to start");
	            }
				
			} else {
    			SSLog.d(getClass(), "Couldn't start playback. No audio focus.");
    			pausedByAudioFocusLost = true;
			}
		}
    }
	
	/**
	 * Seeks before starting so playback begins at msec; in any state where isReadyToPlay is false
	 * it only logs.
	 */
	public void playAtTime(int msec) {
		SSLog.d(getClass(), String.format("playAtTime(%d)", msec));
		
		if (mediaPlayer == null) {
			SSLog.w(getClass(), "mediaPlayer is null");
		} else {
			if (!isReadyToPlay()) {
				SSLog.w(getClass(), "Not ready to start");
			} else {
				
				mediaPlayer.seekTo(msec);
				start();
			}
		}
	}
	
	/**
	 * What next means is left to the delegate; without one the call is ignored.
	 */
	public void playNext() {
		SSLog.d(getClass(), "playNext()");
		
		if (playbackDelegate != null) {
			playbackDelegate.youTubeVideoPlaybackPlayNext(this);
		}
		
	}
	
	public void playPrev() {
		SSLog.d(getClass(), "playPrev()");
		
		if (playbackDelegate != null) {
			playbackDelegate.youTubeVideoPlaybackPlayPrev(this);
		}
		
	}
    
    /**
     * After this the state is Stopped, which isReadyToPlay rejects, so start has no effect until
     * the source is prepared again.
     */
    public void stop() {
    	SSLog.d(getClass(), "stop()");
    	
        if (mediaPlayer == null) {
        	SSLog.w(getClass(), "mediaPlayer is null");
        } else if (!isReadyToPlay()) {
        	SSLog.w(getClass(), "Not ready to stop");
        } else {
        	autostart = false;
    		mediaPlayer.stop();
    		setState(SSYouTubeVideoServiceState.Stopped);
        }
    }
    
    /**
     * autostart is cleared even when nothing is playing, so a preparation in progress will not
     * start by itself; the locks are released in every case.
     */
    public void pause() {
    	SSLog.d(getClass(), "pause()");
    	
        if (mediaPlayer == null) {
        	SSLog.w(getClass(), "mediaPlayer is null");
        } else {
        	autostart = false;
            if (isPlaying()) {
        		mediaPlayer.pause();
        		setState(SSYouTubeVideoServiceState.Paused);
            }
            unlockWiFi();
        }
    }
	
	// Binds the player output to the view's surface, or detaches it when the view is null
	public void setVideoView(SSVideoView videoView) {
		
        if (mediaPlayer == null) {
        	SSLog.w(getClass(), "mediaPlayer is null");
        } else {
            if (videoView == null) {

            	mediaPlayer.setDisplay(null);
            	mediaPlayer.setSurface(null);
            	
            } else {
    			// A SurfaceView is attached through its holder, a TextureView only once its
    			// surface texture exists; any other view leaves the output unchanged.
    			View view = videoView.getContentView();
            	if (view instanceof SurfaceView) {
            		mediaPlayer.setDisplay(((SurfaceView)view).getHolder());
            	} else if (view instanceof TextureView && ((TextureView)view).getSurfaceTexture() != null) {
        			SurfaceTexture surfaceTexture = ((TextureView)view).getSurfaceTexture();
        			Surface surface = new Surface(surfaceTexture);
        			mediaPlayer.setSurface(surface);
            	}
            }
        }
    }
	
    /**
     * Only Started counts as playing.
     */
    public boolean isPlaying() {
		boolean isPlaying = false;
		
		switch (state) {
			case Started: isPlaying = true; break;
			case Idle:
			case FetchingVideoSources:
			case FetchedVideoSources:
			case Preparing:
			case Prepared:
			case Stopped:
			case Paused:
			case PlaybackCompleted:
			case Error:
			case FailedToFetchVideoSources:
			case End: isPlaying = false; break;
		}
		return isPlaying;
	}
	
	/**
	 * Fetching sources and the player's own preparation all count as preparing.
	 */
	public boolean isPreparing() {
		boolean isPreparing = false;
		
		switch (state) {
			case FetchingVideoSources: // = Preparing
			case FetchedVideoSources:  // = Preparing
			case Preparing: isPreparing = true; break;
			case Idle:
			case Prepared:
			case Started:
			case Stopped:
			case Paused:
			case PlaybackCompleted:
			case Error:
			case FailedToFetchVideoSources:
			case End: isPreparing = false; break;
		}
		return isPreparing;
	}
	
	/**
	 * True only in states where the player holds a prepared source; Stopped is excluded because a
	 * stopped MediaPlayer must be prepared again.
	 */
	public boolean isReadyToPlay() {
		boolean isReadyToStart = false;
		
		switch (state) {
			case Prepared:
			case Started:
			case Paused:
			case PlaybackCompleted: isReadyToStart = true; break;
			case Stopped:
			case Idle:
			case FetchingVideoSources:
			case FetchedVideoSources:
			case Preparing:
			case Error:
			case FailedToFetchVideoSources:
			case End: isReadyToStart = false; break;
		}
		return isReadyToStart;
	}
	
	/**
	 * Covers both player errors and failed source fetches.
	 */
	public boolean isError() {
    	boolean isError = false;
		
		switch (state) {
			case Error:
			case FailedToFetchVideoSources: isError = true; break;
			case Idle:
			case FetchingVideoSources:
			case FetchedVideoSources:
			case Preparing:
			case Prepared:
			case Started:
			case Stopped:
			case Paused:
			case PlaybackCompleted:
			case End: isError = false; break;
		}
		return isError;
	}
	
	public ArrayList<SSYouTubeVideoSource> getSources() {
		return sources;
	}
	
	/**
	 * These getters return 0 unless the player is ready, so callers never query it in a state
	 * where no source is prepared.
	 */
	public int getCurrentPosition() {
		return (isReadyToPlay()) ? mediaPlayer.getCurrentPosition() : 0;
	}
	
	public int getDuration() {
		return (isReadyToPlay()) ? mediaPlayer.getDuration() : 0;
    }
	
	public int getVideoWidth() {
		return (isReadyToPlay()) ? mediaPlayer.getVideoWidth() : 0;
    }
	
	public int getVideoHeight() {
		return (isReadyToPlay()) ? mediaPlayer.getVideoHeight() : 0;
    }

	// AudioManager.OnAudioFocusChangeListener
	@Override
	public void onAudioFocusChange(int focusChange) {
		// Gain restores full volume and resumes playback that a loss paused; loss and transient
		// loss pause and flag it; a duckable loss only lowers the volume of playing audio to 0.1.
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			SSLog.d(getClass(), "AUDIOFOCUS_GAIN");
			audioFocus = focusChange;
			if (pausedByAudioFocusLost) {
				pausedByAudioFocusLost = false;
				start();
			}
			if (mediaPlayer != null) {
				mediaPlayer.setVolume(1.0f, 1.0f);
			}
			registerRemoteControlResponder();
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
        	SSLog.d(getClass(), "AUDIOFOCUS_LOSS");
			audioFocus = focusChange;
			if (isPlaying()) {
				// The flag is set before pause(), which clears autostart, so the next focus gain
				// is what resumes playback.
				pausedByAudioFocusLost = true;
        		pause();
        	}
			unregisterRemoteControlResponder();
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        	SSLog.d(getClass(), "AUDIOFOCUS_LOSS_TRANSIENT");
			audioFocus = focusChange;
			if (isPlaying()) {
        		pausedByAudioFocusLost = true;
        		pause();
        	}
			unregisterRemoteControlResponder();
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        	SSLog.d(getClass(), "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
			audioFocus = focusChange;
			if (isPlaying()) {
				if (mediaPlayer != null) {
					mediaPlayer.setVolume(0.1f, 0.1f);
				}
			}
			registerRemoteControlResponder();
            break;
        default:
        	break;
        }
    }
	
}
