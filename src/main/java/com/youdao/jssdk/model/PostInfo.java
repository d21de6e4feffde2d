/*
 * Answer model that carries a post id along with the inherited code and errMsg.
 */
package com.youdao.jssdk.model;

public class PostInfo extends BaseInfo {
	private String postId;

	public void setPostId(String postId) {
		this.postId = postId;
	}
}
