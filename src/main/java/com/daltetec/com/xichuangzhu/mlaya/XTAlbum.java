/*
 * A LeanCloud AVObject subclass registered under the class name "XTAlbum". Each getter reads one
 * field of the stored album record by key and returns it typed.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.annotation.AVClassName;

@AVClassName("XTAlbum")
public class XTAlbum extends AVObject {
    public int getKind(){
        return getInt("kind");
    }

    public int getXmId(){
        return  getInt("xmId");
    }
    public boolean isXMPaid(){
        return  getBoolean("isXMPaid");
    }
    public int getPayKind(){
        return  getInt("payKind");
    }
    public double getCoins(){
        return getDouble("coins");
    }

    public boolean hasSample(){
        return  getBoolean("hasSample");
    }

    /**
     * The key differs from the method name. It reads "freeTracksCount", and getTrackCount reads
     * "tracksCount".
     */
    public int getFreeTrackCount(){
        return getInt("freeTracksCount");
    }
    public int getTrackCount(){
        return getInt("tracksCount");
    }

    public boolean isBought(){
        return getBoolean("isBought");
    }

    /**
     * The "user" field is fetched as a generic AVObject and cast to AVUser. Any other stored type
     * makes the cast fail.
     */
    public AVUser getUser(){
        return (AVUser) getAVObject("user");
    }

    public String getTitle(){
        return getString("title");
    }

    public String getDesc(){
        return getString("desc");
    }

    /**
     * 封面
     */
    public String getCoverUrl(){
        return getString("coverUrl");
    }

    /**
     * The announcer getters read the "speakerDesc" and "speakerDescImageUrl" keys.
     * getAnnouncerIntro is not the same as getSpeaker, which reads "speaker".
     */
    public String getAnnouncerIntro(){
        return  getString("speakerDesc");
    }

    public String getAnnouncerCover(){
        return  getString("speakerDescImageUrl");
    }

    /**
     * Each height field pairs with an image URL getter. getAnnouHeight, getIntroHeight and
     * getOutHeight go with the announcer, rich description and outline images.
     */
    public int getAnnouHeight(){
        return getInt("speakerDescImageHeight");
    }

    public String getXmlyIntro(){
        return  getString("richDesc");
    }

    public String getIntroCover(){
        return  getString("richDescImageUrl");
    }

    public int getIntroHeight(){
        return getInt("richDescImageHeight");
    }

    public String getBuyIntro(){
        return getString("buyNotes");
    }

    public String getBuyCover(){
        return  getString("buyNotesImageUrl");
    }

    public String getOutLineUrl(){
        return  getString("outlineImageUrl");
    }

    public int getOutHeight(){
        return getInt("outlineImageHeight");
    }

    public String getCommentIvUrl(){
        return  getString("xmCommentsImageUrl");
    }

    public String getSpeaker(){
        return getString("speaker");
    }

}
