/*
 * Carries image values: a current value, a single local id and server id, a list of local ids made
 * from file paths, and a list of URLs.
 */
package com.youdao.jssdk.model;

import com.youdao.jssdk.common.util.YDKUtils;

import java.util.ArrayList;

public class ImageInfo extends BaseInfo {

	private String current;
	private String localId;
	private String serverId;
	private ArrayList<String> localIds = new ArrayList<String>();
	private ArrayList<String> urls = new ArrayList<String>();

	public ArrayList<String> getLocalIds() {
		return localIds;
	}

	/**
	 * Converts the path with YDKUtils before storing; unlike addUrl, duplicates are kept.
	 */
	public void addLocalId(String filePath) {
		localIds.add(YDKUtils.getLocalIdByPath(filePath));
	}
	
	/**
	 * Null or empty input leaves the list unchanged.
	 */
	public void addLocalIds(ArrayList<String> filePaths) {
		if (filePaths == null || filePaths.size() == 0) {
			return;	
		}
		for (String filePath : filePaths) {
			addLocalId(filePath);		
		}
	}

	public String getCurrent() {
		return current;
	}

	public void setCurrent(String current) {
		this.current = current;
	}

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public ArrayList<String> getUrls() {
		return urls;
	}

	/**
	 * Adds only strings not already present.
	 */
	public void addUrl(String url) {
		if (!urls.contains(url)) {
			urls.add(url);
		}
	}

	/**
	 * Replaces the list object outright, bypassing addUrl's duplicate check.
	 */
	public void setUrls(ArrayList<String> urls) {
		this.urls = urls;
	}
}
