package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;

/**
 * An entry of the discover page's navigation row: a name, and by kind the target a tap opens.
 */
@AVClassName("BannerImage")
public class BannerImage extends AVObject {

    public String getName() {
        return getString("name");
    }

    public int getKind() {
        return getInt("kind");
    }

    public String getUrl() {
        return getString("url");
    }

    public LikePost getPost() {
        return (LikePost) getAVObject("post");
    }

    public PostCollection getPostColl() {
        return (PostCollection) getAVObject("postCollection");
    }

    public TopicModel getTopic() {
        return (TopicModel) getAVObject("topic");
    }

    public XTAlbum getAlbum() {
        return (XTAlbum) getAVObject("album");
    }
}
