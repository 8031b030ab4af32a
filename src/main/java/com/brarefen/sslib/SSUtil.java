/*
 * Converts dp to pixels using the system display density; dpToPixel truncates, e.g. 36 dp at
 * density 1.5 gives 54.
 */
package com.brarefen.sslib;

import android.content.res.Resources;

public class SSUtil {
	public static int dpToPixel(float value) {
		float d = Resources.getSystem().getDisplayMetrics().density;
		return (int) (value * d);
	}	
	
	public static float dpToPixelF(float value) {
		float d = Resources.getSystem().getDisplayMetrics().density;
		return value * d;
	}	
}
