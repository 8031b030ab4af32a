/*
 * A list item for one saved keyword. It sets the search icon and builds or reuses SavedSearchCell
 * views to show itself.
 */
package com.brarefen.tubeelib.search;

import android.content.Context;
import android.view.View;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewImageTextItem;
import com.brarefen.tubeelib.R;

public class SavedSearchItem extends SSListViewImageTextItem {

	
	public SavedSearchItem() {
		this.setImageResID(R.drawable.icon_search_black_32x32);
	}

	@Override
	public boolean isReusable(View view) {
		// A recycled view is reused only if it is a SavedSearchCell. Any other view makes the list
		// call createCell.
		return view instanceof SavedSearchCell;
	}

	@Override
	public SavedSearchCell createCell(Context ctx, SSListViewActionListener actionListener) {
		return new SavedSearchCell(ctx, actionListener);
	}
}
