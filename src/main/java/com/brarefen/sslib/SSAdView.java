// Stand-in for the ad service's banner (ads are not rebuilt): an empty view that loads nothing.
package com.brarefen.sslib;

import android.content.Context;
import android.view.View;

/**
 * A view that draws nothing of its own; release() has nothing to let go of.
 */
public class SSAdView extends View {
	private static String adUnitID;

	public static void setAdUnitID(String adUnitID) {
		SSAdView.adUnitID = adUnitID;
	}

	public SSAdView(Context context) {
		super(context);
	}

	public void release() {
	}
}
