/*
 * Plain mutable holder for a title, an image URL and a link URL.
 */
package com.daltetec.com.xichuangzhu.model;

public class MarketModel {

    public String title;
    public String imageUrl;
    public String url;

}
