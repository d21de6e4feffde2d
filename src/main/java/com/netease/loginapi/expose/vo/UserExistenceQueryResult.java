/*
 * Wraps the status code of an account existence query as an exposed result; getExposedData returns
 * the object itself, and isNotExist and toString both read the status that getQueryResult returns.
 */
package com.netease.loginapi.expose.vo;

import com.netease.loginapi.library.BaseResult;
import com.netease.loginapi.library.Exposed;

/**
 * 用户接口调用结果封装
 */
public class UserExistenceQueryResult extends BaseResult implements Exposed {

	/**
	 * Mobile and email constants share values (421, 420, 106), so a status alone can't tell which
	 * kind of account was queried.
	 */
	public static final int MOBILE_USER_AVAILABLE = 106;
	public static final int MOBILE_USER_EXIST = 421;
	public static final int MOBILE_USER_NOT_EXIST = 420;
	public static final int MOBILE_USER_FROZEN = 423;
	public static final int EMAIL_USER_EXIST = 421;
	public static final int EMAIL_USER_NOT_EXIST = 420;
	public static final int EMAIL_USER_ILLEGAL = 106;

	private int status;

	@Override
	public Object getExposedData(boolean detail) {
		return this;
	}

	public int getQueryResult() {
		return status;
	}

	/**
	 * 查询账号是否存在
	 *
	 * @return true=不存在
	 */
	public boolean isNotExist() {
		return status == MOBILE_USER_NOT_EXIST
				|| status == EMAIL_USER_NOT_EXIST;
	}

	@Override
	public String toString() {
		return "Is not exist:" + isNotExist() + " resultCode:" + getQueryResult();
	}
}
