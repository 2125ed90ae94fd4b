package com.evrotia.app.gzrffc.bean;

/**
 * 通讯录联系人；只有 tag 没有 nickname 的是分组标题
 */
public class Contact {
	public int id;
	public String nickname;
	public String tag;
}
