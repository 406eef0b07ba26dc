package com.daltetec.com.xichuangzhu.model;

import android.text.TextUtils;

import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

/**
 * A quote of an online collection, as the server lists it for a collection that is not in the
 * local database: the quote, its author and work title, and the local ids of quote and work.
 */
@AVClassName("CollectionQuote")
public class CollectionQuoteRemote extends AVObject {

    private String getText(String key) {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")
                && !TextUtils.isEmpty(getString(key + "Tr"))) {
            return getString(key + "Tr");
        }
        return getString(key);
    }

    public String getQuote() {
        return getText("quote");
    }

    public String getAuthor() {
        return getText("author");
    }

    public String getTitle() {
        return getText("title");
    }

    /**
     * The quote as the quote pager shows local quotes.
     */
    public Review toReview() {
        Review review = new Review();
        review.setId(getInt("quoteId"));
        review.setQuote(getString("quote"));
        review.setQuote_tr(getString("quoteTr"));
        review.setAuthor(getString("author"));
        review.setAuthor_tr(getString("authorTr"));
        review.setWork(getString("title"));
        review.setWorwork_trk_tr(getString("titleTr"));
        review.setWork_id(getInt("workId"));
        return review;
    }
}
