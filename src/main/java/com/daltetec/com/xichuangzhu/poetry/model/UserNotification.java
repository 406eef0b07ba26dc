/*
 * Typed view of a server-side "UserNotification" record that exposes its sender, content and
 * creation date by key. It shares the library's Parcelable creator.
 */
package com.daltetec.com.xichuangzhu.poetry.model;

import android.os.Parcelable;

import cn.leancloud.AVObject;
import cn.leancloud.AVParcelableObject;
import cn.leancloud.AVUser;
import cn.leancloud.annotation.AVClassName;

import java.util.Date;

@AVClassName(value = "UserNotification")
public class UserNotification extends AVObject {
    /**
     * Named USER but holds the "sender" key, which getUSER reads as an AVUser pointer.
     */
    public static final String USER = "sender";
    public static final String CONTENT = "content";
    public static final String CREATEDAT = "createdAt";
    public static final Parcelable.Creator CREATOR =AVParcelableObject.AVObjectCreator.instance;

    public AVUser getUSER() {
        return (AVUser) this.getAVObject("sender");
    }

    public String getCONTENT() {
        return this.getString("content");
    }

    public Date getCREATEDAT() {
        return this.getDate("createdAt");
    }

}
