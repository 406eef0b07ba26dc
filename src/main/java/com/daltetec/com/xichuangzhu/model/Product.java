/*
 * Wraps a LeanCloud Product object and reads its text fields, link, sold-out flag and cover size
 * by key. It also formats the stored price for display and returns "" when the cover file cannot
 * be read.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

import java.text.DecimalFormat;

@AVClassName("Product")
public class Product extends AVObject {
    public Product() {
    }

    public String getName() {
        return this.getString("name");
    }
    public String getuffix(){ return this.getString("suffix");}
    public String getDesc() {
        return this.getString("desc");
    }

    public String getBanner() {
        try {
            // Any exception, such as a missing cover file, makes the method return "" without
            // logging.
            return this.getAVFile("cover").getUrl();
        } catch (Exception e) {

            return "";
        }
    }
    public String getLinkurl(){
        return this.getString("url");
    }
    public String getStringPrice(){
        // The "0.00" pattern always gives two decimals: a price of 9.5 shows as "9.50" and 0 as
        // "0.00". DecimalFormat.format(Object) accepts only numbers, so price must be stored as a
        // number.
        DecimalFormat decimalFormat=new DecimalFormat("0.00");
        return decimalFormat.format(this.get("price"));
    }
    public boolean isSoldOut(){
        return this.getBoolean("isSoldOut");
    }

    public int getCoverWidth() {
        return this.getInt("coverWidth");
    }

    public int getCoverHeight() {
        return this.getInt("coverHeight");
    }
}
