/*
 * Shows one artist as a list row of fixed height with bold text; ArtistItem creates it, and the
 * search fragment checks for it when a row is picked.
 */
package com.brarefen.tubeelib.artists;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewTextCell;
import com.brarefen.sslib.SSUtil;

public class ArtistCell extends SSListViewTextCell {

	static final int CELL_HEIGHT = 44;
	public ArtistCell(Context context) {
		super(context);
	}

	public ArtistCell(Context context, SSListViewActionListener delegate) {
		super(context, delegate);
		// The row fills the list's width and is 44 dp tall, converted to pixels.
		setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,SSUtil.dpToPixel(CELL_HEIGHT)));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		textView.setLayoutParams(layoutParams);
		textView.setTypeface(null, Typeface.BOLD);
		textView.setTextSize(18);
		// 8 dp of padding on the left and 24 dp on the right, with none above or below, because
		// the centring rule above sets the vertical position.
		textView.setPadding(SSUtil.dpToPixel(8), 0, 
				SSUtil.dpToPixel(24), 0);
	}

}
