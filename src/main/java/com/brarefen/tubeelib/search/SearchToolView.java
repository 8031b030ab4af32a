/*
 * A header bar with one bold, black, borderless button labelled for searching artists and songs.
 * The owning fragment attaches the click listener to the public searchButton field.
 */
package com.brarefen.tubeelib.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brarefen.sslib.SSListViewToolView;
import com.brarefen.tubeelib.R;

public class SearchToolView extends SSListViewToolView {

	public Button searchButton;

	public SearchToolView(Context ctx) {
		super(ctx);

		// The borderless style gives a flat button, so the bar's own background shows through.
		searchButton = new Button(ctx, null, android.R.attr.borderlessButtonStyle);
		searchButton.setTextSize(14);
		searchButton.setTypeface(null, Typeface.BOLD);
		searchButton.setTextColor(Color.BLACK);
		searchButton.setText(ctx.getString(R.string.button_search_artists_and_songs));

		// The button fills the whole tool view, so any tap on the bar counts as a click.
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(searchButton, layout);
	}
}
