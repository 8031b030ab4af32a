/*
 * A list cell base that draws one-dp separator lines along its top and bottom edges as child views
 * pinned to those edges. Subclasses add their own content as further children. The setters update
 * both the stored color and the line view, so the getters match what is drawn.
 */
package com.brarefen.sslib;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class SSListViewBaseCell extends RelativeLayout
{
	/**
	 * Fully transparent, so by default only the bottom line is visible.
	 */
	private int topSeparatorColor = SSColor.argb(0.0f, 0.0f, 0.0f, 0.0f);
	/**
	 * Black at one-tenth alpha, a faint divider between stacked cells.
	 */
	private int bottomSeparatorColor = SSColor.argb(0.1f, 0.0f, 0.0f, 0.0f);

	private View topSeparatorView;
	private View bottomSeparatorView;

	public SSListViewBaseCell(Context context)
	{
		super(context);

		// top separator
		topSeparatorView = new View(context);
		topSeparatorView.setBackgroundColor(topSeparatorColor);

		// The height is converted from 1 dp to pixels, so the line keeps the same physical
		// thickness across screen densities.
		RelativeLayout.LayoutParams topLayout = new LayoutParams(LayoutParams.MATCH_PARENT, SSUtil.dpToPixel(1));
		topLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.addView(topSeparatorView, topLayout);

		// bottom separator
		bottomSeparatorView = new View(context);
		bottomSeparatorView.setBackgroundColor(bottomSeparatorColor);
		
		RelativeLayout.LayoutParams bottomLayout = new LayoutParams(LayoutParams.MATCH_PARENT, SSUtil.dpToPixel(1));
		bottomLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.addView(bottomSeparatorView, bottomLayout);
	}

	public void setTopSeparatorColor(int color)
	{
		this.topSeparatorColor = color;
		this.topSeparatorView.setBackgroundColor(color);
	}

	public int getTopSeparatorColor()
	{
		return this.topSeparatorColor;
	}

	public void setBottomSeparatorColor(int color)
	{
		this.bottomSeparatorColor = color;
		this.bottomSeparatorView.setBackgroundColor(color);
	}

	public int getBottomSeparatorColor()
	{
		return this.bottomSeparatorColor;
	}
}
