package com.youdao.jssdk.model;

/**
 * Read from the page's share call; "silence" true means keep the data without showing a dialog.
 */
public class ShareInfo extends BaseInfo {
	private String type;
	private String title;
	private String desc;
	private String imgUrl;
	private String link;
	private boolean silence;

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getLink() {
		return link;
	}

	public boolean isSilence() {
		return silence;
	}
}
