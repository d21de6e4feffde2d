/*
 * Login input for strategies: subclasses give the login type, and the other getters default to
 * empty strings, an empty header map and no binding.
 */
package com.youdao.ydaccount.login;

import java.util.HashMap;
import java.util.Map;

public abstract class Params {
	abstract public YDLoginManager.LoginType getLoginType();

	public boolean isBindAccount() {
		return false;
	}

	public Map<String, String> getAdditionalHeaders() {
		return new HashMap<String, String>();
	}

	public String getPwd() {
		return "";
	}

	public String getUserName() {
		return "";
	}

	public String getValidateCode() {
		return "";
	}
}
