/*
 * Wraps a LeanCloud UserNotification object, reading its content, creation date and sender user;
 * the USER constant names the sender key.
 */
package com.daltetec.xichuangzhu.lean.poetry.model;

import android.os.Parcelable;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.util.Date;

@AVClassName("UserNotification")
public class UserNotification extends AVObject {
    public static final String CONTENT = "content";
    public static final String USER = "sender";
    public static final String CREATEDAT = "createdAt";
    /**
     * Parcelable creator delegated to AVObject's shared creator.
     */
    public static final Parcelable.Creator CREATOR = AVObject.AVObjectCreator.instance;


    public AVUser getUSER() {
        return (AVUser) getAVObject("sender");
    }

    public String getCONTENT() {

        return getString("content");
    }


    public Date getCREATEDAT() {
        return getDate("createdAt");
    }

}
