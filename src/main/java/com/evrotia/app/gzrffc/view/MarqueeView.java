/*
 * A TextView that scrolls its own content with scrollTo. A posted frame about every 16 ms advances
 * a float offset, and the offset wraps once the whole text has passed the left edge.
 */
package com.evrotia.app.gzrffc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * LED 屏幕: one line of text moving from right to left without end; once it has gone out at the
 * left it comes in again from the right.
 */
public class MarqueeView extends TextView implements Runnable {

	// 每帧间隔 (毫秒)
	private static final int FRAME_DELAY = 16;

	private float speed;
	private float offset;

	public MarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
	}

	/**
	 * Starts moving the text by speed pixels each frame.
	 */
	public void scrollText(float speed) {
		this.speed = speed;
		// Removing first stops repeated calls from running two loops at once.
		removeCallbacks(this);
		post(this);
	}

	@Override
	public void run() {
		offset += speed;
		if (offset > getPaint().measureText(getText().toString())) {
			// Restarting at minus the view width puts the text just beyond the right edge.
			offset = -getWidth();
		}
		scrollTo((int) offset, 0);
		postDelayed(this, FRAME_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(this);
		super.onDetachedFromWindow();
	}
}
