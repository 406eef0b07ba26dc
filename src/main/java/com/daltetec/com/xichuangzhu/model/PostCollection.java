/*
 * Wraps a LeanCloud PostCollection object and reads its name, description, counts, submit flag and
 * image URLs by key. Each image getter returns an empty string rather than throwing when the file
 * cannot be read.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

@AVClassName("PostCollection")
public class PostCollection extends AVObject {

	public PostCollection() {
	}

	public String getName() {
		return this.getString("name");
	}

	public String getDesc() {
		return this.getString("desc");
	}

	public int getLikesCount() {
		return this.getInt("likesCount");
	}

	public int getPostsCount() {
		return this.getInt("postsCount");
	}

	public boolean allowSubmitPost() {
		return this.getBoolean("allowSubmitPost");
	}

	public String getCover() {
		// Any exception here, such as a missing bannerImage file, is printed, and the method then
		// returns an empty string.
		try {
			return this.getAVFile("bannerImage").getUrl();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getUserCover(int width) {
		AVObject avObject = getAVObject("user");
		if (avObject == null) {
			return "";
		}
		try {
			// Appends a resize query to the avatar URL; with width 120 the result ends in
			// "?imageView2/2/w/120". Exceptions are dropped silently and give "".
			return getAVObject("user").getAVFile("avatar").getUrl() + "?imageView2/2/w/"+String.valueOf(width);
		} catch (Exception e) {
		}
		return "";
	}
}
