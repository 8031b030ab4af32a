/*
 * A header bar with one bold, black, borderless button labelled for saving the keyword.
 * SearchVideoFragment attaches its click handler through the public saveButton field.
 */
package com.brarefen.tubeelib.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brarefen.sslib.SSListViewToolView;
import com.brarefen.tubeelib.R;

public class SearchVideoToolView extends SSListViewToolView {

	public Button saveButton;

	public SearchVideoToolView(Context ctx) {
		super(ctx);

		// The borderless style gives a flat button, so the tool view's background shows through.
		saveButton = new Button(ctx, null, android.R.attr.borderlessButtonStyle);
		saveButton.setTextSize(14);
		saveButton.setTypeface(null, Typeface.BOLD);
		saveButton.setTextColor(Color.BLACK);
		saveButton.setText(ctx.getString(R.string.button_save_keyword));

		// The button fills the whole bar, so a tap anywhere on it triggers the save.
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(saveButton, layout);
	}
}
