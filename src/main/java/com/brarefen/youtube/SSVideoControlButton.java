package com.brarefen.youtube;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.ImageButton;

import com.brarefen.sslib.SSUtil;

// A borderless image button of the video controls that writes its content description over its
// image, so that each control shows its word while its art is a plain placeholder shape.
public class SSVideoControlButton extends ImageButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SSVideoControlButton(Context context) {
		// The borderless style leaves only the image and the drawn word, with no button
		// background.
		super(context, null, android.R.attr.borderlessButtonStyle);
		paint.setColor(Color.WHITE);
		paint.setTextSize(SSUtil.dpToPixelF(10));
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setShadowLayer(2, 0, 0, Color.BLACK);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Ascent is negative, so this baseline centres the text vertically. For example, height
		// 40, ascent -10 and descent 3 give (40 + 10 - 3) / 2 = 23.5.
		canvas.drawText(getContentDescription().toString(), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
