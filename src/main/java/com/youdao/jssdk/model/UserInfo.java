/*
 * Answer model that describes the user, with the inherited code and errMsg. It has setters only,
 * so unset strings stay null and unset login and sex stay false and 0.
 */
package com.youdao.jssdk.model;

public class UserInfo extends BaseInfo {
	private boolean login;
	private String userName;
	private String userAvatar;
	private String userId;
	private String birthday;
	private String intro;
	private String school;
	/**
	 * This is an int that stays 0 until set; what each value means is up to the code that sets it.
	 */
	private int sex;
	private String type;

	public void setLogin(boolean login) {
		this.login = login;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setType(String type) {
		this.type = type;
	}
}
