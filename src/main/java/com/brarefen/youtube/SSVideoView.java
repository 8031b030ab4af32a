/*
 * Hosts a video surface with an overlay of top, bottom and side controls, and passes control
 * actions to an SSYouTubeVideoController. The controller's state callbacks switch the overlay
 * between loading, content, pause and error screens. They also set whether taps are handled, start
 * or stop the auto-hide countdown and keep the screen on. A tap toggles the controls, and a
 * java.util.Timer hides them after five seconds by posting back to the UI thread through a
 * Handler. Surface lifecycle and fullscreen changes go out to an SSVideoViewListener, and a
 * controller must be set before the play button is used.
 */
package com.brarefen.youtube;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brarefen.sslib.SSLog;
import com.brarefen.sslib.SSUtil;
import com.brarefen.tubeelib.R;
import com.brarefen.youtube.SSVideoControlSideView.SSVideoControlSideViewType;
import com.brarefen.youtube.SSVideoOverlayView.OnClickPlayButtonListener;
import com.brarefen.youtube.SSVideoOverlayView.SSVideoOverlayType;
import com.brarefen.youtube.SSYouTubeVideoService.SSYouTubeVideoContinuousMode;
import com.brarefen.youtube.SSYouTubeVideoService.SSYouTubeVideoReplayMode;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SSVideoView extends RelativeLayout implements

		SSVideoControlTopView.SSVideoControlTopViewListener,
		SSVideoControlBottomView.SSVideoControlViewListener,
		SSVideoControlSideView.SSVideoControlSideViewListener,
		SSYouTubeVideoController.SSYouTubeVideoControllerStateListener,
		TextureView.SurfaceTextureListener,
		SurfaceHolder.Callback {

	/**
	 * Receives fullscreen transitions and the lifecycle of the content view's surface; width and
	 * height come from the surface callbacks, and SurfaceView creation reports 0 and 0.
	 */
	public interface SSVideoViewListener {
		void videoViewEnterFullscreen(SSVideoView videoView);
		void videoViewLeaveFullscreen(SSVideoView videoView);

		void videoViewAvailable(SSVideoView videoView, int width, int height);
		void videoViewSizeChanged(SSVideoView videoView, int width, int height);
		void videoViewDestroyed(SSVideoView videoView);
	}

    /**
     * Milliseconds the controls stay up after the last tap or seek-bar release before
     * DismissOverlayTask hides them.
     */
    private static final int DELAY_TO_DISAPPEAR = (5 * 1000);

    /**
     * Built on the thread that constructs the view (the UI thread), so background Timer tasks can
     * post view changes back through it.
     */
    private final Handler handlerOnUIThread = new Handler();
    private SSYouTubeVideoController videoController;
    private TextureView textureView;
    private SurfaceView surfaceView;
    private SSVideoOverlayView overlayView;
    private SSVideoControlTopView controlTopView;
    private SSVideoControlBottomView controlView;
    private SSVideoControlSideView controlLeftView;
    private SSVideoControlSideView controlRightView;

    /**
     * Written only by the show*Screen methods; the pause screen is the only one that sets it
     * false, which stops taps from toggling the controls.
     */
    private boolean enableTouchEvent;
    /**
     * Holds the most recently requested state, set at once rather than when a fade ends; the
     * fade-out end handler reads it to detect a later show request.
     */
    private boolean showedOverlay;
    /**
     * Nothing in this class reassigns it, so the constructor builds the TextureView and the
     * SurfaceHolder callbacks stay unused.
     */
    private boolean useTextureView = true;
    private boolean autoDismissOverlay = true;
    private Timer dismissOverlayTimer;
    private SSVideoViewListener videoViewListener;

	/**
	 * The content view is added first and the overlay second, so the overlay is drawn over the
	 * video. The controls are children of the overlay rather than of this layout. The view starts
	 * with the controls shown without animation and the loading spinner up.
	 */
	public SSVideoView(Context context) {
		super(context);

		setBackgroundColor(Color.BLACK);

		// videoView
        if (useTextureView) {
            textureView = new TextureView(context);
            textureView.setSurfaceTextureListener(this);
        } else {
            surfaceView = new SurfaceView(context);
            SurfaceHolder holder = surfaceView.getHolder();
            holder.addCallback(this);
        }
		// MATCH_PARENT is only the starting size; layoutContentView later replaces these params
		// with a centred, aspect-fitted size.
		addView(getContentView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// overlay
		overlayView = new SSVideoOverlayView(context);
		overlayView.setOnClickPlayButtonListener(new OnClickPlayButtonListener() {
			@Override
			public void onClickPlayButton() {
				// Dereferences videoController directly, so setVideoController must have been
				// called before the play button can be tapped.
				videoController.play();
			}
		});
		LayoutParams overlayViewLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		overlayViewLayout.addRule(ALIGN_PARENT_TOP);
		overlayViewLayout.addRule(ALIGN_PARENT_LEFT);
		addView(overlayView, overlayViewLayout);

		// controlTopView
		controlTopView = new SSVideoControlTopView(context);
		controlTopView.setListener(this);
		LayoutParams controlTopViewLayout = new LayoutParams(LayoutParams.MATCH_PARENT, SSUtil.dpToPixel(SSVideoControlTopView.HEIGHT));
		controlTopViewLayout.addRule(ALIGN_PARENT_TOP);
		// Being children of overlayView, the controls pick up the padding that fitsSystemWindows
		// applies to it in fullscreen.
		overlayView.addView(controlTopView, controlTopViewLayout);
		
		// controlLeftView
		controlLeftView = new SSVideoControlSideView(context, SSVideoControlSideViewType.Previous);
		controlLeftView.setListener(this);
		LayoutParams controlLeftViewLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		controlLeftViewLayout.addRule(ALIGN_PARENT_LEFT);
		controlLeftViewLayout.addRule(CENTER_VERTICAL);
		overlayView.addView(controlLeftView, controlLeftViewLayout);
		
		// controlRightView
		controlRightView = new SSVideoControlSideView(context, SSVideoControlSideViewType.Next);
		controlRightView.setListener(this);
		LayoutParams controlRightViewLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		controlRightViewLayout.addRule(ALIGN_PARENT_RIGHT);
		controlRightViewLayout.addRule(CENTER_VERTICAL);
		overlayView.addView(controlRightView, controlRightViewLayout);

		// controlView
		controlView = new SSVideoControlBottomView(context);
		controlView.setListener(this);
		LayoutParams controlViewLayout = new LayoutParams(LayoutParams.MATCH_PARENT, SSUtil.dpToPixel(SSVideoControlBottomView.HEIGHT));
		controlViewLayout.addRule(ALIGN_PARENT_BOTTOM);
		overlayView.addView(controlView, controlViewLayout);
		
		// Passing false for animated applies alpha and visibility at once, so no animator runs
		// during construction.
		setShowOverlay(true, false, 0);
		showLoadingScreen();
	}

    /**
     * Detaches from the controller and cancels any pending auto-hide; the controller itself is
     * only unlinked, not stopped.
     */
    public void release() {
        releaseVideoController();
        stopDismissOverlayTimer();
    }

    public void releaseVideoController() {
        setVideoController(null);
    }

    public View getContentView() {
        return useTextureView ? textureView : surfaceView;
    }

    public void setVideoViewListener(SSVideoViewListener listener) {
        this.videoViewListener = listener;
    }

    /**
     * Unregisters from the previous controller first so it no longer calls back into this view,
     * then gives the new one, possibly null, to the bottom and top controls.
     */
    public void setVideoController(SSYouTubeVideoController videoController) {
        if (this.videoController!=null) {
            this.videoController.setStateListener(null);
        }
    	this.videoController = videoController;
    	controlView.setVideoController(videoController);
    	controlTopView.setVideoController(videoController);
        if (videoController!=null) {
            this.videoController.setStateListener(this);
        }
    }

	/**
	 * Stops the bottom view's timer and disables tap toggling while the play-button overlay is
	 * shown.
	 */
	private void showPauseScreen() {
		controlView.stopTimer();
		overlayView.setOverlayType(SSVideoOverlayType.PlayButton);
		enableTouchEvent = false;
	}

	private void showLoadingScreen() {
		controlView.startTimer();
		overlayView.setOverlayType(SSVideoOverlayType.ActivityIndicator);
		enableTouchEvent = true;
	}

	private void showContentScreen() {
        controlView.startTimer();
        overlayView.setOverlayType(SSVideoOverlayType.None);
        enableTouchEvent = true;
    }
	
	private void showErrorScreen() {
		controlView.stopTimer();
		overlayView.setOverlayType(SSVideoOverlayType.Error);
		enableTouchEvent = true;
	}

    /**
     * Returns true for every event, including ACTION_DOWN, so the gesture keeps arriving here
     * through ACTION_UP. Each release toggles the controls and restarts the five-second countdown,
     * even when the tap has just hidden them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if (enableTouchEvent) {
	        if (event.getAction() == MotionEvent.ACTION_UP) {
	        	setShowOverlay(!showedOverlay, true, 0);
	            startDismissOverlay();
	        }
    	}
    	return true;
    }
    
    /**
     * In the animated path the controls are made VISIBLE before fading in so the fade can be seen,
     * and are set INVISIBLE only after a fade-out ends. startDelay applies to all four animators
     * together. In fullscreen the system bars are shown or hidden along with the controls.
     */
    public void setShowOverlay(final boolean show, boolean animated, int startDelay) {
    	if (animated) {
    		if (show) {
    			controlView.startTimer();
	    		controlTopView.setVisibility(View.VISIBLE);
	    		controlView.setVisibility(View.VISIBLE);
                controlRightView.setVisibility(View.VISIBLE);
                controlLeftView.setVisibility(View.VISIBLE);
	    	}
    	
	    	// With a single target value each animator starts from the view's current alpha, so
	    	// reversing a toggle partway through continues from where the fade is.
	    	ObjectAnimator a1 = ObjectAnimator.ofFloat(controlTopView, "alpha", show ? 1 : 0);
	    	ObjectAnimator a2 = ObjectAnimator.ofFloat(controlView, "alpha", show ? 1 : 0);
            ObjectAnimator a3 = ObjectAnimator.ofFloat(controlLeftView, "alpha", show ? 1 : 0);
            ObjectAnimator a4 = ObjectAnimator.ofFloat(controlRightView, "alpha", show ? 1 : 0);
	    	a1.setStartDelay(startDelay);
	    	a2.setStartDelay(startDelay);
            a3.setStartDelay(startDelay);
            a4.setStartDelay(startDelay);
	    	AnimatorSet set = new AnimatorSet();
	        set.playTogether(a1, a2, a3, a4);
	        set.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) { }
				
				@Override
				public void onAnimationRepeat(Animator animation) { }
				
				@Override
				public void onAnimationEnd(Animator animation) {
					// A show request made during this fade-out sets showedOverlay back to true;
					// checking it here keeps the controls from being made invisible while they
					// should be shown.
					if (show == false && !showedOverlay) {
						controlView.stopTimer();
			    		controlTopView.setVisibility(View.INVISIBLE);
			    		controlView.setVisibility(View.INVISIBLE);
                        controlRightView.setVisibility(View.INVISIBLE);
                        controlLeftView.setVisibility(View.INVISIBLE);
			    	}
				}
				
				@Override
				public void onAnimationCancel(Animator animation) { }
			});
	        set.start();
    	} else {
    		if (show) {
    			controlView.startTimer();
    		} else {
    			controlView.stopTimer();
    		}
    		controlTopView.setAlpha(show ? 1 : 0);
    		controlView.setAlpha(show ? 1 : 0);
            controlRightView.setAlpha(show ? 1 : 0);
            controlLeftView.setAlpha(show ? 1 : 0);
    		controlTopView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    		controlView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            controlRightView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            controlLeftView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    	}
    	
    	showedOverlay = show;
    	
    	if (isFullscreen()) {
            showSystemUI(show);
    	}
    }

    /**
     * The LAYOUT_* flags are set in both cases so the content is laid out the same with the bars
     * shown or hidden; hiding adds the low-profile, hide-navigation and fullscreen flags.
     */
    private void showSystemUI(boolean show) {
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (!show) {
            uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        setSystemUiVisibility(uiFlags);
    }

    /**
     * Timer tasks run on the Timer's own thread, so this only posts the hide to the UI-thread
     * handler, where setShowOverlay can touch views.
     */
    public class DismissOverlayTask extends TimerTask {
		@Override
		public void run() {
			handlerOnUIThread.post(new Runnable() {
				@Override
				public void run() {
					setShowOverlay(false, true, 0);
				}
			});
		}
	}
	
	/**
	 * Cancels the pending countdown first so only the latest interaction's five seconds count;
	 * each call creates a new Timer, and so a new thread.
	 */
	private void startDismissOverlay() {
		stopDismissOverlayTimer();
		if (autoDismissOverlay) {
			dismissOverlayTimer = new Timer();
			dismissOverlayTimer.schedule(new DismissOverlayTask(), DELAY_TO_DISAPPEAR);
		}
	}
	
	/**
	 * cancel drops the scheduled task, and the field is cleared so a second call does nothing
	 * until the timer is rescheduled.
	 */
	private void stopDismissOverlayTimer() {
		if (dismissOverlayTimer!=null) {
			dismissOverlayTimer.cancel();
			dismissOverlayTimer.purge();
			dismissOverlayTimer = null;
		}
	}

    /**
     * Acts only when the context is an Activity; with any other context the flag is left
     * unchanged.
     */
    private void setKeepingScreenOn(boolean keepingScreenOn) {
        Activity activity = getContext() instanceof Activity ? (Activity)getContext() : null;
        if (activity instanceof Activity) {
            Window window = activity.getWindow();
            if (window!=null) {
                if (keepingScreenOn) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else{
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
    }

	/**
	 * A true argument shows the bar and false hides it: enterFullscreen passes false and
	 * leaveFullscreen passes true.
	 */
	private void showActionBar(boolean fullscreen) {
        Activity activity = getContext() instanceof Activity ? (Activity)getContext() : null;
        if (activity!=null && activity.getActionBar()!=null) {
            ActionBar actionBar = activity.getActionBar();
            if (fullscreen) {
                actionBar.show();
            } else{
                actionBar.hide();
            }
        }
    }

    public void onRotate() {
        showSystemUI(true);
    }

    /**
     * The fullscreen state lives in the bottom control view; this class keeps no copy of it.
     */
    public boolean isFullscreen() {
        return controlView.isFullscreen();
    }

    public void setFullscreen(boolean fullscreen) {
    	controlView.setFullscreen(fullscreen);
    }
    
    /**
     * fitsSystemWindows makes overlayView pad the controls away from the system bars. The listener
     * treats a visibility value of 0, all bars shown, as a cue to fade the controls in and restart
     * the hide countdown.
     */
    private void enterFullscreen() {
    	overlayView.setFitsSystemWindows(true);

    	// hide action bar.
        showActionBar(false);

        setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
            public void onSystemUiVisibilityChange(int vis) {
                SSLog.i(SSVideoView.class, String.format("visibility=0x%08x", vis));
                if (vis == 0) {
                	// it is necessary to show overlay controllers.
                	setShowOverlay(true, true, 0);
                	startDismissOverlay();
                }
            }
        });
    }

    /**
     * Padding set by fitsSystemWindows stays after the flag is cleared, so it is reset by hand.
     * The system UI flags are cleared to 0 and a layout is requested so the view refits out of
     * fullscreen.
     */
    private void leaveFullscreen() {
    	overlayView.setFitsSystemWindows(false);
   		overlayView.setPadding(0, 0, 0, 0);

        // show action bar
        showActionBar(true);

        setOnSystemUiVisibilityChangeListener(null);
        setSystemUiVisibility(0);
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutContentView();
    }

    @Override
    public void videoControlBottomViewPlay() {
        if (videoController!=null) {
            videoController.play();
        }
    }
    
	@Override
	public void videoControlBottomViewPause() {
		if (videoController!=null) {
			videoController.pause();
		}
	}

	/**
	 * Pauses the auto-hide while the seek bar is dragged; videoControlBottomViewStopTrackingTouch
	 * restarts the full five seconds.
	 */
	@Override
	public void videoControlBottomViewStartTrackingTouch() {
		stopDismissOverlayTimer();
	}

	@Override
	public void videoControlBottomViewStopTrackingTouch() {
		startDismissOverlay();
	}

	/**
	 * The listener hears about the change before this view changes its own padding, action bar and
	 * system UI listener.
	 */
	@Override
	public void videoControlBottomViewEnterFullscreen() {
        if (videoViewListener!=null) {
            videoViewListener.videoViewEnterFullscreen(this);
        }
		enterFullscreen();
	}

	@Override
	public void videoControlBottomViewLeaveFullscreen() {
        if (videoViewListener!=null) {
            videoViewListener.videoViewLeaveFullscreen(this);
        }
		leaveFullscreen();
	}

	@Override
	public void videoControlTopViewChangeQuality(SSYouTubeVideoQuality quality) {
		if (videoController!=null) {
			videoController.setQuality(quality);
		}
	}

	/**
	 * Seeks back 10 seconds and clamps at the start: from 4,000 ms the target is -6,000, which
	 * becomes 0.
	 */
	@Override
	public void videoControlTopViewRewind() {
	    if (videoController!=null) {
	        int time = videoController.getCurrentPosition();
	        time = time - 10*1000;
			if (time<0) { time = 0; }
	        videoController.playAtTime(time);
	    }
	}
	
	@Override
	public void videoControlTopViewReplayMode(SSYouTubeVideoReplayMode replayMode) {
		if (videoController!=null) {
			videoController.setReplayMode(replayMode);
		}
	}
	
	@Override
	public void videoControlTopViewContinuousMode(SSYouTubeVideoContinuousMode continuousMode) {
		if (videoController!=null) {
			videoController.setContinuousMode(continuousMode);
		}
	}

	@Override
	public void videoControlSideViewNext() {
		if (videoController!=null) {
			videoController.playNext();
		}
	}

	@Override
	public void videoControlSideViewPrev() {
		if (videoController!=null) {
			videoController.playPrev();
		}
	}
	
    public void youTubeVideoControllerServiceAvailable() { }

    /**
     * The loading states stop the countdown so the controls stay up. FetchedVideoSources also
     * fills the quality menu, Prepared refits the video to its now-known size, and Started begins
     * the countdown. Every state other than Started clears keep-screen-on, Paused included.
     */
    @Override
    public void youTubeVideoControllerStateChanged(SSYouTubeVideoService.SSYouTubeVideoServiceState newState) {
        switch (newState) {
            case Idle:
            	showLoadingScreen();
            	stopDismissOverlayTimer();
                break;
            case FetchingVideoSources:
            	showLoadingScreen();
            	stopDismissOverlayTimer();
                break;
            case FetchedVideoSources:
            	showLoadingScreen();
            	stopDismissOverlayTimer();
            	updateVideoResolutions();
                break;
            case Preparing:
            	showLoadingScreen();
            	stopDismissOverlayTimer();
                break;
            case Prepared:
            	showContentScreen();
            	stopDismissOverlayTimer();
                layoutContentView();
                break;
            case Started:
            	showContentScreen();
            	startDismissOverlay();
                break;
            case Stopped:
            	showContentScreen();
                break;
            case Paused:
            	showContentScreen();
                break;
            case PlaybackCompleted:
            	showContentScreen();
                break;
            case Error:
            	showErrorScreen();
                break;
            case FailedToFetchVideoSources:
            	showErrorScreen();
            	Toast.makeText(getContext(), R.string.error_failed_to_get_video, Toast.LENGTH_LONG).show();
                break;
        }

        setKeepingScreenOn(newState == SSYouTubeVideoService.SSYouTubeVideoServiceState.Started);
    }

    /**
     * Fits the content view inside this view while keeping the aspect ratio, taken as height over
     * width. It uses this view's own size when the controller reports none, and 9/16 if that width
     * is 0. With a 1920x1080 video in a 1080x1920 view the ratio is 0.5625; 1920 > 607.5, so the
     * height becomes 607, giving 1080x607. In a 2000x1000 view, 1000 ≤ 1125, so the width becomes
     * 1777.
     */
    private void layoutContentView() {
        int videoWidth = videoController != null ? videoController.getVideoWidth() : 0;
        int videoHeight = videoController != null ? videoController.getVideoHeight() : 0;
        if (videoWidth == 0 || videoHeight == 0) {
            videoWidth = getWidth();
            videoHeight = getHeight();
        }
        float aspectRatio = videoWidth > 0 ? (float)videoHeight / (float)videoWidth : 9.f / 16.f;
        int contentViewWidth = getWidth();
        int contentViewHeight = getHeight();
        if (contentViewHeight <= contentViewWidth * aspectRatio) {
            contentViewWidth = (int)((float)contentViewHeight / aspectRatio);
        } else {
            contentViewHeight = (int)((float)contentViewWidth * aspectRatio);
        }

        // Replaces the layout params only when the size differs, so calls from onSizeChanged don't
        // request a new layout each time.
        if (getContentView().getWidth() != contentViewWidth || getContentView().getHeight() != contentViewHeight) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(contentViewWidth, contentViewHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            getContentView().setLayoutParams(layoutParams);
            SSLog.d(getClass(), String.format("VideoSize= %dx%d, AspectRatio=%f", videoWidth, videoHeight, aspectRatio));
        }
    }

	/**
	 * Activation clears the overlay; deactivation shows the play button.
	 */
	@Override
	public void youTubeVideoControllerActivated(SSYouTubeVideoController videoController) {
		showContentScreen();
	}

	@Override
	public void youTubeVideoControllerDeactivated(SSYouTubeVideoController videoController) {
		showPauseScreen();
	}

	/**
	 * Builds one quality entry per source, in source order and keeping duplicates, then selects
	 * the controller's current quality. It is reached only from the state callback, so
	 * videoController is set.
	 */
	private void updateVideoResolutions() {
		ArrayList<SSYouTubeVideoSource> sources = videoController.getSources();
    	if (sources!=null) {
    		ArrayList<SSYouTubeVideoQuality> qualities = new ArrayList<SSYouTubeVideoQuality>();
			for (SSYouTubeVideoSource source : sources) {
				qualities.add(source.qualityLevel());
			}
			controlTopView.setQualities(qualities);
			controlTopView.setQuality(videoController.getQuality());
    	}
	}


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (videoViewListener!=null) {
            videoViewListener.videoViewAvailable(this, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (videoViewListener!=null) {
            videoViewListener.videoViewDestroyed(this);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (videoViewListener!=null) {
            videoViewListener.videoViewSizeChanged(this, width, height);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (videoViewListener!=null) {
            videoViewListener.videoViewSizeChanged(this, width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // SurfaceView creation reports 0 by 0 because the real size arrives later in
        // surfaceChanged.
        if (videoViewListener!=null) {
            videoViewListener.videoViewAvailable(this, 0, 0);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (videoViewListener!=null) {
            videoViewListener.videoViewDestroyed(this);
        }
    }
}
