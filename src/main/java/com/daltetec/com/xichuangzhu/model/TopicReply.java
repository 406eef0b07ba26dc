/*
 * Wraps a LeanCloud TopicReply object: a user's reply under a topic, with its text, an attached
 * work, like and comment counters, a liked flag and a hide flag. The counters and the liked flag
 * can be changed locally through put. getAvatarUrl turns the replying user's avatar into a sized
 * image URL.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.annotation.AVClassName;

import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.Utils;

@AVClassName("TopicReply")
public class TopicReply extends AVObject {

	public TopicReply() {
	}
	
	public TopicModel getTopic(){
		// The topic pointer is cast to TopicModel, so it must hold that subclass.
		return (TopicModel) this.getAVObject("topic");
	}
	
	public Boolean isHide(){
		return this.getBoolean("hide");
	}
	public int getLikeCount(){
		return this.getInt("likesCount");
	}
	public void setlikeCount(int count){
		// Writes the same likesCount key that getLikeCount reads; the change goes only through
		// put.
		this.put("likesCount",count);
	}
	public boolean isLiked(){
		return this.getBoolean("liked");
	}
	public void setLiked(boolean liked){
		// Shares the liked key with isLiked; the change goes only through put.
		this.put("liked",liked);
	}
	public int getCommCount(){
		return this.getInt("commentsCount");
	}
	public void setCommCount(int count){
		// Writes the commentsCount key read by getCommCount.
		this.put("commentsCount",count);
	}

	public AVUser getUser(){
		return (AVUser) this.getAVObject("user");
	}

	/**
	 * Gives "" with no user or when the avatar cannot be read. Otherwise it passes the avatar URL
	 * and width to Utils.getImgUrl.
	 */
	public String getAvatarUrl(int width) {
		AVObject avObject = getAVObject("user");
		if (avObject == null) {
			return "";
		}
		try {
			return Utils.getImgUrl(getAVObject("user").getAVFile("avatar").getUrl(),width);
		} catch (Exception e) {
		}
		return "";
	}
	public String getContent(){
		return this.getString("text");
	}
	public Works getWors(){
		// Casts the work pointer to Works.
		return (Works)this.getAVObject("work");
	}
}
