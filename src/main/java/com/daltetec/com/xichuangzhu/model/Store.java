/*
 * Wraps a LeanCloud Store object, reading its name, description, banner URL and banner size by
 * key.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

@AVClassName("Store")
public class Store extends AVObject {
	public Store() {
	}

	public String getName() {
		return this.getString("name");
	}

	public String getDesc() {
		return this.getString("desc");
	}

	public String getBanner() {
		// Any exception, such as a missing banner file, yields "" without logging.
		try {
			return this.getAVFile("banner").getUrl();
		} catch (Exception e) {
			return "";
		}
	}

	public int getBannerWidth() {
		return this.getInt("bannerWidth");
	}

	public int getBannerHeight() {
		return this.getInt("bannerHeight");
	}


}
