/*
 * Wraps a server-side "Post" record as a typed object whose getters each read one key. Most file,
 * user and channel lookups return "" when the referenced object is missing, so callers get a
 * string instead of a null pointer. A post's channel is the object id of its "channel" pointer.
 * The is*Post checks compare that id with the id constants, and the static getNameById and
 * getWriteTitleById turn it into Chinese display labels. Audio URLs depend on whether the current
 * user is VIP. The liked, followed, collected and showMyTit flags are written into the object's
 * own keys, while the expanded flag lives only in a plain Java field.
 */
package com.daltetec.com.xichuangzhu.poetry.model;

import android.text.TextUtils;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.annotation.AVClassName;

import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.topic.PostTag;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.List;

@AVClassName(value = "Post")
public class LikePost extends AVObject {
    /**
     * Object ids of channel records. A post belongs to a channel when its "channel" pointer
     * carries one of these ids, and the two switch statements below map them to labels.
     */
    public static final String NOTE_CHANNEL = "56f5f82a75c4cd4ccfc39ba3";
    public static final String DAYREWAR_CHANNEL = "56ebd926f3609a00545a5a73";
    public static final String WRITING_CHANNEL = "56ebd9b4816dfa0052dc3618";
    public static final String AUDIO_CHANNEL = "56ebd9e57db2a20052ff4c96";
    public static final String DRAW_CHANNEL = "56ebdd3f731956005d0d557f";
    public static final String PICTURE_CHANNEL = "56ebd7ebda2f60004c8218d2";
    public static final String ORIGINAL_CHANNEL = "56ebdbaf731956005c24be9a";
    public static final String MUSIC_CHANNEL = "58e728258d6d81006174b7f1";
    public static final String MARKET_CHANNEL = "58ca1ff5570c3500588e9d70";
    public static final String NOVEL_CHANNEL="5b703c4ba22b9d0031849e61";
    public static final String ESSAY_CHANNE="5a25149b0b616000459af427";
    public static final String NEWPOETRY_CHANNEL="5aefccf8fb4ffe0068c149d3";
    public static final String VIDEO_CHANNEL="5a431d142f301e003ceb27ff";
    public static final String SEAL_CUTTING="5ca36f480237d700688ae299";
    //汉服频道
    public static final String HAN_FU="5e5e558c21b47e0081e6c591";
    public static final String FEED_BACK="5c415bed7565716f2487e621";


    public int getLikesCount() {
        return this.getInt("likesCount");
    }

    public int getRewardsCount() {
        return this.getInt("tippingsCount");
    }

    public int getCommentsCount() {
        return this.getInt("commentsCount");
    }

    public String getQuote() {
        return this.getString("text");
    }

    public void setQuote(String quote) {
        this.put("text", quote);
    }

    public String getTitle() {
        return this.getString("title");
    }

    public void setTitle(String title) {
        this.put("title", title);
    }

    public Works getWorks() {
        return (Works) this.getAVObject("work");
    }

    /**
     * Kept in a plain field rather than set with put, so it is not one of the object's keys and
     * starts false on every instance.
     */
    private boolean isExpanded= false;

    /**
     * Appends a width-limited image view query to the file URL, so width 300 gives
     * "<url>?imageView2/2/w/300". Returns "" when no image file is attached.
     */
    public String getImageUrl(int width) {
        if (this.getAVFile("image") == null) return "";
        return this.getAVFile("image").getUrl() + "?imageView2/2/w/" + width;
    }

    public String getImageUrl() {
        if (this.getAVFile("image") == null) return "";
        return this.getAVFile("image").getUrl();
    }

    /**
     * getChannel returns "" for a post without a channel, so this check and the other channel
     * checks return false instead of throwing.
     */
    public boolean isDayRewarPost() {
        return getChannel().equals(DAYREWAR_CHANNEL);
    }

    public boolean isNotePost() {
        return getChannel().equals(NOTE_CHANNEL);
    }

    public boolean isWritingPost() {
        return getChannel().equals(WRITING_CHANNEL);
    }

    public boolean isAudioPost() {
        return getChannel().equals(AUDIO_CHANNEL);
    }

    public boolean isDrawPost() {
        return getChannel().equals(DRAW_CHANNEL);
    }

    public boolean isPicturePost() {
        return getChannel().equals(PICTURE_CHANNEL);
    }

    public boolean isOriginalPost() {
        return getChannel().equals(ORIGINAL_CHANNEL);
    }

    public boolean isMusicPost() {
        return getChannel().equals(MUSIC_CHANNEL);
    }

    public boolean isMarketPost(){
        return getChannel().equals(MARKET_CHANNEL);
    }

    public boolean isEssayPost(){
        return getChannel().equals(ESSAY_CHANNE);
    }

    /**
     * Returns the pointer's object id, not the channel name; getChannelName produces the label.
     */
    public String getChannel() {
        if (this.getAVObject("channel") == null) return "";
        return this.getAVObject("channel").getObjectId();
    }
    /**
     * The key is read as an int, so any fraction is already gone before the value widens to float.
     */
    public float getDuration() {
        return this.getInt("duration");
    }

    private String getVipAudio() {
        if (this.getAVFile("audio") == null) return "";
        return this.getAVFile("audio").getUrl();
    }

    /**
     * VIP users get the original "audio" file. Others get "compressedAudio", fall back to the
     * original when no compressed file exists, and get "" when neither exists.
     */
    public String getAudioUrl() {
        if (Utils.isVip(AVUser.getCurrentUser())) return getVipAudio();
        if (this.getAVFile("compressedAudio") == null) return getVipAudio();
        return this.getAVFile("compressedAudio").getUrl();
    }

    /**
     * The avatar at the given size. A user without an avatar file throws inside the try, and the
     * result is "".
     */
    public String getAvatarUrl(int size) {
        // Checked before the try, so a post without a user returns "" without reaching the avatar
        // lookup.
        if (this.getAVObject("user") == null) return "";
        String url = "";
        try {
            url = Utils.getImgUrl(this.getAVObject("user").getAVFile("avatar").getUrl(),size);
        } catch (Exception e) {

        }
        return url;
    }

    public AVUser getUser() {
        return (AVUser) this.getAVObject("user");
    }
    public String getAuthorName() {
        if (this.getAVObject("user") == null) return "";
        return this.getAVObject("user").getString("username");
    }

    /**
     * Tries three sources in order: the post's own "channelName" key, then the name on the channel
     * object, then the fixed label from getNameById. A null channel throws inside the try and
     * gives "", and an id unknown to getNameById also yields "".
     */
    public String getChannelName() {
        try {
            if (!TextUtils.isEmpty(this.getString("channelName"))) {
                return this.getString("channelName");
            }
            if (!TextUtils.isEmpty(this.getAVObject("channel").getString("name"))) {
                return this.getAVObject("channel").getString("name");
            }
            return getNameById(this.getAVObject("channel").getObjectId());
        } catch (Exception e) {
        }
        return "";
    }

    public String getAdImage() {
        if (this.getAVFile("adImage") == null) return "";
        return this.getAVFile("adImage").getUrl();
    }

    /**
     * getMarketUrl, getExternalUrl and getAdUrl all read the same "url" key.
     */
    public String getMarketUrl() {
        return this.getString("url");
    }

    public String getExternalUrl(){
        return this.getString("url");
    }

    /**
     * The liked, followed and collected flags are read and written as keys on this object, so a
     * setter changes what the matching getter returns on the same instance.
     */
    public boolean isLiked() {
        return this.getBoolean("liked");
    }

    public void setLiked(boolean liked) {
        this.put("liked", liked);
    }

    public boolean isFollowed() {
        return this.getBoolean("followed");
    }

    public void setFollowed(boolean followed) {
        this.put("followed", followed);
    }

    public void setCollected(boolean collect) {
        this.put("collected", collect);
    }

    public boolean getCollected() {
        return this.getBoolean("collected");
    }

    public String getVideoUrl() {
        if (this.getAVFile("video") == null) return "";
        return this.getAVFile("video").getUrl();
    }

    public int getVideoWidth() {
        return this.getInt("videoWidth");
    }
    public int getVideoHeight() {
        return this.getInt("videoHeight");
    }

    public String getVideoCover() {
        if (this.getAVFile("videoCover") == null) return "";
        return this.getAVFile("videoCover").getUrl();
    }

    public boolean isUserSticked() {
        return this.getBoolean("stickedInUserPage");
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }


    /**
     * getBoolean's primitive result is boxed, so this never returns null. setMyTit can only set
     * the key to true.
     */
    public Boolean getShowMyTit(){
        return this.getBoolean("showMyTit");
    }
    public void setMyTit(){
        this.put("showMyTit",true);
    }
    /**
     * The stored list is cast unchecked to PostTag elements and logged before it is returned.
     */
    public List<PostTag> getTags(){
        List<PostTag> _tags = this.getList("tags");
        L.i("tags=="+_tags);
        return _tags;

    }

    public XTAlbum getAlbum(){
        return (XTAlbum) this.getAVObject("album");
    }

    public String getAdUrl(){
        return this.getString("url");
    }

    public int getAdKind(){
        return this.getInt("urlKind");
    }

    public TopicModel getTopic(){
        return (TopicModel)this.getAVObject("topic");
    }

    public PostCollection getCollection(){
        return (PostCollection) this.getAVObject("postCollection");
    }

    public int getJumpKind(){
        return this.getInt("jumpKind");
    }
    public int getReviewState(){
        return this.getInt("reviewState");
    }

    public int getPrivacyState(){
        return this.getInt("privacy");
    }

    /**
     * Maps reviewState to a label: 1 gives "审核中" (under review), -1 gives "审核未通过" (rejected), and
     * any other value gives "".
     */
    public String getReviewText(){
        if (getReviewState()==1){
            return "审核中";
        }else if (getReviewState()==-1){
            return "审核未通过";
        }else {
            return "";
        }
    }

    /**
     * Switches on the string value, so a null id throws NullPointerException. Ids not listed, such
     * as FEED_BACK, return "".
     */
    public static String getNameById(String channelId) {
        String labelName = "";
        switch (channelId) {
            case NOTE_CHANNEL:
                labelName = "笔记";
                break;
            case DAYREWAR_CHANNEL:
                labelName = "日赏";
                break;
            case WRITING_CHANNEL:
                labelName = "写字";
                break;
            case AUDIO_CHANNEL:
                labelName = "语音";
                break;
            case DRAW_CHANNEL:
                labelName = "绘画";
                break;
            case PICTURE_CHANNEL:
                labelName = "配图";
                break;
            case ORIGINAL_CHANNEL:
                labelName = "原创";
                break;
            case MUSIC_CHANNEL:
                labelName = "音乐";
                break;
            case MARKET_CHANNEL:
                labelName = "市集";
                break;
            case NOVEL_CHANNEL:
                labelName = "故事";
                break;
            case ESSAY_CHANNE:
                labelName = "随笔";
                break;
            case NEWPOETRY_CHANNEL:
                labelName = "新诗";
                break;
            case VIDEO_CHANNEL:
                labelName = "视频";
                break;
            case SEAL_CUTTING:
                labelName = "篆刻";
                break;
            case HAN_FU:
                labelName="汉服";
                break;
        }
        return labelName;
    }

    /**
     * Gives the title for a channel's posting screen. DAYREWAR_CHANNEL, MARKET_CHANNEL,
     * VIDEO_CHANNEL, FEED_BACK and any unknown id keep the default "发布帖子", and a null id throws
     * NullPointerException.
     */
    public static String getWriteTitleById(String channelId) {
        String lableName = "发布帖子";
        switch (channelId) {
            case NOTE_CHANNEL:
                lableName = "写笔记";
                break;
            case WRITING_CHANNEL:
                lableName = "上传写字作品";
                break;
            case AUDIO_CHANNEL:
                lableName = "上传语音作品";
                break;
            case DRAW_CHANNEL:
                lableName = "上传绘画作品";
                break;
            case PICTURE_CHANNEL:
                lableName = "上传配图作品";
                break;
            case ORIGINAL_CHANNEL:
                lableName = "诗词创作";
                break;
            case MUSIC_CHANNEL:
                lableName = "上传音乐作品";
                break;
            case ESSAY_CHANNE:
                lableName="发表随笔";
                break;
            case NEWPOETRY_CHANNEL:
                lableName="现代诗创作";
                break;
            case NOVEL_CHANNEL:
                lableName = "发表故事";
                break;
            case SEAL_CUTTING:
                lableName = "上传篆刻作品";
                break;
            case HAN_FU:
                lableName="上传汉服图片";
                break;

        }
        return lableName;
    }


}
