/*
 * Pairs a piece bitmap with its index, e.g. the centre piece of a 3x3 puzzle has index 1 * 3 + 1 =
 * 4.
 */
package com.evrotia.app.gzrffc.bean;

import android.graphics.Bitmap;

/**
 * 拼图的一块；index 为它在原图中的位置（按行排列）
 */
public class JigsawPiece {
	public int index;
	public Bitmap bitmap;
}
