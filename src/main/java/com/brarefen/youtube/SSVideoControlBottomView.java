/*
 * Builds a horizontal playback bar: play/pause button, elapsed-time label, seek bar,
 * total-duration label and fullscreen button. A java.util.Timer fires every 200 ms and posts
 * updateUI through a Handler, which pulls position and duration from the attached controller.
 * Clicks and seek gestures are forwarded to SSVideoControlViewListener. While the user drags, the
 * timer is stopped so refreshes leave the thumb alone; on release the controller seeks to the
 * chosen position and the timer restarts. release stops the timer.
 */
package com.brarefen.youtube;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brarefen.sslib.SSString;
import com.brarefen.sslib.SSUtil;
import com.brarefen.tubeelib.R;

import java.util.Timer;
import java.util.TimerTask;

public class SSVideoControlBottomView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
	public static final int HEIGHT = 50;
	
	/**
	 * Bound to the thread that constructs the view, so posts from the timer thread run updateUI
	 * there.
	 */
	private final Handler handlerOnUIThread = new Handler();
	private SSVideoControlViewListener listener;
	private SSYouTubeVideoController videoController;

	private boolean isFullscreen;
	private boolean pause;
	/**
	 * Last values read from the controller; kept unchanged while no controller is attached. The
	 * seek bar uses them as they are, while the labels get them divided by 1000.
	 */
	private int currentPosition;
	private int duration;

	public ImageButton playButton;
	public TextView currentTimeView;
	public TextView leftTimeView;
	public SeekBar  seekBar;
	public ImageButton fullscreenButton;
	
	private Timer updateTimer;
	
	public interface SSVideoControlViewListener {
		public void videoControlBottomViewPlay();
		public void videoControlBottomViewPause();
		public void videoControlBottomViewStartTrackingTouch();
		public void videoControlBottomViewStopTrackingTouch();
		public void videoControlBottomViewEnterFullscreen();
		public void videoControlBottomViewLeaveFullscreen();
	}
	
	public SSVideoControlBottomView(Context context) {
		super(context);

		// Black at alpha 153 of 255, about 60% opaque.
		setBackgroundColor(Color.argb(153, 0, 0, 0));
		
		playButton = new SSVideoControlButton(context);
		playButton.setId(1);
		playButton.setScaleType(ImageView.ScaleType.CENTER);
		playButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onPlayButton ();
			}
		});

		LayoutParams playButtonLayout = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addView(playButton, playButtonLayout);
		
		currentTimeView = new TextView (context);
		currentTimeView.setId(2);
		currentTimeView.setTextSize(12);
		currentTimeView.setTextColor(Color.WHITE);
		currentTimeView.setTypeface(null, Typeface.BOLD);
		currentTimeView.setGravity(Gravity.CENTER);
		LayoutParams currentTimeViewLayout = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addView (currentTimeView, currentTimeViewLayout);
		
		seekBar = new SeekBar (context);
		seekBar.setId(3);
		seekBar.setOnSeekBarChangeListener(this);
		// Zero width with weight 1 gives the seek bar all the width left over after the
		// wrap-content buttons and labels.
		LayoutParams seekBarLayout = new LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1.0f);
		seekBarLayout.setMargins(0, SSUtil.dpToPixel(9), 0, 0);
		addView (seekBar, seekBarLayout);

		leftTimeView = new TextView (context);
		leftTimeView.setId(4);
		leftTimeView.setTextSize(12);
		leftTimeView.setTextColor(Color.WHITE);
		leftTimeView.setTypeface(null, Typeface.BOLD);
		leftTimeView.setGravity(Gravity.CENTER);
		LayoutParams leftTimeViewLayout = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addView (leftTimeView, leftTimeViewLayout);

		fullscreenButton = new SSVideoControlButton(context);
		fullscreenButton.setId(5);
		fullscreenButton.setScaleType(ImageView.ScaleType.CENTER);
		fullscreenButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onFullscreenButton ();
			}
		});

		LayoutParams fullscreenButtonLayout = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addView(fullscreenButton, fullscreenButtonLayout);

		// Shows icons and the stored values (0 at first) right away, before the first timer tick.
		updateUI();
		
		startTimer ();
	}
	
	public void release () {
		stopTimer ();
	}
	
	/**
	 * Stops the timer before swapping controllers and restarts it only when one is given, so
	 * passing null detaches and leaves the timer stopped.
	 */
	public void setVideoController (SSYouTubeVideoController videoController) {
		stopTimer ();
		
		this.videoController = videoController;

		if (videoController != null) {
			startTimer();
		}
	}
	
	/**
	 * Stopping first keeps at most one timer running; the first tick is immediate, then one every
	 * 200 ms.
	 */
	public void startTimer () {
		stopTimer ();
		
		updateTimer = new Timer ();
		updateTimer.scheduleAtFixedRate(new UpdateTask (), 0, 200);
	}
	
	public void stopTimer () {
		if (updateTimer != null) {
			// A cancelled Timer cannot be rescheduled, so the reference is dropped and startTimer
			// creates a new one.
			updateTimer.cancel ();
			updateTimer.purge ();
			updateTimer = null;
		}
	}
	
	public void setListener (SSVideoControlViewListener listener) {
		this.listener = listener;
	}
	
	public void setPause (boolean pause) {
		this.pause = pause;
	}
	
	public void setCurrentTime () {
		
	}
	
	public boolean isFullscreen () {
		return isFullscreen;
	}
	
	/**
	 * Acts only on a real change, then notifies the listener of entering or leaving fullscreen.
	 */
	public void setFullscreen (boolean fullscreen) {
		if (isFullscreen != fullscreen) {
			if (fullscreen) {
				isFullscreen = true;
				
				listener.videoControlBottomViewEnterFullscreen();
			} else {
				isFullscreen = false;
				
				listener.videoControlBottomViewLeaveFullscreen();
			}
		}
	}
	
	/**
	 * Example: position 65000 and duration 180000 give the labels 65 and 180, and the seek bar
	 * progress 65000 of max 180000. The icon and its description follow the controller's
	 * isPlaying, and show play when no controller is set.
	 */
	protected void updateUI () {
		if (videoController != null) {
			currentPosition	= videoController.getCurrentPosition();
			duration = videoController.getDuration();
		}

		playButton.setImageResource(videoController != null && videoController.isPlaying() ? R.drawable.icon_pause_22x22 : R.drawable.icon_play_22x22);
		playButton.setContentDescription(getContext().getString(videoController != null && videoController.isPlaying() ? R.string.action_pause : R.string.action_play));
		fullscreenButton.setImageResource(R.drawable.icon_fullscreen_22x22);
		fullscreenButton.setContentDescription("Fullscreen");

		currentTimeView.setText(SSString.stringForDuration(currentPosition / 1000, false));
		leftTimeView.setText(SSString.stringForDuration(duration / 1000, false));
		
		seekBar.setMax(duration);
		seekBar.setProgress(currentPosition);
	}
	
	/**
	 * Chooses pause or play from the controller's actual state; the listener carries out the
	 * action. updateUI runs at once instead of waiting up to 200 ms for the timer.
	 */
	public void onPlayButton ()
	{
		if (listener != null) {
			if (videoController != null && videoController.isPlaying()) {
				listener.videoControlBottomViewPause();
			} else {
				listener.videoControlBottomViewPlay();
			}
		}

		pause = !pause;
		
		updateUI();
	}
	
	public void onFullscreenButton ()
	{
		setFullscreen(!isFullscreen);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Without this the timer's setProgress would move the thumb under the user's finger.
		stopTimer ();
		listener.videoControlBottomViewStartTrackingTouch();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (videoController != null) {
			// Progress is in the same units as the duration used as the seek bar's max.
			videoController.playAtTime(seekBar.getProgress());
		}
		
		startTimer ();
		
		listener.videoControlBottomViewStopTrackingTouch();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Keeps the elapsed label following the thumb during a drag as well as on timer updates.
		currentTimeView.setText(SSString.stringForDuration(progress / 1000, false));
	}
	
	/**
	 * Runs on the Timer's own thread, so it only posts updateUI to the view's Handler.
	 */
	public class UpdateTask extends TimerTask {
		@Override
		public void run() {
			handlerOnUIThread.post(new Runnable() {

				@Override
				public void run() {
					updateUI ();
				}
			});
		}
	}
}
