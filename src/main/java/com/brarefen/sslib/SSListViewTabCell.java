/*
 * Builds a fixed-height list row holding a segmented control, fills its buttons from the bound tab
 * item and writes the user's selection back to that item. Each update rebuilds the buttons, and a
 * selection that changes the index is stored in the item and then passed to the listener.
 */
package com.brarefen.sslib;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

public class SSListViewTabCell extends SSListViewCell implements SSSegmentedControl.SSSegmentedControlListener {
	
	/**
	 * Height in dp, passed through SSUtil.dpToPixel before it is used as the row height.
	 */
	private final int CELL_HEIGHT = 52;
	private SSSegmentedControl segmentedControl;
	
	public SSListViewTabCell(Context context) {
		this(context, null);
	}
	
	public SSListViewTabCell(Context context, SSListViewActionListener actionListener) {
		super(context, actionListener);
		
		// RelativeLayout
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, SSUtil.dpToPixel(CELL_HEIGHT)));
		
		segmentedControl = new SSSegmentedControl(context, this);
		
		RelativeLayout.LayoutParams segmentedControlLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		segmentedControlLayout.setMargins(SSUtil.dpToPixel(8), 0, SSUtil.dpToPixel(8), 0);
		segmentedControlLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		
		addView(segmentedControl, segmentedControlLayout);
	}
	
	@Override
	public void update() {
		super.update();
		
		SSListViewTabItem item = (SSListViewTabItem) this.item;
		
		{
			// Clearing first keeps a reused cell from showing buttons left over from the item it
			// showed before.
			segmentedControl.removeAllButtons();
			
			for (int i = 0; i < item.tabTitles.size(); i++) {
				String tabTitle = item.tabTitles.get(i);
				segmentedControl.addButton(tabTitle);
			}
			
			// Runs after the buttons are added, so the stored index refers to a button that
			// exists.
			segmentedControl.setSelected(item.tabIndex);
		}
	}
	
	@Override
	public void onSelectionChanged(SSSegmentedControl control, int index) {
		SSListViewTabItem item = (SSListViewTabItem) this.item;
		
		// Picking the tab that is already selected changes nothing and does not reach the
		// listener.
		if (item.tabIndex != index) {
			item.tabIndex = index;
			
			// Listeners that do not implement SSTabListViewActionListener are not told about the
			// change.
			if (actionListener instanceof SSTabListViewActionListener) {
				((SSTabListViewActionListener) actionListener).onTabListViewTabSelected(index);
			}
		}
	}
}
