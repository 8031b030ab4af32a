/*
 * List cell for a video description: it fills the row width, wraps to its content, allows up to
 * 1000 lines and turns web URLs into links. The static getHeight measures how tall a given text
 * would be.
 */
package com.brarefen.tubeelib.video;

import android.content.Context;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewTextCell;
import com.brarefen.sslib.SSUtil;

public class VideoDescriptionCell extends SSListViewTextCell {
	
	public VideoDescriptionCell(Context context) {
		super(context);
	}
	
	public VideoDescriptionCell(Context context, SSListViewActionListener actionListener) {
		super(context, actionListener);

		// Layout params for the cell as a child of the AbsListView.
		setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        // 8 dp on the left, right and bottom, and none on top.
        textView.setPadding(SSUtil.dpToPixel(8), SSUtil.dpToPixel(0), SSUtil.dpToPixel(8), SSUtil.dpToPixel(8));
        textView.setMaxLines(1000);
        // WEB_URLS makes URLs found in the text tappable.
        textView.setAutoLinkMask(Linkify.WEB_URLS);     
	}
	
	@Override
	public void update() {
		
		super.update();
	}
	
	/**
	 * Measures a throwaway TextView that holds only the text and size, without the cell's padding
	 * or line limit. textSize is in pixels, so passing 16 means 16 px, not 16 sp. The width is
	 * capped at deviceWidth so the text wraps.
	 */
	public static int getHeight(Context context, String text, int textSize, int deviceWidth) {
		
	    TextView textView = new TextView(context);
	    textView.setText(text);
	    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	    
	    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
	    // UNSPECIFIED height lets the view report its full wrapped height.
	    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	    
	    textView.measure(widthMeasureSpec, heightMeasureSpec);
	    return textView.getMeasuredHeight();
	}
}
