/*
 * Item for the search field row. It accepts only SearchFieldCell views for reuse and creates one
 * when none can be reused.
 */
package com.brarefen.tubeelib.search;

import android.content.Context;
import android.view.View;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewImageTextItem;

public class SearchFieldItem extends SSListViewImageTextItem {

	@Override
	public boolean isReusable(View view) {
		return view instanceof SearchFieldCell;
	}

	@Override
	public SearchFieldCell createCell(Context ctx, SSListViewActionListener actionListener) {
		return new SearchFieldCell(ctx, actionListener);
	}
}
