/*
 * Holds one team's id, Chinese and English names, logo URL and intro text, with a debug toString.
 */
package com.evrotia.app.gzrffc.bean;

public class Team {
	public long _id;
	public String ChineseName;// 中文名字
	public String EnglishName;// 英文名字
	public String LogoUrl; // 图标
	/**
	 * Starts as an empty string, so the intro is null only if something later assigns null.
	 */
	public String TeamIntro = ""; // 球队介绍

	@Override
	public String toString() {
		return "" + _id + "\nChineseName : " + ChineseName
				+ "\nEnglishName : " + EnglishName + "\nLogoUrl : " + LogoUrl
				+ "\nTeamIntro : " + TeamIntro;
	}
}
