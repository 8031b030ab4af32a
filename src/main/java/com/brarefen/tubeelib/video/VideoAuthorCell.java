/*
 * Shows a video's author in a list cell as a square thumbnail beside bold text. The constructor
 * lays out the inherited image and text views. update() displays the item's cached thumbnail URL
 * directly, or else starts an async channel fetch and then shows and caches the returned URL on
 * the item. A fetch result is applied only if that fetcher is still the cell's current one.
 */
package com.brarefen.tubeelib.video;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brarefen.sslib.SSAsyncObjectFetcher;
import com.brarefen.sslib.SSAsyncObjectFetcherHandler;
import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewImageTextCell;
import com.brarefen.sslib.SSUtil;
import com.brarefen.tubeelib.R;
import com.brarefen.tubeelib.channel.ChannelData;
import com.brarefen.tubeelib.channel.ChannelThumbnailFetcher;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VideoAuthorCell extends SSListViewImageTextCell {
	
	/**
	 * The fetch in flight for the current item, or null. update() cancels it before starting any
	 * new image load.
	 */
	private ChannelThumbnailFetcher channelFetcher;

	public VideoAuthorCell(Context context) {
		super(context);
	}
	
	public VideoAuthorCell(Context context, SSListViewActionListener actionListener) {
		super(context, actionListener);
		
		// These ids let the text view be placed RIGHT_OF the image view. They need only be
		// distinct within this cell.
		int imageViewId = 1;
		int textViewId = 2;
		// A 44 dp image with 8 dp margins on each side takes 60 dp in each direction.
		int imageWidth = SSUtil.dpToPixel(44);
		int imageHeight = SSUtil.dpToPixel(44);
		
		// Image View
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
		layoutParams.setMargins(SSUtil.dpToPixel(8), SSUtil.dpToPixel(8), SSUtil.dpToPixel(8), SSUtil.dpToPixel(8));
		imageView.setLayoutParams(layoutParams);
		imageView.setId(imageViewId);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// Text View
		layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, imageViewId);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(0, SSUtil.dpToPixel(8), SSUtil.dpToPixel(8), 0);
        textView.setLayoutParams(layoutParams);
        textView.setId(textViewId);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextSize(18);
        textView.setTextColor(context.getResources().getColor(R.color.video_title));
	}
	
	@Override
	public void update() {
		
		super.update();
		
		// Without a cached thumbnail URL, fetch it from the channel
		final VideoAuthorItem item = (VideoAuthorItem)this.item;
		if (item.getThumbnailUrl() != null) {
			if (channelFetcher != null) {
				channelFetcher.cancel();
			}
			ImageLoader.getInstance().displayImage(item.getThumbnailUrl(), imageView);
		}
		else {
			if (channelFetcher != null) {
				channelFetcher.cancel();
			}
			
			channelFetcher = new ChannelThumbnailFetcher(item.getVideoData().channelID);
			channelFetcher.fetchObject(getContext(), new SSAsyncObjectFetcherHandler() {
				
				@Override
				public void didFinishFetching(SSAsyncObjectFetcher fetcher, Object object, Throwable exception) {
					
					// The identity check drops results from a fetcher that a later update() call
					// has replaced, for example after the cell is reused for another item.
					if (exception == null && object != null && channelFetcher == fetcher) {
						
						ChannelData channelData = (ChannelData)object;
						
						ImageLoader.getInstance().displayImage(channelData.thumbnailUrl, imageView);
						// Caching the URL on the item sends the next update() of this item down
						// the direct path.
						item.setThumbnailUrl(channelData.thumbnailUrl);
					}
					
				    channelFetcher = null;
				}
			});
		}
	}
}
