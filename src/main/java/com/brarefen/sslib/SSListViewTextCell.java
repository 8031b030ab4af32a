/*
 * Shows a list row of fixed height holding one line of text at 17sp, filled from the bound text
 * item each time the cell updates.
 */
package com.brarefen.sslib;

import android.content.Context;
import android.util.TypedValue;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SSListViewTextCell extends SSListViewCell {
	
	public final int CELL_HEIGHT = 60;
	public final int CELL_TEXT_SIZE = 17;
	
	public TextView textView;
	
	public SSListViewTextCell(Context context) {
		this(context, null);
	}
	
	public SSListViewTextCell(Context context, SSListViewActionListener actionListener) {
		super(context, actionListener);
		
		//+ RelativeLayout
        
        {
        	// Height is given in dp and passed through SSUtil.dpToPixel, so the row keeps this
        	// height whatever the text.
        	setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, SSUtil.dpToPixel(CELL_HEIGHT)));
        }
        //- RelativeLayout
        
        //+ TextView

        {
        	textView = new TextView(context);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, CELL_TEXT_SIZE);
			// One line of text keeps the content within the fixed row height.
			textView.setLines(1);
			
			LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			addView(textView, textViewLayout);
        }
        //- TextView
	}
	
	@Override
	protected void update() {
		super.update();
		
		// The cast needs the bound item to be an SSListViewTextItem. Any other item type throws
		// ClassCastException here.
		SSListViewTextItem item = (SSListViewTextItem) this.item;
		
		{
			textView.setText(item.getText());
		}
	}
}
