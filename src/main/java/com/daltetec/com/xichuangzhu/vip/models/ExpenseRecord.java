/*
 * LeanCloud object mapped to the "ExpenseRecord" class that describes one spending entry. Its
 * getters read payment, money, kind and months fields, plus pointers to a post, a user, an album
 * and a font.
 */
package com.daltetec.com.xichuangzhu.vip.models;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.annotation.AVClassName;

import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;

/**
 * 消费详情
 */
@AVClassName("ExpenseRecord")
public class ExpenseRecord extends AVObject {

    /**
     * Returns an empty string instead of null when the payment field is absent.
     */
    public String getPayment() {
        String m = getString("payment");
        return m == null ? "" : m;
    }

    /**
     * Returned as a raw Object, so callers must handle whichever numeric type is stored.
     */
    public Object getMoney() {
        return get("money");
    }

    public String getKind() {
        return this.getString("kind");
    }
    public int getMonths() {
        return this.getInt("months");
    }
    /**
     * The pointers are cast to their model classes; a field holding another class would throw
     * ClassCastException here.
     */
    public LikePost getTargetPost() {
        return (LikePost) getAVObject("targetPost");
    }
    public AVUser getTargetUser() {
        return (AVUser) this.getAVObject("targetUser");
    }
    public XTAlbum getAlbum() {
        return (XTAlbum) this.getAVObject("album");
    }
    public Font getFont() {
        return (Font) this.getAVObject("font");
    }

}
