/*
 * Builds one list row with an image on the left and a bold title to its right. Selecting the row
 * opens ChartActivity with the item's title and URL. Only the two-argument constructor sets up the
 * layout; the one-argument constructor just calls the superclass. onCellSelected expects the bound
 * item to be a ChartCategoryItem.
 */
package com.brarefen.tubeelib.chartcategory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewImageTextCell;
import com.brarefen.sslib.SSUtil;
import com.brarefen.tubeelib.R;
import com.brarefen.tubeelib.chart.ChartActivity;

public class ChartCategoryCell extends SSListViewImageTextCell {

    /**
     * Variables
     */
    private final int CELL_HEIGHT = 62; // dp

    /**
     * Constructor
     * @param context
     */
    public ChartCategoryCell(Context context) {
        super(context);
    }

    public ChartCategoryCell(Context context, SSListViewActionListener actionListener) {
        super(context, actionListener);

        // The row is CELL_HEIGHT dp tall, converted to pixels. The image below uses the same
        // height, so it fills the row from top to bottom.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SSUtil.dpToPixel(CELL_HEIGHT));
        setLayoutParams(layoutParams);

        // These IDs let the RelativeLayout rules refer to sibling views. The title is placed
        // RIGHT_OF id 1, so the image must keep that id.
        int imageViewID = 1;
        int titleViewID = 2;

        // image view
        int imageViewWidth = SSUtil.dpToPixel(100);
        int imageViewHeight = SSUtil.dpToPixel(CELL_HEIGHT);

        RelativeLayout.LayoutParams imageviewLayoutParams = new RelativeLayout.LayoutParams(imageViewWidth, imageViewHeight);
        int imageViewRightMargin = SSUtil.dpToPixel(8);
        imageviewLayoutParams.setMargins(0, 0, imageViewRightMargin, 0);
        imageView.setLayoutParams(imageviewLayoutParams);
        imageView.setId(imageViewID);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // title layout
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This rule only works because imageView got id 1 above. Without that id, the title would
        // overlap the image at the left edge.
        titleLayoutParams.addRule(RelativeLayout.RIGHT_OF, imageViewID);
        titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        int titleRightMargin = SSUtil.dpToPixel(8);
        titleLayoutParams.setMargins(0, 0, titleRightMargin, 0);
        textView.setLayoutParams(titleLayoutParams);

        textView.setId(titleViewID);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextSize(18);
        textView.setTextColor(context.getResources().getColor(R.color.video_title));
    }

    @Override
    public void onCellSelected() {
        // The cast throws ClassCastException if the cell is ever bound to an item of another type.
        ChartCategoryItem item = (ChartCategoryItem)this.item;

        Intent intent = new Intent(getContext(), ChartActivity.class);
        intent.putExtra("title", item.getText());
        intent.putExtra("url", item.URL);
        // The activity is started through the action listener rather than through this view's
        // context.
        actionListener.startActivity(intent);
    }
}
