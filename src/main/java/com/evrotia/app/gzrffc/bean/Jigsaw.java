/*
 * One jigsaw entry: its id and the thumbnail URL.
 */
package com.evrotia.app.gzrffc.bean;

public class Jigsaw {
	public long _id;
	public String SmallImageUrl; // 缩略图，去掉 "_small" 为原图
}
