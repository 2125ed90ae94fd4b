/*
 * Carries a friend's id, name and head image, plus letter keys that createAll derives from a name
 * with pinyin4j. It is Parcelable so it can travel inside an Intent. The private constructor reads
 * the fields in exactly the order writeToParcel writes them, so the two must change together.
 */
package com.evrotia.app.gzrffc.bean;

import android.os.Parcel;
import android.os.Parcelable;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

/**
 * 好友；只有 tag 没有 UserName 的是分组标题。经广播在组件间传递
 */
public class Friend implements Parcelable {
	public long UserId;
	public String UserName;
	public String HeadImage;
	/** 分组标签：简拼首字母，非字母开头的归入 "#" */
	public String tag;
	/** 全拼（大写） */
	public String pinyin;
	/** 简拼，即每个字的拼音首字母（大写） */
	public String jianpin;

	public Friend() {
	}

	private Friend(Parcel in) {
		UserId = in.readLong();
		UserName = in.readString();
		HeadImage = in.readString();
		tag = in.readString();
		pinyin = in.readString();
		jianpin = in.readString();
	}

	/**
	 * 由名字生成全拼、简拼和分组标签。汉字取第一个读音，其他字符原样保留（转为大写）
	 */
	public void createAll(String name) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder full = new StringBuilder();
		StringBuilder initials = new StringBuilder();
		// Each character of the trimmed name adds one syllable, e.g. "张三" gives pinyin ZHANGSAN
		// and jianpin ZS, and "ab1" gives AB1 for both.
		for (char c : name.trim().toCharArray()) {
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// With tones off this format combination is accepted, so the catch is not expected
				// to run. If it did, readings stays null and the character is kept as itself.
				e.printStackTrace();
			}
			// Locale.ENGLISH keeps upper-casing independent of the device language, e.g. of the
			// Turkish dotted i.
			String s = (readings != null && readings.length > 0) ? readings[0]
					: String.valueOf(c).toUpperCase(Locale.ENGLISH);
			full.append(s);
			initials.append(s.charAt(0));
		}
		pinyin = full.toString();
		jianpin = initials.toString();
		// The name must hold at least one non-blank character, or charAt(0) throws on the empty
		// jianpin. A first initial outside A to Z, such as a digit, files the friend under #.
		char first = jianpin.charAt(0);
		tag = (first >= 'A' && first <= 'Z') ? String.valueOf(first) : "#";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(UserId);
		dest.writeString(UserName);
		dest.writeString(HeadImage);
		dest.writeString(tag);
		dest.writeString(pinyin);
		dest.writeString(jianpin);
	}

	public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
		@Override
		public Friend createFromParcel(Parcel in) {
			return new Friend(in);
		}

		@Override
		public Friend[] newArray(int size) {
			return new Friend[size];
		}
	};
}
