/*
 * Wraps the backend "Channel" record. Name and description come from the base field only when
 * getFanjian() is "1"; any other value uses the Tr field, with no fallback if that field is empty.
 * The subscribed flag is written into the record data itself.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

@AVClassName("Channel")
public class Channel extends AVObject {

    /**
     * Values set here (setSubscribed) go straight into the object's data, so they survive the
     * toString() that hands a channel to another screen.
     */
    public Channel() {
        totallyOverwrite = true;
    }

    public String getName() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("1")) {
            return getString("name");
        } else return getString("nameTr");
    }

    public String getDesc() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("1")) {
            return getString("desc");
        } else return getString("descTr");
    }

    public int getUsersCount() {
        return getInt("usersCount");
    }

    public boolean allowPublish() {
        return getBoolean("allowPublish");
    }

    public boolean canSubscribe() {
        return getBoolean("canSubscribe");
    }

    public boolean isSubscribed() {
        return getBoolean("subscribed");
    }

    /**
     * Shares the "subscribed" key with isSubscribed, so a flag set here locally is what
     * isSubscribed then reports.
     */
    public void setSubscribed(boolean sub) {
        put("subscribed", sub);
    }
}
