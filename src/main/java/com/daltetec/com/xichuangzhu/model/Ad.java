package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.question.Quiz;

/**
 * A banner ad on the discover page. kind picks what a tap opens; the pointer fields carry the
 * target for the kinds that need one.
 */
@AVClassName("Ad")
public class Ad extends AVObject {

    public int getKind() {
        return getInt("kind");
    }

    public String getImageUrl() {
        if (getAVFile("image") == null) {
            return "";
        }
        return getAVFile("image").getUrl();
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

    public Quiz getQuiz() {
        return (Quiz) getAVObject("quiz");
    }

    public XTAlbum getAlbum() {
        return (XTAlbum) getAVObject("album");
    }
}
