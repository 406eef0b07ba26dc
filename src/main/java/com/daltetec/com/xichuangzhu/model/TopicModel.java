/*
 * Wraps a LeanCloud Topic object and reads its kinds, text, item count, cover, channel, time
 * limit, visibility flags and keyword by key. The cover and channel getters return "" instead of
 * failing when the file or pointer is absent.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

import java.util.Date;

@AVClassName("Topic")
public class TopicModel extends AVObject {

	public TopicModel() {
	}

	public int getKind() {
		return this.getInt("kind");
	}
	public int getSubKind(){
		return this.getInt("subKind");
	}
	public String getTitle() {
		return this.getString("title");
	}

	public String getDesc() {
		return this.getString("desc");
	}

	public int getItemCounts() {
		return this.getInt("itemsCount");
	}


	public String getCover() {
		// Any exception, such as a missing cover file, is printed, and the method then returns "".
		try {
			return this.getAVFile("cover").getUrl();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public int contentKind(){
		return this.getInt("contentKind");
	}
	public String getChannel(){
		// With no channel pointer this gives "". Otherwise it gives only the pointed object's
		// objectId, not its name.
		if(this.getAVObject("channel") == null){
			return "";
		}
		return this.getAVObject("channel").getObjectId();
	}

	public String getChannelName(){
		// Same null guard as getChannel, but reads the name field from the pointed object.
		if(this.getAVObject("channel") == null){
			return "";
		}
		return this.getAVObject("channel").getString("name");
	}
	/**
	 * Returns a boxed Boolean, as isHide and isTop do.
	 */
	public Boolean hasTimeLimit() { return this.getBoolean("hasTimeLimit"); }

	public Date getEndtime() {
		return this.getDate("endTime");
	}

	public Boolean isHide(){
		return this.getBoolean("hide");
	}

	public Boolean isTop(){
		return this.getBoolean("top");
	}

	public String getKeyWord() { return this.getString("keyword"); }
}
