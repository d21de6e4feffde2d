package com.youdao.jssdk.model;

import com.google.gson.JsonObject;

/**
 * Read from the page's ajax call: type is "GET", "POST" or "POST_WITH_IMG"; data holds the
 * arguments.
 */
public class AjaxInfo {
	private boolean async = true;
	private String type;
	private String url;
	private JsonObject data;

	public boolean isAsync() {
		return async;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public JsonObject getData() {
		return data;
	}
}
