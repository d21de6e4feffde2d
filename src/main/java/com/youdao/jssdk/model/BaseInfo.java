package com.youdao.jssdk.model;

import com.youdao.jssdk.common.util.JsonUtils;

/**
 * Status fields sent with every model answered to the page; a model is "ok" unless set otherwise.
 */
public class BaseInfo {
	private int code = JsonUtils.CODE_OK;
	private String errMsg = "ok";

	public void setCode(int code) {
		this.code = code;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
