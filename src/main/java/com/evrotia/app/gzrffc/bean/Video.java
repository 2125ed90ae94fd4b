/*
 * Holds a video's id, two title fields and an image, plus a base address constant.
 */
package com.evrotia.app.gzrffc.bean;

public class Video {

	public static final String BASEURL = "http://cache.portal.example/sports/"; // 视频的默认的播放网页地址

	public long Id;
	public String ti;// 视频的标题，作为video的路径一部分
	public String Title;
	public String img; // 视频的图片

}
