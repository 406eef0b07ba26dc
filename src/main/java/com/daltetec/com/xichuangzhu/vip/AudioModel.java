/*
 * Holds the fields the audio list needs, copied from a LikePost and its Works by toAudioModel, so
 * the list can be stored and shown without the post object. AudioLoadUtil fills localAudioUrl once
 * a download finishes and saves the models as one list. postCId, postCName and tag are set by no
 * code here and stay null unless a caller sets them. The class is Serializable with no declared
 * serialVersionUID, so changing its fields changes the computed id, and lists stored in serialized
 * form before the change no longer deserialize.
 */
package com.daltetec.com.xichuangzhu.vip;

import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.io.Serializable;

/**
 * An item of the audio play list: the recording, the work it reads and who made it. Serializable,
 * as the list is kept in preferences.
 */
public class AudioModel implements Serializable {
    private String postId;
    private String postCId;
    private String postCName;
    private String workTitle;
    private String workAuthor;
    private String workDynasty;
    private String workContent;
    private String workLayout;
    private String userName;
    private String userAvatar;
    private String audioUrl;
    /**
     * Path of the downloaded file; null until AudioLoadUtil sets it after a download succeeds.
     */
    private String localAudioUrl;
    /**
     * Duration as the post reports it, narrowed to int by the cast in toAudioModel.
     */
    private int audioDuration;
    private String tag;

    /**
     * The play list item for an audio post.
     */
    public static AudioModel toAudioModel(LikePost post) {
        AudioModel model = new AudioModel();
        // postId is the only field AudioLoadUtil matches on, both to find duplicates in the saved
        // list and to name the downloaded file.
        model.postId = post.getObjectId();
        Works works = post.getWorks();
        // A post without a work leaves all five work fields null, so anything showing the model
        // must allow for that.
        if (works != null) {
            model.workTitle = works.getTitle();
            model.workAuthor = works.getAuthor();
            model.workDynasty = works.getDynasty();
            model.workContent = works.getContent();
            model.workLayout = works.getLayout();
        }
        model.userName = post.getAuthorName();
        model.userAvatar = post.getAvatarUrl(200);
        model.audioUrl = post.getAudioUrl();
        model.audioDuration = (int) post.getDuration();
        return model;
    }

    public String getPostId() {
        return postId;
    }

    public String getPostCId() {
        return postCId;
    }

    public void setPostCId(String postCId) {
        this.postCId = postCId;
    }

    public String getPostCName() {
        return postCName;
    }

    public void setPostCName(String postCName) {
        this.postCName = postCName;
    }

    public String getWorkTitle() {
        return workTitle;
    }

    public void setWorkTitle(String workTitle) {
        this.workTitle = workTitle;
    }

    public String getWorkAuthor() {
        return workAuthor;
    }

    public void setWorkAuthor(String workAuthor) {
        this.workAuthor = workAuthor;
    }

    public String getWorkDynasty() {
        return workDynasty;
    }

    public void setWorkDynasty(String workDynasty) {
        this.workDynasty = workDynasty;
    }

    public String getWorkContent() {
        return workContent;
    }

    public void setWorkContent(String workContent) {
        this.workContent = workContent;
    }

    public String getWorkLayout() {
        return workLayout;
    }

    public void setWorkLayout(String workLayout) {
        this.workLayout = workLayout;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getLocalAudioUrl() {
        return localAudioUrl;
    }

    /**
     * AudioLoadUtil calls this with the path it downloaded to, just before the model is added to
     * the saved list.
     */
    public void setLocalAudioUrl(String localAudioUrl) {
        this.localAudioUrl = localAudioUrl;
    }

    public int getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(int audioDuration) {
        this.audioDuration = audioDuration;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
