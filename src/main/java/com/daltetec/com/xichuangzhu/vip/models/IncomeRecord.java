/*
 * LeanCloud object mapped to the "IncomeRecord" class for one income entry. It exposes the paying
 * user, the money, payment and kind fields, and the related post.
 */
package com.daltetec.com.xichuangzhu.vip.models;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.annotation.AVClassName;

import com.daltetec.com.xichuangzhu.poetry.model.LikePost;

/**
 * 收入详情
 */
@AVClassName("IncomeRecord")
public class IncomeRecord extends AVObject {

    public AVUser getFromUser() {
        return (AVUser) this.getAVObject("fromUser");
    }

    public Object getMoney() {
        return get("money");
    }

    /**
     * Unlike ExpenseRecord.getPayment, this can return null when the field is missing.
     */
    public String getPayment() {
        return this.getString("payment");
    }

    public String getKind() {
        return this.getString("kind");
    }
    public LikePost getPost() {
        return (LikePost) this.getAVObject("post");
    }
}
