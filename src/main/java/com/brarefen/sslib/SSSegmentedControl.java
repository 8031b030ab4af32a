/*
 * Shows a horizontal row of equally wide buttons that acts as a single-choice control. addButton
 * appends a button and re-weights all children so they share the width. After each change,
 * setResources repaints every button with a left, centre or right drawable in its selected or
 * unselected form. A click records the clicked child's index, repaints and tells the optional
 * listener; setSelected repaints without notifying anyone.
 */
package com.brarefen.sslib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brarefen.tubeelib.R;

public class SSSegmentedControl extends LinearLayout implements View.OnClickListener {
	
	public interface SSSegmentedControlListener {
		public void onSelectionChanged(SSSegmentedControl control, int index);
	}
	
	/**
	 * Kept so addButton can create buttons with the same context.
	 */
	private Context context;
	private SSSegmentedControlListener listener;
	/**
	 * Index of the highlighted button; it starts at 0, so the first button shows as selected once
	 * two or more buttons exist.
	 */
	private int selected;
	/**
	 * Passed to Button.setTextSize, whose default unit is sp.
	 */
	private int textSize;
	/**
	 * In dp; updateLayoutWeight converts it with SSUtil.dpToPixel.
	 */
	private int buttonHeight;
	private int textColorSelected;
	private int textColorUnselected;	
	
	public SSSegmentedControl(Context context) {
		this(context, null);
	}
	
	public SSSegmentedControl(Context context, SSSegmentedControlListener listener) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		this.context = context;
		this.listener = listener;
		textSize = 14;
		buttonHeight = 36;
		textColorSelected = Color.WHITE;
		textColorUnselected = Color.BLACK;
	}
	
	public void setSelected(int index) {
		selected = index;
		setResources();
	}
	
	public int getSelected() {
		return selected;
	}
	
	public void addButton(String text) {
		Button newButton = new Button(context);
		newButton.setText(text);
		newButton.setTextSize(textSize);
		newButton.setTypeface(null,Typeface.BOLD);
		newButton.setOnClickListener(this);
		// The tag holds the position at insertion time, but onClick uses indexOfChild, so clicks
		// stay correct after removeButton shifts later buttons.
		newButton.setTag(Integer.valueOf(getChildCount()));
		addView(newButton);
		updateLayoutWeight();
		setResources();
	}
	
	public void removeAllButtons() {
		removeAllViews();
	}
	
	public void removeButton(int index) {
		// Out-of-range indexes are ignored and nothing is repainted.
		if(index<0 || index>=getChildCount())
			return;
		removeViewAt(index);
		updateLayoutWeight();
		setResources();
	}

	private void updateLayoutWeight() {
		int numChildren =getChildCount();
		if(numChildren <=0)
			return;
		// With width 0 and weight 1/n each, the row is split evenly; e.g. three buttons get weight
		// of about 0.333 each.
		float weight = 1.0f/(float)numChildren;
		for(int i=0; i < numChildren; i++) {
			View view = getChildAt(i);
			LayoutParams params = new LinearLayout.LayoutParams(0, SSUtil.dpToPixel(buttonHeight), weight);
			view.setLayoutParams(params);
		}
	}
	
	/**
	 * Drawables are applied only with two or more buttons, so a single button keeps the default
	 * look. With four buttons and selected 2, the left is unselected, index 1 is centre
	 * unselected, index 2 is centre selected and index 3 is right unselected; an out-of-range
	 * selected leaves all unselected.
	 */
	private void setResources() {
		int numChild = getChildCount();
		// With exactly two buttons, any selected value other than 0 highlights the right button.
		if(numChild ==2) {
			Button leftButton = (Button) getChildAt(0);
			if(selected==0) {
				leftButton.setBackgroundResource(R.drawable.sssegmented_control_left_selected);
				leftButton.setTextColor(textColorSelected);
				Button rightButton = (Button) getChildAt(1);
				rightButton.setBackgroundResource(R.drawable.sssegmented_control_right_unselected);
				rightButton.setTextColor(textColorUnselected);
			}
			else {
				leftButton.setBackgroundResource(R.drawable.sssegmented_control_left_unselected);
				leftButton.setTextColor(textColorUnselected);				
				Button rightButton = (Button) getChildAt(1);
				rightButton.setBackgroundResource(R.drawable.sssegmented_control_right_selected);
				rightButton.setTextColor(textColorSelected);
			}
		}
		else if(numChild >2) {
			Button leftButton = (Button) getChildAt(0);
			if(selected==0) {
				leftButton.setBackgroundResource(R.drawable.sssegmented_control_left_selected);
				leftButton.setTextColor(textColorSelected);
			}
			else {
				leftButton.setBackgroundResource(R.drawable.sssegmented_control_left_unselected);
				leftButton.setTextColor(textColorUnselected);				
			}
			for(int x=1; x<numChild-1; x++) {
				Button midButton = (Button) getChildAt(x);
				if(selected == x) {
					midButton.setBackgroundResource(R.drawable.sssegmented_control_center_selected);
					midButton.setTextColor(textColorSelected);			
				}
				else {
					midButton.setBackgroundResource(R.drawable.sssegmented_control_center_unselected);
					midButton.setTextColor(textColorUnselected);			
				}
			}
			Button rightButton = (Button) getChildAt(numChild-1);
			if(selected == numChild-1) {
				rightButton.setBackgroundResource(R.drawable.sssegmented_control_right_selected);
				rightButton.setTextColor(textColorSelected);							
			}
			else {
				rightButton.setBackgroundResource(R.drawable.sssegmented_control_right_unselected);
				rightButton.setTextColor(textColorUnselected);							
			}
		}
	}


	@Override
	public void onClick(View v) {
		// indexOfChild gives the current position, even after earlier buttons have been removed.
		selected = indexOfChild(v);
		setResources();
		if(listener!=null)
			listener.onSelectionChanged(this, selected);
	}	
}
