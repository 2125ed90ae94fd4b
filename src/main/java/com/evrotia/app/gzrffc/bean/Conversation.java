/*
 * One conversation entry: id, fimg, fname, ftime and fcontent as strings, plus the count.
 */
package com.evrotia.app.gzrffc.bean;

public class Conversation {
	public long id;
	public String fimg;
	public String fname;
	public int count; // 新消息数
	public String ftime;
	public String fcontent;
}
