/*
 * Converts colour components given as floats in 0..1 into packed Android colour ints, scaling each
 * by 255 and rounding half up.
 */
package com.brarefen.sslib;

import android.graphics.Color;

public class SSColor {
	public static int argb(float alpha, float red, float green, float blue) {
		int a, r, g, b;
		// For example, 0.5 gives 0.5*255+0.5 = 128.0, truncated to 128.
		a = (int) (alpha * 255.0f + 0.5f);
		r = (int) (red * 255.0f + 0.5f);
		g = (int) (green * 255.0f + 0.5f);
		b = (int) (blue * 255.0f + 0.5f);
		return Color.argb(a, r, g, b);
	}

	public static int rgb(float red, float green, float blue) {
		int r, g, b;
		r = (int) (red * 255.0f + 0.5f);
		g = (int) (green * 255.0f + 0.5f);
		b = (int) (blue * 255.0f + 0.5f);
		return Color.rgb(r, g, b);
	}
}
