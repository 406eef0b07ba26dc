/*
 * Wraps a LeanCloud SubscribeChannel object linking a user to a channel, with a display order.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.annotation.AVClassName;

@AVClassName("SubscribeChannel")
public class SubscribeChannel extends AVObject {

	public SubscribeChannel() {
	}

	public AVUser getUser() {
		return (AVUser) this.getAVObject("user");
	}
	public Channel getChannel() {
		return (Channel) this.getAVObject("channel");
	}

	public int getOrder() {
		// The getter name differs from the stored key, which is showOrder.
		return this.getInt("showOrder");
	}

}
