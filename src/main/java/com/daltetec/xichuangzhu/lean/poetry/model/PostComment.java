/*
 * Wraps a LeanCloud PostComment object. Getters read the content, user, target user, creation date
 * and upvote count keys, and setUpvotescount writes the count back into the object. isTop is a
 * client-side flag kept in a plain field.
 */
package com.daltetec.xichuangzhu.lean.poetry.model;

import android.os.Parcelable;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.util.Date;

@AVClassName("PostComment")
public class PostComment extends AVObject {
    /**
     * Key names that match the literals the getters use.
     */
    public static final String CONTENT = "content";
    public static final String USER = "user";
    public static final String TARGETUSER = "targetUser";
    public static final String CREATEDAT = "createdAt";
    public static final String UPVOTESCOUNT = "upvotesCount";
    /**
     * Parcelable creator delegated to AVObject's shared creator, so comments can pass through a
     * Parcel.
     */
    public static final Parcelable.Creator CREATOR = AVObject.AVObjectCreator.instance;

    private boolean isTop;

    public AVUser getUSER() {
        return (AVUser) getAVObject("user");
    }

    public int getUPVOTESCOUNT() {
        return getInt("upvotesCount");
    }

    public void setUpvotescount(int upvotesCount) {
        this.put("upvotesCount", upvotesCount);
    }

    public String getCONTENT() {

        return getString("content");
    }

    public String getTARGETUSER() {

        // targetUser is read as a string, not as a user pointer the way user is.
        return getString("targetUser");
    }


    public Date getCREATEDAT() {
        return getDate("createdAt");
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean isTop) {
        this.isTop = isTop;
    }
}
