/*
 * Outlines a TextView's text by calling super.onDraw twice with the same paint. The first pass
 * strokes the text and tints it black through a colour filter; the second fills it in the text
 * colour.
 */
package com.evrotia.app.gzrffc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 描边文字: the text drawn in its colour over a black outline, so it reads on any picture.
 */
public class StrokeText extends TextView {

	private final float strokeWidth;
	private final PorterDuffColorFilter strokeFilter = new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);

	public StrokeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Three density-independent pixels converted to pixels, for example 6 px at a density of
		// 2.
		strokeWidth = 3 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 先用黑色画粗描边, 再用文字颜色画文字本身
		TextPaint paint = getPaint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColorFilter(strokeFilter);
		super.onDraw(canvas);
		// TextView uses this paint for every later draw, so it is put back to FILL with no filter.
		// The stroke width stays set, but it has no effect on a fill.
		paint.setStyle(Paint.Style.FILL);
		paint.setColorFilter(null);
		super.onDraw(canvas);
	}
}
