package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

import java.util.List;

/**
 * A series of books sold together.
 */
@AVClassName("BookCollection")
public class BookCollection extends AVObject {
    /**
     * Some of its books, as listed with it; filled on the device, not stored.
     */
    public List<Book> bookList;

    public String getName() {
        return getString("name");
    }

    public String getPressName() {
        return getString("pressName");
    }

    public double getPrice() {
        return getDouble("price");
    }

    public double getOriPrice() {
        return getDouble("oriPrice");
    }

    public int getCounts() {
        return getInt("counts");
    }

    public boolean isSupportPremiumMemberReceive() {
        return getBoolean("supportPremiumMemberReceive");
    }
}
