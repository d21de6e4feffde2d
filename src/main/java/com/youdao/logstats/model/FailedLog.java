package com.youdao.logstats.model;

/**
 * A batch that failed to upload: its content (a JSON array of events), how many events it holds,
 * its server, and how often it was retried on logRetryDate.
 */
public class FailedLog {
	private int id;
	private String logContent;
	private Server logServer;
	private int logRetryTimes;
	private String logRetryDate;
	private int logCount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLogContent() {
		return logContent;
	}

	public void setLogContent(String logContent) {
		this.logContent = logContent;
	}

	public Server getLogServer() {
		return logServer;
	}

	public void setLogServer(Server logServer) {
		this.logServer = logServer;
	}

	public int getLogRetryTimes() {
		return logRetryTimes;
	}

	public void setLogRetryTimes(int logRetryTimes) {
		this.logRetryTimes = logRetryTimes;
	}

	public String getLogRetryDate() {
		return logRetryDate;
	}

	public void setLogRetryDate(String logRetryDate) {
		this.logRetryDate = logRetryDate;
	}

	public int getLogCount() {
		return logCount;
	}

	public void setLogCount(int logCount) {
		this.logCount = logCount;
	}
}
