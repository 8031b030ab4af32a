/*
 * Builds one fixed-height list row that shows a video's like and dislike counts as two buttons on
 * the left, and its view count and publish date stacked on the right. The constructor creates and
 * places the child views once, and update() fills them from the VideoData held by the row's
 * VideoRatingsItem. The view count uses the inherited textView, placed just left of the "views"
 * label.
 */
package com.brarefen.tubeelib.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewTextCell;
import com.brarefen.sslib.SSUtil;
import com.brarefen.tubeelib.R;
import com.brarefen.tubeelib.videos.VideoData;

import java.text.DateFormat;
import java.text.NumberFormat;

public class VideoRatingsCell extends SSListViewTextCell {
	
    /**
     * Height in dp; dpToPixel converts it to pixels for the row's layout params, so the row stays
     * the same physical size across screen densities.
     */
    private final int CELL_HEIGHT = 52;
    private Button likeButton;
    private Button dislikeButton;
    private TextView viewCountView;
    private TextView dateView;
    
    public VideoRatingsCell(Context context) {
        super(context);
    }

	public VideoRatingsCell(Context context, SSListViewActionListener actionListener) {
		super(context, actionListener);
		
		// RelativeLayout rules refer to siblings by id, so each child that another child is placed
		// against needs its own distinct id within this cell.
		int likeButtonId=1, dislikeButtonId=2, textViewId=3, viewCountViewId=4;

		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, SSUtil.dpToPixel(CELL_HEIGHT)));
		setBottomSeparatorColor(Color.TRANSPARENT);

		int padding;
		RelativeLayout.LayoutParams p;
		
        // The like button has no position rule, so it sits at the parent's top-left corner, inset
        // by an 8dp margin on every side.
        likeButton = new Button(context);
        likeButton.setId(likeButtonId);
        likeButton.setTextSize(14.0f);
        likeButton.setTypeface(null, Typeface.BOLD);
        likeButton.setTextColor(context.getResources().getColor(R.color.like));
        likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_like_green, 0, 0, 0);
        likeButton.setBackgroundResource(R.drawable.ssbutton_bg_white);
        
        padding = SSUtil.dpToPixel(8);
        likeButton.setPadding(padding, 0, padding, 0);

    	p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, SSUtil.dpToPixel(32));
    	p.setMargins(SSUtil.dpToPixel(8), SSUtil.dpToPixel(8), SSUtil.dpToPixel(8), SSUtil.dpToPixel(8));
    	addView(likeButton, p);

        dislikeButton = new Button(context);
        dislikeButton.setId(dislikeButtonId);
        dislikeButton.setTextSize(14.0f);
        dislikeButton.setTypeface(null, Typeface.BOLD);
        dislikeButton.setTextColor(context.getResources().getColor(R.color.dislike));
        dislikeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_dislike_red, 0, 0, 0);
        dislikeButton.setPadding(SSUtil.dpToPixel(8), 0, SSUtil.dpToPixel(8), 0);
        dislikeButton.setBackgroundResource(R.drawable.ssbutton_bg_white);

    	// There is no left margin here because the like button's 8dp right margin already spaces
    	// the two buttons apart.
    	p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, SSUtil.dpToPixel(32));
    	p.setMargins(0, SSUtil.dpToPixel(8), SSUtil.dpToPixel(8), SSUtil.dpToPixel(8));
    	p.addRule(RelativeLayout.RIGHT_OF, likeButtonId);
    	addView(dislikeButton, p);

        viewCountView = new TextView(context);
        viewCountView.setId(viewCountViewId);
        viewCountView.setTextSize(13);
        viewCountView.setTextColor(context.getResources().getColor(R.color.video_viewcount_views));
        
    	p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	// The "views" label is pinned to the right edge first, so the count number and the date
    	// can be positioned relative to it.
    	p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	p.setMargins(SSUtil.dpToPixel(0), SSUtil.dpToPixel(10), SSUtil.dpToPixel(8), 0);
        addView(viewCountView, p);
        
    	p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	// The inherited textView sits left of the label and shares its top edge, so the bold count
    	// reads as "1,234 views" on one line.
    	p.addRule(RelativeLayout.LEFT_OF, viewCountViewId);
    	p.addRule(RelativeLayout.ALIGN_TOP, viewCountViewId);
    	p.setMargins(SSUtil.dpToPixel(8), 0, SSUtil.dpToPixel(2), 0);
    	
        // These new params replace the textView's existing layout params, so its placement comes
        // from the rules above.
        textView.setLayoutParams(p);
        textView.setId(textViewId);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextSize(17);
        textView.setTextColor(context.getResources().getColor(R.color.video_viewcount_count));

        dateView = new TextView(context);
        dateView.setTextSize(13);
        dateView.setTextColor(context.getResources().getColor(R.color.video_date));
        
    	p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	// The date goes under the "views" label and is also right-aligned, giving a right-hand
    	// column of count line above date.
    	p.addRule(RelativeLayout.BELOW, viewCountViewId);
    	p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	p.setMargins(SSUtil.dpToPixel(8), 0, SSUtil.dpToPixel(8), SSUtil.dpToPixel(8));
        addView(dateView, p);
	}
	
	@Override
	public void update() {
		super.update();

		// The cast assumes this cell is only bound to a VideoRatingsItem; any other item type
		// throws ClassCastException.
		VideoRatingsItem item = (VideoRatingsItem)this.item;
		VideoData vd = item.getVideoData();
		// With no video data, nothing is set, and each view keeps the text it already had.
		if(vd!=null) {
			// The integer formatter groups digits for the default locale, so 1234567 likes display
			// as "1,234,567" in a US-English locale.
			likeButton.setText(NumberFormat.getIntegerInstance().format(vd.likeCount));
			dislikeButton.setText(NumberFormat.getIntegerInstance().format(vd.dislikeCount));
			textView.setText(NumberFormat.getIntegerInstance().format(vd.viewCount));
			viewCountView.setText("views");
			if(vd.publishedAt!=null) {
				// Uses the default locale's default date style, so the same date can read
				// differently on devices with different locale settings.
				dateView.setText(DateFormat.getDateInstance().format(vd.publishedAt));
			} else {
				// Clearing the date here keeps a missing publish time from leaving an earlier date
				// on screen.
				dateView.setText(null);
			}
		}
	}
	
}
