/*
 * A list cell that puts a 50dp-wide image at the left ahead of the text cell's views. update fills
 * it from an SSListViewImageTextItem. A non-null URI is loaded through Universal Image Loader with
 * optional stub and failure images and memory and disk caching. Without a URI, a plain resource ID
 * is used, or failing that the stub ID.
 */
package com.brarefen.sslib;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SSListViewImageTextCell extends SSListViewTextCell {

    public ImageView imageView;

    public SSListViewImageTextCell(Context context) {
		super(context);
	}

	public SSListViewImageTextCell(Context context, SSListViewActionListener actionListener) {
		super(context, actionListener);

		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER);

		RelativeLayout.LayoutParams layoutImageView = new RelativeLayout.LayoutParams(SSUtil.dpToPixel(50), RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutImageView.addRule(RelativeLayout.CENTER_VERTICAL);
		// Index 0 makes the image the first child of the cell.
		addView(imageView, 0, layoutImageView);
	}
	
	@Override
	protected void update() {
		super.update();

		// Clears the image first so a reused cell never keeps the previous row's picture while the
		// new one loads or when the item has none.
		imageView.setImageDrawable(null);
		
		// The cast requires the bound item to be an SSListViewImageTextItem.
		SSListViewImageTextItem myItem = (SSListViewImageTextItem) item;
		if (myItem.getImageUri() != null) {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			// A resource ID of 0 means none is set, so the option is left off.
			if (myItem.getStubImageResID() != 0) builder.showStubImage(myItem.getStubImageResID());
			if (myItem.getErrorImageResID() != 0) builder.showImageOnFail(myItem.getErrorImageResID());

			DisplayImageOptions options = builder.cacheInMemory().cacheOnDisc().build();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(myItem.getImageUri(), imageView, options);
		} else if (myItem.getImageResID() != 0) {
			imageView.setImageResource(myItem.getImageResID());
		} else if (myItem.getStubImageResID() != 0) {
			imageView.setImageResource(myItem.getStubImageResID());
		}
	}
}
