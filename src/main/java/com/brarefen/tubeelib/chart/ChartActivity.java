/*
 * Shows the chart screen by setting the chart_activity layout after BaseActivity's own setup.
 */
package com.brarefen.tubeelib.chart;

import android.os.Bundle;

import com.brarefen.tubeelib.BaseActivity;
import com.brarefen.tubeelib.R;

public class ChartActivity extends BaseActivity 
{	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.chart_activity);
	}
}
