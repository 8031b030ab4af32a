/*
 * Base activity that starts the shared app when created and, while in the foreground, shows an
 * upgrade message once the playback manager reports its continuous-play limit has been reached. On
 * resume it registers a local receiver for the limit broadcast and checks the limit. The check
 * runs at once if the now-playing manager's service is already bound; otherwise a listener runs it
 * once binding completes. On pause the receiver and any such listener are removed. Volume keys
 * adjust the music stream; other keys go to the superclass.
 */
package com.brarefen.tubeelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.brarefen.sslib.SSFragmentActivity;
import com.brarefen.tubeelib.videoplayback.NowPlayingManager;
import com.brarefen.tubeelib.videoplayback.VideoPlaybackManager;

public class BaseActivity extends SSFragmentActivity {
    /**
     * Created anew on each resume and unregistered on pause, so broadcasts are handled only while
     * the activity is in the foreground.
     */
    private BroadcastReceiver receiver;
    /**
     * Set only when the service was unbound at resume; kept so that pause can detach it from the
     * manager.
     */
    private NowPlayingManager.NowPlayingManagerBindServiceListener bindServiceListener;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.shared().startApp();
    }
    
    protected void onResume() {
        super.onResume();
        this.registerReceiver();
        this.checkToShowUpgradingMessageOfContinuousPlay();
        NowPlayingManager nowPlayingManager = App.shared().nowPlayingManager();
        nowPlayingManager.activate();
    }
    
    protected void onPause() {
        super.onPause();
        this.unregisterReceiver();
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays true for the two volume keys, so they are consumed here; any other key returns the
        // superclass result.
        boolean ret = true;
        AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            break;
        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }
        return ret;
    }
    
    private void registerReceiver() {
        this.receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                showUpgradingMessageOfContinuousPlayIfNeeded();
            }
        };
        // Local broadcasts stay within the app, and this action string must match the one the
        // sender uses.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter("REACHED_MAX_CONTINUOUS_PLAY_COUNT"));
    }
    
    private void unregisterReceiver() {
        if (this.receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
        }
        // Detaching the bind listener too keeps a bind that completes after pause from showing the
        // message on a backgrounded activity.
        NowPlayingManager nowPlayingManager = App.shared().nowPlayingManager();
        if (nowPlayingManager != null) {
            if (this.bindServiceListener != null) {
                nowPlayingManager.removeBindServiceListener(this.bindServiceListener);
            }
        }
    }
    
    private void checkToShowUpgradingMessageOfContinuousPlay() {
        NowPlayingManager nowPlayingManager = App.shared().nowPlayingManager();
        if (nowPlayingManager != null) {
            // A bound service means the playback manager can be queried now; otherwise the check
            // is deferred to the bind callback.
            if (nowPlayingManager.isBoundService()) {
                this.showUpgradingMessageOfContinuousPlayIfNeeded();
            } else {
                this.bindServiceListener = new NowPlayingManager.NowPlayingManagerBindServiceListener() {
                    public void nowPlayingManagerBoundService(NowPlayingManager nowPlayingManager) {
                        showUpgradingMessageOfContinuousPlayIfNeeded();
                    }
                };
                nowPlayingManager.addBindServiceListener(this.bindServiceListener);
            }
        }
    }

    private void showUpgradingMessageOfContinuousPlayIfNeeded() {
        NowPlayingManager nowPlayingManager = App.shared().nowPlayingManager();
        if (nowPlayingManager != null) {
            VideoPlaybackManager videoPlaybackManager = nowPlayingManager.getVideoPlaybackManager();
            if (videoPlaybackManager != null) {            
                if (videoPlaybackManager.reachedMaxContinuousPlayCount()) {
                    // Resetting before showing means a later broadcast or bind callback shows
                    // nothing until the limit is reached again.
                    videoPlaybackManager.resetContinuousPlayCount();
                    AppUtils.showUpgradingMessageOfContinuousPlay(this);
                }
            }
        }
    }
}
