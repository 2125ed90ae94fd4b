/*
 * One magazine issue: id, title, cover image URL and PDF file URL.
 */
package com.evrotia.app.gzrffc.bean;

public class Magazine {
	public long _id;
	public String Title;
	public String ImageUrl; // 封面
	public String FileUrl; // PDF 文件
}
