/*
 * Plain holder for one page visit. YDLogManager.sendPagePathLogMsg copies its name, start, end and
 * duration into one entry of the server's page-path event.
 */
package com.youdao.logstats.model;

import java.util.Map;

/**
 * One visit of a page; endTime 0 means the page is still open. logServer is the server as JSON.
 */
public class PageLog {
	private String pageName;
	private long startTime;
	private long endTime;
	/**
	 * This is stored on its own and is not worked out from startTime and endTime here.
	 */
	private long duration;
	private String logServer;
	/**
	 * This may be null until setExtraParams is called.
	 */
	private Map<String, String> extraParams;

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setLogServer(String logServer) {
		this.logServer = logServer;
	}

	public Map<String, String> getExtraParams() {
		return extraParams;
	}

	public void setExtraParams(Map<String, String> extraParams) {
		this.extraParams = extraParams;
	}
}
