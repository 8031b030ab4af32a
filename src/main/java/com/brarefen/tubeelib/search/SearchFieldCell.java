/*
 * A list row that shows the search hint text. Tapping it opens the video search screen with an
 * empty keyword.
 */
package com.brarefen.tubeelib.search;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewImageTextCell;
import com.brarefen.sslib.SSUtil;
import com.brarefen.tubeelib.R;

public class SearchFieldCell extends SSListViewImageTextCell {

	public EditText editText;
	public SearchView searchView;

	public SearchFieldCell(Context ctx) {
		this(ctx, null);
	}

	public SearchFieldCell(Context ctx, SSListViewActionListener actionListener) {
		super(ctx, actionListener);

		RelativeLayout.LayoutParams layout;

		layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.CENTER_VERTICAL);
		textView.setLayoutParams(layout);
		// The hint is vertically centred, with 8dp padding on each side.
		textView.setPadding(SSUtil.dpToPixel(8), 0, SSUtil.dpToPixel(8), 0);
	}

	@Override
	public void update() {
		super.update();

		// The hint is set after super.update(), so it is the text that stays shown whatever the
		// base update wrote.
		textView.setText(getContext().getString(R.string.search_hint));
	}

	@Override
	public void onCellSelected() {
		// An empty keyword makes the search screen leave its results empty and focus its search
		// field.
		Intent intent = SearchVideoActivity.Intent(getContext(), "");
		actionListener.startActivity(intent);
		
	}
}
