/*
 * Wraps a ChartData as a list row item. Its title and thumbnail URL feed the base image-text item,
 * falling back to the superclass values while no ChartData is set. It creates ChartCell views for
 * display and treats only ChartCell views as reusable.
 */
package com.brarefen.tubeelib.chart;

import android.content.Context;
import android.view.View;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewImageTextItem;
import com.brarefen.tubeelib.R;

public class ChartItem extends SSListViewImageTextItem {
	
	private ChartData chartData;
	
    public ChartItem() {
    	// The blank_video image is shown both while the thumbnail loads and if loading fails.
    	this.setErrorImageResID(R.drawable.blank_video);
    	this.setStubImageResID(R.drawable.blank_video);
	}
	
	@Override
    public String getText() {
    	return chartData != null? chartData.title : super.getText();
    }
    
    @Override
    public String getImageUri() {
    	return chartData != null? chartData.thumbnailUrl : super.getImageUri();
    }
    
    public void setChartData(ChartData chartData) {
		this.chartData = chartData;
	}
    
    public ChartData getChartData() {
		return this.chartData;
	}
    
    @Override
    public boolean isReusable(View view) {
    	return view instanceof ChartCell;
    }
    
    @Override
    public ChartCell createCell(Context ctx, SSListViewActionListener actionListener) {
        ChartCell imageTextCell = new ChartCell(ctx, actionListener);
        return imageTextCell;
    }

}
