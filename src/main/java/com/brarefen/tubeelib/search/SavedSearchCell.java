/*
 * Shows one saved search keyword as a single-line bold row beside its icon. Tapping it opens the
 * video search screen with that keyword. The cell expects its item to be a SavedSearchItem, which
 * SavedSearchItem.createCell guarantees.
 */
package com.brarefen.tubeelib.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewImageTextCell;
import com.brarefen.sslib.SSUtil;
import com.brarefen.tubeelib.R;

public class SavedSearchCell extends SSListViewImageTextCell {

	public SavedSearchCell(Context ctx) {
		this(ctx, null);
	}

	public SavedSearchCell(Context ctx, SSListViewActionListener actionListener) {
		super(ctx, actionListener);

		// The image view needs an id because the text view's RIGHT_OF rule below refers to it.
		// Without the id the text would overlap the icon.
		imageView.setId(1);
		imageView.setScaleType(ImageView.ScaleType.CENTER);

		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The text fills the rest of the width to the right of the icon, with an 8dp gap at the
		// right edge, and stays one line tall.
		layout.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
		layout.addRule(RelativeLayout.CENTER_VERTICAL);
		layout.setMargins(0, 0, SSUtil.dpToPixel(8), 0);
		textView.setLayoutParams(layout);
		textView.setTypeface(null, Typeface.BOLD);
		textView.setTextSize(17);
		textView.setTextColor(ctx.getResources().getColor(R.color.video_title));
		textView.setLines(1);
		textView.setId(2);
	}

	@Override
	public void onCellSelected() {
		// The cast holds because SavedSearchItem only reuses or creates SavedSearchCell views.
		SavedSearchItem item = (SavedSearchItem)this.item;
		// The stored keyword goes into the intent as its "keyword" extra, so the search screen
		// opens already filled in.
		Intent intent = SearchVideoActivity.Intent(getContext(), item.getText());
		actionListener.startActivity(intent);
	}
}
