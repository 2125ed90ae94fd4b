/*
 * Clips an ImageView's drawing to a rounded rectangle or an oval and outlines it. The constructor
 * reads the shape, border and background attributes. onDraw draws the shape into an offscreen
 * layer, then merges the background and image onto it with SRC_IN, so that only pixels inside the
 * shape remain. It then strokes the border on top. drawShape serves both the clip and the border,
 * so both follow isOval and cornerRadius in the same way.
 */
package com.evrotia.app.gzrffc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evrotia.app.gzrffc.R;

/**
 * 圆角图片 (头像): draws its image, and its background when round_background is set, inside a
 * rounded rectangle (corner_radius) or an oval (is_oval), with a border of border_width in
 * border_color.
 */
public class RoundedImageView extends ImageView {

	private float cornerRadius;
	private float borderWidth;
	private boolean isOval;
	private Drawable roundBackground;

	private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * This paint needs no anti-aliasing. It only carries the SRC_IN transfer mode that is applied
	 * when the second layer is merged onto the shape.
	 */
	private final Paint contentPaint = new Paint();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		cornerRadius = ta.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
		borderWidth = ta.getDimension(R.styleable.RoundedImageView_border_width, 0);
		borderPaint.setColor(ta.getColor(R.styleable.RoundedImageView_border_color, Color.BLACK));
		isOval = ta.getBoolean(R.styleable.RoundedImageView_is_oval, false);
		if (ta.getBoolean(R.styleable.RoundedImageView_round_background, false)) {
			// 背景也画在圆角内, 由onDraw绘制
			roundBackground = getBackground();
			// View draws its background before onDraw and outside any layer, so it is cleared here
			// to stop it appearing unclipped as well; onDraw draws the kept reference inside the
			// clip instead.
			setBackgroundDrawable(null);
		}
		ta.recycle();

		contentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	private void drawShape(Canvas canvas, RectF rect, Paint paint) {
		if (isOval) {
			canvas.drawOval(rect, paint);
		} else {
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Reset on every frame, because the border step below insets this shared rect in place and
		// would otherwise shrink it further each time.
		bounds.set(0, 0, getWidth(), getHeight());
		// 先画形状, 再只在形状内画背景和图片
		int count = canvas.saveLayer(bounds, null);
		drawShape(canvas, bounds, shapePaint);
		// The background and the image go into this second layer. When it is restored, SRC_IN
		// keeps its pixels only where the shape layer beneath is opaque.
		canvas.saveLayer(bounds, contentPaint);
		if (roundBackground != null) {
			roundBackground.setBounds(0, 0, getWidth(), getHeight());
			roundBackground.draw(canvas);
		}
		super.onDraw(canvas);
		// Restores both layers in one call, the inner one first, so the clipped content reaches
		// the canvas before the border is drawn over it.
		canvas.restoreToCount(count);

		if (borderWidth > 0) {
			// A stroke is centred on its path, so the rect is inset by half the width. For
			// example, a 4 px border is inset 2 px, and its outer edge then meets the view's edge
			// instead of being cut off.
			bounds.inset(borderWidth / 2, borderWidth / 2);
			drawShape(canvas, bounds, borderPaint);
		}
	}
}
