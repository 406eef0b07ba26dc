package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

/**
 * A kind of channel, listed on the channel square; its objectId selects the channels shown.
 */
@AVClassName("ChannelKind")
public class ChannelKind extends AVObject {

    public String getName() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("1")) {
            return getString("name");
        } else return getString("nameTr");
    }
}
