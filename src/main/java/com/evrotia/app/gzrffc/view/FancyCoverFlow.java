/*
 * A Gallery that draws each child with effects scaled by its distance from the centre.
 * getChildStaticTransformation sets alpha and a rotation or scale matrix, and drawChild
 * desaturates the child through a colour-filtered layer. Both use effectOffset, a signed fraction
 * clamped to -1..1, so each effect grows linearly from none at the centre to its unselected value
 * at the action distance. The camera, colour matrix and paint are shared by all children.
 */
package com.evrotia.app.gzrffc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.evrotia.app.gzrffc.R;

/**
 * 封面流: a Gallery whose covers shrink, turn, fade and lose colour the farther they are from
 * its centre. The effects reach their full strength at the action distance (at most half the
 * width of the cover flow); the type tells which of scaling and turning the covers get.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	// 类型: 缩放, 旋转, 或两者 (3 << 8)
	private static final int TYPE_SCALE = 1 << 8;
	/**
	 * Bit flags held in type; both may be set at once. type starts at 0, so neither scaling nor
	 * turning is applied until setType is called.
	 */
	private static final int TYPE_ROTATE = 2 << 8;

	private float unselectedAlpha;
	private float unselectedSaturation;
	private float unselectedScale;
	private int maxRotation;
	private float scaleDownGravity;
	private int actionDistance;
	private int type;

	private final Camera camera = new Camera();
	private final ColorMatrix colorMatrix = new ColorMatrix();
	private final Paint saturationPaint = new Paint();

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FancyCoverFlow);
		unselectedAlpha = ta.getFloat(R.styleable.FancyCoverFlow_unselectedAlpha, 0.6f);
		unselectedSaturation = ta.getFloat(R.styleable.FancyCoverFlow_unselectedSaturation, 1f);
		unselectedScale = ta.getFloat(R.styleable.FancyCoverFlow_unselectedScale, 0.75f);
		maxRotation = ta.getInteger(R.styleable.FancyCoverFlow_maxRotation, 60);
		scaleDownGravity = ta.getFloat(R.styleable.FancyCoverFlow_scaleDownGravity, 0.5f);
		// Integer.MAX_VALUE by default, which makes effectOffset use half the view width instead.
		actionDistance = ta.getInteger(R.styleable.FancyCoverFlow_actionDistance, Integer.MAX_VALUE);
		ta.recycle();
		// Without this, Gallery would not call getChildStaticTransformation for each child.
		setStaticTransformationsEnabled(true);
	}

	/**
	 * Distance in pixels from the centre at which a cover gets the full effects.
	 */
	public void setActionDistance(int actionDistance) {
		this.actionDistance = actionDistance;
		invalidate();
	}

	public void setType(int type) {
		this.type = type;
		invalidate();
	}

	/**
	 * How far the child's centre is from the centre of the cover flow: 0 in the centre, -1 or 1
	 * at the action distance and beyond.
	 */
	private float effectOffset(View child) {
		int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		// Example: width 800 with no padding and an action distance of 200. A child centred at 500
		// gives 100 / 200 = 0.5; one centred at 700 gives 1.5, which is clamped to 1.
		float offset = (childCenter - center) / (float) Math.min(actionDistance, getWidth() / 2);
		return Math.max(-1f, Math.min(1f, offset));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float offset = effectOffset(child);
		float amount = Math.abs(offset);
		int width = child.getWidth();
		int height = child.getHeight();

		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		// With unselectedAlpha 0.6, a child at offset 0.5 gets alpha 1 - 0.5 × 0.4 = 0.8.
		t.setAlpha(1f - amount * (1f - unselectedAlpha));

		Matrix matrix = t.getMatrix();
		if ((type & TYPE_ROTATE) != 0) {
			// 右边的封面朝左转, 左边的朝右转
			camera.save();
			// At offset 1 with maxRotation 60 the Y angle is -60 degrees; children on the left get
			// the opposite sign.
			camera.rotateY(-offset * maxRotation);
			camera.getMatrix(matrix);
			camera.restore();
			// The camera rotates about the origin, so the child's centre is moved to the origin
			// first and moved back afterwards.
			matrix.preTranslate(-width / 2f, -height / 2f);
			matrix.postTranslate(width / 2f, height / 2f);
		}
		if ((type & TYPE_SCALE) != 0) {
			float scale = 1f - amount * (1f - unselectedScale);
			// Applied after the rotation. The scale pivots on the horizontal centre and on a
			// height fraction given by scaleDownGravity: 0.5 shrinks toward the middle, and 1
			// keeps the bottom edge fixed.
			matrix.postScale(scale, scale, width / 2f, height * scaleDownGravity);
		}
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float saturation = 1f - Math.abs(effectOffset(child)) * (1f - unselectedSaturation);
		// Fully saturated children skip the off-screen layer. With the default
		// unselectedSaturation of 1, every child takes this path.
		if (saturation == 1f) {
			return super.drawChild(canvas, child, drawingTime);
		}
		colorMatrix.setSaturation(saturation);
		saturationPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		int count = canvas.saveLayer(null, saturationPaint);
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(count);
		return more;
	}

	public static class LayoutParams extends Gallery.LayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
