/*
 * Holds one squad player: two ids, Chinese and English names, a shirt number and a head image URL,
 * with a debug toString.
 */
package com.evrotia.app.gzrffc.bean;

public class Squad {
	public int _id;
	public String ChineseName; // 中文名字
	public String EnglishName; // 英文名字
	public int ClothesNum; // 号码
	public String HeadUrl;
	public int KeyId;

	@Override
	public String toString() {
		return "" + _id + "" + KeyId + "\nChineseName : " + ChineseName
				+ "\nEnglishName : " + EnglishName + "\nHeadUrl : "
				+ HeadUrl + "\nClothesNum : " + ClothesNum;
	}
}
