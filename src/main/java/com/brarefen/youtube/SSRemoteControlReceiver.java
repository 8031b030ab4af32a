/*
 * Handles media-button broadcasts: a key-down of the headset hook toggles playback through the
 * app's shared NowPlayingManager. The key code and action of each media-button event are logged,
 * whatever they are.
 */
package com.brarefen.youtube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.brarefen.sslib.SSLog;
import com.brarefen.tubeelib.App;
import com.brarefen.tubeelib.videoplayback.NowPlayingManager;

public class SSRemoteControlReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {

			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			int action = event.getAction();
			// Acting only on key-down keeps a single press, which sends both down and up events,
			// from toggling twice.
			if (action == KeyEvent.ACTION_DOWN) {
				switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_HEADSETHOOK: 
						  SSLog.d(getClass(), "ACTION_MEDIA_BUTTON.KEYCODE_HEADSETHOOK.ACTION_DOWN");
						  
						  // handle toggle
						  togglePlayAndPause ();
						  break;
					
					default:
						break;
				}
			}
		
			SSLog.d(getClass(), String.format("keyCode=%d, action=%d", event.getKeyCode(), event.getAction()));
		}
	}
	
	/**
	 * Reads the manager's current state and calls the opposite action.
	 */
	private void togglePlayAndPause ()
	{
		NowPlayingManager nowPlayingManager = App.shared().nowPlayingManager();
		if (nowPlayingManager.isPlaying()) {
			nowPlayingManager.pause();
		} else {
			nowPlayingManager.play();
		}
	}

}
