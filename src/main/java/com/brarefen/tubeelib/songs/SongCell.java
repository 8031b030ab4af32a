/*
 * Lays out a list row of fixed 96 dp height, with a center-cropped video thumbnail at the top left
 * and a bold title of at most two lines to its right. It does this by reusing the imageView and
 * textView inherited from SSListViewImageTextCell.
 */
package com.brarefen.tubeelib.songs;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewImageTextCell;
import com.brarefen.sslib.SSUtil;
import com.brarefen.tubeelib.Constants;
import com.brarefen.tubeelib.R;

public class SongCell extends SSListViewImageTextCell {

    private final int CELL_HEIGHT = 96;

    /**
     * This constructor leaves the inherited layout as it is; only the two-argument form sizes and
     * arranges the row.
     */
    public SongCell(Context context) {
        super(context);
    }

    /**
     * The suppression covers Resources.getColor(int), which is deprecated in newer API levels.
     */
    @SuppressWarnings("deprecation")
	public SongCell(Context context, SSListViewActionListener actionListener) {
        super(context, actionListener);

        this.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, SSUtil.dpToPixel(CELL_HEIGHT)));

        int thumbnailWidth = SSUtil.dpToPixel(Constants.VIDEO_THUMBNAIL_WIDTH);
        int thumbnailHeight = SSUtil.dpToPixel(Constants.VIDEO_THUMBNAIL_HEIGHT);

        RelativeLayout.LayoutParams thumbnailLayoutParam = new RelativeLayout.LayoutParams(thumbnailWidth, thumbnailHeight);
        thumbnailLayoutParam.leftMargin = SSUtil.dpToPixel(8);
        thumbnailLayoutParam.topMargin = SSUtil.dpToPixel(8);
        imageView.setLayoutParams(thumbnailLayoutParam);
        // The fixed ids 1 and 2 let the title's RIGHT_OF rule refer to the thumbnail, because
        // RelativeLayout positions siblings by id.
        imageView.setId(1);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
        textViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textViewLayoutParams.setMargins(SSUtil.dpToPixel(8), 0, SSUtil.dpToPixel(8), 0);

        textView.setLayoutParams(textViewLayoutParams);
        textView.setId(2);
        textView.setTypeface(null, Typeface.BOLD);
        // setTextSize with a single float argument uses sp units.
        textView.setTextSize(17);
        textView.setTextColor(context.getResources().getColor(R.color.video_title));
        textView.setMaxLines(2);
    }


    @Override
    public void update() {
        super.update();
    }


}
