/*
 * Mutable holder pairing a user with an int check state; getAVObject returns that user, not a
 * generic record.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.AVUser;

public class FriendModel {
    private AVUser avUser;
    private int checkState;

    public FriendModel(AVUser user, int check) {
        this.avUser = user;
        this.checkState = check;
    }

    public AVUser getAVObject() {
        return avUser;
    }

    public void setAvUser(AVUser avUser) {
        this.avUser = avUser;
    }

    public int getCheckState() {
        return checkState;
    }

    public void setCheckState(int checkState) {
        this.checkState = checkState;
    }
}
