/*
 * Holds one scorer-ranking row, mostly as strings. It carries the rank, the player and team ids
 * and names, and the total, home and away goals. It also holds penalties, the league, the country,
 * the year and the update time.
 */
package com.evrotia.app.gzrffc.bean;

public class Shooter {
	public String ID;
	public String rank; // 排名
	public String playerId;
	public String teamId;
	public int toShot; // 总进球数
	public String homeShot;// 主场进球
	public String guestShot; // 客场进球
	public String penalty;
	public String leagueId;
	public String name; // 球员名字
	public String teamName; // 球队名字
	public String country; // 国家
	public String year;
	public String updateTime; // 更新时间
	/**
	 * Starts at 0 and changes only if parsing or other code sets it.
	 */
	public int isFuli = 0; // 判断是否是福利广告

	@Override
	public String toString() {
		// Joins most fields into a multi-line debug text; isFuli is left out.
		return ID + "\nrank : " + rank + "\nplayerId : " + playerId
				+ "\nteamId : " + teamId + "" + toShot + "\nhomeShot : "
				+ homeShot + "\nguestShot : " + guestShot + "\npenalty : "
				+ penalty + "\nleagueId : " + leagueId + 
				"\nname : " + name + 
				"\nteamName : " + teamName + 
				"\ncountry : " + country +
				"\nyear : "+ year + 
				"\nupdateTime : " + updateTime;
	}
}
