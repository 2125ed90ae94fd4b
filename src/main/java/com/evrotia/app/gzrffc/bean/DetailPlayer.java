/*
 * Full player profile; every field except the shirt number, even height and weight, is a string.
 */
package com.evrotia.app.gzrffc.bean;

public class DetailPlayer {
	public String ChineseName; // 中文名字
	public int ClothesNum; // 号码
	public String HeadUrl;
	public String Nation;
	public String Birthday;
	public String Height;
	public String Weight;
	public String Experience;
}
