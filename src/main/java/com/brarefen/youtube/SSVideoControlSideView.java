/*
 * Shows a single previous or next button, whose icon, background and accessibility text come from
 * the type fixed at construction. Each click is forwarded to the listener's matching prev or next
 * method.
 */
package com.brarefen.youtube;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brarefen.tubeelib.R;

/**
 * Suppressed because the only constructor needs a type argument, so the standard view constructors
 * are absent.
 */
@SuppressLint("ViewConstructor")
public class SSVideoControlSideView extends LinearLayout implements View.OnClickListener {
	public static final int HEIGHT = 50;
	
	public enum SSVideoControlSideViewType {
		Previous,
		Next
	}
	
	public interface SSVideoControlSideViewListener {
		public void videoControlSideViewPrev ();
		public void videoControlSideViewNext ();
	}

	private SSVideoControlSideViewType type;
	private SSVideoControlSideViewListener listener;
	
	public ImageButton button;
	
	public SSVideoControlSideView(Context context, SSVideoControlSideViewType type) {
		super(context);
		
		this.type = type;
		
		button = new SSVideoControlButton(context);
		button.setScaleType(ImageView.ScaleType.CENTER);
		
		// Previous gets the left-edge background; any other type gets the right-edge one.
		if (type == SSVideoControlSideViewType.Previous) {
			button.setBackgroundResource(R.drawable.playback_controls_background_left);
		} else {
			button.setBackgroundResource(R.drawable.playback_controls_background_right);
		}
		
		button.setOnClickListener(this);
		LayoutParams buttonLayout = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(button, buttonLayout);
		
		updateUI();
	}
	
	public void release () {
		
	}
	
	public void setListener (SSVideoControlSideViewListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Next selects the next icon and label; any other type selects previous.
	 */
	protected void updateUI () {
		button.setImageResource(type == SSVideoControlSideViewType.Next ? R.drawable.icon_next_22x22 : R.drawable.icon_prev_22x22);
		button.setContentDescription(getContext().getString(type == SSVideoControlSideViewType.Next ? R.string.action_next : R.string.action_previous));
	}
	
	@Override
	public void onClick(View v) {
		// Clicks do nothing but refresh the icon while no listener is set.
		if (listener != null) {
			switch (type) {
			case Previous:
				listener.videoControlSideViewPrev();
				break;
			case Next:
				listener.videoControlSideViewNext();
				break;
			}
		}
		
		updateUI ();
	}
}
