/*
 * Typed view of a server-side "PostComment" record. Getters read the user pointer, upvote count,
 * content, target user and creation date by key. CREATOR lets instances travel through Android
 * Parcelables using the library's shared creator.
 */
package com.daltetec.com.xichuangzhu.poetry.model;

import android.os.Parcelable;

import cn.leancloud.AVObject;
import cn.leancloud.AVParcelableObject;
import cn.leancloud.AVUser;
import cn.leancloud.annotation.AVClassName;

import java.util.Date;

@AVClassName("PostComment")
public class PostComment extends AVObject {


    /**
     * Key names for callers building queries; the getters below repeat the same strings inline.
     */
    public static final String UPVOTESCOUNT = "upvotesCount";
    public static final String USER = "user";
    public static final String CONTENT = "content";
    public static final String TARGETUSER ="targetUser";
    public static final String CREATEDAT = "createdAt";
    public static final Parcelable.Creator CREATOR =AVParcelableObject.AVObjectCreator.instance;

    public AVUser getUSER() {
        return (AVUser) this.getAVObject("user");
    }

    public int getUPVOTESCOUNT() {
        return this.getInt("upvotesCount");
    }

    /**
     * Writes the count locally with put; the getter on the same instance returns the new value.
     */
    public void setUpvotescount(int upvotes) {
        this.put("upvotesCount", upvotes);
    }


    public String getCONTENT() {
        return this.getString("content");
    }

    /**
     * targetUser is read as a plain string, whereas user is read as an AVUser pointer.
     */
    public String getTARGETUSER() {
        return this.getString("targetUser");
    }

    public Date getCREATEDAT() {
        return this.getDate("createdAt");
    }

    /**
     * Display flag held in a plain field, not among the object's keys, so put and the key getters
     * never touch it.
     */
    private boolean isTop;

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }
    public  int getReviewState(){
        return this.getInt("reviewState");
    }


}
