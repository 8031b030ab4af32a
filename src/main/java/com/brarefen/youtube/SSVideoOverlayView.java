/*
 * A transparent overlay that stacks a large spinner, a play button and an error icon at its
 * center. setOverlayType shows at most one of them, and None hides all three. Play taps go to an
 * optional listener. The view also overrides fitSystemWindows to replace the top inset with the
 * status bar height on newer API levels.
 */
package com.brarefen.youtube;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brarefen.tubeelib.R;

public class SSVideoOverlayView extends RelativeLayout {
	public static enum SSVideoOverlayType {
		None,
		ActivityIndicator,
		PlayButton,
		Error
	};
	
	public static interface OnClickPlayButtonListener {
		public void onClickPlayButton();
	};
	
	private SSVideoOverlayType overlayType;
	private ProgressBar progressBar;
	private ImageButton playButton;
	private ImageView errorView;
	
	private OnClickPlayButtonListener playButtonListener;
	
	public SSVideoOverlayView(Context context) {
		super(context);
		// Alpha 0 makes the overlay's own background fully transparent; only the visible child
		// shows.
		setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
		
		RelativeLayout.LayoutParams lp;
		
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(progressBar, lp);
		
		playButton = new SSVideoControlButton(context);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps made before a listener is set are ignored.
				if (playButtonListener != null) {
					playButtonListener.onClickPlayButton();
				}
			}
		});
		playButton.setBackgroundResource(R.drawable.button_play_large);
		playButton.setContentDescription(context.getString(R.string.action_play));
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(playButton, lp);
		
		errorView = new ImageView(context);
		errorView.setImageResource(R.drawable.icon_error_30x30);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(errorView, lp);
		
		// Starts with every child hidden.
		setOverlayType(SSVideoOverlayType.None);
	}
	public void setOnClickPlayButtonListener(OnClickPlayButtonListener listener) {
		this.playButtonListener = listener;
	}
	public void setOverlayType(SSVideoOverlayType type) {
		this.overlayType = type;
		
		// Hiding all three first means switching types never leaves two children visible; None
		// matches no case, so everything stays hidden.
		progressBar.setVisibility(View.GONE);
		playButton.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		
		switch (overlayType) {
		case ActivityIndicator:
			progressBar.setVisibility(View.VISIBLE);
			break;
		case PlayButton:
			playButton.setVisibility(View.VISIBLE);
			break;
		case Error:
			errorView.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	protected boolean fitSystemWindows(Rect insets)
	{	
	    // Only on API 18 and above; older versions pass the system insets through unchanged.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
	        // use the status bar height as the top inset
	        Rect rectangle = new Rect();
	        // The context must be an Activity, otherwise this cast throws ClassCastException.
	        Window window = ((Activity)getContext()).getWindow();
	        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
	        // The visible display frame's top edge sits just below the status bar, so its y value
	        // equals the bar's height.
	        int statusBarHeight = rectangle.top;

	        insets.top = statusBarHeight;
	    }
	    
	    // The superclass applies the insets with the replaced top value.
	    return super.fitSystemWindows(insets);
	}
}
