/*
 * Describes one chart category row: its title text comes from the superclass, plus a URL, and it
 * uses blank_video as both the placeholder and the error image. A recycled view is reused only if
 * it is a ChartCategoryCell; otherwise createCell builds a fresh one.
 */
package com.brarefen.tubeelib.chartcategory;

import android.content.Context;
import android.view.View;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewImageTextItem;
import com.brarefen.tubeelib.R;

public class ChartCategoryItem extends SSListViewImageTextItem {

    /**
     * Variables
     */
    public String URL;

    /**
     * Constructor
     */
    public ChartCategoryItem() {
        setErrorImageResID(R.drawable.blank_video);
        setStubImageResID(R.drawable.blank_video);
    }

    /**
     * Override methods
     * @param view
     * @return
     */
    @Override
    public boolean isReusable(View view) {
        // Any other view type is rejected, so the list never binds this item to a cell that lacks
        // its layout.
        return view instanceof ChartCategoryCell;
    }

    @Override
    public ChartCategoryCell createCell(Context context, SSListViewActionListener actionListener) {
        ChartCategoryCell cell = new ChartCategoryCell(context, actionListener);
        return cell;
    }
}
