package com.youdao.logstats.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A log server: the upload URL and the parameters sent with every upload to it. The params map is
 * live, so changes to it show in later uploads.
 */
public class Server {
	private String url;
	private Map<String, String> params = new HashMap<String, String>();

	public Server(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}
}
