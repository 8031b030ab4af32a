/*
 * Builds, in code, the list row for one chart entry: a thumbnail on the left, a large rank number
 * at the right edge, and a column of title, artist and genre text beside the image. The
 * constructor sizes the row and places the views with RelativeLayout rules that refer to view IDs.
 * For that reason each ID is set before any rule calls getId() on that view. update() runs the
 * superclass update first and then fills the artist, genre and rank from the ChartItem's
 * ChartData.
 */
package com.brarefen.tubeelib.chart;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewImageTextCell;
import com.brarefen.sslib.SSUtil;
import com.brarefen.tubeelib.R;

public class ChartCell extends SSListViewImageTextCell 
{
	/**
	 * Row height in dp, converted to pixels with SSUtil.dpToPixel when the row's layout params are
	 * set.
	 */
	private final int CELL_HEIGHT = 96;
	/**
	 * Rank text size, applied in sp through COMPLEX_UNIT_SP.
	 */
	private final int CELL_RANK_TEXT_SIZE = 70;
	
	public TextView rankView;

	public TextView artistView;
	public TextView genreView;
	
	/**
	 * Leaves rankView, artistView and genreView unset, because only the two-argument constructor
	 * builds them; ChartItem.createCell uses that two-argument form.
	 */
	public ChartCell(Context ctx) {
		super(ctx);
	}
	
    public ChartCell(Context ctx, SSListViewActionListener actionListener) 
    {
    	super(ctx, actionListener);
    	// configure view list elements    	
    	{
    		final float TEXT_AUTHOR_SIZE = 13;

    		// layout.
    		this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, SSUtil.dpToPixel(CELL_HEIGHT)));
    		
    		// image view
    		int IMAGE_WIDTH = 120;
    		int IMAGE_HEIGHT = 80;
    		// The image is 120 by 80 dp with 8 dp top and left margins, so it fits inside the 96
    		// dp row with 8 dp to spare below it.
    		RelativeLayout.LayoutParams imageViewLayout = new RelativeLayout.LayoutParams(SSUtil.dpToPixel(IMAGE_WIDTH), 
																						  SSUtil.dpToPixel(IMAGE_HEIGHT));
    		imageViewLayout.leftMargin = SSUtil.dpToPixel(8);
    		imageViewLayout.topMargin = SSUtil.dpToPixel(8);
    		imageView.setLayoutParams(imageViewLayout);
    		// IDs 1, 2 and 3 are the targets of the RIGHT_OF, ALIGN_TOP, BELOW and ALIGN_LEFT
    		// rules below. genreView gets no ID because no other view is placed relative to it.
    		imageView.setId(1);
    		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    		
    		// rank view
    		rankView = new TextView(ctx);
    		rankView.setTextSize(TypedValue.COMPLEX_UNIT_SP, CELL_RANK_TEXT_SIZE);
    		rankView.setTypeface(Typeface.create("Helvetica", Typeface.BOLD));
    		rankView.setTextColor(ctx.getResources().getColor(R.color.video_rank));
    		rankView.setLines(1);
    		
    		RelativeLayout.LayoutParams rankViewLayout = new RelativeLayout.LayoutParams(
    				RelativeLayout.LayoutParams.WRAP_CONTENT, 
    				RelativeLayout.LayoutParams.WRAP_CONTENT);
    		rankViewLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		rankViewLayout.addRule(RelativeLayout.CENTER_VERTICAL);
    		rankViewLayout.setMargins(0,  0, SSUtil.dpToPixel(8), 0);
    		// Added at child index 0, so the rank is drawn first and the other children draw over
    		// it where they overlap.
    		addView(rankView, 0, rankViewLayout);
    		
    		// title view
    		RelativeLayout.LayoutParams textViewLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		// The title starts right of the thumbnail and lines up with its top. It is
    		// MATCH_PARENT wide, so it reaches the parent's right edge less its 8 dp margin.
    		textViewLayout.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
    		textViewLayout.addRule(RelativeLayout.ALIGN_TOP, imageView.getId());
    		textViewLayout.setMargins(SSUtil.dpToPixel(8), 0, SSUtil.dpToPixel(8), 0);
    		textView.setLayoutParams(textViewLayout);
    		textView.setId(2);
    		textView.setTypeface(null, Typeface.BOLD);
    		// The title size is 13 + 4 = 17, and this unit-less setTextSize uses sp.
    		textView.setTextSize(TEXT_AUTHOR_SIZE + 4);
    		textView.setTextColor(ctx.getResources().getColor(R.color.video_title));
    		textView.setLines(2);
    		
    		// author view
    		artistView = new TextView(ctx);
    		artistView.setId(3);
    		artistView.setTextColor(ctx.getResources().getColor(R.color.video_author));
    		artistView.setTypeface(null, Typeface.BOLD);
    		artistView.setTextSize(TEXT_AUTHOR_SIZE);
    		artistView.setLines(1);
    		
    		RelativeLayout.LayoutParams artistViewLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		artistViewLayout.addRule(RelativeLayout.BELOW, textView.getId());
    		artistViewLayout.addRule(RelativeLayout.ALIGN_LEFT, textView.getId());
    		artistViewLayout.setMargins(0, 0, SSUtil.dpToPixel(8), 0);
    		addView(artistView, artistViewLayout);
    		
    		// genre
     		genreView = new TextView(ctx);
    		genreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_AUTHOR_SIZE + 4);
    		genreView.setTextColor(ctx.getResources().getColor(R.color.video_category));
    		// This call replaces the 17 sp set just above, so the genre text ends up at 13 sp, the
    		// same as the artist.
    		genreView.setTextSize(TEXT_AUTHOR_SIZE);
    		genreView.setLines(1);
    		
    		RelativeLayout.LayoutParams genreViewLayout = new RelativeLayout.LayoutParams(
    				RelativeLayout.LayoutParams.MATCH_PARENT, 
    				RelativeLayout.LayoutParams.WRAP_CONTENT);
    		// The artist goes below the title and the genre below the artist, both aligned to the
    		// title's left edge, which gives a three-line column beside the thumbnail.
    		genreViewLayout.addRule(RelativeLayout.BELOW, artistView.getId());
    		genreViewLayout.addRule(RelativeLayout.ALIGN_LEFT, artistView.getId());
    		genreViewLayout.setMargins(0,  0, SSUtil.dpToPixel(8), 0);
    		addView(genreView, genreViewLayout);
    	}
    }

    @Override
    public void update() 
    {
    	super.update();
    	// Expects the bound item to be a ChartItem whose ChartData has been set, since
    	// getChartData() returns null until setChartData is called.
    	ChartItem chartItem = (ChartItem)item;
    	
    	artistView.setText(chartItem.getChartData().author);
    	genreView.setText(chartItem.getChartData().category);
    	// The rank is shown as plain digits; for example, rank 7 is shown as "7".
    	rankView.setText(Integer.toString(chartItem.getChartData().rank));
    }
}
