package com.daltetec.com.xichuangzhu.model;

import java.io.Serializable;

/**
 * A subscribable category (an author or a theme) with the user's choice; lists of them are cached
 * on the device.
 */
public class ChannelModel implements Serializable {
    private String id;
    private String name;
    private String desc;
    private boolean subscribed;

    public ChannelModel(String id, String name, boolean subscribed) {
        this.id = id;
        this.name = name;
        this.subscribed = subscribed;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
