/*
 * Builds the header bar for the songs list, holding one bold, borderless "shuffle" button. The
 * button is public so the fragment can attach its click handler after creating the view.
 */
package com.brarefen.tubeelib.songs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brarefen.sslib.SSListViewToolView;
import com.brarefen.tubeelib.R;

public class SongsToolView extends SSListViewToolView {

    public Button shuffleButton;

    public SongsToolView(Context context) {
        super(context);

        shuffleButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        shuffleButton.setTextSize(14);
        shuffleButton.setTypeface(null, Typeface.BOLD);
        shuffleButton.setTextColor(Color.BLACK);
        shuffleButton.setText(context.getString(R.string.button_shuffle));

        // The button fills the whole bar and is centred, so a tap anywhere on the header triggers
        // shuffle.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(shuffleButton, layoutParams);
    }


}
