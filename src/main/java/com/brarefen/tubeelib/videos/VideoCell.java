/*
 * Builds a fixed-height list row for one video and fills it from the cell's VideoItem when
 * update() runs. The row holds the inherited image and title views plus a like icon and labels for
 * rating percentage, view count, duration and author. Each label is placed with RelativeLayout
 * rules against a sibling's numeric id, giving the chains thumbnail → title → like icon → ratings
 * → count, and like icon → duration → author. Only the constructor that takes an action listener
 * creates these extra views, so that constructor must run before update() can fill them.
 */
package com.brarefen.tubeelib.videos;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewImageTextCell;
import com.brarefen.sslib.SSString;
import com.brarefen.sslib.SSUtil;
import com.brarefen.tubeelib.Constants;
import com.brarefen.tubeelib.R;

import java.text.NumberFormat;
import java.util.Locale;

public class VideoCell extends SSListViewImageTextCell
{
    /**
     * Row height in dp. It is converted to pixels for the AbsListView layout params so the row
     * keeps the same physical size across screen densities.
     */
    private final int CELL_HEIGHT = 96;

    public TextView ratingsView;
    public TextView countView;
    public TextView durationView;
    public TextView authorView;
    public ImageView likeImageView;

    /**
     * Only runs the superclass constructor. The like icon and the labels below are not created,
     * and their fields stay null for a cell made this way.
     */
    public VideoCell(Context context)
    {
        super(context);
    }

    public VideoCell(Context context, SSListViewActionListener actionListener)
    {
        super(context, actionListener);

        // Local view ids used by the RelativeLayout rules below. Each sibling needs a distinct id
        // so that a rule such as RIGHT_OF refers to exactly one view.
        int ivID = 1;
        int tvID = 2;
        int rvID = 3;
        int cvID = 4;
        int dvID = 5;
        int avID = 6;
        int lvID = 7;

        this.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SSUtil.dpToPixel(CELL_HEIGHT)));

        // imageView and textView come from the superclass and are only sized, positioned and
        // styled here. The thumbnail is pinned 8 dp from the top-left corner at the configured
        // thumbnail size.
        int ivWidth = SSUtil.dpToPixel(Constants.VIDEO_THUMBNAIL_WIDTH);
        int ivHeight = SSUtil.dpToPixel(Constants.VIDEO_THUMBNAIL_HEIGHT);
        RelativeLayout.LayoutParams imageViewLayout = new RelativeLayout.LayoutParams(ivWidth, ivHeight);
        imageViewLayout.leftMargin = SSUtil.dpToPixel(8);
        imageViewLayout.topMargin = SSUtil.dpToPixel(8);
        imageView.setLayoutParams(imageViewLayout);
        imageView.setId(ivID);
        // CENTER_CROP fills the fixed thumbnail box and trims whatever overflows, rather than
        // leaving empty bands.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        RelativeLayout.LayoutParams textViewLayout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The title fills the width to the right of the thumbnail and starts level with its top
        // edge. setLines(2) fixes its height at two lines, so the rows under it stay put whatever
        // the title length.
        textViewLayout.addRule(RelativeLayout.RIGHT_OF, ivID);
        textViewLayout.addRule(RelativeLayout.ALIGN_TOP, ivID);
        textViewLayout.setMargins(SSUtil.dpToPixel(8), 0, SSUtil.dpToPixel(8), 0);
        textView.setLayoutParams(textViewLayout);
        textView.setId(tvID);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextSize(15);
        textView.setTextColor(context.getResources().getColor(R.color.video_title));
        textView.setLines(2);

        likeImageView = new ImageView(context);
        likeImageView.setId(lvID);
        likeImageView.setImageResource(R.drawable.icon_like_green);
        RelativeLayout.LayoutParams likeImageViewLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The like icon sits under the title at its left edge and starts the second line of the
        // text column.
        likeImageViewLayout.addRule(RelativeLayout.BELOW, tvID);
        likeImageViewLayout.addRule(RelativeLayout.ALIGN_LEFT, tvID);
        likeImageViewLayout.setMargins(0, SSUtil.dpToPixel(5), 0, 0);
        addView(likeImageView, likeImageViewLayout);

        ratingsView = new TextView(context);
        ratingsView.setId(rvID);
        // Text ends up at 13 sp, because the later setTextSize(13) replaces the 17 sp set here;
        // the same pair of calls recurs for each label below.
        ratingsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        ratingsView.setTextColor(context.getResources().getColor(R.color.video_ratings));
        ratingsView.setLines(1);
        ratingsView.setTypeface(null, Typeface.BOLD);
        ratingsView.setTextSize(13);
        RelativeLayout.LayoutParams ratingsViewLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Ratings follow the like icon to the right and share its top edge, pushed down by a 3 dp
        // margin.
        ratingsViewLayout.addRule(RelativeLayout.RIGHT_OF, lvID);
        ratingsViewLayout.addRule(RelativeLayout.ALIGN_TOP, lvID);
        ratingsViewLayout.setMargins(0, SSUtil.dpToPixel(3), SSUtil.dpToPixel(8), 0);
        addView(ratingsView, ratingsViewLayout);

        countView = new TextView(context);
        countView.setId(cvID);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        countView.setTextColor(context.getResources().getColor(R.color.video_viewcount));
        countView.setLines(1);
        countView.setTextSize(13);
        RelativeLayout.LayoutParams countViewLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The view count is chained to the right of the ratings and aligned to their bottom edge,
        // so the two labels end on the same line.
        countViewLayout.addRule(RelativeLayout.RIGHT_OF, rvID);
        countViewLayout.addRule(RelativeLayout.ALIGN_BOTTOM, rvID);
        countViewLayout.setMargins(0, 0, SSUtil.dpToPixel(8), 0);
        addView(countView, countViewLayout);

        durationView = new TextView(context);
        durationView.setId(dvID);
        durationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        durationView.setTextColor(context.getResources().getColor(R.color.video_duration));
        durationView.setLines(1);
        durationView.setTypeface(null, Typeface.BOLD);
        durationView.setTextSize(13);
        RelativeLayout.LayoutParams durationViewLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Duration starts a third line under the like icon, and the negative 4 dp top margin pulls
        // it up toward the icon row. The author label is chained to its right and bottom-aligned,
        // the same way count follows ratings.
        durationViewLayout.addRule(RelativeLayout.BELOW, lvID);
        durationViewLayout.addRule(RelativeLayout.ALIGN_LEFT, lvID);
        durationViewLayout.setMargins(0, SSUtil.dpToPixel(-4), SSUtil.dpToPixel(8), 0);
        addView(durationView, durationViewLayout);

        authorView = new TextView(context);
        authorView.setId(avID);
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        authorView.setTextColor(context.getResources().getColor(R.color.video_author));
        authorView.setLines(1);
        authorView.setTypeface(null, Typeface.BOLD);
        authorView.setTextSize(13);
        RelativeLayout.LayoutParams authorViewLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        authorViewLayout.addRule(RelativeLayout.RIGHT_OF, dvID);
        authorViewLayout.addRule(RelativeLayout.ALIGN_BOTTOM, dvID);
        authorViewLayout.setMargins(0, 0, SSUtil.dpToPixel(8), 0);
        addView(authorView, authorViewLayout);
    }

    /**
     * Refreshes the labels from the bound VideoItem's VideoData after the superclass refresh; the
     * item must be a VideoItem or the cast throws. When the item has no VideoData, the labels are
     * not touched and keep whatever text they last showed.
     */
    @Override
    public void update()
    {
        super.update();
        VideoItem item = (VideoItem) this.item;
        VideoData vd = item.getVideoData();
        if (vd != null) {
            // Likes as a rounded share of all votes: 3 likes and 1 dislike give 75.0 and "75%",
            // and 2 of 3 gives 66.67 and "67%". With no votes the division is skipped and "0%" is
            // shown. Locale.US keeps the number format the same on every device.
            long tot = vd.likeCount + vd.dislikeCount;
            String likesPercent;
            if (tot != 0)
            {
                float rat = 100f * vd.likeCount / tot;
                likesPercent = String.format(Locale.US, "%.0f%%", rat);
            }
            else
            {
                likesPercent = "0%";
            }
            ratingsView.setText(likesPercent);
            // The count is grouped with the default locale's integer format, so 1234567 becomes
            // "1,234,567 views" under a US locale.
            countView.setText(String.format("%s views", NumberFormat.getIntegerInstance().format(vd.viewCount)));
            durationView.setText(SSString.stringForDuration(vd.duration, true));
            authorView.setText(vd.author);
        }
    }
}
