/*
 * Builds the playlist list header: a borderless, bold, black shuffle button with 14 sp text that
 * fills the tool view and is centered in it. The button has no click handler here;
 * PlaylistFragment attaches one that starts shuffled playback.
 */
package com.brarefen.tubeelib.playlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brarefen.sslib.SSListViewToolView;
import com.brarefen.tubeelib.R;

/**
 * The button is public so the owning fragment can set its click listener.
 */
public class PlaylistToolView extends SSListViewToolView {

    public Button shuffleButton;

    public PlaylistToolView(Context context) {
        super(context);

        shuffleButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        shuffleButton.setTextSize(14);
        shuffleButton.setTypeface(null, Typeface.BOLD);
        shuffleButton.setTextColor(Color.BLACK);
        shuffleButton.setText(context.getString(R.string.button_shuffle));

        RelativeLayout.LayoutParams shuffleButtonLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        shuffleButtonLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

        addView(shuffleButton, shuffleButtonLayout);
    }
}
