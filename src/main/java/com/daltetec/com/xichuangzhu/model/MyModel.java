/*
 * Plain holder for one list entry. Each constructor sets a different subset of fields, and
 * anything it leaves out stays null, 0 or false. Only tag and selected can change after
 * construction.
 */
package com.daltetec.com.xichuangzhu.model;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * A plain list entry: a name with an optional id, icon, share platform, description (tag) and
 * selected state.
 */
public class MyModel {
    private String id;
    private String name;
    private int res;
    private SHARE_MEDIA share_media;
    private String tag;
    private boolean selected;

    public MyModel(String name) {
        this.name = name;
    }

    public MyModel(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    /**
     * Only this constructor sets id; entries built by the others return null from getId.
     */
    public MyModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public MyModel(String name, int res) {
        this.name = name;
        this.res = res;
    }

    /**
     * Pairs the name and icon with the share platform that getShare_media returns.
     */
    public MyModel(String name, int res, SHARE_MEDIA share_media) {
        this.name = name;
        this.res = res;
        this.share_media = share_media;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns 0 when the entry was built without a res value.
     */
    public int getRes() {
        return res;
    }

    public SHARE_MEDIA getShare_media() {
        return share_media;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
