/*
 * Wraps a LeanCloud TopicReplyComment object: a comment on a topic reply, with pointers to the
 * topic, the reply and the user, plus its text and hide flag. getAvatarUrl builds the commenter's
 * sized avatar URL the same way TopicReply does.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.annotation.AVClassName;

import com.daltetec.com.xichuangzhu.utils.Utils;

@AVClassName("TopicReplyComment")
public class TopicReplyComment extends AVObject {

	public TopicReplyComment() {
	}
	
	public TopicModel getTopic(){
		return (TopicModel) this.getAVObject("topic");
	}
	
	public TopicReply getTopReply(){
		// The topicReply pointer is cast to TopicReply, so it must hold that subclass.
		return (TopicReply) this.getAVObject("topicReply");
	}

	public AVUser getUser(){
		return (AVUser) this.getAVObject("user");
	}

	/**
	 * Gives "" with no user or an unreadable avatar. Otherwise it passes the avatar URL and width to
	 * Utils.getImgUrl.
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
	public boolean isHide(){
		// Returns a primitive boolean here, while TopicReply.isHide returns a boxed Boolean.
		return this.getBoolean("hide");
	}
}
