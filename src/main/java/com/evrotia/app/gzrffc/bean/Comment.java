/*
 * Text, time and writer of one comment, all set by the constructor.
 */
package com.evrotia.app.gzrffc.bean;

// 字段名与提交评论时的参数名一致
public class Comment {
	public String cxt;
	public String time;
	public String user;

	public Comment(String cxt, String time, String user) {
		this.cxt = cxt;
		this.time = time;
		this.user = user;
	}
}
