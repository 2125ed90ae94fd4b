/*
 * Holds a user profile: the id, mobile, login name and password, and the nickname. It also stores
 * large and small head images, sex, birthday, email, city and description. Creation and last-login
 * times and a login flag complete it.
 */
package com.evrotia.app.gzrffc.bean;

public class User {
	public long Id;
	public String Mobile;
	public String Name;
	public String Passwd;
	public String NiName;
	public String HeadImage;
	public String HeadImageSmall;
	public int Sex;
	public String Birthday;
	public String Email;
	public String City;
	public String Description;
	public String CreateTime;
	public String LastLoginTime;
	/**
	 * 记录是否登录
	 */
	public boolean isLogin;

	/**
	 * Assigns every parameter to its field in order; desc goes to Description.
	 */
	public User(long id, String mobile, String name, String passwd,
			String niname, String headimage, String headImageSMall, int sex,
			String birthday, String email, String city, String desc,
			String createTime, String lastLoginTime, boolean isLogin) {
		super();
		this.Id = id;
		this.Mobile = mobile;
		this.Name = name;
		this.Passwd = passwd;
		this.NiName = niname;
		this.HeadImage = headimage;
		this.HeadImageSmall = headImageSMall;
		this.Sex = sex;
		this.Birthday = birthday;
		this.Email = email;
		this.City = city;
		this.Description = desc;
		this.CreateTime = createTime;
		this.LastLoginTime = lastLoginTime;
		this.isLogin = isLogin;
	}

	public User() {
		// Delegates to the full constructor with id 0, sex 0, isLogin false and every string
		// empty, so a new User starts with no null strings.
		this(0L, "", "", "", "", "", "", 0, "", "", "", "", "", "", false);
	}

}
