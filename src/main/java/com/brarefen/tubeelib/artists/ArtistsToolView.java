/*
 * Tool view for the artist list with a single bold, black, borderless button labelled with the
 * search-artists string. The button fills the whole view, and its field is public so the owner can
 * attach click handling.
 */
package com.brarefen.tubeelib.artists;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brarefen.sslib.SSListViewToolView;
import com.brarefen.tubeelib.R;

public class ArtistsToolView extends SSListViewToolView {

	public Button searchButton;

	public ArtistsToolView(Context context) {
		super(context);
		
		// Passing the theme attribute as the default style is what gives the button no framed
		// background.
		searchButton = new Button(context,null,android.R.attr.borderlessButtonStyle);
		searchButton.setTextSize(14);
		searchButton.setTypeface(null, Typeface.BOLD);
		searchButton.setTextColor(Color.BLACK);
		searchButton.setText(context.getString(R.string.button_search_artists));
		
		RelativeLayout.LayoutParams params;
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(searchButton,params);
	}

}
