/*
 * Fixed-height bar meant to sit as a list row, full width, edged with a 1 dp separator line along
 * its top and bottom. Both separators start as black at 0.1 alpha; each setter stores the new
 * color and repaints its line at once, so the getters report what is drawn.
 */
package com.brarefen.sslib;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

public class SSListViewToolView extends RelativeLayout {
	
	/**
	 * Height in dp, converted to pixels with SSUtil.dpToPixel and set through AbsListView layout
	 * params so the view can be placed directly in a ListView.
	 */
	public static final int HEIGHT = 52;
	
	private int topSeparatorColor;
	private int bottomSeparatorColor;
	
	private View topSeparatorView;
	private View bottomSeparatorView;
	
	public SSListViewToolView(Context context) {
		super(context);
		
		//+ RelativeLayout
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, SSUtil.dpToPixel(HEIGHT)));
		//- RelativeLayout
		
		//+ Separator
		{
			// Black at 0.1 alpha lets the background show through, giving a faint line.
			topSeparatorColor = SSColor.argb(0.1f, 0.0f, 0.0f, 0.0f);
			bottomSeparatorColor = SSColor.argb(0.1f, 0.0f, 0.0f, 0.0f);
			
			topSeparatorView = new View(context);
			topSeparatorView.setBackgroundColor(topSeparatorColor);
			
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, SSUtil.dpToPixel(1));
			// Pinning each separator to a parent edge keeps it there whatever the bar's content.
			layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			addView(topSeparatorView, layout);
			
			bottomSeparatorView = new View(context);
			bottomSeparatorView.setBackgroundColor(bottomSeparatorColor);
			
			layout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, SSUtil.dpToPixel(1));
			layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			addView(bottomSeparatorView, layout);
		}
		//- Separator
	}
	
	public void setTopSeparatorColor(int topSeparatorColor) {
		this.topSeparatorColor = topSeparatorColor;
		this.topSeparatorView.setBackgroundColor(topSeparatorColor);
	}
	
	public int getTopSeparatorColor() {
		return topSeparatorColor;
	}
	
	public void setBottomSeparatorColor(int bottomSeparatorColor) {
		this.bottomSeparatorColor = bottomSeparatorColor;
		this.bottomSeparatorView.setBackgroundColor(bottomSeparatorColor);
	}
	
	public int getBottomSeparatorColor() {
		return bottomSeparatorColor;
	}
}
