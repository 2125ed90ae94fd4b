/*
 * Plain public fields with no logic; unset strings stay null and id stays 0.
 */
package com.evrotia.app.gzrffc.bean;

/**
 * 通讯录联系人；只有 tag 没有 nickname 的是分组标题。tag、pinyin 与 jianpin 由 ContactsUtils.groupUsers 生成
 */
public class Contact {
	public int id;
	public String nickname;
	public String tag;
	public String pinyin;
	public String jianpin;
}
