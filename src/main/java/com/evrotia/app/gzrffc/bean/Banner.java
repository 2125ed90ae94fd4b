/*
 * Title and image URL of one banner; ChatBannerAdapter loads img.
 */
package com.evrotia.app.gzrffc.bean;

/**
 * 聊天大厅顶部轮播图
 */
public class Banner {
	public String title;
	public String img;
}
