/*
 * Wraps a LeanCloud Post object whose getters read its stored keys: work id, counts, text, title,
 * image, audio, duration, author user and channel. The channel's object id is compared with seven
 * fixed ids to classify the post. Alongside the stored keys, plain fields hold client-side state:
 * a liked flag, a collected flag, a Works and a like record, none of them put under any key. The
 * image, audio, channel, author name and avatar getters return an empty string when the file, user
 * or channel pointer is absent.
 */
package com.daltetec.xichuangzhu.lean.poetry.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("Post")
public class LikePost extends AVObject {

    /**
     * Channel object ids that the is...Post checks compare against getChannel().
     */
    public static final String DAYREWAR_CHANNEL = "56ebd926f3609a00545a5a73";
    public static final String NOTE_CHANNEL = "56f5f82a75c4cd4ccfc39ba3";
    public static final String WRITING_CHANNEL = "56ebd9b4816dfa0052dc3618";
    public static final String AUDIO_CHANNEL = "56ebd9e57db2a20052ff4c96";
    public static final String DRAW_CHANNEL = "56ebdd3f731956005d0d557f";
    public static final String PICTURE_CHANNEL = "56ebd7ebda2f60004c8218d2";
    public static final String ORIGINAL_CHANNEL = "56ebdbaf731956005c24be9a";
    /**
     * liked, isCollected, works and likeRecord live only on this Java object and are not stored
     * under any AVObject key.
     */
    private boolean liked;
    private boolean isCollected = false;
    private Works works;
    private AVObject likeRecord;

    public int getWorkId() {
        return getInt("workId");
    }

    public int getLikesCount() {
        return getInt("likesCount");
    }

    public int getCommentsCount() {
        return getInt("commentsCount");
    }

    public String getQuote() {
        return getString("text");
    }

    public String getTitle() {
        return getString("title");
    }

    public Works getWorks() {
        return works;
    }

    public void setWorks(Works works) {
        this.works = works;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public AVObject getLikeRecord() {
        return likeRecord;
    }

    public void setLikeRecord(AVObject likeRecord) {
        this.likeRecord = likeRecord;
    }

    /**
     * Appends a resize query carrying the given width; for example, width 300 gives the file URL
     * followed by ?imageView2/2/w/300. With no image file, it returns "".
     */
    public String getImageUrl(int width){
        if(getAVFile("image")==null) return "";

        return getAVFile("image").getUrl()+"?imageView2/2/w/"+String.valueOf(width);

    }
    public String getImageUrl(){
        if(getAVFile("image")==null) return "";

        return getAVFile("image").getUrl();

    }

    /**
     * getChannel returns "" when the post has no channel, so each of these checks then returns
     * false instead of throwing.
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

    /**
     * Object id of the channel pointer, or "" when there is none.
     */
    public String getChannel() {
        if(getAVObject("channel")==null) return "";
        return getAVObject("channel").getObjectId();
    }

    /**
     * The duration key is read as an int and widened, so the float never carries a fraction.
     */
    public float getDuration() {
        return getInt("duration");
    }
    public String getAudioUrl() {
        if(getAVFile("audio")==null) return "";
        return getAVFile("audio").getUrl();
    }

    /**
     * Any exception while reading the avatar file or building its URL is swallowed and leaves "".
     * The width query is the same one getImageUrl adds.
     */
    public String getAvatarUrl(int width){
        if(getAVUser("user")==null) return "";
        String url="";
        try{
            url= getAVUser("user").getAVFile("avatar").getUrl()+"?imageView2/2/w/"+String.valueOf(width);
        }catch (Exception e){

        }
        return  url;
    }

    public String getAuthorName(){
        if(getAVUser("user")==null) return "";
        return getAVUser("user").getString("username");
    }

    public String getChannelName(){
        if(getAVObject("channel")==null) return "";
        return getAVObject("channel").getString("name");
    }

    public void setCollected(boolean isCollected) {
        this.isCollected = isCollected;
    }

    public boolean getCollected() {
        return this.isCollected;
    }

    /**
     * Shows only the client-side fields, not the stored keys.
     */
    @Override
    public String toString() {
        return "LikePost{" +
                "works=" + works +
                ", liked=" + liked +
                ", likeRecord=" + likeRecord +
                ", isCollected=" + isCollected +
                '}';
    }
}
