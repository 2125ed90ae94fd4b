/*
 * Models a news article: HTML content with its first image, title fields, base URLs for images and
 * video, lists of Img and Vdrl entries, and status and hot markers.
 */
package com.evrotia.app.gzrffc.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class News {
	public String ti;
	public String content;// html的内容
	public String title;
	public String firstImg; // html的首图
	public String imgBaseUrl;
	public String videoBaseUrl;
	public ArrayList<Img> imgList;
	public ArrayList<Vdrl> VideoUrl;

	public int status;
	public String isHot;
	public int count;
	public String hotTitle;

	public class Vdrl {
		public ArrayList<String> url;
		public String image;
	}

	public class Img implements Serializable{
		private static final long serialVersionUID = 1L;// 序列化要设置UID
		public String file;
		public String title;
		public String chapter;
	}

	/**
	 * Returns true when any of content, title, ti, imgBaseUrl or videoBaseUrl is null; firstImg,
	 * the lists and hotTitle are not checked, so false does not mean they are set.
	 */
	public boolean someNull() {
		if (content == null || title == null || ti == null || imgBaseUrl == null
				|| videoBaseUrl == null) {
			return true;
		}
		return false;
	}
}
