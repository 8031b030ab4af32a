/*
 * Builds a list tool view that fills itself with a bold, black, borderless button labeled from the
 * clear-history string resource; no click listener is set here.
 */
package com.brarefen.tubeelib.history;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brarefen.sslib.SSListViewToolView;
import com.brarefen.tubeelib.R;

public class HistoryToolView extends SSListViewToolView {

    public Button clearButton;

    public HistoryToolView(Context context) {
        super(context);

        // The null attribute set plus the theme's borderless style attribute gives a flat button.
        clearButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        // A plain float size is read as scaled pixels.
        clearButton.setTextSize(14);
        clearButton.setTypeface(null, Typeface.BOLD);
        clearButton.setTextColor(Color.BLACK);

        clearButton.setText(context.getString(R.string.button_clear_history));

        // The button fills the tool view in both directions.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(clearButton, layoutParams);
    }
}
