/*
 * Drives playback on the shared SSYouTubeVideoService for one video view: construction starts an
 * asynchronous bind, and when the connection arrives the controller activates itself and prepares
 * its video at the stored index and position. Only one controller is active at a time; activating
 * one deactivates the previous, which pauses it and stops it listening. The active controller
 * pushes its video view, modes and qualities to the service and registers as its listener, and
 * service callbacks reach the state listener and delegate only while active. Local fields hold
 * settings and the resume position while no service is connected, and release() must be called to
 * unbind.
 */
package com.brarefen.youtube;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.brarefen.youtube.SSYouTubeVideoService.SSYouTubeVideoContinuousMode;
import com.brarefen.youtube.SSYouTubeVideoService.SSYouTubeVideoPlaybackDelegate;
import com.brarefen.youtube.SSYouTubeVideoService.SSYouTubeVideoReplayMode;
import com.brarefen.youtube.SSYouTubeVideoService.SSYouTubeVideoServiceBinder;
import com.brarefen.youtube.SSYouTubeVideoService.SSYouTubeVideoServiceState;

import java.util.ArrayList;

public class SSYouTubeVideoController implements SSYouTubeVideoService.SSYouTubeVideoServiceStateListener {
    
    /**
     * Callbacks to the UI: state changes are passed on only while this controller is active, and
     * activation and deactivation are each reported once per transition.
     */
    public interface SSYouTubeVideoControllerStateListener {
        void youTubeVideoControllerStateChanged(SSYouTubeVideoServiceState state);
        void youTubeVideoControllerActivated(SSYouTubeVideoController controller);
        void youTubeVideoControllerDeactivated(SSYouTubeVideoController controller);
    }
    
    /**
     * youTubeVideoControllerVideoChanged is passed on from the service's video-change callback,
     * and only while this controller is active.
     */
    public interface SSYouTubeVideoControllerDelegate {
        void youTubeVideoControllerVideoChanged(SSYouTubeVideoController controller, SSYouTubeVideoPlaybackDelegate currentVideo, int videoIndex);
        void youTubeVideoControllerVideoDidFinish(SSYouTubeVideoController controller, SSYouTubeVideoPlaybackDelegate currentVideo, int videoIndex);
    }
    
    /**
     * True from activate() until deactivate(); it gates callback forwarding, error toasts and
     * whether play() must first take over the service.
     */
    private boolean active;
    private SSVideoView videoView;
    /**
     * Last quality set through setQuality; getQuality returns it only while no service is
     * connected.
     */
    private SSYouTubeVideoQuality quality;
    
    private SSYouTubeVideoControllerStateListener stateListener;
    private SSYouTubeVideoControllerDelegate delegate;
    /**
     * When null at activation, the controller adopts the video the service already holds instead
     * of pushing its own.
     */
    private SSYouTubeVideoPlaybackDelegate playbackDelegate;
    
    public SSYouTubeVideoQuality qualityForWiFi;
    public SSYouTubeVideoQuality qualityForWWAN;
    public boolean autostart;
    public Context context;
    
    public int videoIndex;
    public SSYouTubeVideoContinuousMode continuousMode;
    public SSYouTubeVideoReplayMode replayMode;
    
    private static SSYouTubeVideoController s_activeController;
    /**
     * Deactivating the previous owner pauses it and removes it as a listener, so two controllers
     * never both receive callbacks from the shared service.
     */
    private static void activateController(SSYouTubeVideoController controller) {
        if (s_activeController != null && s_activeController != controller) {
            s_activeController.deactivate();
        }
        s_activeController = controller;
    }
    
    /**
     * replayMode starts as All. The service stays null until onServiceConnected runs, and that is
     * where activation and the first prepare with the autostart flag happen.
     */
    public SSYouTubeVideoController(SSYouTubeVideoQuality qualityForWiFi, SSYouTubeVideoQuality qualityForWWAN, boolean autostart, SSVideoView videoView, Context context, SSYouTubeVideoControllerDelegate delegate, SSYouTubeVideoPlaybackDelegate playbackDelegate, int videoIndex, SSYouTubeVideoContinuousMode continuousMode) {
        this.qualityForWiFi = qualityForWiFi;
        this.qualityForWWAN = qualityForWWAN;
        this.autostart = autostart;
        this.videoView = videoView;
        this.context = context;
        this.delegate = delegate;
        this.playbackDelegate = playbackDelegate;
        this.videoIndex = videoIndex;
        this.continuousMode = continuousMode;
        this.replayMode = SSYouTubeVideoReplayMode.All;
        bindService();
    }

    public void release() {
        unbindService();
        // Clearing the static slot means a later activateController call won't deactivate a
        // controller that is already released.
        if (s_activeController == this) {
            s_activeController = null;
        }
    }
    
    private void bindService() {
        Intent intent = new Intent(context, SSYouTubeVideoService.class);
        // bound records whether bindService succeeded, and unbindService only unbinds when it is
        // true.
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
    
    private void unbindService() {
        if (bound) {
            // service can still be null here if release() runs before the connection callback
            // arrives.
            if (service != null) {
                service.removeListener(this);
                service.setVideoView(null);
            }
            context.unbindService(connection);
            service = null;
            bound = false;
        }
    }
    
    /**
     * Expects service to be connected; it is reached from onServiceConnected, from prepareVideo,
     * or from play and playAtTime after their null checks.
     */
    public void activate() {
        if (!active) {
            activateController(this);
            active = true;
            service.addListener(this);
            service.setVideoView(videoView);
            service.continuousMode = continuousMode;
            service.replayMode = replayMode;
            service.qualityForWiFi = qualityForWiFi;
            service.qualityForWWAN = qualityForWWAN;
            // With no delegate of its own, the controller copies index, delegate and position back
            // from the service and reports the current state at once, so the UI reflects what is
            // already loaded.
            if (playbackDelegate == null) {
                videoIndex = service.getCurrentVideoIndex();
                playbackDelegate = service.getPlaybackDelegate();
                currentPosition = service.getCurrentPosition();
                if (stateListener != null) {
                    stateListener.youTubeVideoControllerActivated(this);
                    stateListener.youTubeVideoControllerStateChanged(getState());
                }
            }
            else {
                if (playbackDelegate != null) {
                    service.setPlaybackDelegate(playbackDelegate);
                }
                if (stateListener != null) {
                    stateListener.youTubeVideoControllerActivated(this);
                }
            }
        }
    }
    
    /**
     * pause() saves the position first, so a later play() on this controller prepares from where
     * it stopped.
     */
    public void deactivate() {
        if (active) {
            active = false;
            pause();
            if (service != null) {
                service.removeListener(this);
            }
            if (stateListener != null) {
                stateListener.youTubeVideoControllerDeactivated(this);
            }
        }
    }
    
    public void setStateListener(SSYouTubeVideoControllerStateListener _listener) {
        stateListener = _listener;
    }
    
    public void setVideoView(SSVideoView _videoView) {
        videoView = _videoView;
        if (service != null) {
            service.setVideoView(videoView);
        }
    }
    
    public ArrayList<SSYouTubeVideoSource> getSources() {
        return service != null ? service.getSources() : null;
    }
    
    /**
     * Stored locally as well as forwarded, so the value is available before the service connects.
     */
    public void setQuality(SSYouTubeVideoQuality _quality) {
        quality = _quality;
        if (service != null) {
            service.setVideoQuality(quality);
        }
    }
    
    public SSYouTubeVideoQuality getQuality() {
        return service != null ? service.getVideoQuality() : quality;
    }
    
    public void setReplayMode(SSYouTubeVideoReplayMode _mode) {
        replayMode = _mode;
        if (service != null) {
            service.replayMode = replayMode;
        }
    }
    
    public void setContinuousMode(SSYouTubeVideoContinuousMode _continuousMode) {
        continuousMode = _continuousMode;
        if (service != null) {
            service.continuousMode = continuousMode;
        }
    }
    
    /**
     * Recording index and position lets a later play() re-prepare the same item; activate() does
     * nothing if already active.
     */
    private void prepareVideo(int _videoIndex, int _currentPosition, boolean _autostart) {
        videoIndex = _videoIndex;
        currentPosition = _currentPosition;
        activate();
        service.prepareVideo(videoIndex, currentPosition, _autostart);
    }
    
    /**
     * While active: during preparation it only sets autostart so playback begins when ready; when
     * ready it starts; otherwise, unless the service reports an error, it prepares again with
     * autostart. An inactive controller first takes over the service, then prepares its own stored
     * video.
     */
    public void play() {
        if (service != null) {
            if (active) {
                if (service.isPreparing()) {
                    service.autostart = true;
                }
                else if (service.isReadyToPlay()) {
                    service.start();
                }
                else if (!service.isError()) {
                    service.prepareVideo(videoIndex, currentPosition, true);
                }
            }
            else {
                activate();
                service.prepareVideo(videoIndex, currentPosition, true);
            }
        }
    }
    
    /**
     * An inactive controller uses the time as the prepare offset, e.g. playAtTime(30000) prepares
     * videoIndex at 30000 ms with autostart.
     */
    public void playAtTime(int _msec) {
        if (service != null) {
            if (active) {
                service.playAtTime(_msec);                
            }
            else {
                activate();
                currentPosition = _msec;
                service.prepareVideo(videoIndex, currentPosition, true);
            }
        }
    }
    
    public void pause() {
        if (service != null) {
            service.pause();
            // If the service is not ready to play, getCurrentPosition returns 0, so the saved
            // resume position becomes 0.
            currentPosition = getCurrentPosition();
        }
    }

    public void stop() {
        if (service != null) {
            service.stop();
        }
    }
    
    public void togglePlayPause() {
        
    }
    
    public void playNext() {
        if (service != null) {
            service.playNext();
        }
    }
    
    public void playPrev() {
        if (service != null) {
            service.playPrev();
        }
    }
    
    public boolean isPlaying() {
        return service != null ? service.isPlaying() : false;
    }
    
    /**
     * Each read while ready also refreshes currentPosition, the offset used by the next prepare.
     */
    public int getCurrentPosition() {
        if (service != null && service.isReadyToPlay()){
            return (currentPosition = service.getCurrentPosition());
            
        }
        else {
            return 0;
        }
    }
    
    public int getDuration() {
        // Duration and video size report 0 until the service is ready to play.
        return service != null && service.isReadyToPlay() ?
                service.getDuration() : 0;
    }
    
    public int getVideoWidth() {
        return service != null && service.isReadyToPlay() ?
                service.getVideoWidth() : 0;
    }
    
    public int getVideoHeight() {
        return service != null && service.isReadyToPlay() ?
                service.getVideoHeight() : 0;
    }
    
    public SSYouTubeVideoServiceState getState() {
        // Idle is reported whenever no service is connected.
        return service != null ? service.getState() : SSYouTubeVideoServiceState.Idle;
    }
    
    @Override
    public void onError(SSYouTubeVideoService service, int what, int extra,
            String message) {
        if (active) {
            // Only the active controller shows the error, as the message followed by the two
            // codes, e.g. "message\n(1, -1004)".
            Toast.makeText(context, String.format("%s\n(%d, %d)", message, what, extra), Toast.LENGTH_LONG).show();
        }
    }
    
    @Override
    public void youTubeVideoServiceStateChanged(
            SSYouTubeVideoService service, SSYouTubeVideoServiceState state) {
        if (active && stateListener != null) {
            stateListener.youTubeVideoControllerStateChanged(state);
        }
    }

    @Override
    public void youTubeVideoServiceVideoChanged(
            SSYouTubeVideoService service,
            SSYouTubeVideoPlaybackDelegate currentVideo, int videoIndex) {
        if (active && delegate != null) {
            delegate.youTubeVideoControllerVideoChanged(this, currentVideo, videoIndex);
        }
    }

	//--------------------------------------------------------------------------------------------
    // SSYouTubeVideoService Connection
    //--------------------------------------------------------------------------------------------
    
    private SSYouTubeVideoService service;
    private boolean bound;
    /**
     * Start offset in milliseconds for the next prepareVideo call; it is updated by pause,
     * playAtTime and position reads.
     */
    private int currentPosition;
    
    private ServiceConnection connection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast assumes the service returns its local binder, i.e. it runs in the same
            // process.
            SSYouTubeVideoServiceBinder serviceBinder = (SSYouTubeVideoServiceBinder) binder;
            service = serviceBinder.getService();
            bound = true;
            
            // Activation comes first so the service has this controller's view, modes and listener
            // before the prepare, which then uses the autostart flag given to the constructor.
            activate();
            prepareVideo(videoIndex, currentPosition, autostart);
        }

        public void onServiceDisconnected(ComponentName className) {
            // Only bound is cleared; the service reference stays until unbindService.
            bound = false;
        }
    };
    
}
