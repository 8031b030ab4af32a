/*
 * Toolbar for the chart category list, holding a single borderless, bold, black button labelled
 * with the change-country string. The button is public and gets no click handler here, so the
 * owner of this view must attach one.
 */
package com.brarefen.tubeelib.chartcategory;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brarefen.sslib.SSListViewToolView;
import com.brarefen.tubeelib.R;

public class ChartCategoryToolView extends SSListViewToolView {

    /**
     * Variables
     */
    public Button countryButton;
    public ChartCategoryToolView(Context context) {
        super(context);
        // Passing borderlessButtonStyle as the default style attribute gives a flat button without
        // the standard raised background.
        countryButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        countryButton.setTextSize(14);
        countryButton.setTypeface(null, Typeface.BOLD);
        countryButton.setTextColor(Color.BLACK);
        countryButton.setText(context.getString(R.string.button_change_country));
        
        // The button fills the whole tool view, so the entire toolbar area is tappable.
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        buttonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(countryButton, buttonLayoutParams);
    }
}
