/*
 * Gives typed getters over the stored "PostTag" class; each reads one field by its key, so the
 * keys must match the stored names, such as "postsCount" for the count.
 */
package com.daltetec.com.xichuangzhu.topic;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.annotation.AVClassName;

/**
 * A tag that posts carry, created by a user.
 */
@AVClassName("PostTag")
public class PostTag extends AVObject {

    public String getName() {
        return getString("name");
    }

    public String getDesc() {
        return getString("desc");
    }

    public int getPostCount() {
        return getInt("postsCount");
    }

    public AVUser getCreater() {
        return (AVUser) getAVObject("creator");
    }
}
