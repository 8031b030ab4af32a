/*
 * A loading overlay: a light grey vertical layout holding a large ProgressBar, centered
 * horizontally and as tall as the layout.
 */
package com.brarefen.sslib;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class SSListViewActivityIndicator extends LinearLayout
{
	public ProgressBar progressBar;

	public SSListViewActivityIndicator(Context context)
	{
		super(context);

		this.setBackgroundColor(0xFFF3F3F3);
		this.setOrientation(LinearLayout.VERTICAL);

		this.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);

		LinearLayout.LayoutParams progressBarLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		progressBarLayout.gravity = Gravity.CENTER;
		this.addView(progressBar, progressBarLayout);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Claiming every touch keeps taps from reaching the content underneath while the overlay
		// is shown.
		return true;
	}
}
