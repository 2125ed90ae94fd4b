/*
 * Short player record: id, Chinese name and head image URL.
 */
package com.evrotia.app.gzrffc.bean;

public class BriefPlayer {
	public int _id;
	public String ChineseName; // 中文名字
	public String HeadUrl;
}
