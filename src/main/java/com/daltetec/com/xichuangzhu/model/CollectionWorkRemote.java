package com.daltetec.com.xichuangzhu.model;

import android.text.TextUtils;

import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

/**
 * A work of an online collection, as the server lists it for a collection that is not in the
 * local database. Fields as on Works; workId is the work's local id.
 */
@AVClassName("CollectionWork")
public class CollectionWorkRemote extends AVObject {

    private String getText(String key) {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")
                && !TextUtils.isEmpty(getString(key + "Tr"))) {
            return getString(key + "Tr");
        }
        return getString(key);
    }

    public String getTitle() {
        return getText("title");
    }

    public String getAuthor() {
        return getText("authorName");
    }

    public String getDynasty() {
        return getText("dynasty");
    }

    public String getContent() {
        return getText("content");
    }

    public int getLocalWorkId() {
        return getInt("workId");
    }
}
