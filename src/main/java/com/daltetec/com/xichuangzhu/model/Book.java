package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.AVFile;
import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

import java.util.List;

/**
 * An e-book for sale: its details, price, the number of free trial chapters, and the zip of its
 * text (bookUrl) with a version, so a newer upload replaces the downloaded copy.
 */
@AVClassName("Book")
public class Book extends AVObject {

    public String getTitle() {
        return getString("title");
    }

    public String getAuthor() {
        return getString("author");
    }

    public String getPressName() {
        return getString("pressName");
    }

    public String getDesc() {
        return getString("desc");
    }

    public String getCover() {
        AVFile avFile = getAVFile("cover");
        if (avFile == null) return "";
        return avFile.getUrl();
    }

    public int getArticlesCount() {
        return getInt("articlesCount");
    }

    public double getPrice() {
        return getDouble("price");
    }

    public int getTrialChap() {
        return getInt("trialChap");
    }

    public int getVersion() {
        return getInt("version");
    }

    public String getBookUrl() {
        return getString("bookUrl");
    }

    public boolean isSupportPremiumMemberReceive() {
        return getBoolean("supportPremiumMemberReceive");
    }

    public BookCollection getCollection() {
        return (BookCollection) getAVObject("collection");
    }

    /**
     * The chapters, each a map with "name" and "level".
     */
    public List getCatalog() {
        return getList("catalog");
    }
}
