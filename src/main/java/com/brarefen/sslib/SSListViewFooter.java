/*
 * A footer row for a list: a full-width, 50 dp tall layout with a small ProgressBar centered in
 * it.
 */
package com.brarefen.sslib;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class SSListViewFooter extends RelativeLayout
{
	public ProgressBar progressBar;

	public SSListViewFooter(Context context)
	{
		super(context);

		// A list view expects AbsListView.LayoutParams on the rows it holds, so this type is set
		// rather than the RelativeLayout one.
		this.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, SSUtil.dpToPixel(50)));

		this.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);

		RelativeLayout.LayoutParams progressBarLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		progressBarLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		progressBarLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.addView(progressBar, progressBarLayout);
	}
}
