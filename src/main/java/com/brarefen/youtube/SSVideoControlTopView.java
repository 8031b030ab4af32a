/*
 * A translucent horizontal bar of four equal-width controls: a text button showing the current
 * video quality, plus image buttons for rewind, replay mode and continuous/shuffle mode. The view
 * holds the quality, replay mode and continuous mode itself. Each tap on the replay or shuffle
 * button advances its mode, reports it to the listener, then redraws through updateUI. Tapping the
 * quality button opens a popup limited to the qualities given to setQualities, and the pick is
 * stored, shown and reported. Click handlers call the listener directly, so setListener must run
 * before the user can tap.
 */
package com.brarefen.youtube;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.brarefen.tubeelib.R;

import java.util.ArrayList;

public class SSVideoControlTopView extends LinearLayout {
	public final static int HEIGHT = 50;
	
	public Button qualityButton;
	public ImageButton rewindButton, replayButton, shuffleButton;
	private SSVideoControlTopViewListener listener;
	/**
	 * Stays null until setQualities is called; while null, isAvailableQuality rejects everything
	 * and the quality popup opens with no items.
	 */
	private ArrayList<SSYouTubeVideoQuality> qualities;
	/**
	 * Defaults to Medium, so a freshly built bar reads "360p".
	 */
	private SSYouTubeVideoQuality quality = SSYouTubeVideoQuality.SSYouTubeVideoQualityMedium;
	private SSYouTubeVideoService.SSYouTubeVideoReplayMode replayMode = SSYouTubeVideoService.SSYouTubeVideoReplayMode.Off;
	private SSYouTubeVideoService.SSYouTubeVideoContinuousMode continuousMode = SSYouTubeVideoService.SSYouTubeVideoContinuousMode.Off;
	
	public static interface SSVideoControlTopViewListener {
		public void videoControlTopViewRewind();
		public void videoControlTopViewReplayMode(SSYouTubeVideoService.SSYouTubeVideoReplayMode replayMode);
		public void videoControlTopViewContinuousMode(SSYouTubeVideoService.SSYouTubeVideoContinuousMode continuousMode);
		public void videoControlTopViewChangeQuality(SSYouTubeVideoQuality quality);
	}
	
	public SSVideoControlTopView(Context context) {
		super(context);
		
		LayoutParams lp;
		
		// Alpha 0x99 is 153 of 255, roughly 60% opaque black behind the buttons.
		setBackgroundColor(Color.argb(0x99, 0x00, 0x00, 0x00));
		
		qualityButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
		qualityButton.setId(1);
		qualityButton.setTextSize(14);
		qualityButton.setTypeface(null, Typeface.BOLD);
		qualityButton.setTextColor(Color.WHITE);
		// Zero width with weight 1/4 on each of the four children splits the row into equal
		// quarters regardless of content size.
		lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f/4);
		addView(qualityButton, lp);
		
		rewindButton = new SSVideoControlButton(context);
		rewindButton.setId(2);
		rewindButton.setScaleType(ImageView.ScaleType.CENTER);
		lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f/4);
		addView(rewindButton, lp);
		
		replayButton = new SSVideoControlButton(context);
		replayButton.setId(3);
		replayButton.setScaleType(ImageView.ScaleType.CENTER);
		lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f/4);
		addView(replayButton, lp);
		
		shuffleButton = new SSVideoControlButton(context);
		shuffleButton.setId(4);
		shuffleButton.setScaleType(ImageView.ScaleType.CENTER);
		lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f/4);
		addView(shuffleButton, lp);
		
		// Runs before listeners are attached so the buttons show labels and icons for the default
		// quality and modes right away.
		updateUI();
		
		setListeners();
	}
	public void release() {}
	private void setListeners() {
		qualityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showQualityPopup();
			}
		});
		
		rewindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rewind changes no state here; updateUI only reapplies the same icon.
				listener.videoControlTopViewRewind();
				updateUI();
			}
		});
		
		replayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cycles Off -> One -> All -> Off
				switch (replayMode) {
				case Off:
					replayMode = SSYouTubeVideoService.SSYouTubeVideoReplayMode.One;
					break;
				case All:
					replayMode = SSYouTubeVideoService.SSYouTubeVideoReplayMode.Off;
					break;
				case One:
					replayMode = SSYouTubeVideoService.SSYouTubeVideoReplayMode.All;
					break;
				}
				listener.videoControlTopViewReplayMode(replayMode);
				updateUI();
			}
		});
		
		shuffleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles Off -> Sequential -> Shuffle -> Off; the field is updated before the
				// listener is told, so a listener reading back sees the new mode.
				switch (continuousMode) {
				case Off:
					continuousMode = SSYouTubeVideoService.SSYouTubeVideoContinuousMode.Sequential;
					break;
				case Sequential:
					continuousMode = SSYouTubeVideoService.SSYouTubeVideoContinuousMode.Shuffle;
					break;
				case Shuffle:
					continuousMode = SSYouTubeVideoService.SSYouTubeVideoContinuousMode.Off;
					break;
				}
				listener.videoControlTopViewContinuousMode(continuousMode);
				updateUI();
			}
		});
	}
	/**
	 * A null controller is ignored. Each setter already redraws, so this path calls updateUI three
	 * times.
	 */
	public void setVideoController(SSYouTubeVideoController videoController) {
		if (videoController != null) {
			setReplayMode(videoController.replayMode);
			setContinuousMode(videoController.continuousMode);
			updateUI();			
		}
	}
	
	/**
	 * Only stores the list reference and does not redraw; it is read when the popup is opened.
	 */
	public void setQualities(ArrayList<SSYouTubeVideoQuality> qualities) {
		this.qualities = qualities;
	}
	public void setQuality(SSYouTubeVideoQuality quality) {
		this.quality = quality;
		updateUI();
	}
	public void setReplayMode(SSYouTubeVideoService.SSYouTubeVideoReplayMode replayMode) {
		this.replayMode = replayMode;
		updateUI();
	}
	public void setContinuousMode(SSYouTubeVideoService.SSYouTubeVideoContinuousMode continuousMode) {
		this.continuousMode = continuousMode;
		updateUI();
	}
	public void setListener(SSVideoControlTopViewListener listener) {
		this.listener = listener;
	}
	/**
	 * Switching on a null quality or mode throws NullPointerException, so all three fields must
	 * stay non-null. Unknown quality shows "-".
	 */
	protected void updateUI() {
		switch (quality) {
		case SSYouTubeVideoQualityUnknown:
			qualityButton.setText("-");
			break;
		case SSYouTubeVideoQualitySmall:
			qualityButton.setText("240p");
			break;
		case SSYouTubeVideoQualityMedium:
			qualityButton.setText("360p");
			break;
		case SSYouTubeVideoQualityLarge:
			qualityButton.setText("480p");
			break;
		case SSYouTubeVideoQualityHD720:
			qualityButton.setText("720p");
			break;
		case SSYouTubeVideoQualityHD1080:
			qualityButton.setText("1080p");
			break;
		}
		
		rewindButton.setImageResource(R.drawable.icon_rewind10_22x22);
		rewindButton.setContentDescription("Rewind");
		
		switch (replayMode) {
		case Off:
			replayButton.setImageResource(R.drawable.icon_repeat_22x22);
			replayButton.setContentDescription("Repeat off");
			break;
		case All:
			replayButton.setImageResource(R.drawable.icon_repeat_active_22x22);
			replayButton.setContentDescription("Repeat all");
			break;
		case One:
			replayButton.setImageResource(R.drawable.icon_repeat_one_22x22);
			replayButton.setContentDescription("Repeat one");
			break;
		}
		
		switch (continuousMode) {
		case Off:
			shuffleButton.setImageResource(R.drawable.icon_shuffle_22x22);
			shuffleButton.setContentDescription("Single");
			break;
		case Sequential:
			shuffleButton.setImageResource(R.drawable.icon_continuous_active_22x22);
			shuffleButton.setContentDescription("Continuous");
			break;
		case Shuffle:
			shuffleButton.setImageResource(R.drawable.icon_shuffle_active_22x22);
			shuffleButton.setContentDescription("Shuffle");
			break;
		}
	}
	
	/**
	 * Any id that is not one of the five resolution items maps to Unknown, which
	 * removeUnavailableQuality then drops unless Unknown is itself in the list.
	 */
	private SSYouTubeVideoQuality qualityFromId(int id) {
		return ((id == R.id.item_1080p)?
				SSYouTubeVideoQuality.SSYouTubeVideoQualityHD1080:
				(id == R.id.item_720p)?
						SSYouTubeVideoQuality.SSYouTubeVideoQualityHD720:
						(id == R.id.item_480p)?
								SSYouTubeVideoQuality.SSYouTubeVideoQualityLarge:
								(id == R.id.item_360p)?
										SSYouTubeVideoQuality.SSYouTubeVideoQualityMedium:
										(id == R.id.item_240p)?
												SSYouTubeVideoQuality.SSYouTubeVideoQualitySmall:
												SSYouTubeVideoQuality.SSYouTubeVideoQualityUnknown);
	}
	private boolean isAvailableQuality(SSYouTubeVideoQuality quality) {
		if (qualities != null) {
			return qualities.contains(quality);
		}		
		return false;
	}
	private void removeUnavailableQuality(Menu menu) {
		// The index advances only when an item is kept, because removal shifts later items down.
		// Example: items [1080p, 720p] with only 720p available; 1080p at index 0 is removed, 720p
		// moves to index 0 and is checked next.
		for (int i = 0; i < menu.size(); ) {
			MenuItem item = menu.getItem(i);
			SSYouTubeVideoQuality quality = qualityFromId(item.getItemId());
			if (isAvailableQuality(quality) == false) {
				menu.removeItem(item.getItemId());
			} else {
				i++;
			}
		}
	}
	/**
	 * A new menu is inflated on each call, so filtering always reflects the current qualities
	 * list.
	 */
	public void showQualityPopup() {		
		PopupMenu popup = new PopupMenu(getContext(), qualityButton);

		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.ssvideocontrol_resolutions_popup, popup.getMenu());    	
		Menu menu = popup.getMenu();
		removeUnavailableQuality(menu);
		
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// An unmatched item id falls back to Medium here, unlike qualityFromId, which
				// returns Unknown.
				SSYouTubeVideoQuality quality = SSYouTubeVideoQuality.SSYouTubeVideoQualityMedium;
				int itemId = item.getItemId();
				
				if (itemId == R.id.item_1080p) quality = SSYouTubeVideoQuality.SSYouTubeVideoQualityHD1080;
				if (itemId == R.id.item_720p) quality = SSYouTubeVideoQuality.SSYouTubeVideoQualityHD720;
				if (itemId == R.id.item_480p) quality = SSYouTubeVideoQuality.SSYouTubeVideoQualityLarge;
				if (itemId == R.id.item_360p) quality = SSYouTubeVideoQuality.SSYouTubeVideoQualityMedium;
				if (itemId == R.id.item_240p) quality = SSYouTubeVideoQuality.SSYouTubeVideoQualitySmall;
				
				// The label is updated before the listener is notified of the new quality.
				setQuality(quality);
				listener.videoControlTopViewChangeQuality(quality);
				
				return true;
			}
		});
		popup.show();
	}
}
