/*
 * Wraps a LeanCloud UserBook object holding a book pointer, its price and its expiry date, and
 * checks expiry against the device clock.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

import java.util.Date;

@AVClassName("UserBook")
public class UserBook extends AVObject {


    public UserBook() {

    }

    public Book getBook() {
        return (Book) getAVObject("book");
    }

    public double getPrice() {
        return getDouble("price");
    }

    private Date getExpiredDate() {
        return getDate("expiredAt");
    }

    public boolean isExpired() {
        Date now = new Date();
        // True only once the current time is strictly after expiredAt; at the exact expiry instant
        // it is still false.
        return now.after(getExpiredDate());
    }
}
