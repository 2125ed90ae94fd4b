/*
 * Sizes an ImageView to its drawable's aspect ratio at the width it is given. It falls back to
 * ImageView's own measuring when there is no drawable with a positive size, when the width is
 * unspecified, or when the height is fixed.
 */
package com.evrotia.app.gzrffc.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 等比例图片: as wide as it is given, and as high as the image's aspect ratio makes that width
 * (no higher than the room there is).
 */
public class ScaleImageView extends ImageView {

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				|| heightMode == MeasureSpec.EXACTLY) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Integer division truncates the result. For example, a 300×200 image at a width of 450
		// gives 450*200/300 = 300 px.
		int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
		if (heightMode == MeasureSpec.AT_MOST) {
			// Under AT_MOST the height is capped while the width stays, so the ratio gives way
			// when the image would not fit.
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}
}
