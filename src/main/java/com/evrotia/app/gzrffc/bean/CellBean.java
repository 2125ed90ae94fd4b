/*
 * Plain data for one calendar cell; every field is a string except the currentMonth flag.
 */
package com.evrotia.app.gzrffc.bean;

/**
 * 赛程日历的一格
 */
public class CellBean {
	public String day; // 日期中的“日”
	public String date; // yyyy-MM-dd
	public boolean currentMonth; // 是否属于当前显示的月份
	public String image; // 对手队标，无比赛时为空
	public String time; // 开赛时间
	public String status; // 比赛状态与比分
}
