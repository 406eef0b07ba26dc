package com.daltetec.com.xichuangzhu.model;

import java.io.Serializable;

/**
 * The launch ad shown on the splash screen, kept in preferences under "ADVER_MODEL" with its
 * image saved as fileName in the app's data folder. kind picks what a tap opens (0 post,
 * 1 post collection, 2 web page, 3 market, ...); -1 means the ad cannot be tapped.
 */
public class AdversModel implements Serializable {
    private int kind;
    private String fileName;
    private String url;
    private String postId;
    private String postCollectionId;
    private String topicId;
    private String quizId;

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getPostCollectionId() {
        return postCollectionId;
    }

    public void setPostCollectionId(String postCollectionId) {
        this.postCollectionId = postCollectionId;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getQuizId() {
        return quizId;
    }

    public void setQuizId(String quizId) {
        this.quizId = quizId;
    }
}
