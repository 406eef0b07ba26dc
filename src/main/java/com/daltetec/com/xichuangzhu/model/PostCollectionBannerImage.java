/*
 * Wraps a LeanCloud PostCollectionBannerImage object and exposes its kind, image URL, link URL and
 * the post and user it points to.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.annotation.AVClassName;

import com.daltetec.com.xichuangzhu.poetry.model.LikePost;

@AVClassName("PostCollectionBannerImage")
public class PostCollectionBannerImage extends AVObject {

	public PostCollectionBannerImage() {
	}

	public int getKind() {
		return this.getInt("kind");
	}

	public String getImg() {
		// A missing image file gives "" instead of calling getUrl on null.
		if (this.getAVFile("image") == null) {
			return "";
		}
		return this.getAVFile("image").getUrl();
	}

	public String getUrl() {
		return this.getString("url");
	}

	public LikePost getPost() {
		// The post pointer is cast to LikePost, so it must hold that subclass.
		return (LikePost) this.getAVObject("post");
	}
	public AVUser getUser(){
		return (AVUser) this.getAVObject("user");
	}
}
