package com.evrotia.app.gzrffc.bean;

/**
 * Holds one wallpaper: its id, thumbnail and full image URLs and a download count; toString leaves
 * out the count.
 */
public class Wallpaper {

	public long _id;
	public String SmallImageUrl;// 缩略图
	public String ImageUrl;// 原图
	public int DownCount;//下载量

	@Override
	public String toString() {
		return "" + _id + "\nSmallImageUrl : "
				+ SmallImageUrl + "\nImageUrl : " + ImageUrl;
	}
}
