/*
 * Wraps the backend record named "List": a user's list of works with name, description, display
 * order, secret flag and cover images. Covers resolve to URLs. The list cover falls back to a
 * fixed image, and the owner's avatar falls back to an empty string.
 */
package com.daltetec.com.xichuangzhu.model;

import android.text.TextUtils;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.annotation.AVClassName;

import com.daltetec.com.xichuangzhu.utils.Utils;

@AVClassName("List")
public class PoetryList extends AVObject {
    public PoetryList() {
        // 一定要有一个public的无参数的constructor
    }

    public String getName() {
        return this.getString("name");
    }

    public String getDesc() {
        return this.getString("desc");
    }

    public AVUser getUser() {
        return (AVUser) this.getAVObject("user");
    }

    public int getWorkCount() {
        return this.getInt("worksCount");
    }

    public void setWorkCount(int workCount) {
        this.put("worksCount", workCount);
    }

    public int getOrder() {
        return this.getInt("showOrder");
    }

    public void setOrder(int order) {
        this.put("showOrder", order);
    }

    public Boolean getSecret() {
        return this.getBoolean("secret");
    }

    public String getCoverimg() {
        String cover = "";
        try {
            // Any exception, or a missing or empty URL, leaves cover empty, which selects the
            // fixed fallback image below.
            if (getAVFile("cover") != null)
                cover = getAVFile("cover").getUrl();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(cover))
            return "http://cdn.example/c3b740afe0edc90abe7e.png";
        return cover;
    }

    /**
     * The size argument is passed on as the requested image size. Any failure, such as a missing
     * avatar, gives an empty string.
     */
    public String getUserCover(int size) {
        String cover = "";
        AVObject userObj = getAVObject("user");
        // A list with no linked user returns here, before the avatar lookup. A user with no avatar
        // throws inside the try and also gives "".
        if (userObj == null)
            return "";
        try {
            cover = Utils.getImgUrl(getAVObject("user").getAVFile("avatar").getUrl(), size);
        } catch (Exception e) {
        }
        return cover;
    }
}
