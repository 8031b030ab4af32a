/*
 * Provides a black list row that shows a video's title in bold white text. The constructor styles
 * and vertically centers the inherited textView, and update() sets the text from the row's
 * VideoTitleItem.
 */
package com.brarefen.tubeelib.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewTextCell;
import com.brarefen.sslib.SSUtil;

@SuppressLint("ViewConstructor")
public class VideoTitleCell extends SSListViewTextCell {
	
    /**
     * Height in dp; dpToPixel turns it into pixels for this row's layout params.
     */
    public final int CELL_HEIGHT = 50;

	public VideoTitleCell(Context context, SSListViewActionListener actionListener) {
		super(context, actionListener);
		
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, SSUtil.dpToPixel(CELL_HEIGHT)));
		setBottomSeparatorColor(Color.TRANSPARENT);
		setBackgroundColor(Color.BLACK);
		
		textView.setTextColor(Color.WHITE);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextSize(15);
        // The 2-line cap keeps a long title within the fixed 50dp row.
        textView.setMaxLines(2);
        textView.setPadding(SSUtil.dpToPixel(8), SSUtil.dpToPixel(6), SSUtil.dpToPixel(8), SSUtil.dpToPixel(6));
    	RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	p.addRule(RelativeLayout.CENTER_VERTICAL);
    	textView.setLayoutParams(p);
	}
	
	@Override
	public void update() {
		super.update();

		// Assumes the bound item is a VideoTitleItem; when it has no video data, the text is set
		// to null, which clears the row.
		VideoTitleItem item = (VideoTitleItem)this.item;
		textView.setText(item.getVideoData() != null ? item.getVideoData().title : null);
	}
	
}
